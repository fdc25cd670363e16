package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The test JVM reaches the stand-in servers by their names, over HTTPS with the generated key pair. */
@RunWith(RobolectricTestRunner.class)
public class StandInWiringTest {
    private final OkHttpClient http = new OkHttpClient();

    private Response call(Request.Builder request) throws Exception {
        return http.newCall(request.build()).execute();
    }

    @Test
    public void updateCheckOffersANewerVersionOverHttps() throws Exception {
        String base = "https://panel.example/app/update.php?package=net.dradelio.android&ver=";
        String offer = call(new Request.Builder().url(base + 48)).body().string();
        assertEquals("1https://panel.example/app/apk/net.dradelio.android-49.apk", offer);
        assertEquals("0", call(new Request.Builder().url(base + 49)).body().string());
        assertEquals(200, call(new Request.Builder().url(offer.substring(1))).code());
    }

    @Test
    public void streamHostWantsTheSessionTokenOfALogin() throws Exception {
        FormBody form = new FormBody.Builder().add("name", "anna").add("pwd", "anna-pass").build();
        JsonObject login = new JsonParser().parse(call(new Request.Builder()
                .url("https://panel.example/app/v2/login.php").post(form)).body().string()).getAsJsonObject();
        String url = "http://stream1.example/news1/index.m3u8?token=" + login.get("token").getAsString();
        assertTrue(call(new Request.Builder().url(url)).body().string().contains("#EXT-X-STREAM-INF:BANDWIDTH="));
        assertEquals(403, call(new Request.Builder().url(url + "x")).code());
    }
}
