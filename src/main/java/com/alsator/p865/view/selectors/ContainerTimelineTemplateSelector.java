package com.alsator.p865.view.selectors;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.view.templates.ContainerPreviewBaseTemplate;
import com.alsator.p865.view.templates.ContainerPreviewMessageTemplate;

/**
 * Picks the template of a row in a message list.
 */
public class ContainerTimelineTemplateSelector
{
    /**
     * A message gets the message preview; anything else the template the preview selector picks.
     */
    public static ContainerPreviewBaseTemplate selectTemplateForContainer(ContainerBase container, Context context)
    {
        if (container instanceof ContainerMessage)
            return new ContainerPreviewMessageTemplate(container, context);

        return ContainerPreviewTemplateSelector.selectTemplateForContainer(container, context);
    }
}
