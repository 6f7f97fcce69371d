package backend;

import static backend.BackendClient.all;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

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
    private BackendClient api;

    @Before public void setUp() throws Exception { server = BackendServer.start(0, tmp.newFolder("data")); api = new BackendClient(server.port()); }

    @After public void tearDown() { server.stop(); }

    @Test public void pagesAreNewestFirstTenPerPageAndEndWithStatusZero() throws Exception {
        String user = api.register("Asha", "9000000001");
        for (int i = 1; i <= 12; i++) api.upload(user, "post " + i, "English", "p.jpg", new byte[] {1});
        String page1 = api.form("/get_items/1", "user_id", user, "languges", "");
        assertEquals(10, all(page1, "id").size());
        assertEquals("12", all(page1, "id").get(0));
        List<String> page2 = all(api.form("/get_items/2", "user_id", user), "id");
        assertEquals(List.of("2", "1"), page2);
        assertEquals("{\"status\":0}", api.form("/get_items/3", "user_id", user));
    }

    @Test public void languageFilterTakesCommaListAndEmptyMeansAll() throws Exception {
        String user = api.register("Ravi", "9000000002");
        api.upload(user, "en", "English", "a.jpg", new byte[] {1});
        api.upload(user, "hi", "हिन्दी", "b.gif", new byte[] {2});
        api.upload(user, "ta", "Tamil", "c.mp4", new byte[] {3});
        assertEquals(List.of("ta", "hi"), all(api.form("/get_items/1", "user_id", user, "languges", "हिन्दी,Tamil"), "title"));
        assertEquals(List.of("ta", "hi", "en"), all(api.form("/get_items/1", "user_id", user, "languges", ""), "title"));
    }

    @Test public void likeTogglesAndFeedShowsTheAskersLike() throws Exception {
        String a = api.register("A", "9000000003"), b = api.register("B", "9000000004");
        api.upload(a, "t", "English", "x.jpg", new byte[] {1});
        assertEquals("{\"islike\":\"true\",\"count\":1}", api.form("/give_like", "user_id", a, "item_id", "1"));
        assertEquals(List.of("1"), all(api.form("/get_items/1", "user_id", a), "islike"));
        assertEquals(List.of("0"), all(api.form("/get_items/1", "user_id", b), "islike"));
        assertEquals("{\"islike\":\"false\",\"count\":0}", api.form("/give_like", "user_id", a, "item_id", "1"));
        assertEquals(List.of("0"), all(api.form("/get_items/1", "user_id", a), "likes"));
    }

    @Test public void onlyTheOwnerCanDelete() throws Exception {
        String a = api.register("A", "9000000005"), b = api.register("B", "9000000006");
        api.upload(a, "t", "English", "x.jpg", new byte[] {1});
        assertTrue(api.form("/delete_post", "user_id", b, "item_id", "1").startsWith("{\"status\":0"));
        assertTrue(api.form("/delete_post", "user_id", a, "item_id", "1").startsWith("{\"status\":1"));
        assertEquals("{\"status\":0}", api.form("/get_items/1", "user_id", a));
    }

    @Test public void unknownUserInfoIsStatusZero() throws Exception {
        assertEquals("{\"status\":0}", api.form("/get_userinfo/1", "user_id", "42"));
    }

    @Test public void registerFindsExistingUserByMobile() throws Exception {
        String first = api.register("हिन्दी नाम", "9000000007");
        assertEquals(first, api.register("Other name", "9000000007"));
        assertNotEquals(first, api.register("New", "9000000008"));
        String info = api.form("/get_userinfo/1", "user_id", first);
        assertEquals(List.of("हिन्दी नाम"), all(info, "name"));
        assertTrue(info.contains("\"posts_list\":[]"));
    }

    @Test public void uploadedFileIsServedBackByteForByte() throws Exception {
        String user = api.register("U", "9000000009");
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        System.arraycopy("\r\n--boundary\r\n".getBytes(StandardCharsets.ISO_8859_1), 0, data, 100, 14);
        api.upload(user, "", "English", "my clip.mp4", data);
        String url = all(api.form("/get_items/1", "user_id", user), "image").get(0);
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/files/") && url.endsWith(".mp4"));
        HttpResponse<byte[]> got = client.send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, got.statusCode());
        assertEquals("video/mp4", got.headers().firstValue("Content-Type").orElse(""));
        assertArrayEquals(data, got.body());
        assertEquals(List.of(""), all(api.form("/get_items/1", "user_id", user), "title"));
    }
}
