/*
 * Shows a container as a compact preview. The scroll view is removed, the content is placed
 * directly in this view, the background is transparent, and there is an optional coloured bar on
 * top. While shown, and when previewBaseTemplateCanSelect allows it, a tap anywhere on the view
 * runs the container's select command with the container from
 * previewBaseTemplateContainerForSelection. The click listener is attached in show and cleared in
 * hide.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

public class ContainerPreviewBaseTemplate  extends ContainerBaseTemplate
{
	protected CustomView _viewColoredBar;
	
	public ContainerPreviewBaseTemplate(ContainerBase container, Context context)
	{
		super(container, context);
	}

	@Override
	  protected void buttonClicked(View button)
	{
		super.buttonClicked(button);

		// Only a tap on the preview itself counts, and the select command runs only if it accepts
		// the chosen container.
		if (button == this)
		{
            ContainerBase container = previewBaseTemplateContainerForSelection();

			if (_container.getCommandSelect().canExecute(container))
				_container.getCommandSelect().execute(container);
		}
	}

    @Override
    public void show()
    {
        super.show();

        if (previewBaseTemplateCanSelect())
			this.setOnClickListener(this);
    }

	@Override
	public void hide()
	{
		super.hide();

		this.setOnClickListener(null);
	}

    @Override
    protected void loadView()
    {
        super.loadView();

        setBackgroundColor(Color.TRANSPARENT);
        _viewContent.setBackgroundColor(Color.TRANSPARENT);
        _viewContent.setPadding(0, 0, 0, 0);

        if (previewBaseTemplateHasColoredBar())
        {
            _viewColoredBar = new CustomView(getContext());
            this.addView(_viewColoredBar);
            _viewColoredBar.setFrame(new CustomView.Rect(Styles.marginDefault(), 0,
					_viewContent.getBounds().width() - (Styles.marginDefault() * 2), Styles.marginSeparator()));
            // The fallback to the separator colour is reached only when a subclass forces the bar
            // on for a transparent preview colour. The default hook shows the bar only for a
            // non-transparent colour.
            _viewColoredBar.setBackgroundColor((_container.getColorPreview() != Color.TRANSPARENT)
                    ? _container.getColorPreview() : Styles.colorSeparator());

            // The content moves down by the bar's bottom, so it starts just below the bar.
            _viewContent.setFrame(_viewContent.getFrame().offset(new CustomView.Point(0, _viewColoredBar.getFrame().bottom())));
        }

        ((ViewGroup)_viewScroll.getParent()).removeView(_viewScroll);
        _viewScroll = null;

        ((ViewGroup)_viewContent.getParent()).removeView(_viewContent);
        // The content is taken out of the scroll view's hierarchy and added directly to this view,
        // so the preview does not scroll.
        this.addView(_viewContent);

        if (_barSocial != null)
        {
            _barSocial.removeFromSuperview();
            // The social bar is added again after the content, so it is placed above the content
            // in drawing order.
            this.addView(_barSocial);
        }
    }

    protected boolean previewBaseTemplateHasColoredBar()
    {
        return _container.getColorPreview() != Color.TRANSPARENT;
    }

    protected ContainerBase previewBaseTemplateContainerForSelection()
    {
        return _container;
    }

    @Override
	protected boolean baseTemplateLoadsBarNavigation()
	{
		return false;
	}

	@Override
    protected boolean baseTemplateLoadsBarTab()
    {
        return false;
    }

    protected boolean previewBaseTemplateCanSelect()
    {
        return true;
    }
}
