/*
 * Builds a user profile page on top of the folder template, with a user header, at most one of an
 * Edit or Chat button, and a panel of answered questions and game achievements after the folder's
 * own children. The build is driven by folderTemplateGetSortedChilren, which uses the header and
 * buttons made in loadView. For a confirmed user, it also creates _viewQuestions and fills it
 * through loadViewsQuestions and loadViewsArchievements. Every helper places its new view at the
 * bottom of the panel's last subview, so views stack in the order they are added. Button taps run
 * the container's chat and edit commands.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.globals.Games;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.GameResult;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.GameBadgeView;
import com.alsator.p865.view.controls.UserHeaderView;
import com.alsator.p865.view.styles.Styles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContainerUserTemplate extends ContainerFolderTemplate {

    protected UserHeaderView _viewUserHeader;
    protected CustomButton _buttonChat;
    protected CustomButton _buttonEdit;

    /**
     * Panel for question answers and achievements, rebuilt on each folderTemplateGetSortedChilren
     * call. The label and separator helpers measure against its last subview, so it must exist
     * before any of them runs.
     */
    protected CustomView _viewQuestions;

    private ContainerUser _userContainer;

    public ContainerUserTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    @Override
    protected void initialize(Object container) {
        super.initialize(container);

        // Typed reference used for the chat, edit, question and game getters; a container of
        // another type fails here with ClassCastException.
        _userContainer = (ContainerUser)container;
    }

    @Override
    protected void buttonClicked(View view) {
        super.buttonClicked(view);

        // Matched by identity against the buttons made in loadView; the super call runs first so
        // base-template buttons keep their handling.
        if (view == _buttonChat) {
            _userContainer.getCommandChat().execute(null);
        }
        else if (view == _buttonEdit) {
            _userContainer.getCommandEdit().execute(null);
        }
    }

    @Override
    public void load() {
        super.load();

        _viewUserHeader.show();
    }

    @Override
    public void unload() {
        super.unload();

        _viewUserHeader.hide();
    }

    @Override
    protected void loadView() {
        super.loadView();

        _viewUserHeader = new UserHeaderView(_userContainer, getContext());
        _viewUserHeader.setFrame(new CustomView.Rect(0, 0, _viewContent.getBounds().width(), 0));

        // Both buttons are only created here; folderTemplateGetSortedChilren decides from the
        // commands' canExecute results which one, if any, enters the layout.
        _buttonChat = baseViewCreateButtonWithText(R.string.UserChat);
        _buttonEdit = baseViewCreateButtonWithText(R.string.UserEdit);
    }

    private void loadViewsQuestions()
    {
        // A null or empty question list adds nothing, not even a separator.
        if (_userContainer.getQuestions() == null || _userContainer.getQuestions().size() == 0) {
            return;
        }

        Boolean addSeparator = false;

        for (ContainerUser.QuestionBase item : _userContainer.getQuestions()) {
            // Uses |= so every question is tried. One separator follows the group if at least one
            // answer was shown.
            addSeparator |= addAnswersOfQuestion(item);
        }

        if (addSeparator) {
            createSeparator();
        }
    }

    private void loadViewsArchievements()
    {
        // The header goes in first so later labels stack below it; the else branch at the end
        // removes it again if nothing followed.
        TextView labelText = createHeaderWithText(getContext().getString(R.string.UserArchievements));

        Boolean addSeparator = false;

        if (_userContainer.getGameRanking() != null && _userContainer.getGameNumberOfUsers() != null) {
            // For example, ranking 3 among 120 users shows "3/120". The formatted text is never
            // empty, so addValue always adds it.
            String gameRanking = String.format("%d/%d", _userContainer.getGameRanking(), _userContainer.getGameNumberOfUsers());

            addSeparator = addValue(gameRanking, getContext().getString(R.string.UserGameRanking), false) != null;
        }

        if (_userContainer.getGamePoints() != null) {
            String gamePoints = String.format("%d", _userContainer.getGamePoints());

            addSeparator |= addValue(gamePoints, getContext().getString(R.string.UserGamePoints), false) != null;
        }

        if (_userContainer.getGameResults() != null && _userContainer.getGameResults().size() > 0) {
            TextView labelBadges = createLabelWithText(getContext().getString(R.string.UserBadges), Styles.fontMedium(), Styles.fontSizeDefault(), false);
            // Shifted down one margin from where createLabelWithText placed it.
            labelBadges.setLayoutParams(CustomView.Rect.fromLayoutParams(labelBadges.getLayoutParams()).offset(0, Styles.marginDefault()).toLayoutParams());

            Boolean isBadgeAdded = false;

            // The badge row starts at the bottom of the last subview, which is labelBadges just
            // added.
            int contentTop = _viewQuestions.getSubviews().size() == 0 ? 0 : CustomView.Rect.fromLayoutParams(_viewQuestions.getSubviews().get(_viewQuestions.getSubviews().size()-1).getLayoutParams()).bottom();
            int contentLeft = Styles.marginDefault();
            // Equal slot width: panel width minus one margin before each result and one after the
            // last, split among all results, including those skipped below. For example, width
            // 320, three results and margin 10 give (320 − 40) / 3 = 93.
            int contentWidth = (_viewQuestions.getBounds().size.width - (_userContainer.getGameResults().size() + 1) * Styles.marginDefault()) / _userContainer.getGameResults().size();

            for (GameResult gameResult : _userContainer.getGameResults()) {
                if (gameResult.getBadge() == Games.badges.BadgeNone) {
                    continue;
                }

                GameBadgeView gameBadge = new GameBadgeView(getContext(), gameResult.getGame());
                _viewQuestions.addView(gameBadge);

                gameBadge.setBadge(gameResult.getBadge());

                // Shrinks a badge to fit its slot but never enlarges it; a 120-wide badge in a 93
                // slot scales by 0.775.
                float gameBadgeScale = (float) contentWidth / gameBadge.getFrame().size.width;

                if (gameBadgeScale > 1.0f) {
                    gameBadgeScale = 1.0f;
                }

                gameBadge.setFrame(gameBadge.getFrame().offset(contentLeft, contentTop));
                gameBadge.scaleWithFactor(gameBadgeScale);

                // Advances only for drawn badges, so skipped results leave no gap.
                contentLeft += contentWidth + Styles.marginDefault();

                isBadgeAdded = true;
            }

            // If every result had BadgeNone, the "Badges" caption is removed so no empty heading
            // remains.
            if (!isBadgeAdded) {
                ((ViewGroup)labelBadges.getParent()).removeView(labelBadges);
            }

            addSeparator |= isBadgeAdded;
        }

        if (addSeparator) {
            createSeparator();
        }
        else {
            ((ViewGroup)labelText.getParent()).removeView(labelText);
        }
    }

    /**
     * Adds one caption and value pair for a question and returns true when it was added. For a
     * select question, if no stored identifier matches an option, the joined value is empty,
     * addValue adds nothing, and false is returned.
     */
    private boolean addAnswersOfQuestion(ContainerUser.QuestionBase question)
    {
        String stringAnswer = _userContainer.getAnswerForQuestion(question.getIdentifier());
        if (stringAnswer == null || stringAnswer.length() == 0) {
            return false;
        }

        // Multiple stored values are joined by "###"; for example, "a###b" becomes [a, b].
        List<String> answers = Arrays.asList(stringAnswer.split("###"));

        // For select questions, stored values are option identifiers, mapped to option texts in
        // the options' order. Identifiers that match no option are dropped.
        if (question instanceof ContainerUser.QuestionSelect) {
            ContainerUser.QuestionSelect questionSelect = (ContainerUser.QuestionSelect)question;
            List<String> translatedAnswers = new ArrayList<String>();

            for (ContainerUser.QuestionAnswer questionAnswer : questionSelect.getAnswers()) {
                if (answers.contains(questionAnswer.getIdentifier())) {
                    translatedAnswers.add(questionAnswer.getText());
                }
            }

            answers = translatedAnswers;
        }

        // Values are joined with a comma and two spaces, for example "Red,  Blue".
        return addValue(TextUtils.join(",  ", answers), question.getText(), false) != null;
    }

    /**
     * Adds a caption label, then a value label below it, and grows the panel's height to the
     * value's bottom plus a margin. Returns the value label, or null with nothing added when the
     * value is null or empty.
     */
    private TextView addValue(String value, String text, Boolean isHtml)
    {
        if (value == null || value.length() == 0) {
            return null;
        }

        TextView textLabel = createLabelWithText(text, Styles.fontMedium(), Styles.fontSizeDefault(), false);
        FrameLayout.LayoutParams textLabelLayoutParams = (FrameLayout.LayoutParams)textLabel.getLayoutParams();
        // Extra top margin separates this pair from what is above it.
        textLabelLayoutParams.topMargin += Styles.marginDefault();
        textLabel.setLayoutParams(textLabelLayoutParams);

        int valueTop = textLabelLayoutParams.topMargin + textLabelLayoutParams.height + Styles.marginSeparator();

        TextView valueLabel = createLabelWithText(value, Styles.fontDefault(), Styles.fontSizeDefault(), isHtml);
        FrameLayout.LayoutParams valueLabelLayoutParams = (FrameLayout.LayoutParams)valueLabel.getLayoutParams();
        // Replaces the top that createLabelWithText took from the caption's bottom, adding the
        // marginSeparator gap.
        valueLabelLayoutParams.topMargin = valueTop;
        valueLabel.setLayoutParams(valueLabelLayoutParams);

        CustomView.Rect contentFrame = _viewQuestions.getFrame();
        contentFrame.size.height = valueLabelLayoutParams.topMargin + valueLabelLayoutParams.height;
        contentFrame.size.height += Styles.marginDefault();
        _viewQuestions.setFrame(contentFrame);

        return valueLabel;
    }

    private TextView createHeaderWithText(String text)
    {
        TextView labelText = createLabelWithText(text, Styles.fontName1(), Styles.fontSizeDefault(), false);
        labelText.setLayoutParams(CustomView.Rect.fromLayoutParams(labelText.getLayoutParams()).offset(0, Styles.marginDefault()).toLayoutParams());
        return labelText;
    }

    /**
     * Adds the label to the panel before measuring it. It is inset by marginDefault on both sides,
     * and its height is measured for that width. Every label gets LinkMovementMethod, HTML or not.
     */
    private TextView createLabelWithText(String text, Typeface font, float fontSize, boolean isHtml)
    {
        // The top comes from the last subview's layout params, or 0 for an empty panel. So each
        // subview must have its layout params set before the next helper runs.
        int labelTop = _viewQuestions.getSubviews().size() == 0 ? 0 : CustomView.Rect.fromLayoutParams(_viewQuestions.getSubviews().get(_viewQuestions.getSubviews().size()-1).getLayoutParams()).bottom();

        TextView rv = new TextView(this.getContext());
        _viewQuestions.addView(rv);

        rv.setTypeface(font);
        rv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        rv.setTextColor(Styles.colorTextDefault());
        rv.setText(isHtml ? Html.fromHtml(text) : text);
        rv.setMovementMethod(LinkMovementMethod.getInstance());

        CustomView.Rect labelFrame = new CustomView.Rect(Styles.marginDefault(), labelTop, _viewQuestions.getBounds().width() - Styles.marginDefault() * 2, 0);
        labelFrame.size.height = customViewMeasureViewWithMaxWidth(rv, labelFrame.width()).height;

        rv.setLayoutParams(labelFrame.toLayoutParams());

        return rv;
    }

    private CustomView createSeparator()
    {
        // Placed one margin below the last subview, as a gray line marginSeparator high, inset
        // like the labels.
        int separatorTop = _viewQuestions.getSubviews().size() == 0 ? 0 : CustomView.Rect.fromLayoutParams(_viewQuestions.getSubviews().get(_viewQuestions.getSubviews().size()-1).getLayoutParams()).bottom();
        separatorTop += Styles.marginDefault();

        CustomView rv = new CustomView(getContext());
        _viewQuestions.addView(rv);

        rv.setFrame(new CustomView.Rect(Styles.marginDefault(), separatorTop, _viewQuestions.getBounds().size.width - Styles.marginDefault() * 2, Styles.marginSeparator()));
        rv.setBackgroundColor(Styles.colorGray());

        return rv;
    }

    @Override
    protected ArrayList<Object> folderTemplateGetSortedChilren() {
        ArrayList<Object> rv = super.folderTemplateGetSortedChilren();

        // Whether the base returned any children decides if the panel opens with a separator.
        boolean hasExistingViews = rv.size() > 0;
        // Buttons go right after the header at index 0, so insertion starts at 1 and moves on by
        // one per button.
        int buttonViewPosition = 1;

        rv.add(0, _viewUserHeader);

        // if editable, add edit button

        if (_userContainer.getCommandEdit() != null && _userContainer.getCommandEdit().canExecute(null)) {
            rv.add(buttonViewPosition++, _buttonEdit);
        }

        // Unconfirmed users get only the header and possibly Edit, with no Chat button and no
        // questions panel.
        if (!_userContainer.getIsConfirmed()) {
            return rv;
        }

        // if there is no edit button and chat is possible, add chat button

        if (!rv.contains(_buttonEdit) && _userContainer.getCommandChat() != null && _userContainer.getCommandChat().canExecute(null)) {
            rv.add(buttonViewPosition++, _buttonChat);
        }

        // add questions

        _viewQuestions = new CustomView(getContext());
        _viewQuestions.setFrame(new CustomView.Rect(0, 0, _viewContent.getBounds().width(), 0));
        _viewQuestions.setBackgroundColor(Styles.colorBackgroundDefault());

        if (hasExistingViews) {
            CustomView separator = createSeparator();
            // createSeparator placed it one margin below an empty panel, at y = marginDefault;
            // offsetting by −y moves it to the panel's top edge.
            separator.setFrame(separator.getFrame().offset(0, -separator.getFrame().origin.y));
        }

        loadViewsQuestions();
        loadViewsArchievements();

        // The height is recomputed from the last subview's bottom plus a margin, overriding
        // addValue's value, so it also covers a trailing badge row or separator.
        if (_viewQuestions.getChildCount() > 0) {
            CustomView.Rect frame = _viewQuestions.getFrame();
            frame.size.height = CustomView.Rect.fromLayoutParams(_viewQuestions.getSubviews().get(_viewQuestions.getSubviews().size()-1).getLayoutParams()).bottom();
            frame.size.height += Styles.marginDefault();
            _viewQuestions.setFrame(frame);

            rv.add(_viewQuestions);
        }

        return rv;
    }

    @Override
    protected int folderTemplateMarginBeforeChild(Object view) {
        // The header sits flush at the top, while the questions panel gets one margin before it.
        if (view == _viewUserHeader) {
            return 0;
        }
        else if (view == _viewQuestions) {
            return Styles.marginDefault();
        }
        else {
            return super.folderTemplateMarginBeforeChild(view);
        }
    }

    @Override
    protected int folderTemplateMarginAfterChild(Object view) {
        // Header and Chat get a fixed margin after them; other children use the folder defaults.
        if (view == _viewUserHeader || view == _buttonChat) {
            return Styles.marginDefault();
        }
        else {
            return super.folderTemplateMarginAfterChild(view);
        }
    }

    @Override
    protected int folderTemplateColorSeparator() {
        // Hides the folder template's separators between children.
        return Color.TRANSPARENT;
    }

    @Override
    protected void baseTemplateSetNavigationTitle() {
        _barNavigationLabelTitle.setText(R.string.UserNavigationTitle);
    }

    @Override
    protected boolean baseTemplateLoadsBarSocial() {
        return true;
    }

}
