// Stand-in for the upload service library's server response (see README).
// The HTTP code and the answer body of an upload.
package net.gotev.uploadservice;

public class ServerResponse {
    public final int code;
    public final String body;

    public ServerResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
