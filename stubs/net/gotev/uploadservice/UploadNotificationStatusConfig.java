// Stand-in for the upload service library's notification status config (library not served here).
// Message, small icon and icon colour shown for one upload status.
package net.gotev.uploadservice;

public class UploadNotificationStatusConfig {
    public String b;
    public int d;
    public int f;
}
