package ixdanex.statusdownload.videowhatsapp.util;

/**
 * The reasons offered when reporting a post; the chosen text is sent as "reason".
 */
public class ReportReasons {
    public static String[] reasons = {
            "Nudity or sexual content",
            "Violence",
            "Hate speech",
            "Spam",
            "Copyright violation",
            "Something else"
    };
}
