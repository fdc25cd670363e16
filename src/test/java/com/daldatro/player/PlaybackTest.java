/*
 * Robolectric tests of ExoMediaPlayer, NativeMediaPlayer and BandwidthEstimator, run against real
 * HTTP answers. A login in @Before gets the session token that every stream URL carries. Both
 * players report through one shared listener, which appends errors, "WxH" size strings and state
 * numbers to events in arrival order. Tests poll that list with waitFor, which keeps draining the
 * main looper so that callbacks the players post there actually run. For the native player,
 * describe() fetches each URL itself and registers the answer with ShadowMediaPlayer before play()
 * is called.
 */
package com.daldatro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.daldatro.error.CodedException;
import com.daldatro.playback.SubtitleOutput;
import com.daldatro.track.Track;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Both engines against the stand-in stream host; subtitles from the stand-in subtitles host. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final OkHttpClient http = new OkHttpClient();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The list holds mixed types: CodedException instances, "WxH" strings and Integer states.
     * contains(3) matches the boxed Integer 3 by equals, and errorCode() picks out the first
     * exception.
     */
    private final List<Object> events = new ArrayList<>();
    private final MediaPlayerApi.PlayerListener listener = new MediaPlayerApi.PlayerListener() {
        @Override
        public void onError(Exception e) {
            events.add(e);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            events.add(width + "x" + height);
        }

        @Override
        public void onPlayerStateChanged(int state) {
            events.add(state);
        }
    };
    private String token;

    /** A session token of a MAC-bound account, as the app's login gets it. */
    @Before
    public void logIn() throws IOException {
        // Posts a form with a single mac field and reads the "token" member of the JSON reply; a
        // reply without that member throws here, which fails every test.
        FormBody form = new FormBody.Builder().add("mac", "0A:11:22:33:44:01").build();
        token = new JsonParser().parse(http.newCall(new Request.Builder().url("https://panel.example/app/v2/login.php")
                .post(form).build()).execute().body().string()).getAsJsonObject().get("token").getAsString();
    }

    private String stream(String name, String token) {
        return "http://stream1.example/" + name + "/index.m3u8?token=" + token;
    }

    /** Runs what the players post to the main thread until the condition holds (10 s at most). */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep each give the 10 s limit; the looper is idled before each
        // check, so anything posted since the last round has run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out; events: " + events);
    }

    /**
     * Only the first CodedException counts. -1 also stands for "no error yet", and the 403 test
     * waits for errorCode() to move off that value.
     */
    private int errorCode() {
        for (Object event : events) {
            if (event instanceof CodedException) {
                return ((CodedException) event).getErrorCode();
            }
        }
        return -1;
    }

    private ExoMediaPlayer exoPlayer() {
        ExoMediaPlayer player = new ExoMediaPlayer(context, new Handler(Looper.getMainLooper()), false);
        player.setPlayerListener(listener);
        player.prepare();
        return player;
    }

    @Test
    public void exoPlayerIsReadyForAGoodStreamAndGives403ForARefusedToken() throws Exception {
        ExoMediaPlayer player = exoPlayer();
        player.play(stream("news1", token));
        waitFor(() -> events.contains(3));

        // Appending "x" changes the token; the same player, reused, has to report 403 for the
        // refused URL.
        player.play(stream("news1", token + "x"));
        waitFor(() -> errorCode() != -1);
        assertEquals(403, errorCode());
    }

    /** Robolectric's MediaPlayer fetches nothing: it is told what the stand-in answers at the address. */
    private int describe(String url) throws IOException {
        // The registered duration is 60 000 ms. The second argument is 0 for a 200 answer and -1
        // otherwise; for a refused URL the test raises the error itself through the shadow.
        int code = http.newCall(new Request.Builder().url(url).build()).execute().code();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(60_000, code == 200 ? 0 : -1));
        return code;
    }

    @Test
    public void nativePlayerIsReadyForAGoodStreamAndGives403ForARefusedToken() throws Exception {
        ShadowMediaPlayer[] shadow = new ShadowMediaPlayer[1];
        // The one-element array lets the lambda hand out the shadow of the MediaPlayer that the
        // wrapper creates.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadowMediaPlayer) -> shadow[0] = shadowMediaPlayer);
        NativeMediaPlayer player = new NativeMediaPlayer(context, false);
        player.setPlayerListener(listener);
        player.prepare();
        player.setPlayWhenReady(true);
        String good = stream("news2", token);
        describe(good);
        player.play(good);
        waitFor(() -> events.contains(3));
        assertTrue(player.isPlaying());

        String refused = stream("news2", "expired");
        int code = describe(refused);
        player.play(refused);
        // The error extra is the negated HTTP code, -403 here, and the assertion requires the
        // wrapper to report 403 from it.
        shadow[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -code);
        assertEquals(403, errorCode());
    }

    @Test
    public void exoPlayerListsTheVariantsAndPlaysThePickedOne() throws Exception {
        ExoMediaPlayer player = exoPlayer();
        List<Track> shown = new ArrayList<>();
        player.setStatsListener(shown::add);
        player.play(stream("sport1", token));
        waitFor(() -> events.contains(3) && !shown.isEmpty());
        // No bandwidth estimate yet: the adaptive choice stays within the initial 500 kb/s, so the lowest.
        assertEquals("640x360, 0.80 Mbps", shown.get(0).getName());

        List<Track> tracks = player.getTracks();
        List<String> names = new ArrayList<>();
        for (Track track : tracks) {
            names.add(track.getName());
        }
        // Auto comes first and the variants follow from the lowest to the highest bitrate, so
        // index 3 is the 1920x1080 one picked next.
        assertEquals("[Auto, 640x360, 0.80 Mbps, 1280x720, 2.50 Mbps, 1920x1080, 5.00 Mbps]", names.toString());

        player.selectTrack(tracks.get(3));
        // A second stats entry marks the switch; after it, the last event has to be the new size
        // string.
        waitFor(() -> shown.size() == 2);
        assertEquals("1920x1080, 5.00 Mbps", shown.get(1).getName());
        assertEquals("1920x1080", events.get(events.size() - 1));
    }

    @Test
    public void subtitlesShowEachCueAtItsTimeLessTheOffset() throws Exception {
        ExoMediaPlayer player = exoPlayer();
        SubtitleView view = new SubtitleView(context);
        player.setSubtitleOutput(new SubtitleOutput(view));
        player.setSubtitleOffset(2000);
        player.setPlayWhenReady(true);
        player.play(stream("vod501", token), "http://subtitles.service.example:82/srt/movie501.en.srt");
        waitFor(() -> events.contains(3));

        // 6.5 s of play, less 2 s: the second cue (4.0-6.0 s), where 6.5 s alone falls between cues.
        ShadowSystemClock.advanceBy(Duration.ofMillis(6500));
        waitFor(() -> view.getText().toString().equals("All the way to the sea."));

        // 11 s less 2 s: the last cue (7.2-9.8 s), both of its lines.
        player.seekTo(11_000);
        waitFor(() -> view.getText().toString().equals("Then we drive\nuntil we see it."));

        // The screens release the player each time they stop; every release clears the cues.
        player.release();
        // The second release meets a player that is already released; neither call may throw.
        player.release();
        assertEquals("", view.getText().toString());
    }

    @Test
    public void nativePlayerPreparesAgainAfterANewSourceOrAStop() throws Exception {
        ShadowMediaPlayer[] shadow = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadowMediaPlayer) -> shadow[0] = shadowMediaPlayer);
        NativeMediaPlayer player = new NativeMediaPlayer(context, false);
        player.setPlayerListener(listener);
        player.setVideoSurfaceView(null);
        player.prepare();
        // As a device does, a call in the wrong state reports an error.
        shadow[0].setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        String news = stream("news1", token);
        String sport = stream("sport1", token);
        describe(news);
        describe(sport);
        player.play(news);
        waitFor(() -> events.contains(3));

        // Another channel while the first is prepared: nothing starts before the new one is ready.
        player.play(sport);
        player.setPlayWhenReady(true);
        // Under EMULATE, a call in the wrong state reports an error. This position query sits
        // between play() and readiness, so an error there would show up in events.
        player.getCurrentPosition();
        waitFor(player::isPlaying);

        // Stopped, the same channel is prepared again and plays.
        player.stop();
        player.play(sport);
        waitFor(player::isPlaying);
        // Exactly three state-3 reports and nothing else: one for news, one for sport after the
        // switch, and one for sport again after stop(). No size change or error may come in
        // between.
        assertEquals("[3, 3, 3]", events.toString());
    }

    @Test
    public void bandwidthEstimatorResetWhileATransferIsOpen() {
        // The transfer starts before reset(), and its bytes and its end arrive after it; the
        // estimate must still read -1 afterwards.
        BandwidthEstimator estimator = new BandwidthEstimator();
        Object source = new Object();
        estimator.onTransferStart(source, new com.google.android.exoplayer2.upstream.DataSpec(Uri.parse(stream("news1", token))));
        estimator.reset();
        estimator.onBytesTransferred(source, 1000);
        estimator.onTransferEnd(source);
        assertEquals(-1, estimator.getBitrateEstimate());
    }
}
