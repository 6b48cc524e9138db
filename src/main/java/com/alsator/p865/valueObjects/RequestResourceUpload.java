package com.alsator.p865.valueObjects;

import java.io.File;

/**
 * Uploads the file at the upload path. The server answers with the FTResponseResource under which
 * it keeps the file.
 */
public class RequestResourceUpload extends RequestResource {
    // region fields

    private transient File uploadPath;

    // endregion

    // region properties

    public File getUploadPath() {
        return uploadPath;
    }
    public void setUploadPath(File value) {
        uploadPath = value;
    }

    // endregion
}
