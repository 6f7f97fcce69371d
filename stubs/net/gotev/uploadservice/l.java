// Stand-in for the upload service library's server response (library not served here).
// The HTTP code and the answer body of an upload.
package net.gotev.uploadservice;

public class l {
    public final int code;
    public final String body;

    public l(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
