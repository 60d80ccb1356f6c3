/*
 * Holds the body text and HTTP status code of one response returned by ApiClient.get, as
 * LibraryFragment reads it.
 */
package network;

public class ApiResponse {
    private final String body;
    private final int statusCode;

    public ApiResponse(String body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
