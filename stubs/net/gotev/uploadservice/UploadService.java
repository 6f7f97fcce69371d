// Stand-in for the upload service library's service (library not served here): a plain class
// holding the single upload worker thread and the queued/running uploads by id; a(id) cancels one.
package net.gotev.uploadservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadService {
    public static final String BROADCAST_ACTION = "net.gotev.uploadservice.broadcast.status";

    static final ExecutorService worker = Executors.newSingleThreadExecutor();
    static final Map<String, h> uploads = new ConcurrentHashMap<>();

    public static void a(String uploadId) {
        if (uploadId == null) {
            return;
        }
        h upload = uploads.get(uploadId);
        if (upload != null) {
            upload.cancel();
        }
    }
}
