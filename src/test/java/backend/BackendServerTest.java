package backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Checks, over real HTTP, the backend stand-in rules the app relies on. */
public class BackendServerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final HttpClient client = HttpClient.newHttpClient();
    private BackendServer server;

    @Before public void setUp() throws Exception { server = BackendServer.start(0, tmp.newFolder("data")); }

    @After public void tearDown() { server.stop(); }

    @Test public void pagesAreNewestFirstTenPerPageAndEndWithStatusZero() throws Exception {
        String user = register("Asha", "9000000001");
        for (int i = 1; i <= 12; i++) upload(user, "post " + i, "English", "p.jpg", new byte[] {1});
        String page1 = form("/get_items/1", "user_id", user, "languges", "");
        assertEquals(10, all(page1, "id").size());
        assertEquals("12", all(page1, "id").get(0));
        List<String> page2 = all(form("/get_items/2", "user_id", user), "id");
        assertEquals(List.of("2", "1"), page2);
        assertEquals("{\"status\":0}", form("/get_items/3", "user_id", user));
    }

    @Test public void languageFilterTakesCommaListAndEmptyMeansAll() throws Exception {
        String user = register("Ravi", "9000000002");
        upload(user, "en", "English", "a.jpg", new byte[] {1});
        upload(user, "hi", "हिन्दी", "b.gif", new byte[] {2});
        upload(user, "ta", "Tamil", "c.mp4", new byte[] {3});
        assertEquals(List.of("ta", "hi"), all(form("/get_items/1", "user_id", user, "languges", "हिन्दी,Tamil"), "title"));
        assertEquals(List.of("ta", "hi", "en"), all(form("/get_items/1", "user_id", user, "languges", ""), "title"));
    }

    @Test public void likeTogglesAndFeedShowsTheAskersLike() throws Exception {
        String a = register("A", "9000000003"), b = register("B", "9000000004");
        upload(a, "t", "English", "x.jpg", new byte[] {1});
        assertEquals("{\"islike\":\"true\",\"count\":1}", form("/give_like", "user_id", a, "item_id", "1"));
        assertEquals(List.of("1"), all(form("/get_items/1", "user_id", a), "islike"));
        assertEquals(List.of("0"), all(form("/get_items/1", "user_id", b), "islike"));
        assertEquals("{\"islike\":\"false\",\"count\":0}", form("/give_like", "user_id", a, "item_id", "1"));
        assertEquals(List.of("0"), all(form("/get_items/1", "user_id", a), "likes"));
    }

    @Test public void onlyTheOwnerCanDelete() throws Exception {
        String a = register("A", "9000000005"), b = register("B", "9000000006");
        upload(a, "t", "English", "x.jpg", new byte[] {1});
        assertTrue(form("/delete_post", "user_id", b, "item_id", "1").startsWith("{\"status\":0"));
        assertTrue(form("/delete_post", "user_id", a, "item_id", "1").startsWith("{\"status\":1"));
        assertEquals("{\"status\":0}", form("/get_items/1", "user_id", a));
    }

    @Test public void unknownUserInfoIsStatusZero() throws Exception {
        assertEquals("{\"status\":0}", form("/get_userinfo/1", "user_id", "42"));
    }

    @Test public void registerFindsExistingUserByMobile() throws Exception {
        String first = register("हिन्दी नाम", "9000000007");
        assertEquals(first, register("Other name", "9000000007"));
        assertNotEquals(first, register("New", "9000000008"));
        String info = form("/get_userinfo/1", "user_id", first);
        assertEquals(List.of("हिन्दी नाम"), all(info, "name"));
        assertTrue(info.contains("\"posts_list\":[]"));
    }

    @Test public void uploadedFileIsServedBackByteForByte() throws Exception {
        String user = register("U", "9000000009");
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        System.arraycopy("\r\n--boundary\r\n".getBytes(StandardCharsets.ISO_8859_1), 0, data, 100, 14);
        upload(user, "", "English", "my clip.mp4", data);
        String url = all(form("/get_items/1", "user_id", user), "image").get(0);
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/files/") && url.endsWith(".mp4"));
        HttpResponse<byte[]> got = client.send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, got.statusCode());
        assertEquals("video/mp4", got.headers().firstValue("Content-Type").orElse(""));
        assertArrayEquals(data, got.body());
        assertEquals(List.of(""), all(form("/get_items/1", "user_id", user), "title"));
    }

    // ---- helpers ----

    private String register(String name, String mobile) throws Exception {
        String json = multipart("/register", new Object[] {"name", name, "gender", "f", "mobile", mobile, "app_id", "1", "keyword", "k"});
        return all(json, "user_id").get(0);
    }

    private void upload(String user, String title, String lang, String fileName, byte[] data) throws Exception {
        String json = multipart("/fileupload", new Object[] {"user_id", user, "title", title, "languge", lang,
                "filetype", "image", "categories_id", "1", "file", new Object[] {fileName, data}});
        assertEquals("{\"status\":1,\"message\":\"File uploaded successfully\"}", json);
    }

    private String form(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) body.append('&');
            body.append(URLEncoder.encode(kv[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        return post(path, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Pairs of name, value; a value that is {fileName, bytes} becomes a file part. */
    private String multipart(String path, Object[] kv) throws Exception {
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
        HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + path))
                .header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
        return client.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
    }

    /** All values of "key" in a flat scan of the JSON text (strings unquoted, numbers as text). */
    private static List<String> all(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":(?:\"([^\"]*)\"|([0-9]+))").matcher(json);
        List<String> values = new ArrayList<>();
        while (m.find()) values.add(m.group(1) != null ? m.group(1) : m.group(2));
        return values;
    }
}
