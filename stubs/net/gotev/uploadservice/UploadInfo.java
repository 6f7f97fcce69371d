// Stand-in for the upload service library's upload info (see README).
// A snapshot of how much of an upload's body has been sent.
package net.gotev.uploadservice;

public class UploadInfo {
    private final long sent;
    private final long total;

    UploadInfo(long sent, long total) {
        this.sent = sent;
        this.total = total;
    }

    public int getProgressPercent() {
        return total <= 0 ? 0 : (int) Math.min(100, sent * 100 / total);
    }
}
