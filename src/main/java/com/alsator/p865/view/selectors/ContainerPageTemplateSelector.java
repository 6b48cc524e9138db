package com.alsator.p865.view.selectors;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.templates.ContainerBaseTemplate;

import java.lang.reflect.InvocationTargetException;

/**
 * Picks the screen template of a container.
 */
public class ContainerPageTemplateSelector
{
    private static final String PackageTemplates = "com.alsator.p865.view.templates.";

    /**
     * The template named after the first class of the container's class chain that has one
     * (ContainerX gets ContainerXTemplate), built with its (ContainerBase, Context) constructor.
     * The chain ends at ContainerBase, whose template is ContainerBaseTemplate. An error thrown
     * while the template is built is passed on.
     */
    public static ContainerBaseTemplate selectTemplateForContainer(ContainerBase container, Context context)
    {
        for (Class<?> klass = container.getClass(); ContainerBase.class.isAssignableFrom(klass); klass = klass.getSuperclass())
        {
            Class<?> klassTemplate;
            try
            {
                klassTemplate = Class.forName(PackageTemplates + klass.getSimpleName() + "Template");
            }
            catch (ClassNotFoundException e)
            {
                continue;
            }

            if (ContainerBaseTemplate.class.isAssignableFrom(klassTemplate) == false)
                continue;

            try
            {
                return (ContainerBaseTemplate)klassTemplate.getConstructor(ContainerBase.class, Context.class).newInstance(container, context);
            }
            catch (InvocationTargetException e)
            {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException)e.getCause() : new RuntimeException(e.getCause());
            }
            catch (ReflectiveOperationException e)
            {
                throw new RuntimeException(e);
            }
        }

        return new ContainerBaseTemplate(container, context);
    }
}
