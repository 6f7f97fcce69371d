package ixdanex.statusdownload.videowhatsapp.util;

/**
 * Server address and the id of the upload started last. The backend stand-in in stubs/ listens
 * on this loopback address.
 */
public class AppConfig {
    public static final String BASE_URL = "http://127.0.0.1:8765";
    public static String uploadId = "";
}
