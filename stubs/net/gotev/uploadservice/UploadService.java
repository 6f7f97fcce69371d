// Stand-in for the upload service library's service (see README): a plain class
// holding the single upload worker thread and the queued/running uploads by id; stopUpload(id)
// cancels one.
package net.gotev.uploadservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadService {
    public static final String BROADCAST_ACTION = "net.gotev.uploadservice.broadcast.status";

    /**
     * A single thread, so uploads queued here run one at a time, unlike the library's service,
     * which runs several in parallel.
     */
    static final ExecutorService worker = Executors.newSingleThreadExecutor();
    static final Map<String, MultipartUploadRequest> uploads = new ConcurrentHashMap<>();

    public static void stopUpload(String uploadId) {
        if (uploadId == null) {
            return;
        }
        MultipartUploadRequest upload = uploads.get(uploadId);
        if (upload != null) {
            upload.cancel();
        }
    }
}
