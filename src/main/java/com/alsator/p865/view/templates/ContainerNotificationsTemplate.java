/*
 * Reuses the message thread template for notifications. The list is sorted newest first, so no
 * scroll-to-end runs, and there is no compose bar, no post button and no keyboard handling.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;

public class ContainerNotificationsTemplate extends ContainerMessagesTemplate
{
	public ContainerNotificationsTemplate(ContainerBase container, Context context)
	{
		super(container, context);
	}

	@Override
	protected void loadView()
	{
		super.loadView();
        // Removes the post button if the superclass created one, and nulls the field so the
        // null-guarded code in updateState skips it.
        if (_buttonPost != null)
        {
            _buttonPost.removeFromSuperview();
            _buttonPost = null;
        }
	}

	@Override
    protected boolean messagesTemplateIsSortedASC()
    {
    	return false;
    }
	
	@Override
    protected void baseTemplateSetNavigationTitle()
    {
        _barNavigationLabelTitle.setText(R.string.NotificationsNavigationTitle);
    }

	@Override
    public boolean baseViewHandlesKeyboard()
    {
    	return false;
    }

    /**
     * Left empty, so the compose bar's text field, photo button and bar stay null, and every
     * guarded use in the superclass skips them.
     */
    @Override
    protected void messagesTemplateLoadBarFunctions()
    {
    }
}
