/*
 * Displays a message thread with a compose bar (a multi-line text field and a photo button) above
 * the tab bar, and a post button in the navigation bar. Typing in the field is copied into the
 * ContainerMessages model through afterTextChanged. Changes to the model's "text", "image" and
 * "isLoading" properties come back through propertyChange into updateState and updateImage, which
 * refresh the controls. The photo button opens a picker through the container's dialog command,
 * and this template handles the picker's state changes. load attaches this template as the submit
 * command's listener, and unload detaches it.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMessages;
import com.alsator.p865.valueObjects.DialogPickerList;
import com.alsator.p865.valueObjects.DialogPickerListItem;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomTextField;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.selectors.ContainerTimelineTemplateSelector;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;

public class ContainerMessagesTemplate extends ContainerFolderTemplate
{
	private ContainerMessages	_messagesContainer;
	protected CustomTextField _textViewMessage;
	protected CustomButton _buttonPost;
    private CustomView _barFunctions;
    private CustomButton _buttonResource;
	
	public ContainerMessagesTemplate(ContainerBase container, Context context)
	{
		super(container, context);
	}

    @Override
    protected void initialize(Object container)
    {
        super.initialize(container);
        // The cast throws ClassCastException if the template is built for any container that is
        // not a ContainerMessages.
        _messagesContainer = (ContainerMessages) container;
    }

    @Override
    protected void updateState()
    {
        super.updateState();

        if (_textViewMessage != null)
        {
            String textViewMessage = _textViewMessage.getText().toString();
            String text = _messagesContainer.getText();

            // Null and empty text are normalised to null on both sides, so "" in the model and an
            // empty field count as equal. The field is written only when the content really
            // differs, so text that just came from the user's own typing is not written back into
            // the field.
            if (textViewMessage != null && textViewMessage.equals(""))
                textViewMessage = null;

            if (text != null && text.equals(""))
                text = null;

            if (!TextUtils.equals(text, textViewMessage))
                _textViewMessage.setText(text);
        }

        if (_buttonPost != null)
        {
            // Post is enabled only while the submit command accepts a null parameter, and it shows
            // its busy indicator while the container is loading.
            _buttonPost.setEnabled(_messagesContainer.getCommandSubmit().canExecute(null));
            _buttonPost.setIsBusy(_messagesContainer.getIsLoading());
        }

        if (_buttonResource != null)
        {
            // The photo button is disabled for the whole load, so no new picker can be opened
            // while a post is in flight.
            _buttonResource.setEnabled(!_messagesContainer.getIsLoading());
            _buttonResource.setIsBusy(_messagesContainer.getIsLoading());
        }
    }

    /**
     * Shows the picked image file scaled to the button's size. If no file is set, the file no
     * longer exists, or decoding returns null, the default button_photo drawable is used instead.
     */
    private void updateImage()
    {
        if (_buttonResource == null)
            return;

        Bitmap image = null;

        if (_messagesContainer.getImage() != null && _messagesContainer.getImage().exists())
        {
            image = Styles.getBitmapFromFile(_messagesContainer.getImage(), _buttonResource.getBounds().size);
        }

        if (image == null)
            image = ((BitmapDrawable)getContext().getResources().getDrawable(R.drawable.button_photo)).getBitmap();

        _buttonResource.setBackgroundImage(image);
    }

	@Override
	protected void buttonClicked(View button)
	{
		// While loading, every click is ignored, including the handling in the superclass.
		if (_messagesContainer.getIsLoading())
			return;

		super.buttonClicked(button);

		if (button == _buttonPost)
		{
			_messagesContainer.getCommandSubmit().execute(null);
		}
		else if (button == _buttonResource)
		{
			// The item values 1 (capture) and 2 (gallery) come back in propertyChange. There they
			// are unboxed and passed to baseResourcesTemplateSelectResourceWithAction.
			ArrayList<DialogPickerListItem> items = new ArrayList<DialogPickerListItem>();
			items.add(new DialogPickerListItem(getContext().getResources().getString(R.string.MessagesPhotoCapture), 1));
			items.add(new DialogPickerListItem(getContext().getResources().getString(R.string.MessagesPhotoGallery), 2));

			DialogPickerList pickerList = new DialogPickerList(items, null);

			// canExecute is checked before the listener is attached, so a refused dialog leaves no
			// listener on the picker.
			if (!_messagesContainer.getCommandDialog().canExecute(pickerList))
				return;

			pickerList.setListener(this);
			pickerList.setContext(button);

			_messagesContainer.getCommandDialog().execute(pickerList);
		}
	}

	@Override
	public void load()
	{
		super.load();

		if (_messagesContainer.getCommandSubmit() != null)
            _messagesContainer.getCommandSubmit().setListener(this);

		// Syncs the controls with the model once, because property events only report later
		// changes.
		updateState();
        updateImage();
	}

    @Override
    public void show()
    {
        super.show();

        // The keyboard opens on its own only when the thread has no children, that is, for an
        // empty conversation.
        if (_textViewMessage != null && _messagesContainer.getChildren().size() == 0)
			baseTemplateKeyboardShow(_textViewMessage);
    }

	@Override
	public void unload()
	{
		super.unload();

		_messagesContainer.getCommandSubmit().setListener(null);
	}

	@Override
	protected void loadView()
	{
		super.loadView();

		setBackgroundColor(Styles.colorSeparator());

		messagesTemplateLoadBarFunctions();
	}

    protected void messagesTemplateLoadBarFunctions()
    {
		// The compose bar is 1.5 times the default height; for example, a default of 40 px gives a
		// 60 px bar.
		int height = (int)(Styles.heightDefault1() * 1.5);

        _barFunctions = new CustomView(getContext());
		this.addView(_barFunctions);

		// The bar's top is the tab bar's top minus the bar's height, so the bar sits directly
		// above the tab bar and spans the full width.
		_barFunctions.setFrame(new CustomView.Rect(0, _barTab.getFrame().top() - height, this.getBounds().size.width, height));
		_barFunctions.setBackgroundColor(Styles.colorBackgroundDefault());

        CustomView viewSeparator = new CustomView(getContext());
        _barFunctions.addView(viewSeparator);
        viewSeparator.setLayoutParams(new CustomView.Rect(0,0,
                _barFunctions.getBounds().size.width, Styles.marginSeparator()).toLayoutParams());
        viewSeparator.setBackgroundColor(Styles.colorSeparator());

		_buttonResource = baseViewCreateButtonWithImage(R.drawable.button_photo);
		_barFunctions.addView(_buttonResource);
        _buttonResource.setContentDescription(getContext().getString(R.string.MessagesPhoto));
        _buttonResource.getBusyIndicator().setStyle(2);
		// Centres the button vertically in the bar, with its right edge one default margin in from
		// the bar's right edge.
		_buttonResource.setCenter(new CustomView.Point(_barFunctions.getBounds().width() - (_buttonResource.getFrame().width() / 2)
				- Styles.marginDefault(), _barFunctions.getBounds().height() / 2));

        _textViewMessage = baseTemplateCreateTextField();
        _barFunctions.addView(_textViewMessage);
        _textViewMessage.setSingleLine(false);
        // The field starts one margin in from the left and top. Its width is the button's left
        // edge minus two margins, which leaves one margin of gap before the button. Its height is
        // the bar height minus top and bottom margins.
        _textViewMessage.setLayoutParams(new CustomView.Rect(Styles.marginDefault(), Styles.marginDefault(),
                _buttonResource.getFrame().left() - (Styles.marginDefault() * 2),
				_barFunctions.getBounds().height() - (Styles.marginDefault() * 2)).toLayoutParams());
        _textViewMessage.setHint(R.string.MessagesYourMessage);
        _textViewMessage.setGravity(Gravity.TOP);
        _textViewMessage.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)_viewScroll.getLayoutParams();

		// The scroll view is shortened by (this view's height − bar top) plus the tab bar's
		// height. For example, a 1000 px view with the bar top at 880 and a 60 px tab bar shrinks
		// it by 180 px.
		params.height -= this.getBounds().size.height - _barFunctions.getFrame().top()
				+ (_barTab != null ? _barTab.getBounds().height() : 0);

		_viewScroll.setLayoutParams(params);
	}

	@Override
	protected int folderTemplateColorSeparator()
	{
		return Styles.colorSeparator();
	}

	@Override
	protected void baseTemplateLoadBarNavigation()
	{
		super.baseTemplateLoadBarNavigation();

		// The title comes from a hook that subclasses can override. sizeToFit runs before
		// centring, so the width used at 232 is the final one.
		_buttonPost = baseViewCreateButtonWithText(messagesTemplateButtonPostTitle());
		_barNavigation.addView(_buttonPost);
        _buttonPost.getBusyIndicator().setStyle(2);
		_buttonPost.setBackgroundColor(Color.TRANSPARENT);
		_buttonPost.getTextLabel().setTextColor(Color.WHITE);
		_buttonPost.getTextLabel().setTypeface(Styles.fontMedium());
		_buttonPost.sizeToFit();

		_buttonPost.setCenter(new CustomView.Point(_barNavigation.getBounds().width() - (_buttonPost.getFrame().width() / 2)
				- Styles.marginDefault(), _barNavigation.getFrame().height() / 2));
	}

	@Override
	protected void folderTemplateUpdateLayout()
	{
		super.folderTemplateUpdateLayout();

		// Only ascending order (newest at the bottom) needs the jump to the end. Subclasses
		// returning false keep the superclass layout unchanged.
		if (!messagesTemplateIsSortedASC())
			return;

        final ContainerMessagesTemplate template = this;

        // The scroll listener stays detached while the scroll is moved by code, and it is
        // reattached only in the second posted runnable.
        _viewScroll.setListener(null);
		CustomView.Rect rect = _viewContent.getFrame();
		// The content height is made unbounded so that the first jump to Integer.MAX_VALUE goes
		// past every child. After the children refresh for that position, the scroll is set to the
		// content frame's bottom.
		rect.size.height = Integer.MAX_VALUE;
		_viewContent.setFrame(rect);

		_viewScroll.post(new Runnable()
		{
			public void run()
			{
				_viewScroll.setScrollY(Integer.MAX_VALUE);
				template.folderTemplateUpdateChildrenViews();
				_viewScroll.setScrollY(_viewContent.getFrame().bottom());

                // A second pass, after the final scroll position is applied, refreshes the
                // children again before the listener is restored.
                _viewScroll.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        template.folderTemplateUpdateChildrenViews();
                        _viewScroll.setListener(template);
                    }
                });
			}
		});
	}

	@Override
	protected Object folderTemplateViewForChild(Object child)
	{
		return ContainerTimelineTemplateSelector.selectTemplateForContainer((ContainerBase)child, getContext());
	}

	@Override
	protected int folderTemplateMarginAfterChild(Object child)
	{
		// Every child except the last gets the default margin after it. The last child, and any
		// call on an empty list, gets the superclass margin.
		if (_children.size() > 0 && child != _children.get(_children.size() - 1))
			return Styles.marginDefault();

		return super.folderTemplateMarginAfterChild(child);
	}

	@Override
	protected void baseResourcesTemplateDidSelectResource(File file)
	{
		// Clearing first sends the value through null, so picking the same file again still counts
		// as a change of the property.
		_messagesContainer.setImage(null);
		_messagesContainer.setImage(file);
	}

	@Override
	protected void baseTemplateSetNavigationTitle()
	{
		_barNavigationLabelTitle.setText(R.string.MessagesNavigationTitle);
	}

	// Keyboard handling
	@Override
	public void baseViewKeyboardDidShowWithHeight(int height)
	{
		super.baseViewKeyboardDidShowWithHeight(height);

		if (_barFunctions != null)
		{
			CustomView.Rect frame = _barFunctions.getFrame();

			// The bar moves up by the keyboard height minus the tab bar height, because the tab
			// bar's space was already under the bar. For example, a 600 px keyboard and a 60 px
			// tab bar move it up 540 px. The hide handler reverses this only if it gets the same
			// height.
			frame.origin.y -= height - (_barTab != null ? _barTab.getBounds().height() : 0);

			_barFunctions.setFrame(frame);
		}
	}

	@Override
	public void baseViewKeyboardDidHideWithHeight(int height)
	{
		super.baseViewKeyboardDidHideWithHeight(height);

		if (_barFunctions != null)
		{
			CustomView.Rect frame = _barFunctions.getFrame();

			frame.origin.y += height - (_barTab != null ? _barTab.getBounds().height() : 0);

			_barFunctions.setFrame(frame);
		}
	}

	// Event handling
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);

		if (event.getSource() == _messagesContainer)
		{
			// All three properties refresh the enabled and busy state, but only "image" also
			// reloads the button picture.
			if (event.getPropertyName().equals("text"))
			{
				updateState();
			}
            else if (event.getPropertyName().equals("image"))
            {
                updateState();
                updateImage();
            }
            else if (event.getPropertyName().equals("isLoading"))
            {
                updateState();
            }
		}
		else if (event.getSource() instanceof DialogPickerList && event.getPropertyName().equals("state"))
		{
			DialogPickerList pickerList = (DialogPickerList)event.getSource();

			// A pick and a cancel both close the picker. Only a pick runs an action, and it unboxes
			// the selected item's value as an Integer.
			if (pickerList.getState() == DialogPickerList.StatePicked)
				baseResourcesTemplateSelectResourceWithAction((Integer) pickerList.getSelectedItem().getValue());

			if (pickerList.getState() == DialogPickerList.StatePicked || pickerList.getState() == DialogPickerList.StateCancelled)
				pickerList.getCommandClose().execute(null);
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
        super.afterTextChanged(s);

		// Only text typed into the message field is copied into the model. Edits in any other
		// field of the template are ignored here.
		if (_textFieldCurrent == _textViewMessage)
		{
			_messagesContainer.setText(s.toString());
		}
	}

    @Override
    public boolean baseViewHandlesKeyboard()
    {
        return true;
    }

	protected int messagesTemplateButtonPostTitle()
	{
		return R.string.MessagesPost;
	}

	/**
	 * This is a hook; returning false skips the scroll-to-bottom in folderTemplateUpdateLayout.
	 */
	protected boolean messagesTemplateIsSortedASC()
	{
		return true;
	}
}
