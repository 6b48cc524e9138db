// Stand-in for the backend library's resource response type, written for this project.
package ftcore.valueObjects;

/**
 * A file known to the server: its hash and extension (the server serves it as "hash.extension"),
 * its size in bytes and, for an image, its pixel size. The field names are the JSON names (Gson).
 */
public class FTResponseResource extends FTResponseBase {
    private String hash;
    private String extension;
    private long size;
    private int pixelWidth;
    private int pixelHeight;

    public String getHash() {
        return hash;
    }
    public void setHash(String value) {
        hash = value;
    }

    public String getExtension() {
        return extension;
    }
    public void setExtension(String value) {
        extension = value;
    }

    public long getSize() {
        return size;
    }
    public void setSize(long value) {
        size = value;
    }

    public int getPixelWidth() {
        return pixelWidth;
    }
    public void setPixelWidth(int value) {
        pixelWidth = value;
    }

    public int getPixelHeight() {
        return pixelHeight;
    }
    public void setPixelHeight(int value) {
        pixelHeight = value;
    }
}
