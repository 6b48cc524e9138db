package com.alsator.p865.view.templates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.alsator.p865.MainActivity;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * A template that lets the user take a photo or pick an image from the gallery. The picked file,
 * a file in the cache directory, goes to baseResourcesTemplateDidSelectResource.
 */
public class ContainerBaseResourcesTemplate extends ContainerBaseTemplate implements MainActivity.MainActivityResultListener
{
    private static final int RequestCodeCamera = 7101;
    private static final int RequestCodeGallery = 7102;

    /**
     * The file the camera writes to, while a capture is pending.
     */
    private File _fileCapture;

    public ContainerBaseResourcesTemplate(ContainerBase container, Context context)
    {
        super(container, context);
    }

    /**
     * Action 1 starts the camera, writing into a new cache file shared through the FileProvider;
     * action 2 asks for an image. The result comes back through MainActivity.
     */
    protected void baseResourcesTemplateSelectResourceWithAction(int action)
    {
        MainActivity activity = MainActivity.getSharedActivity();
        Intent intent;
        int requestCode;

        if (action == 1)
        {
            _fileCapture = baseResourcesTemplateNewCacheFile();

            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", _fileCapture);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            requestCode = RequestCodeCamera;
        }
        else if (action == 2)
        {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            requestCode = RequestCodeGallery;
        }
        else
            return;

        activity.setActivityResultListener(this);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Hook: the user took or picked this file.
     */
    protected void baseResourcesTemplateDidSelectResource(File file)
    {
    }

    private File baseResourcesTemplateNewCacheFile()
    {
        File directory = Globals.directoryCache();
        directory.mkdirs();

        return new File(directory, "resource_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The camera's file, or a cache copy of the picked content; nothing when the user cancelled or
     * the content cannot be read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == RequestCodeCamera && _fileCapture != null && _fileCapture.exists())
        {
            File file = _fileCapture;
            _fileCapture = null;

            baseResourcesTemplateDidSelectResource(file);
        }
        else if (requestCode == RequestCodeGallery && data != null && data.getData() != null)
        {
            File file = baseResourcesTemplateNewCacheFile();

            try
            {
                // copyInputStreamToFile closes the stream.
                FileUtils.copyInputStreamToFile(getContext().getContentResolver().openInputStream(data.getData()), file);
            }
            catch (IOException e)
            {
                return;
            }

            baseResourcesTemplateDidSelectResource(file);
        }
    }
}
