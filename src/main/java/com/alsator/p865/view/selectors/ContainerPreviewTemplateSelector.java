package com.alsator.p865.view.selectors;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerLiveBanner;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.view.templates.ContainerPreviewBaseTemplate;
import com.alsator.p865.view.templates.ContainerPreviewLiveBannerTemplate;
import com.alsator.p865.view.templates.ContainerPreviewMessageTemplate;
import com.alsator.p865.view.templates.ContainerPreviewSessionTemplate;
import com.alsator.p865.view.templates.ContainerPreviewTemplate;

/**
 * Picks the preview template of a container shown as a row of a list.
 */
public class ContainerPreviewTemplateSelector
{
    /**
     * Sessions, messages and live banners have their own previews; every other container gets the
     * generic one. The template is built: its view is loaded and its frame set.
     */
    public static ContainerPreviewBaseTemplate selectTemplateForContainer(ContainerBase container, Context context)
    {
        if (container instanceof ContainerSession)
            return new ContainerPreviewSessionTemplate(container, context);

        if (container instanceof ContainerMessage)
            return new ContainerPreviewMessageTemplate(container, context);

        if (container instanceof ContainerLiveBanner)
            return new ContainerPreviewLiveBannerTemplate(container, context);

        return new ContainerPreviewTemplate(container, context);
    }
}
