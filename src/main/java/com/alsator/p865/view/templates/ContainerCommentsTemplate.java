/*
 * Comments variant of the messages template that only changes text: the input hint, the navigation
 * title and the post button label.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;

public class ContainerCommentsTemplate extends ContainerMessagesTemplate {

    public ContainerCommentsTemplate(ContainerBase parameter, Context context) {
        super(parameter, context);
    }


    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerCommentsTemplate: ObjectBase override methods
        ------------------------------------------------------------------------------------------------------------------------
    */

    @Override
    protected void loadView() {

        super.loadView();

        _textViewMessage.setHint(R.string.CommentsYourComment);

    }

    /*
        ------------------------------------------------------------------------------------------------------------------------
        ContainerCommentsTemplate: Overrides
        ------------------------------------------------------------------------------------------------------------------------
    */

    @Override
    protected void baseTemplateSetNavigationTitle() {

        _barNavigationLabelTitle.setText(R.string.CommentsNavigationTitle);

    }

    @Override
    protected int messagesTemplateButtonPostTitle() {

        // Returns a string resource id, reusing the timeline post label for the post button.
        return R.string.TimelinePost;

    }

}
