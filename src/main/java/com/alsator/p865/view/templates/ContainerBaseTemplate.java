package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alsator.p865.MainActivity;
import com.alsator.p865.R;
import com.alsator.p865.commands.ICommand;
import com.alsator.p865.commands.ICommandListener;
import com.alsator.p865.model.Model;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.view.BaseView;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomTextField;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.IObservableScrollView;
import com.alsator.p865.view.controls.ObservableScrollView;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * Base of every template: the navigation bar at the top, the scroll view with the content view,
 * an optional social bar and the tab bar at the bottom. It runs the container's load command
 * before the view is built and its unload command on dispose, listens to the container while
 * loaded, and shows each bar button only while its command can execute.
 */
public class ContainerBaseTemplate extends BaseView implements View.OnClickListener, PropertyChangeListener,
        CustomView.ICustomViewListener, IObservableScrollView.IObservableScrollViewListener, TextWatcher, ICommandListener
{
    /**
     * Titles of the tab bar buttons, in the order of baseTemplateBarTabCommands.
     */
    private static final int[] BarTabTitles = {R.string.TabBarMenuHome, R.string.TabBarMenuScan, R.string.TabBarMenuQAndA,
            R.string.TabBarMenuPolling, R.string.TabBarMenuMoments, R.string.TabBarMenuFAQ, R.string.TabBarMenuSurvey,
            R.string.TabBarMenuProfile, R.string.TabBarMenuInbox, R.string.TabBarMenuNotifications};

    protected ContainerBase _container;
    protected ObservableScrollView _viewScroll;
    protected CustomView _viewContent;
    protected CustomView _barNavigation;
    protected TextView _barNavigationLabelTitle;
    protected CustomButton _barNavigationButtonShare;
    protected CustomTextField _barNavigationTextFieldSearch;
    protected CustomView _barTab;
    protected CustomView _barSocial;
    protected CustomTextField _textFieldCurrent;
    protected CustomButton _buttonRegister;

    // Fields are assigned in initialize and loadView, which run inside the super constructor, so
    // none of them has an initializer.
    private boolean _isContainerLoaded;
    private CustomButton _barNavigationButtonBack;
    private ArrayList<CustomButton> _barTabButtons;
    private CustomButton _barSocialButtonLike;
    private CustomButton _barSocialButtonComment;
    private CustomButton _barSocialButtonShare;
    private ArrayList<CustomTextField> _textFields;

    public ContainerBaseTemplate(ContainerBase container, Context context)
    {
        super(context, container);
    }

    //region Life cycle

    /**
     * Keeps the container and runs its load command, so the handlers' commands and values are on
     * it when loadView runs.
     */
    @Override
    protected void initialize(Object container)
    {
        super.initialize(container);

        _container = (ContainerBase)container;
        _textFields = new ArrayList<CustomTextField>();

        baseTemplateLoadContainer();
    }

    private void baseTemplateLoadContainer()
    {
        ICommand command = _container.getCommandLoad();

        if (command != null && command.canExecute(null))
        {
            command.execute(null);
            _isContainerLoaded = true;
        }
    }

    /**
     * Builds the scroll view with the content view and the bars, as large as the activity's
     * content (the display before the content is laid out). It does not call updateState:
     * subclasses create their controls after this returns.
     */
    @Override
    protected void loadView()
    {
        super.loadView();

        View viewRoot = MainActivity.getSharedActivity().findViewById(android.R.id.content);
        if (viewRoot != null && viewRoot.getWidth() > 0 && viewRoot.getHeight() > 0)
            setFrame(new Rect(0, 0, viewRoot.getWidth(), viewRoot.getHeight()));
        else
        {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            setFrame(new Rect(0, 0, metrics.widthPixels, metrics.heightPixels));
        }
        setBackgroundColor(Styles.colorBackgroundDefault());

        _viewScroll = new ObservableScrollView(getContext());
        addView(_viewScroll);

        _viewContent = new CustomView(getContext());
        _viewScroll.addView(_viewContent);
        _viewContent.setFrame(new Rect(0, 0, getBounds().width(), 0));

        if (baseTemplateLoadsBarNavigation() == true)
        {
            _barNavigation = baseTemplateCreateBar(Styles.color1());
            baseTemplateLoadBarNavigation();
        }

        if (baseTemplateLoadsBarSocial() == true)
        {
            _barSocial = baseTemplateCreateBar(Styles.colorGray());
            _barSocialButtonLike = baseTemplateCreateBarButton(_barSocial, null);
            _barSocialButtonComment = baseTemplateCreateBarButton(_barSocial, null);
            _barSocialButtonShare = baseTemplateCreateBarButton(_barSocial, null);
        }

        if (baseTemplateLoadsBarTab() == true)
        {
            _barTab = baseTemplateCreateBar(Styles.colorGray2());
            _barTabButtons = new ArrayList<CustomButton>();

            for (int title : BarTabTitles)
            {
                CustomButton button = baseTemplateCreateBarButton(_barTab, getContext().getString(title));
                button.getTextLabel().setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize4());
                _barTabButtons.add(button);
            }
        }

        baseTemplateUpdateLayout();

        // The content starts as high as the scroll view; subclasses set its final height.
        Rect frameContent = _viewContent.getFrame();
        frameContent.size.height = _viewScroll.getLayoutParams().height;
        _viewContent.setFrame(frameContent);

        baseTemplateUpdateBars();
    }

    /**
     * Registers on the container and on the bar buttons' commands. A disposed template runs the
     * container's load command again first.
     */
    @Override
    public void load()
    {
        if (_isContainerLoaded == false)
            baseTemplateLoadContainer();

        super.load();

        if (_container.isListener(this) == false)
            _container.addPropertyChangeListener(this);

        baseTemplateSetBarCommandsListener(this);
        baseTemplateUpdateBars();
    }

    @Override
    public void unload()
    {
        super.unload();

        _container.removePropertyChangeListener(this);
        baseTemplateSetBarCommandsListener(null);
    }

    @Override
    public void show()
    {
        super.show();

        // What the bar commands allow can change while the template is hidden, e.g. with the stack.
        baseTemplateUpdateBars();
    }

    /**
     * Runs the container's unload command once for the load command it ran.
     */
    @Override
    public void dispose()
    {
        super.dispose();

        if (_isContainerLoaded == true)
        {
            _isContainerLoaded = false;

            ICommand command = _container.getCommandUnload();
            if (command != null && command.canExecute(null))
                command.execute(null);
        }
    }

    public ContainerBase getContainer()
    {
        return _container;
    }

    protected void updateState()
    {
        baseTemplateUpdateBars();
    }

    protected void buttonClicked(View sender)
    {
        ICommand command = null;

        if (sender == _barNavigationButtonBack)
            command = _container.getCommandBack();
        else if (sender == _barNavigationButtonShare || sender == _barSocialButtonShare)
            command = _container.getCommandShare();
        else if (sender == _buttonRegister)
            command = _container.getCommandRegister();
        else if (sender == _barSocialButtonLike)
            command = _container.getCommandLike();
        else if (sender == _barSocialButtonComment)
            command = _container.getCommandComment();
        else if (_barTabButtons != null && _barTabButtons.contains(sender))
            command = baseTemplateBarTabCommands()[_barTabButtons.indexOf(sender)];

        if (command != null && command.canExecute(null))
            command.execute(null);
    }

    //endregion

    //region Layout

    /**
     * A size change lays the bars and the scroll view out again.
     */
    @Override
    public void setFrame(Rect value)
    {
        Rect frameOld = getFrame();

        super.setFrame(value);

        if (frameOld != null && (frameOld.width() != value.width() || frameOld.height() != value.height()))
        {
            baseTemplateUpdateLayout();
            baseTemplateUpdateBars();
        }
    }

    /**
     * The navigation bar at the top, the tab bar at the bottom, the social bar on top of it and the
     * scroll view filling the space between; the content keeps its height and takes the width.
     */
    protected void baseTemplateUpdateLayout()
    {
        Rect bounds = getBounds();
        int top = 0;
        int bottom = bounds.height();

        if (_barNavigation != null)
        {
            _barNavigation.setFrame(new Rect(0, 0, bounds.width(), _barNavigation.getFrame().height()));
            top = _barNavigation.getFrame().bottom();
        }

        if (_barTab != null)
        {
            _barTab.setFrame(new Rect(0, bottom - _barTab.getFrame().height(), bounds.width(), _barTab.getFrame().height()));
            bottom = _barTab.getFrame().top();
        }

        if (_barSocial != null)
        {
            _barSocial.setFrame(new Rect(0, bottom - _barSocial.getFrame().height(), bounds.width(), _barSocial.getFrame().height()));
            bottom = _barSocial.getFrame().top();
        }

        if (_viewScroll != null)
        {
            _viewScroll.setLayoutParams(new Rect(0, top, bounds.width(), Math.max(bottom - top, 0)).toLayoutParams());

            if (_viewContent != null && _viewContent.getParent() == _viewScroll)
            {
                Rect frameContent = _viewContent.getFrame();
                frameContent.size.width = bounds.width();
                _viewContent.setFrame(frameContent);
            }
        }
    }

    private CustomView baseTemplateCreateBar(int color)
    {
        CustomView bar = new CustomView(getContext());
        addView(bar);
        bar.setFrame(new Rect(0, 0, getBounds().width(), Styles.heightDefault1()));
        bar.setBackgroundColor(color);

        return bar;
    }

    /**
     * Bar buttons are made here and not through baseViewCreateButtonWithText, which subclasses
     * override to add the button to the content.
     */
    private CustomButton baseTemplateCreateBarButton(CustomView bar, String text)
    {
        CustomButton button = new CustomButton(getContext());
        bar.addView(button);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.getTextLabel().setTextColor(bar == _barNavigation ? Styles.colorWhite() : Styles.color1());
        button.setText(text);
        button.setFrame(new Rect(0, 0, 0, bar.getFrame().height()));
        button.setOnClickListener(this);

        return button;
    }

    /**
     * The tab bar's commands, in the order of BarTabTitles.
     */
    private ICommand[] baseTemplateBarTabCommands()
    {
        return new ICommand[]{_container.getCommandHome(), _container.getCommandScan(), _container.getCommandQAndA(),
                _container.getCommandPolling(), _container.getCommandMoments(), _container.getCommandFAQ(),
                _container.getCommandSurvey(), _container.getCommandProfile(), _container.getCommandInbox(),
                _container.getCommandNotifications()};
    }

    private ICommand[] baseTemplateBarSocialCommands()
    {
        return new ICommand[]{_container.getCommandLike(), _container.getCommandComment(), _container.getCommandShare()};
    }

    private static boolean baseTemplateCanExecute(ICommand command)
    {
        return command != null && command.canExecute(null);
    }

    /**
     * Shows the bar buttons whose command can execute: the navigation buttons side by side from
     * the left, the tab and social buttons sharing their bar's width. The social buttons show
     * their counts.
     */
    private void baseTemplateUpdateBars()
    {
        if (_barNavigation != null)
        {
            int x = baseTemplatePlaceBarNavigationButton(_barNavigationButtonBack, _container.getCommandBack(), 0);
            x = baseTemplatePlaceBarNavigationButton(_barNavigationButtonShare, _container.getCommandShare(), x);

            if (baseTemplateSupportsRegistration() == true)
                baseTemplatePlaceBarNavigationButton(_buttonRegister, _container.getCommandRegister(), x);
        }

        if (_barTab != null)
            baseTemplateDistributeBarButtons(_barTab, _barTabButtons, baseTemplateBarTabCommands());

        if (_barSocial != null)
        {
            _barSocialButtonLike.setText(String.format(getContext().getString(_container.getLikesIsLiked() == true
                    ? R.string.BarSocialLiked : R.string.BarSocialLike), _container.getLikesCount()));
            _barSocialButtonComment.setText(String.format(getContext().getString(R.string.BarSocialComment), _container.getCommentsCount()));
            _barSocialButtonShare.setText(String.format(getContext().getString(R.string.BarSocialShare), _container.getSharesCount()));

            ArrayList<CustomButton> buttons = new ArrayList<CustomButton>();
            buttons.add(_barSocialButtonLike);
            buttons.add(_barSocialButtonComment);
            buttons.add(_barSocialButtonShare);
            baseTemplateDistributeBarButtons(_barSocial, buttons, baseTemplateBarSocialCommands());
        }
    }

    /**
     * Returns the x after the button, which is placed at x only while its command can execute.
     */
    private int baseTemplatePlaceBarNavigationButton(CustomButton button, ICommand command, int x)
    {
        if (button == null)
            return x;

        boolean isVisible = baseTemplateCanExecute(command);
        button.setVisibility(isVisible == true ? View.VISIBLE : View.GONE);

        if (isVisible == false)
            return x;

        button.sizeToFit();
        button.setFrame(button.getFrame().offset(x - button.getFrame().left(), 0));

        return button.getFrame().right();
    }

    private void baseTemplateDistributeBarButtons(CustomView bar, ArrayList<CustomButton> buttons, ICommand[] commands)
    {
        int count = 0;

        for (int i = 0; i < buttons.size(); i++)
        {
            boolean isVisible = baseTemplateCanExecute(commands[i]);
            buttons.get(i).setVisibility(isVisible == true ? View.VISIBLE : View.GONE);

            if (isVisible == true)
                count++;
        }

        int x = 0;

        for (CustomButton button : buttons)
        {
            if (button.getVisibility() != View.VISIBLE)
                continue;

            button.setFrame(new Rect(x, 0, bar.getBounds().width() / count, bar.getBounds().height()));
            x = button.getFrame().right();
        }
    }

    private void baseTemplateSetBarCommandsListener(ICommandListener listener)
    {
        ArrayList<ICommand> commands = new ArrayList<ICommand>();

        if (_barNavigationButtonBack != null)
            commands.add(_container.getCommandBack());
        if (_barNavigationButtonShare != null || _barSocial != null)
            commands.add(_container.getCommandShare());
        if (_barNavigation != null && baseTemplateSupportsRegistration() == true)
            commands.add(_container.getCommandRegister());
        if (_barSocial != null)
        {
            commands.add(_container.getCommandLike());
            commands.add(_container.getCommandComment());
        }
        if (_barTab != null)
            for (ICommand command : baseTemplateBarTabCommands())
                commands.add(command);

        for (ICommand command : commands)
            if (command != null)
                command.setListener(listener);
    }

    //endregion

    //region Bars and controls

    protected boolean baseTemplateLoadsBarNavigation()
    {
        return true;
    }

    protected boolean baseTemplateLoadsBarNavigationSearch()
    {
        return false;
    }

    /**
     * The tab bar shows once the wizard is complete.
     */
    protected boolean baseTemplateLoadsBarTab()
    {
        return Model.getInstance().getUser().getState() == ContainerLogin.StateCompleted;
    }

    /**
     * Messages have a social bar wherever they are shown (their preview does not choose); other
     * templates ask for one.
     */
    protected boolean baseTemplateLoadsBarSocial()
    {
        return _container instanceof ContainerMessage;
    }

    /**
     * Where true, the navigation bar has a sign-out button that runs the register command.
     */
    protected boolean baseTemplateSupportsRegistration()
    {
        return true;
    }

    /**
     * Fills the navigation bar: the title, the back button, a share button (where no social bar
     * offers one), the sign-out button and, where wanted, the search field. Subclasses add their
     * own buttons after calling this.
     */
    protected void baseTemplateLoadBarNavigation()
    {
        _barNavigationLabelTitle = new TextView(getContext());
        _barNavigation.addView(_barNavigationLabelTitle);
        _barNavigationLabelTitle.setLayoutParams(_barNavigation.getBounds().toLayoutParams());
        _barNavigationLabelTitle.setGravity(Gravity.CENTER);
        _barNavigationLabelTitle.setSingleLine();
        _barNavigationLabelTitle.setEllipsize(TextUtils.TruncateAt.END);
        _barNavigationLabelTitle.setTextColor(Styles.colorWhite());
        _barNavigationLabelTitle.setTypeface(Styles.fontMedium());
        _barNavigationLabelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize2());
        baseTemplateSetNavigationTitle();

        _barNavigationButtonBack = baseTemplateCreateBarButton(_barNavigation, getContext().getString(R.string.NavigationBack));

        if (baseTemplateLoadsBarSocial() == false)
            _barNavigationButtonShare = baseTemplateCreateBarButton(_barNavigation, getContext().getString(R.string.NavigationShare));

        if (baseTemplateSupportsRegistration() == true)
            _buttonRegister = baseTemplateCreateBarButton(_barNavigation, getContext().getString(R.string.Logout));

        if (baseTemplateLoadsBarNavigationSearch() == true)
        {
            _barNavigationLabelTitle.setVisibility(View.GONE);

            // The field starts right of the back button's place, whether it is shown or not.
            _barNavigationButtonBack.sizeToFit();
            int left = _barNavigationButtonBack.getFrame().right();

            _barNavigationTextFieldSearch = baseTemplateNewTextField();
            _barNavigation.addView(_barNavigationTextFieldSearch);
            _barNavigationTextFieldSearch.setBackgroundColor(Styles.colorWhite());
            _barNavigationTextFieldSearch.setLayoutParams(new Rect(left, Styles.marginDefault() / 2,
                    _barNavigation.getBounds().width() - left - Styles.marginDefault(),
                    _barNavigation.getBounds().height() - Styles.marginDefault()).toLayoutParams());
        }
    }

    protected void baseTemplateSetNavigationTitle()
    {
        _barNavigationLabelTitle.setText(_container.getTitle());
    }

    /**
     * A field this template hears the text changes of; it becomes the current field when it gets
     * the focus or its text changes.
     */
    private CustomTextField baseTemplateNewTextField()
    {
        CustomTextField textField = new CustomTextField(getContext());
        textField.addTextChangedListener(this);
        textField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus == true)
                    _textFieldCurrent = (CustomTextField)view;
            }
        });
        _textFields.add(textField);

        return textField;
    }

    /**
     * A text field not yet added to any parent, at x = margin, as wide as the template less a
     * margin on each side and one default height high. This template hears its text changes.
     */
    protected CustomTextField baseTemplateCreateTextField()
    {
        CustomTextField textField = baseTemplateNewTextField();
        textField.setLayoutParams(new Rect(Styles.marginDefault(), 0, getBounds().width() - Styles.marginDefault() * 2, Styles.heightDefault1()).toLayoutParams());

        return textField;
    }

    protected TextView baseTemplateCreateLabelHTML(ViewGroup parent, String html)
    {
        return baseTemplateCreateLabelHTML(parent, html, Styles.marginDefault());
    }

    /**
     * Adds a label showing the HTML to the parent, inset by the margin on both sides and as high
     * as the wrapped text.
     */
    @SuppressWarnings("deprecation")
    protected TextView baseTemplateCreateLabelHTML(ViewGroup parent, String html, int horizontalMargin)
    {
        TextView label = new TextView(getContext());
        parent.addView(label);
        label.setTextColor(Styles.colorTextDefault());
        label.setTypeface(Styles.fontDefault());
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        label.setText(html != null ? Html.fromHtml(html) : null);

        Rect frame = new Rect(horizontalMargin, 0, Rect.fromLayoutParams(parent.getLayoutParams()).width() - horizontalMargin * 2, 0);
        frame.size.height = customViewMeasureViewWithMaxWidth(label, frame.width()).height;
        label.setLayoutParams(frame.toLayoutParams());

        return label;
    }

    protected void baseTemplateKeyboardShow(View field)
    {
        field.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }

    //endregion

    //region Events

    @Override
    public void onClick(View view)
    {
        buttonClicked(view);
    }

    /**
     * Refreshes the social bar's counts and the navigation bar's title.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if (event.getSource() == _container && "title".equals(event.getPropertyName()) && _barNavigationLabelTitle != null)
            baseTemplateSetNavigationTitle();

        if (event.getSource() == _container && _barSocial != null)
        {
            String name = event.getPropertyName();

            if (ContainerBase.PropertyLikesCount.equals(name) || ContainerBase.PropertyLikesIsLiked.equals(name)
                    || ContainerBase.PropertyCommentsCount.equals(name) || ContainerBase.PropertySharesCount.equals(name))
                baseTemplateUpdateBars();
        }
    }

    @Override
    public void commandCanExecuteChanged(ICommand command)
    {
        updateState();
    }

    /**
     * Hook: the content was scrolled.
     */
    @Override
    public void scrollChanged(IObservableScrollView view, int x, int y)
    {
    }

    /**
     * Hook: a subview this template listens to changed its size.
     */
    @Override
    public void customViewDidUpdateBounds(CustomView sender)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * Before subclasses read _textFieldCurrent: the field whose text this is (a field's text is the
     * Editable given here) becomes the current one when it has the focus, so the user edits it. A
     * change made from code to a field without the focus (setSingleLine, setInputType) leaves no
     * current field, so it is not taken for the user's input.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        _textFieldCurrent = null;
        for (CustomTextField textField : _textFields)
            if (textField.getText() == s && textField.isFocused() == true)
            {
                _textFieldCurrent = textField;
                break;
            }
    }

    //endregion
}
