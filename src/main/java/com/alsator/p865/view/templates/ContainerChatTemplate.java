/*
 * Chat template that places a header for the chat's user above the message scroll view and
 * shortens the scroll view to fit below it. Tapping the header runs the chat container's select
 * command with that user, if the command exists and allows it. Child containers are shown through
 * preview templates from the selector, and other children are handled by the base template. The
 * header is created in loadView, so loadView must run before load and unload, which show and hide
 * it.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerChat;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.UserHeaderView;
import com.alsator.p865.view.selectors.ContainerPreviewTemplateSelector;
import com.alsator.p865.view.styles.Styles;

public class ContainerChatTemplate extends ContainerMessagesTemplate implements UserHeaderView.IUserHeaderViewListener {

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerChatTemplate: Properties
        ------------------------------------------------------------------------------------------------------------------------
    */

    private UserHeaderView _headerUser;

    public ContainerChatTemplate(ContainerBase parameter, Context context) {
        super(parameter, context);
    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerChatTemplate: ObjectBase override methods
        ------------------------------------------------------------------------------------------------------------------------
    */
    private ContainerChat _chatContainer;

    @Override
    protected void initialize(Object parameters) {

        super.initialize(parameters);

        // The parameters must be a ContainerChat, or this cast throws ClassCastException.
        _chatContainer = (ContainerChat) parameters;

    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerChatTemplate: Load methods
        ------------------------------------------------------------------------------------------------------------------------
    */

    @Override
    public void load() {

        super.load();

        // _headerUser is only assigned in loadView, so calling this before loadView throws
        // NullPointerException.
        _headerUser.show();

    }

    @Override
    public void unload() {

        super.unload();

        _headerUser.hide();

    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerChatTemplate: Overrides
        ------------------------------------------------------------------------------------------------------------------------
    */

    @Override
    protected void loadView() {

        super.loadView();

        CustomView.Rect frame = CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams());

        _headerUser = new UserHeaderView(_chatContainer.getUserChat(), getContext());

        addView(_headerUser);

        // The header starts at zero height, level with the top of the scroll view.
        _headerUser.setFrame(new CustomView.Rect(0, frame.top(), getBounds().width(), 0));

        _headerUser.setListener(this);

        // The scroll view moves below the header plus one margin, and its height shrinks by the
        // same amount, so its bottom edge stays put; for a top of 100, height 500, header 60 tall
        // and margin 8, y becomes 168 and height 432.
        frame.origin.y = _headerUser.getFrame().bottom();

        frame.origin.y += Styles.marginDefault();

        // The original top is read again from the unchanged layout params, because frame has
        // already been moved.
        frame.size.height -= (frame.origin.y - CustomView.Rect.fromLayoutParams(_viewScroll.getLayoutParams()).top());

        _viewScroll.setLayoutParams(frame.toLayoutParams());

    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerChatTemplate: Intents
        ------------------------------------------------------------------------------------------------------------------------
    */

    @Override
    protected Object folderTemplateViewForChild(Object child) {

        if (child instanceof ContainerBase) {

            return ContainerPreviewTemplateSelector.selectTemplateForContainer((ContainerBase) child, getContext());

        }

        return super.folderTemplateViewForChild(child);

    }

    @Override
    protected int folderTemplateMarginBeforeChild(Object child) {

        // The same default margin is placed before every child, including the first.
        return Styles.marginDefault();

    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        CustomView: UserHeaderView.IUserHeaderViewListener
        ------------------------------------------------------------------------------------------------------------------------
    */

    @Override
    public void userHeaderViewSelected(UserHeaderView sender) {

        // The command is optional, and canExecute is checked with the same user that is passed to
        // execute.
        if (_chatContainer.getCommandSelect() != null && _chatContainer.getCommandSelect().canExecute(_chatContainer.getUserChat())) {

            _chatContainer.getCommandSelect().execute(_chatContainer.getUserChat());

        }

    }

}
