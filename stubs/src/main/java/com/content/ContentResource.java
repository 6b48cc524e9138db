// Stand-in for the outside content library's resource type, written for this project.
package com.content;

/**
 * A property that refers to a file. Its value is the file name with extension as loaded from the
 * content; the app later rewrites it into a local path. The hash and extension name the file on the
 * server, the size is in bytes and the pixel size is that of an image (0 when not known).
 */
public class ContentResource extends ContentProperty {
    private String _hash;
    private String _extension;
    private long _size;
    private int _pixelWidth;
    private int _pixelHeight;

    public String getHash() {
        return _hash;
    }
    public void setHash(String value) {
        _hash = value;
    }

    public String getExtension() {
        return _extension;
    }
    public void setExtension(String value) {
        _extension = value;
    }

    public long getSize() {
        return _size;
    }
    public void setSize(long value) {
        _size = value;
    }

    public int getPixelWidth() {
        return _pixelWidth;
    }
    public void setPixelWidth(int value) {
        _pixelWidth = value;
    }

    public int getPixelHeight() {
        return _pixelHeight;
    }
    public void setPixelHeight(int value) {
        _pixelHeight = value;
    }
}
