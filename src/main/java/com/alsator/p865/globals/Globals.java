package com.alsator.p865.globals;

import android.content.Context;

import com.alsator.p865.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders and file copies. Both folders lie under the activity's files directory.
 */
public class Globals {
    private static final String DirectoryNameFiles = "files";
    private static final String DirectoryNameCache = "cache";

    /**
     * The folder of the content's resource files and the user's photos.
     */
    public static File directoryFiles() {
        return new File(MainActivity.getSharedActivity().getFilesDir(), DirectoryNameFiles);
    }

    /**
     * The folder of the temporary copies handed to other apps.
     */
    public static File directoryCache() {
        return new File(MainActivity.getSharedActivity().getFilesDir(), DirectoryNameCache);
    }

    /**
     * Copies the asset named like the target file (its name alone, at the top of the assets) to
     * the target, creating its folder. Nothing is written when there is no such asset.
     */
    public static void copyAssetToFile(File target, Context context) {
        InputStream input;
        try {
            input = context.getAssets().open(target.getName());
        } catch (IOException e) {
            return;
        }
        write(input, target);
    }

    /**
     * Copies the source file to the target, creating the target's folder. Nothing is written when
     * the source cannot be read.
     */
    public static void copy(File source, File target) {
        InputStream input;
        try {
            input = new FileInputStream(source);
        } catch (IOException e) {
            return;
        }
        write(input, target);
    }

    /**
     * Writes the stream to the target and closes it. A copy that fails part way is deleted, so a
     * target that exists is always complete.
     */
    private static void write(InputStream input, File target) {
        File directory = target.getParentFile();
        if (directory != null && directory.exists() == false) {
            directory.mkdirs();
        }

        boolean isComplete = false;
        try {
            OutputStream output = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
                isComplete = true;
            } finally {
                output.close();
            }
        } catch (IOException e) {
            // isComplete stays false; the partial file is removed below.
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }

        if (isComplete == false) {
            target.delete();
        }
    }
}
