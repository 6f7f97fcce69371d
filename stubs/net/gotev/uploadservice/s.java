// Stand-in for the upload service library's status delegate (library not served here).
// Called on the main thread for progress, completed, error and cancelled.
package net.gotev.uploadservice;

import android.content.Context;

public interface s {
    void a(Context c, n info);

    void a(Context c, n info, l serverResponse);

    void a(Context c, n info, l serverResponse, Exception e);

    void b(Context c, n info);
}
