// Stand-in for the upload service library's multipart upload request (see README).
// Sends a multipart/form-data request on UploadService's single worker thread, with retries, and
// reports progress/completed/error/cancelled on the main thread (delegate, broadcast, notification).
package net.gotev.uploadservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MultipartUploadRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final Context appContext;
    private final String id;
    private final String url;
    private final List<String[]> params = new ArrayList<>();
    private final List<String[]> files = new ArrayList<>();
    private String method = "POST";
    private boolean utf8;
    private UploadNotificationConfig notification;
    private int maxRetries;
    private boolean fixedLength;
    private UploadStatusDelegate delegate;

    private int state; // 0 queued, 1 running, 2 finished
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private volatile long sent;
    private volatile long total;
    private int lastPercent = -1;

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) {
        this.context = context;
        Context app = context.getApplicationContext();
        this.appContext = app != null ? app : context;
        this.id = uploadId != null ? uploadId : UUID.randomUUID().toString();
        this.url = serverUrl;
    }

    public MultipartUploadRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public MultipartUploadRequest setUtf8Charset() {
        this.utf8 = true;
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        params.add(new String[]{name, value != null ? value : ""});
        return this;
    }

    public MultipartUploadRequest addFileToUpload(String filePath, String paramName) throws FileNotFoundException {
        if (filePath == null || !new File(filePath).isFile()) {
            throw new FileNotFoundException("File not found: " + filePath);
        }
        files.add(new String[]{filePath, paramName});
        return this;
    }

    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig notificationConfig) {
        this.notification = notificationConfig;
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = Math.max(0, maxRetries);
        return this;
    }

    public MultipartUploadRequest setUsesFixedLengthStreamingMode(boolean fixedLengthStreamingMode) {
        this.fixedLength = fixedLengthStreamingMode;
        return this;
    }

    /**
     * Held as a strong reference; the library keeps the delegate only weakly, so here it stays
     * alive as long as this request does.
     */
    public MultipartUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /**
     * Queues the work in the app's own process instead of starting the library's Android service
     * by intent.
     */
    public String startUpload() {
        UploadService.uploads.put(id, this);
        UploadService.worker.execute(this::upload);
        return id;
    }

    void cancel() {
        boolean queued;
        synchronized (this) {
            if (state == 2 || cancelled) {
                return;
            }
            cancelled = true;
            queued = state == 0;
            if (queued) {
                state = 2;
            }
        }
        if (queued) {
            report("cancelled", null, null);
        } else {
            HttpURLConnection conn = connection;
            if (conn != null) {
                new Thread(conn::disconnect).start();
            }
        }
    }

    private void upload() {
        synchronized (this) {
            if (state != 0) {
                return;
            }
            state = 1;
        }
        ServerResponse response = null;
        Exception failure = null;
        boolean done = false;
        // Each retry starts at once, unlike the library, which waits between attempts and makes
        // the wait longer after every failure.
        for (int attempt = 0; attempt <= maxRetries && !done && !cancelled; attempt++) {
            try {
                response = send();
                done = response.code >= 200 && response.code < 300;
                failure = done ? null : new IOException("Server answered HTTP " + response.code);
            } catch (IOException e) {
                response = null;
                failure = e;
            }
        }
        String status;
        synchronized (this) {
            state = 2;
            status = done ? "completed" : cancelled ? "cancelled" : "error";
        }
        report(status, "cancelled".equals(status) ? null : response, failure);
    }

    private ServerResponse send() throws IOException {
        Charset cs = utf8 ? StandardCharsets.UTF_8 : StandardCharsets.US_ASCII;
        String boundary = "-------" + UUID.randomUUID().toString().replace("-", "");
        List<byte[]> textParts = new ArrayList<>();
        for (String[] param : params) {
            textParts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + quote(param[0])
                    + "\"\r\n\r\n" + param[1] + "\r\n").getBytes(cs));
        }
        List<byte[]> fileHeads = new ArrayList<>();
        long length = 0;
        for (byte[] part : textParts) {
            length += part.length;
        }
        for (String[] file : files) {
            String name = new File(file[0]).getName();
            byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + quote(file[1])
                    + "\"; filename=\"" + quote(name) + "\"\r\nContent-Type: " + contentType(name)
                    + "\r\n\r\n").getBytes(cs);
            fileHeads.add(head);
            length += head.length + new File(file[0]).length() + 2;
        }
        byte[] tail = ("--" + boundary + "--\r\n").getBytes(cs);
        length += tail.length;
        total = length;
        sent = 0;

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        try {
            if (cancelled) {
                throw new IOException("Upload cancelled");
            }
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (fixedLength) {
                conn.setFixedLengthStreamingMode(length);
            } else {
                conn.setChunkedStreamingMode(0);
            }
            try (OutputStream out = conn.getOutputStream()) {
                for (byte[] part : textParts) {
                    write(out, part, part.length);
                }
                byte[] buffer = new byte[8192];
                for (int i = 0; i < files.size(); i++) {
                    write(out, fileHeads.get(i), fileHeads.get(i).length);
                    try (InputStream in = new FileInputStream(files.get(i)[0])) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            write(out, buffer, n);
                        }
                    }
                    write(out, "\r\n".getBytes(cs), 2);
                }
                write(out, tail, tail.length);
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new ServerResponse(code, in == null ? "" : readAll(in));
        } finally {
            connection = null;
            conn.disconnect();
        }
    }

    private void write(OutputStream out, byte[] bytes, int count) throws IOException {
        if (cancelled) {
            throw new IOException("Upload cancelled");
        }
        out.write(bytes, 0, count);
        sent += count;
        int percent = total <= 0 ? 0 : (int) Math.min(100, sent * 100 / total);
        if (percent != lastPercent) {
            lastPercent = percent;
            report("progress", null, null);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String quote(String s) {
        return s == null ? "" : s.replace("\"", "%22").replace("\r", "").replace("\n", "");
    }

    private static String contentType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type != null ? type : "application/octet-stream";
    }

    private void report(final String status, final ServerResponse response, final Exception error) {
        final UploadInfo info = new UploadInfo(sent, total);
        if (!"progress".equals(status)) {
            UploadService.uploads.remove(id, this);
        }
        MAIN.post(() -> {
            if (delegate != null) {
                switch (status) {
                    case "progress": delegate.onProgress(context, info); break;
                    case "completed": delegate.onCompleted(context, info, response); break;
                    case "error": delegate.onError(context, info, response, error); break;
                    default: delegate.onCancelled(context, info);
                }
            }
            Intent intent = new Intent(UploadService.BROADCAST_ACTION);
            intent.setPackage(appContext.getPackageName());
            // Sends plain id, status, progress, code and response extras, which the library's own
            // broadcast receivers don't read; the library puts one parcelable status object in the
            // intent instead.
            intent.putExtra("id", id);
            intent.putExtra("status", status);
            intent.putExtra("progress", info.getProgressPercent());
            intent.putExtra("code", response != null ? response.code : 0);
            intent.putExtra("response", response != null ? response.body : null);
            appContext.sendBroadcast(intent);
            if (notification != null) {
                showNotification(status, info.getProgressPercent());
            }
        });
    }

    private void showNotification(String status, int percent) {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        boolean progress = "progress".equals(status);
        UploadNotificationStatusConfig config = progress ? notification.getProgress()
                : "completed".equals(status) ? notification.getCompleted()
                : "error".equals(status) ? notification.getError() : notification.getCancelled();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("uploads", "Uploads", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(appContext, "uploads");
        } else {
            builder = new Notification.Builder(appContext);
        }
        builder.setContentTitle(notification.title)
                .setContentText(config.message)
                .setSmallIcon(config.iconResourceID != 0 ? config.iconResourceID : android.R.drawable.stat_sys_upload)
                .setContentIntent(notification.clickIntent);
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setColor(config.iconColorResourceID);
        }
        if (progress) {
            builder.setProgress(100, percent, false).setOngoing(true);
        } else {
            builder.setOngoing(false).setAutoCancel(notification.clearOnAction);
        }
        manager.notify(id.hashCode(), builder.build());
        if (!progress && notification.ringTone) {
            Ringtone ringtone = RingtoneManager.getRingtone(appContext,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }
}
