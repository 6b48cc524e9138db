package com.alsator.p865.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alsator.p865.globals.Globals;
import com.content.ContentResource;

import ftcore.valueObjects.FTResponseResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Converts between the content's resources and the server's resource descriptions, and prepares
 * picked images for upload.
 */
public class ResourceBaseHandler extends UserBaseHandler
{
  /**
   * Longest side, in pixels, of an image to upload.
   */
  private static final int ImageSizeMax = 1024;
  private static final int ImageQuality = 85;



  /**
   * An image larger than ImageSizeMax on its longest side is scaled down and written back to the
   * same file as JPEG. Smaller images and files that are no image are kept as they are.
   */
  protected void saveImage(File file)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.getPath(), options);
    int sizeMax = Math.max(options.outWidth, options.outHeight);
    if (sizeMax <= ImageSizeMax) return;

    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
    if (bitmap == null) return;

    float scale = (float) ImageSizeMax / sizeMax;
    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    try {
      FileOutputStream stream = new FileOutputStream(file);
      try {
        scaled.compress(Bitmap.CompressFormat.JPEG, ImageQuality, stream);
      } finally {
        stream.close();
      }
    } catch (IOException e) {
      // A failed write leaves the file as far as it got; the upload sends that.
    }
  }



  /**
   * The server's description of a content resource (hash, extension, sizes); null for null.
   */
  protected static FTResponseResource resourceContentToFTCore(ContentResource resource)
  {
    if (resource == null) return null;

    FTResponseResource result = new FTResponseResource();
    result.setHash(resource.getHash());
    result.setExtension(resource.getExtension());
    result.setSize(resource.getSize());
    result.setPixelWidth(resource.getPixelWidth());
    result.setPixelHeight(resource.getPixelHeight());
    return result;
  }



  /**
   * A content resource for a file the server knows. Its value is the local path
   * files/<hash>.<extension>, where the file is downloaded to.
   */
  protected static ContentResource resourceFTCoreToContent(FTResponseResource resource)
  {
    ContentResource result = new ContentResource();
    result.setHash(resource.getHash());
    result.setExtension(resource.getExtension());
    result.setSize(resource.getSize());
    result.setPixelWidth(resource.getPixelWidth());
    result.setPixelHeight(resource.getPixelHeight());
    result.setValue(new File(Globals.directoryFiles(), resource.getHash() + "." + resource.getExtension()).getPath());
    return result;
  }
}
