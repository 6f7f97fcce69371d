// Stand-in for the upload service library's status delegate (see README).
// Called on the main thread for progress, completed, error and cancelled.
package net.gotev.uploadservice;

import android.content.Context;

public interface UploadStatusDelegate {
    void onProgress(Context c, UploadInfo info);

    void onCompleted(Context c, UploadInfo info, ServerResponse serverResponse);

    void onError(Context c, UploadInfo info, ServerResponse serverResponse, Exception e);

    void onCancelled(Context c, UploadInfo info);
}
