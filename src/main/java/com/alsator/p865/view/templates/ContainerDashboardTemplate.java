/*
 * Builds a dashboard screen with a sessions tab and, only when both the better and worse user
 * lists are non-null, a badges tab and a leaderboard tab. loadView creates the tabs and builds the
 * badge grid and the leaderboard diagram once. folderTemplateUpdateLayout runs again after each
 * tab change, sessions change or header change: it adds or removes the sessions header, lets the
 * base class lay out session previews, then places whichever badges or leaderboard view is
 * selected and starts the one-time leaderboard animation. A tap on a leaderboard user resolves
 * that user from its tag and passes it to the container's select command.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.GameResult;
import com.alsator.p865.view.controls.CustomImageView;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.FrameAnimation;
import com.alsator.p865.view.controls.GameBadgeView;
import com.alsator.p865.view.controls.SessionsHeader;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;

public class ContainerDashboardTemplate extends ContainerBaseTabsTemplate implements SessionsHeader.Listener {
    /**
     * Assigned in initialize; every other method reads it, so initialize must run before loadView
     * and the layout methods.
     */
    private ContainerDashboard _dashboardContainer;

    /**
     * Exists only while the sessions tab is selected and there are sessions; its tag holds the
     * sessions list it was built from, so a replaced list can be detected by reference.
     */
    private SessionsHeader _viewSessionsHeader;
    private TextView _buttonTabSessions;
    /**
     * These two buttons, and the two views below, are created in the same branch of loadView, so
     * they are either all set or all null.
     */
    private TextView _buttonTabBadges;
    private TextView _buttonTabLeaderboard;

    private CustomView _viewBadges;
    private CustomView _viewLeaderboard;

    /**
     * Set on the first leaderboard layout that runs while its tab is selected, so the slide-in
     * plays once per template.
     */
    private boolean _didAnimateLeaderboard = false;

    public ContainerDashboardTemplate (ContainerBase containerBase, Context context) {
        super(containerBase, context);
    }


    @Override
    protected void initialize(Object containerObject) {
        super.initialize(containerObject);

        // The container must be a ContainerDashboard, or this cast throws ClassCastException.
        _dashboardContainer = (ContainerDashboard) containerObject;
    }

    @Override
    protected void buttonClicked(View button) {
        super.buttonClicked(button);

        // Only views built by createUserView sit directly in the leaderboard view, and each
        // carries an Integer user id tag set there.
        if (_viewLeaderboard != null && _viewLeaderboard.getSubviews().contains(button)) {
            int userId = ((Integer) button.getTag()).intValue();
            ContainerUser userSelected = null;

            // The better list is searched before the worse list and the first matching id wins; an
            // id in neither list, such as the own user's, selects nothing.
            if (_dashboardContainer.getUsersBetter() != null) {
                for (ContainerUser user : _dashboardContainer.getUsersBetter()) {
                    if (user.getUserId() == userId) {
                        userSelected = user;
                        break;
                    }
                }
            }

            if (userSelected == null && _dashboardContainer.getUsersWorse() != null) {
                for (ContainerUser user : _dashboardContainer.getUsersWorse()) {
                    if (user.getUserId() == userId) {
                        userSelected = user;
                        break;
                    }
                }
            }

            // The command runs only when it accepts the user; otherwise the tap is ignored.
            if (userSelected != null && _dashboardContainer.getCommandSelect().canExecute(userSelected)) {
                _dashboardContainer.getCommandSelect().execute(userSelected);
            }
        }
    }

    /**
     * Called at the end of folderTemplateUpdateLayout after a badges or leaderboard view has been
     * placed, so the leaderboard button is set whenever this runs.
     */
    private void showLeaderboardAnimations() {
        if (!_buttonTabLeaderboard.isSelected()) {
            return;
        }
        if (_didAnimateLeaderboard) {
            return;
        }
        _didAnimateLeaderboard = true;

        // Each view slides for 700 ms and starts 700 ms after the previous one: child 1 starts at
        // 700 ms, child 2 at 1400 ms, so users arrive one by one.
        int delay = 700;
        // The loop starts at 1 because child 0 is the own user's view, added first by
        // loadViewLeaderboard; it stays still while the others move.
        for (int i = 1; i < _viewLeaderboard.getChildCount(); i++) {
            View view = _viewLeaderboard.getChildAt(i);

            CustomView.Rect rect = CustomView.Rect.fromLayoutParams(view.getLayoutParams());
            // The start rect is the final rect pushed down by the template's full height, and the
            // view is moved there first so it begins off screen.
            CustomView.Rect rectFrom = rect.offset(0, getBounds().size.height);
            view.setLayoutParams(rectFrom.toLayoutParams());

            FrameAnimation animation = new FrameAnimation(view, rectFrom, rect);
            animation.setDuration(delay);
            animation.setStartOffset(i * delay);
            animation.setInterpolator(new OvershootInterpolator());
            view.startAnimation(animation);
        }
    }

    @Override
    protected void loadView() {
        super.loadView();

        _buttonTabSessions = baseTabsTemplateAddTabWithTitle(getContext().getResources().getString(R.string.DashboardTabTitleSessions));

        // Badges and leaderboard need both user lists; if either is null, only the sessions tab
        // exists.
        if (_dashboardContainer.getUsersBetter() != null && _dashboardContainer.getUsersWorse() != null) {
            _buttonTabBadges = baseTabsTemplateAddTabWithTitle(getContext().getResources().getString(R.string.DashboardTabTitleBadges));
            _buttonTabLeaderboard = baseTabsTemplateAddTabWithTitle(getContext().getResources().getString(R.string.DashboardTabTitleLeaderboard));

            loadViewBadges();
            loadViewLeaderboard();
        }

        // Badges or Points with no matching tab leaves every tab unselected here; Agenda and
        // Default both open the sessions tab.
        switch (_dashboardContainer.getTabVisibleAtStart()) {
            case Badges:
                if (_buttonTabBadges != null) {
                    _buttonTabBadges.setSelected(true);
                }
                break;

            case Points:
                if (_buttonTabLeaderboard != null) {
                    _buttonTabLeaderboard.setSelected(true);
                }
                break;

            case Agenda:
            case Default:
                _buttonTabSessions.setSelected(true);
                break;
        }
    }

    /**
     * Lays badges out in two columns around the horizontal middle. With a width of 300, a margin
     * of 10 and badges 100 by 120, the middle is (300+10)/2 = 155. Even indexes sit at 155-110 =
     * 45, ending at 145, and odd indexes start at 155, leaving a 10 gap. Row i/2 starts at
     * (i/2)*130.
     */
    private void loadViewBadges() {
        _viewBadges = new CustomView(getContext());
        _viewContent.addView(_viewBadges);
        // The height starts at 0 and is set from the last badge once all badges are placed.
        _viewBadges.setFrame(new CustomView.Rect(0, 0, _viewContent.getFrame().size.width, 0));

        if (_dashboardContainer.getUser().getGameResults() != null) {
            for (int i = 0; i < _dashboardContainer.getUser().getGameResults().size(); i++) {
                GameResult gameResult = _dashboardContainer.getUser().getGameResults().get(i);
                GameBadgeView gameBadgeView = new GameBadgeView(getContext(), gameResult.getGame());
                _viewBadges.addView(gameBadgeView);

                CustomView.Rect rect = gameBadgeView.getFrame();
                rect.origin.y = (i / 2) * (rect.size.height + Styles.marginDefault());
                rect.origin.x = (_viewBadges.getBounds().size.width + Styles.marginDefault()) / 2;
                if (i % 2 == 0) {
                    rect.origin.x -= rect.size.width + Styles.marginDefault();
                }
                gameBadgeView.setFrame(rect);

                gameBadgeView.setBadge(gameResult.getBadge());
            }
        }

        CustomView.Rect rectBadges = _viewBadges.getFrame();
        // Rows only grow with the index, so the last child's bottom is the lowest edge; with no
        // badges the height is just one margin.
        rectBadges.size.height = _viewBadges.getChildCount() > 0 ? ((CustomView) _viewBadges.getChildAt(_viewBadges.getChildCount() - 1)).getFrame().bottom() : 0;
        rectBadges.size.height += Styles.marginDefault();
        _viewBadges.setFrame(rectBadges);
    }

    /**
     * Places the own user in the middle, up to three better users stepping upward above it and up
     * to three worse users stepping downward below it. It then shifts everything so that no view
     * starts above 0, sizes the view to fit, and adds rank and points labels beside the own user's
     * picture.
     */
    private void loadViewLeaderboard() {
        Context context = getContext();

        _viewLeaderboard = new CustomView(context);
        _viewContent.addView(_viewLeaderboard);
        _viewLeaderboard.setFrame(new CustomView.Rect(0, 0, _viewContent.getFrame().size.width, 0));

        CustomView viewUserCenter = createUserView(_dashboardContainer.getUser());
        // The frame height is still 0 here, so the own user is centered on y 0 and half of it lies
        // above the top until the shift below.
        viewUserCenter.setCenter(new CustomView.Point(_viewLeaderboard.getBounds().size.width / 2, _viewLeaderboard.getBounds().size.height / 2));

        if (_dashboardContainer.getUsersBetter() != null) {
            for (int i = 0; i < _dashboardContainer.getUsersBetter().size(); i++) {
                CustomView viewUser = createUserView(_dashboardContainer.getUsersBetter().get(i));

                // For a centre view with top -50 and height 100, better user 0 is centered at -100
                // on the left quarter, user 1 at -150 on the right quarter, and user 2 at -200 in
                // the middle, forming a staircase.
                switch (i) {
                    case 0:
                        viewUser.setCenter(new CustomView.Point(_viewLeaderboard.getBounds().size.width / 4, viewUserCenter.getFrame().top() - viewUserCenter.getFrame().size.height / 2));
                        break;
                    case 1:
                        viewUser.setCenter(new CustomView.Point(_viewLeaderboard.getBounds().size.width / 4 * 3, viewUserCenter.getFrame().top() - viewUserCenter.getFrame().size.height));
                        break;
                    case 2:
                        viewUser.setCenter(new CustomView.Point(_viewLeaderboard.getBounds().size.width / 2, (int) (viewUserCenter.getFrame().top() - viewUserCenter.getFrame().size.height * 1.5)));
                        break;
                    default:
                        // Users past the third are still added and tagged but hidden; their frames
                        // still count in the overflow pass below.
                        viewUser.setVisibility(View.GONE);
                }
            }
        }
        if (_dashboardContainer.getUsersWorse() != null) {
            for (int i = 0; i < _dashboardContainer.getUsersWorse().size(); i++) {
                CustomView viewUser = createUserView(_dashboardContainer.getUsersWorse().get(i));

                // Mirrors the better users below the own user's bottom edge, using the same
                // offsets of a half, one and one and a half heights.
                switch (i) {
                    case 0:
                        viewUser.setCenter(new CustomView.Point(_viewLeaderboard.getBounds().size.width / 4, viewUserCenter.getFrame().bottom() + viewUserCenter.getFrame().size.height / 2));
                        break;
                    case 1:
                        viewUser.setCenter(new CustomView.Point(_viewLeaderboard.getBounds().size.width / 4 * 3, viewUserCenter.getFrame().bottom() + viewUserCenter.getFrame().size.height));
                        break;
                    case 2:
                        viewUser.setCenter(new CustomView.Point(_viewLeaderboard.getBounds().size.width / 2, (int) (viewUserCenter.getFrame().bottom() + viewUserCenter.getFrame().size.height * 1.5)));
                        break;
                    default:
                        viewUser.setVisibility(View.GONE);
                }
            }
        }

        // Move subviews not to overflow
        int y0 = 0;
        // Both start at 0, so y0 is never positive and y1 never negative. In the example above,
        // user 2's top of -250 gives y0 = -250, so every view moves down 250 and y1 grows by 250.
        int y1 = 0;
        for (View subview : _viewLeaderboard.getSubviews()) {
            CustomView.Rect frame = ((CustomView) subview).getFrame();
            y0 = Math.min(y0, frame.top());
            y1 = Math.max(y1, frame.bottom());
        }
        if (y0 < 0) {
            y1 -= y0;
            for (View subview : _viewLeaderboard.getSubviews()) {
                ((CustomView) subview).setFrame(((CustomView) subview).getFrame().offset(0, -y0));
            }
        }

        CustomView.Rect rectLeaderboard = _viewLeaderboard.getFrame();
        // After the shift, y1 is the full vertical span from the top edge to the lowest bottom.
        rectLeaderboard.size.height = y1;
        rectLeaderboard.size.height += Styles.marginDefault();
        _viewLeaderboard.setFrame(rectLeaderboard);

        // Labels for own user
        Typeface font = Styles.fontMedium();
        float textSize = Styles.fontSize2();
        int textColor = Styles.colorTextAlternative1();

        // Child 0 of the own user's view is its image, because createUserView adds the image
        // before the title; the labels line up against the image, not the title.
        CustomView.Rect rectUser = CustomView.Rect.fromLayoutParams(viewUserCenter.getChildAt(0).getLayoutParams());

        TextView labelRank = createLabelWithParentView(viewUserCenter, String.format(getContext().getString(R.string.DashboardRank), _dashboardContainer.getUser().getGameRanking()), font, textSize, textColor);
        CustomView.Rect rectRank = CustomView.Rect.fromLayoutParams(labelRank.getLayoutParams());
        // The rank label ends one margin left of the image and is vertically centered on it; this
        // usually puts it outside its parent's bounds.
        rectRank.origin.x = rectUser.left() - rectRank.size.width - Styles.marginDefault();
        rectRank.origin.y = rectUser.top() + (rectUser.size.height - rectRank.size.height) / 2;
        labelRank.setLayoutParams(rectRank.toLayoutParams());

        String labelPointsText;
        // Exactly one point uses the singular string, while any other count, including 0, is
        // formatted into the plural string.
        if (_dashboardContainer.getUser().getGamePoints() == 1) {
            labelPointsText = getContext().getString(R.string.DashboardPoint);
        } else {
            labelPointsText = String.format(getContext().getString(R.string.DashboardPoints), _dashboardContainer.getUser().getGamePoints());
        }

        TextView labelPoints = createLabelWithParentView(viewUserCenter, labelPointsText, font, textSize, textColor);
        CustomView.Rect rectPoints = CustomView.Rect.fromLayoutParams(labelPoints.getLayoutParams());
        rectPoints.origin.x = rectUser.right() + Styles.marginDefault();
        rectPoints.origin.y = rectUser.top() + (rectUser.size.height - rectPoints.size.height) / 2;
        labelPoints.setLayoutParams(rectPoints.toLayoutParams());

        ((ViewGroup) viewUserCenter.getParent()).setClipChildren(false);
        viewUserCenter.setClipChildren(false);
    }

    /**
     * Adds a tappable user view to the leaderboard, tagged with the user id that buttonClicked
     * reads back. The image box takes the intrinsic size of the blue layer drawable. The view's
     * width is the larger of image and title, both centered, with the title under the image. For
     * an 80-wide image and a 120-wide title, the image x is 20 and the title x is 0.
     */
    private CustomView createUserView(ContainerUser user) {
        CustomView viewUser = new CustomView(getContext());
        _viewLeaderboard.addView(viewUser);
        viewUser.setTag(Integer.valueOf(user.getUserId()));
        viewUser.setOnClickListener(this);

        Drawable drawable = getResources().getDrawable(R.drawable.icon_layer_blue);
        CustomImageView viewImage = new CustomImageView(getContext());
        viewUser.addView(viewImage);
        CustomView.Rect rectImage = new CustomView.Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        viewImage.setLayoutParams(rectImage.toLayoutParams());
        viewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewImage.setClickable(false);
        viewImage.setFocusable(false);

        // A stored photo is used only if its path is set and the file exists; otherwise the
        // default user icon is shown.
        File file = user.getPhoto() != null && user.getPhoto().getValue() != null ? new File(user.getPhoto().getValue()) : null;
        if (file != null && file.exists()) {
            viewImage.setImageBitmap(Styles.getBitmapFromFile(file, CustomView.Rect.fromLayoutParams(viewImage.getLayoutParams()).size));
        }
        else {
            viewImage.setImageResource(R.drawable.icon_user_default);
        }

        Typeface font;
        float textSize;
        int textColor;
        // The own user is recognised by reference equality with the container's user object and
        // gets white text in the larger font.
        if (user == _dashboardContainer.getUser()) {
            font = Styles.fontName1();
            textSize = Styles.fontSizeDefault();
            textColor = Color.WHITE;
        }
        else {
            font = Styles.fontName3();
            textSize = Styles.fontSize4();
            textColor = Styles.colorTextAlternative1();
        }

        TextView labelTitle = createLabelWithParentView(viewUser, user.getTitle(), font, textSize, textColor);

        CustomView.Rect rectTitle = CustomView.Rect.fromLayoutParams(labelTitle.getLayoutParams());
        CustomView.Rect rect = new CustomView.Rect(0, 0, Math.max(rectImage.size.width, rectTitle.size.width), 0);
        rectImage.origin.x = (rect.size.width - rectImage.size.width) / 2;
        rectImage.origin.y = 0;
        viewImage.setLayoutParams(rectImage.toLayoutParams());
        rectTitle.origin.x = (rect.size.width - rectTitle.size.width) / 2;
        rectTitle.origin.y = rectImage.bottom();
        labelTitle.setLayoutParams(rectTitle.toLayoutParams());
        rect.size.height = rectTitle.bottom();

        viewUser.setFrame(rect);
        return viewUser;
    }

    private TextView createLabelWithParentView(CustomView viewParent, String text, Typeface font, float textSize, int textColor) {
        TextView label = new TextView(getContext());
        viewParent.addView(label);
        label.setClickable(false);
        label.setFocusable(false);
        label.setSingleLine();
        label.setTextColor(textColor);
        label.setTypeface(font);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setText(text);

        // The width is measured with a cap of half the template width; the height is measured by a
        // second call with 0 as its max width.
        CustomView.Rect rectLabel = new CustomView.Rect(0, 0, customViewMeasureViewWithMaxWidth(label, getBounds().size.width / 2).width, customViewMeasureViewWithMaxWidth(label, 0).height);
        // This clamp keeps every label at most half the template width even if measuring returned
        // more.
        if (rectLabel.size.width > getBounds().size.width / 2) {
            rectLabel.size.width = getBounds().size.width / 2;
        }
        label.setLayoutParams(rectLabel.toLayoutParams());

        return label;
    }

    /**
     * Puts the header at the scroll view's top, across the full width and at its current height,
     * then moves the scroll view down and shortens it by that height. folderTemplateUpdateLayout
     * reverses this same shift when it removes the header.
     */
    private void updateSessionHeaderFrames() {
        if (_viewSessionsHeader == null) {
            return;
        }

        CustomView.Rect rectScroll = CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams());

        _viewSessionsHeader.setFrame(new CustomView.Rect(0, rectScroll.top(), getBounds().width(), _viewSessionsHeader.getFrame().height()));

        rectScroll.origin.y += _viewSessionsHeader.getFrame().height();
        rectScroll.size.height -= _viewSessionsHeader.getFrame().height();
        _viewScroll.setLayoutParams(rectScroll.toLayoutParams());
    }

    @Override
    protected void baseTemplateUpdateLayout() {
        super.baseTemplateUpdateLayout();

        // Runs after the base layout so the header is placed against the scroll frame the base has
        // just set.
        updateSessionHeaderFrames();
    }

    @Override
    protected void baseTabsTemplateTabSelected(TextView barButton) {
        super.baseTabsTemplateTabSelected(barButton);

        // Since the views and their tab buttons are created together, a non-null view means its
        // button is non-null.
        if (_viewBadges  != null) {
            _viewBadges.setVisibility(_buttonTabBadges.isSelected() ? View.VISIBLE : View.GONE);
        }
        if (_viewLeaderboard  != null) {
            _viewLeaderboard.setVisibility(_buttonTabLeaderboard.isSelected() ? View.VISIBLE : View.GONE);
        }

        // Each tab's content starts scrolled to the top.
        _viewScroll.setScrollY(0);

        // Posting delays the animated state update until the message queue reaches it, after this
        // layout pass.
        _viewScroll.post(new Runnable() {
            @Override
            public void run() {
                updateStateAnimated(true);
            }
        });

        folderTemplateUpdateLayout();
    }

    @Override
    protected void baseTabsTemplateUserHeaderSelected() {
        super.baseTabsTemplateUserHeaderSelected();

        // The user header opens a fresh profile container through the same select command used for
        // leaderboard taps.
        ContainerProfile containerProfile = new ContainerProfile();
        if (_dashboardContainer.getCommandSelect().canExecute(containerProfile)) {
            _dashboardContainer.getCommandSelect().execute(containerProfile);
        }
    }

    @Override
    protected void folderTemplateUpdateLayout() {
        // Remove session header if needed
        if (_viewSessionsHeader != null && (!_buttonTabSessions.isSelected() || _viewSessionsHeader.getTag() != _dashboardContainer.getSessions())) {
            CustomView.Rect rectScroll = CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams());
            rectScroll.origin.y -= _viewSessionsHeader.getFrame().height();
            rectScroll.size.height += _viewSessionsHeader.getFrame().height();
            _viewScroll.setLayoutParams(rectScroll.toLayoutParams());

            _viewSessionsHeader.removeFromSuperview();
            _viewSessionsHeader.setHeaderListener(null);
            _viewSessionsHeader = null;
        }

        // Add session header if needed
        if (_buttonTabSessions.isSelected() && _viewSessionsHeader == null && _dashboardContainer.getSessions() != null && _dashboardContainer.getSessions().size() > 0) {
            _viewSessionsHeader = new SessionsHeader(_dashboardContainer.getSessions(), null, null,
                        _dashboardContainer.getCommandDialog(), getContext());
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) == _barTab) {
                    addView(_viewSessionsHeader, i);
                    break;
                }
            }
            _viewSessionsHeader.setHeaderListener(this);
            _viewSessionsHeader.setTag(_dashboardContainer.getSessions());

            updateSessionHeaderFrames();
        }

        // The base lays out the folder children, which here are the sessions the header shows; the
        // badges and leaderboard views are placed afterwards.
        super.folderTemplateUpdateLayout();

        CustomView viewContainer = null;
        if (_buttonTabBadges != null && _buttonTabBadges.isSelected()) {
            viewContainer = _viewBadges;
        }
        else if (_buttonTabLeaderboard != null && _buttonTabLeaderboard.isSelected()) {
            viewContainer = _viewLeaderboard;
        }
        if (viewContainer == null) {
            return;
        }

        // Places the content one default margin below the top.
        viewContainer.setFrame(viewContainer.getFrame().offset(0, Styles.marginDefault() - viewContainer.getFrame().origin.y));

        // Center the view vertically if it is shorter than the scroll view
        CustomView.Rect rectScroll = CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams());
        // Worked case: with a scroll height of 600 and a view 300 high at y 10, its bottom of 310
        // is less than 600, so it is centered at 300 and spans 150 to 450.
        if (rectScroll.size.height > viewContainer.getFrame().bottom()) {
            viewContainer.setCenter(new CustomView.Point(viewContainer.getCenter().x, rectScroll.size.height / 2));
        }

        // This tab has no folder children, which leaves the content 0 high; it takes the view's
        // height.
        CustomView.Rect rectContent = _viewContent.getFrame();
        // For that case the content becomes 450 high, which sets how far the scroll view can
        // scroll.
        rectContent.size.height = viewContainer.getFrame().bottom();
        _viewContent.setFrame(rectContent);

        // Runs last so the animation reads the leaderboard children's final positions.
        showLeaderboardAnimations();
    }

    @Override
    protected ArrayList<Object> folderTemplateGetSortedChilren() {
        ArrayList<Object> arrayPreviewFolders = null;

        // Session previews come only from the header's visible sessions while the sessions tab is
        // selected; the other tabs return null.
        if (_buttonTabSessions.isSelected() && _viewSessionsHeader != null) {
            ArrayList<ContainerSession> arraySessions = _viewSessionsHeader.getSessionsVisible();
            if (arraySessions != null) {
                arrayPreviewFolders = new ArrayList<Object>();
                for (ContainerSession containerChild : arraySessions) {
                    arrayPreviewFolders.add(containerChild);
                }
            }
        }

        // An empty list is returned as null, the same as having no list.
        if (arrayPreviewFolders == null || arrayPreviewFolders.size() <= 0) {
            return null;
        }

        return arrayPreviewFolders;
    }

    @Override
    protected Object folderTemplateViewForChild(Object containerChild) {
        Object view = super.folderTemplateViewForChild(containerChild);

        // Session previews in the sessions tab are shown without their date.
        if (_buttonTabSessions.isSelected() && view instanceof ContainerPreviewSessionTemplate) {
            ((ContainerPreviewSessionTemplate) view).setDateHidden(true);
        }

        return view;
    }

    @Override
    protected int folderTemplateMarginBeforeChild(Object containerChild) {
        // Session previews in the sessions tab follow each other with no gap.
        return _buttonTabSessions.isSelected() ? 0 : super.folderTemplateMarginBeforeChild(containerChild);
    }

    @Override
    protected void baseTemplateSetNavigationTitle() {
        _barNavigationLabelTitle.setText(R.string.DashboardNavigationTitle);
    }


    // region PropertyChange
    @Override
    public void propertyChange (PropertyChangeEvent event) {
        super.propertyChange(event);

        // A new sessions list no longer matches the header's tag, so this relayout rebuilds the
        // header; on other tabs the check waits for the next tab change.
        if (event.getSource() == _dashboardContainer && event.getPropertyName().equals("sessions")) {
            if (_buttonTabSessions.isSelected()) {
                folderTemplateUpdateLayout();
            }
        }
    }
    // endregion


    // region SessionsHeader.Listener
    @Override
    public void sessionHeaderVisibleSessionsChanged(SessionsHeader sessionsHeader) {
        // The visible subset changed, so the relayout makes folderTemplateGetSortedChilren return
        // the new set.
        folderTemplateUpdateLayout();
    }
    // endregion
}
