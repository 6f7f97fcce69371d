package backend;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Talks to the backend stand-in over HTTP: form posts as Volley sends them, multipart as the upload service does. */
public class BackendClient {
    private final HttpClient client = HttpClient.newHttpClient();
    private final int port;

    public BackendClient(int port) { this.port = port; }


    public String register(String name, String mobile) throws Exception {
        String json = multipart("/register", new Object[] {"name", name, "gender", "f", "mobile", mobile, "app_id", "1", "keyword", "k"});
        return all(json, "user_id").get(0);
    }

    public void upload(String user, String title, String lang, String fileName, byte[] data) throws Exception {
        String json = multipart("/fileupload", new Object[] {"user_id", user, "title", title, "languge", lang,
                "filetype", "image", "categories_id", "1", "file", new Object[] {fileName, data}});
        assertEquals("{\"status\":1,\"message\":\"File uploaded successfully\"}", json);
    }

    public String form(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) body.append('&');
            body.append(URLEncoder.encode(kv[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        return post(path, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Pairs of name, value; a value that is {fileName, bytes} becomes a file part. */
    public String multipart(String path, Object[] kv) throws Exception {
        String boundary = "TestBoundary7MA4YWxkTrZu0gW";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < kv.length; i += 2) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"";
            if (kv[i + 1] instanceof Object[] file) {
                out.writeBytes((head + "; filename=\"" + file[0] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.writeBytes((byte[]) file[1]);
            } else {
                out.writeBytes((head + "\r\n\r\n" + kv[i + 1]).getBytes(StandardCharsets.UTF_8));
            }
            out.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return post(path, "multipart/form-data; boundary=" + boundary, out.toByteArray());
    }

    private String post(String path, String type, byte[] body) throws Exception {
        HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
        return client.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
    }

    /** All values of "key" in a flat scan of the JSON text (strings unquoted, numbers as text). */
    public static List<String> all(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":(?:\"([^\"]*)\"|([0-9]+))").matcher(json);
        List<String> values = new ArrayList<>();
        while (m.find()) values.add(m.group(1) != null ? m.group(1) : m.group(2));
        return values;
    }
}
