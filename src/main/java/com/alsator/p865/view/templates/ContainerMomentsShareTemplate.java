/*
 * Shows the image of a ContainerMomentsShare centred at the top, with up to three stacked buttons
 * below it: share, post and save. Each button is created only if its command exists and accepts a
 * null parameter when loadView runs. A tap runs the matching command, and post passes the image
 * file. load decodes the image at the image view's size, and unload replaces it with a transparent
 * resource.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMomentsShare;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

public class ContainerMomentsShareTemplate extends ContainerBaseTemplate
{
    private ContainerMomentsShare _shareContainer;
    private ImageView _viewImage;
	private CustomButton _buttonShare;
	private CustomButton _buttonPost;
	private CustomButton _buttonSave;
	
	public ContainerMomentsShareTemplate(ContainerBase container, Context context)
	{
		super(container, context);
	}

	@Override
	protected void initialize(Object container)
	{
		super.initialize(container);

		_shareContainer = (ContainerMomentsShare)container;
	}

	@Override
	protected void buttonClicked(View button)
	{
		super.buttonClicked(button);

		// A button that was never created stays null, so no tap can match it.
		if (button == _buttonSave)
			_shareContainer.getCommandSave().execute(null);
		else if (button == _buttonPost)
			_shareContainer.getCommandPost().execute(_shareContainer.getImage());
		else if (button == _buttonShare)
			_shareContainer.getCommandShare().execute(null);
	}

	@Override
	public void load()
	{
		super.load();

		// Needs loadView to have created _viewImage. The bitmap is decoded at the size taken from
		// the image view's layout parameters.
		_viewImage.setImageBitmap(
				Styles.getBitmapFromFile(_shareContainer.getImage(),
						CustomView.Rect.fromLayoutParams(_viewImage.getLayoutParams()).size));
	}

	@Override
	public void unload()
	{
		super.unload();

		_viewImage.setImageResource(android.R.color.transparent);
	}
	
	@Override
	protected void loadView()
	{
		super.loadView();
		
        // The base navigation share button is removed, so sharing is offered only by the buttons
        // in the content area.
        if (_barNavigationButtonShare != null)
        {
            _barNavigationButtonShare.removeFromSuperview();
            _barNavigationButtonShare = null;
        }

		// Create the image view for the content to be shared
        int imageSize = Styles.ConvertDPToPX(250.0F);
        _viewImage = new ImageView(getContext());
        _viewContent.addView(_viewImage);
        CustomView.Rect rectImage = new CustomView.Rect((_viewContent.getBounds().width() - imageSize) / 2,
                Styles.marginDefault() * 2, imageSize, imageSize);
        _viewImage.setLayoutParams(rectImage.toLayoutParams());
        _viewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // topOffset is a running y cursor. Each created button is shifted down by it, and the
        // cursor then moves to that button's bottom plus one margin. For example, with a 16 px
        // margin and the image bottom at 782, the first button is shifted by 814.
        int topOffset = rectImage.bottom() + (Styles.marginDefault() * 2);

        if (_shareContainer.getCommandShare() != null && _shareContainer.getCommandShare().canExecute(null))
        {
            _buttonShare = baseViewCreateButtonWithText(R.string.MomentsShare);
            _viewContent.addView(_buttonShare);
            _buttonShare.setFrame(_buttonShare.getFrame().offset(0, topOffset));
            topOffset = _buttonShare.getFrame().bottom() + Styles.marginDefault();
        }

        if (_shareContainer.getCommandPost() != null && _shareContainer.getCommandPost().canExecute(null))
        {
            _buttonPost = baseViewCreateButtonWithText(R.string.MomentsSharePost);
            _viewContent.addView(_buttonPost);
            _buttonPost.setFrame(_buttonPost.getFrame().offset(0, topOffset));
            topOffset = _buttonPost.getFrame().bottom() + Styles.marginDefault();
        }

        if (_shareContainer.getCommandSave() != null && _shareContainer.getCommandSave().canExecute(null))
        {
            _buttonSave = baseViewCreateButtonWithText(R.string.MomentsShareSave);
            _viewContent.addView(_buttonSave);
            _buttonSave.setFrame(_buttonSave.getFrame().offset(0, topOffset));
            topOffset = _buttonSave.getFrame().bottom() + Styles.marginDefault();
        }

        // The content height ends at the cursor, so it includes one trailing margin after the last
        // created button.
        _viewContent.getFrame().size.height = topOffset;
	}
	
	@Override
	protected void baseTemplateSetNavigationTitle()
	{
	    _barNavigationLabelTitle.setText(R.string.MomentsShareNavigationTitle);
	}
}
