// Stand-in for the upload service library's notification config (library not served here).
// Title, click intent, clear-on-action and ring-tone flags, and one status config per upload status.
package net.gotev.uploadservice;

import android.app.PendingIntent;

public class p {
    String title;
    boolean clearOnAction;
    boolean ringTone;
    PendingIntent clickIntent;
    private final UploadNotificationStatusConfig progress = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig completed = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig error = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig cancelled = new UploadNotificationStatusConfig();

    public p a(String title) {
        this.title = title;
        return this;
    }

    public p a(Boolean clearOnAction) {
        this.clearOnAction = clearOnAction != null && clearOnAction;
        return this;
    }

    public p a(PendingIntent clickIntent) {
        this.clickIntent = clickIntent;
        return this;
    }

    public p a(boolean ringToneEnabled) {
        this.ringTone = ringToneEnabled;
        return this;
    }

    public UploadNotificationStatusConfig b() {
        return progress;
    }

    public UploadNotificationStatusConfig c() {
        return completed;
    }

    public UploadNotificationStatusConfig d() {
        return error;
    }

    public UploadNotificationStatusConfig e() {
        return cancelled;
    }
}
