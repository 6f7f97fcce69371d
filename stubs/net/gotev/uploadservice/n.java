// Stand-in for the upload service library's upload info (library not served here).
// A snapshot of how much of an upload's body has been sent.
package net.gotev.uploadservice;

public class n {
    private final long sent;
    private final long total;

    n(long sent, long total) {
        this.sent = sent;
        this.total = total;
    }

    public int h() {
        return total <= 0 ? 0 : (int) Math.min(100, sent * 100 / total);
    }
}
