package com.alsator.p865.valueObjects;

import java.io.File;

import ftcore.valueObjects.FTResponseBase;
import ftcore.valueObjects.FTResponseResource;

/**
 * Downloads the server's file "hash.extension" into the download path. On success the response is
 * an FTResponseResource with status 0 describing the file.
 */
public class RequestResource extends RequestBase {
    // region fields

    private String hashWithExtension;
    private transient File downloadPath;

    // endregion

    // region properties

    public String getHashWithExtension() {
        return hashWithExtension;
    }
    public void setHashWithExtension(String value) {
        hashWithExtension = value;
    }

    public File getDownloadPath() {
        return downloadPath;
    }
    public void setDownloadPath(File value) {
        downloadPath = value;
    }

    @Override
    public Class<? extends FTResponseBase> getResponseClass() {
        return FTResponseResource.class;
    }

    // endregion
}
