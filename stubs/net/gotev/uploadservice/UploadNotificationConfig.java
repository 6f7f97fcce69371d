// Stand-in for the upload service library's notification config (see README).
// Title, click intent, clear-on-action and ring-tone flags, and one status config per upload status.
package net.gotev.uploadservice;

import android.app.PendingIntent;

public class UploadNotificationConfig {
    String title;
    boolean clearOnAction;
    boolean ringTone;
    PendingIntent clickIntent;
    private final UploadNotificationStatusConfig progress = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig completed = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig error = new UploadNotificationStatusConfig();
    private final UploadNotificationStatusConfig cancelled = new UploadNotificationStatusConfig();

    /**
     * Stores the title on this config only, leaving the four status configs untouched, unlike the
     * library, which copies it into each status config.
     */
    public UploadNotificationConfig setTitleForAllStatuses(String title) {
        this.title = title;
        return this;
    }

    public UploadNotificationConfig setRingToneEnabled(Boolean ringToneEnabled) {
        this.ringTone = ringToneEnabled != null && ringToneEnabled;
        return this;
    }

    public UploadNotificationConfig setClickIntentForAllStatuses(PendingIntent clickIntent) {
        this.clickIntent = clickIntent;
        return this;
    }

    public UploadNotificationConfig setClearOnActionForAllStatuses(boolean clearOnAction) {
        this.clearOnAction = clearOnAction;
        return this;
    }

    public UploadNotificationStatusConfig getProgress() {
        return progress;
    }

    public UploadNotificationStatusConfig getCompleted() {
        return completed;
    }

    public UploadNotificationStatusConfig getError() {
        return error;
    }

    public UploadNotificationStatusConfig getCancelled() {
        return cancelled;
    }
}
