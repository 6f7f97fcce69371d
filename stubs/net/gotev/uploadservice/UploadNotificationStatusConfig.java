// Stand-in for the upload service library's notification status config (see README).
// Message, small icon and icon colour shown for one upload status.
package net.gotev.uploadservice;

public class UploadNotificationStatusConfig {
    public String message;
    public int iconResourceID;
    public int iconColorResourceID;
}
