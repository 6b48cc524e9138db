// Stand-in for the backend library's response base type, written for this project.
package ftcore.valueObjects;

/**
 * Common part of every server response. A status code of 0 means success. The field name is the
 * JSON name (Gson).
 */
public class FTResponseBase {
    private Integer statusCode;

    public Integer getStatusCode() {
        return statusCode;
    }
    public void setStatusCode(Integer value) {
        statusCode = value;
    }
}
