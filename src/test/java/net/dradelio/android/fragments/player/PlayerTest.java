/*
 * Tests the player screen as reached from the live TV screen, a film's details and the programme
 * guide, and checks timeshift seeking, subtitles, resume, trailer results and session expiry. Each
 * test first resets the server state through StandInControl, and setUp then logs in and waits for
 * the token. Helpers wait for the fragment in R.id.player_container to be ready before a test
 * inspects it. Timeshift tests rely on 180 minutes of recordings with a 12 minute gap from 85 to
 * 97 minutes after their start, and player positions leave that gap out. The main looper is idled
 * by hand so that posted work and Robolectric's clock move on.
 */
package net.dradelio.android.fragments.player;

import static net.dradelio.android.start.StandInControl.await;
import static net.dradelio.android.start.StandInControl.control;
import static net.dradelio.android.start.StandInControl.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.epg.EpgProgramme;
import com.daldatro.android.models.stream.StreamInfo;
import com.daldatro.android.models.stream.StreamRange;
import com.daldatro.android.utils.Preferences;
import com.google.gson.JsonElement;
import com.memo.sdk.MemoTVCastSDK;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;
import net.dradelio.android.activities.LiveTvActivity;
import net.dradelio.android.activities.QHDPlayerActivity;
import net.dradelio.android.activities.movies.MovieDetailActivity;
import net.dradelio.android.start.StandInControl;
import net.dradelio.android.views.SeekBarSegmentDrawable;
import net.dradelio.android.views.WordImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;

/** QHDPlayerActivity from its callers' controls, against the stand-in panel and stream hosts. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * One minute in milliseconds, the unit that seekbar progress and player positions are given in
     * throughout.
     */
    private static final long MINUTE = 60000;
    private ApiPresenter api;
    private Preferences prefs;

    @Before
    public void setUp() {
        // Resets the server state first, so sessions, favourites and recordings left by an earlier
        // test do not leak into this one.
        control("reset");
        QHDApplication app = (QHDApplication) RuntimeEnvironment.getApplication();
        api = app.getApi();
        prefs = app.getSettings();
        // A one-element array, because the listener lambda can only capture an effectively final
        // local and must still be able to store the token.
        String[] token = {null};
        api.setTokenListener(t -> token[0] = t);
        api.loginWithCredentials("anna", "anna-pass");
        // Login is asynchronous, so the test only goes on once the token listener has stored a
        // token.
        await("login", () -> token[0] != null);
    }

    /** Live TV on Daily News (recorded for 3 hours, less a gap of 12 minutes 95 minutes ago). */
    private LiveTvActivity liveTv() {
        // Loads the channel list and selects a stream server and the first category and channel,
        // so that LiveTvActivity opens on them.
        StandInControl.loadChannels(api);
        api.setSelectedServer("stream1.example");
        prefs.setLastCategory(0);
        prefs.setLastChannel(0);
        return Robolectric.setupActivity(LiveTvActivity.class);
    }

    private static TimeshiftPlayerFragment timeshift(QHDPlayerActivity activity) {
        TimeshiftPlayerFragment fragment = (TimeshiftPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.player_container);
        // The clock moves on: a player ready before the recordings came looks again a second later.
        await("recordings and player", () -> {
            // Idles 100 ms of looper time on each poll, so posted callbacks and the clock-driven
            // recheck can run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Both conditions are needed: the segment drawable shows the recorded ranges have been
            // applied to the seekbar, and playerReady shows the player has opened.
            return fragment.seekbar.getProgressDrawable() instanceof SeekBarSegmentDrawable && fragment.playerReady;
        });
        return fragment;
    }

    /** A canvas that, like a hardware one, refuses a restore with no save left. */
    private static class StrictCanvas extends Canvas {
        /**
         * Counts saves minus restores; restore() throws as soon as this would go below zero.
         */
        private int saves;

        StrictCanvas() {
            super(Bitmap.createBitmap(400, 48, Bitmap.Config.ARGB_8888));
        }

        @Override
        public int save() {
            saves++;
            return super.save();
        }

        @Override
        public void restore() {
            // Decrements before the check, so one restore more than the saves throws before the
            // Canvas itself is touched.
            if (--saves < 0) throw new IllegalStateException("Underflow in restore");
            super.restore();
        }
    }

    /** Drags the seekbar to the position, as a finger does. */
    private static void drag(TimeshiftPlayerFragment fragment, long position) {
        // Wraps setProgress in the start and stop tracking callbacks, so the fragment handles it
        // as a user seek and not as a progress update.
        fragment.onStartTrackingTouch(fragment.seekbar);
        // The cast is safe here: 180 minutes is 10,800,000 ms, far below Integer.MAX_VALUE.
        fragment.seekbar.setProgress((int) position);
        fragment.onStopTrackingTouch(fragment.seekbar);
    }

    /** Clicks the entry of the activity's open popup menu that has the title. */
    private static void choose(Activity activity, String title) {
        // Popup menus live in their own windows, so every root view known to the shadow window
        // manager is searched, not just the activity's own.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            ListView list = find(root, ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                Object entry = list.getAdapter().getItem(i);
                if (entry instanceof MenuItem && String.valueOf(((MenuItem) entry).getTitle()).equals(title)) {
                    // Passes the adapter's view for the entry, so the click goes through the
                    // list's item click listener just as a touch would.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    return;
                }
            }
        }
        // Reached only when no window has a ListView with a MenuItem of that title.
        throw new AssertionError("no popup entry " + title);
    }

    /**
     * Depth-first search that returns the first match, which may be the view itself; null if
     * nothing in the tree matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void opensAPastProgrammeFromTheGuideAtItsStart() throws Exception {
        LiveTvActivity live = liveTv();
        // Waits until R.id.b6 is shown, which means the recorded window for the channel is known,
        // before opening the guide.
        await("timeshift", () -> live.findViewById(R.id.b6).isShown());
        live.findViewById(R.id.av).performClick();
        await("guide", () -> live.findViewById(R.id.d1) != null && ((RecyclerView) live.findViewById(R.id.d1)).getAdapter() != null);
        RecyclerView programmes = live.findViewById(R.id.d1);

        // A programme that began in a recorded range (3 h to 95 min and 83 min to now ago), on whichever day.
        RecyclerView days = live.findViewById(R.id.d0);
        // getItem is reached by reflection because the test only knows the adapter as
        // RecyclerView.Adapter; setAccessible lets the call succeed even when the adapter class is
        // not accessible from this package.
        Method item = programmes.getAdapter().getClass().getMethod("getItem", int.class);
        item.setAccessible(true);
        long now = System.currentTimeMillis();
        int position = -1;
        long start = 0;
        // Walks through the days until a match is found; position < 0 ends both loops at the first
        // hit.
        for (int day = 0; day < days.getAdapter().getItemCount() && position < 0; day++) {
            days.scrollToPosition(day);
            // Idles after scrolling and after the click, so the day's view holder exists and the
            // programme adapter has been refilled before it is read.
            ShadowLooper.idleMainLooper();
            days.findViewHolderForAdapterPosition(day).itemView.performClick();
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < programmes.getAdapter().getItemCount() && position < 0; i++) {
                start = ((EpgProgramme) item.invoke(programmes.getAdapter(), i)).getStartMillis();
                // Keeps a 2-minute margin inside each range: 178 to 97 minutes ago lies within 180
                // to 95, and 81 to 2 minutes ago within 83 to now. A start near an edge could then
                // fall in the gap because of clock drift.
                if (start > now - 178 * MINUTE && start < now - 97 * MINUTE || start > now - 81 * MINUTE && start < now - 2 * MINUTE) position = i;
            }
        }
        assertTrue("no programme in the recorded ranges", position >= 0);
        programmes.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        programmes.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Picks the R.string.ae entry from the popup that the programme click opens, which starts
        // the player for that programme.
        choose(live, live.getString(R.string.ae));
        Intent intent = shadowOf(live).getNextStartedActivity();

        TimeshiftPlayerFragment fragment = timeshift(Robolectric.buildActivity(QHDPlayerActivity.class, intent).setup().get());
        // The player's time leaves out the 12 minutes of gap.
        long recordedFrom = now - 180 * MINUTE;
        // Only a start after the gap has the 12 gap minutes before it. For example, a programme 60
        // minutes ago lies 120 minutes after recordedFrom and is expected at 120 − 12 = 108
        // minutes of player time.
        long gap = start > now - 90 * MINUTE ? 12 * MINUTE : 0;
        // A 10 s tolerance absorbs the time that passes between reading now and the player
        // opening.
        assertEquals(start - recordedFrom - gap, fragment.player.getCurrentPosition(), 10000);
    }

    @Test
    public void watchesTimeshiftFromTheLiveScreenAndSeeksWithinTheRecordedRanges() {
        LiveTvActivity live = liveTv();
        await("timeshift button", () -> live.findViewById(R.id.b6).isShown());
        live.findViewById(R.id.b6).performClick();
        Intent intent = shadowOf(live).getNextStartedActivity();
        // The live screen starts the same player activity the film tests use; the intent decides
        // that it plays timeshift.
        assertEquals(QHDPlayerActivity.class.getName(), intent.getComponent().getClassName());

        TimeshiftPlayerFragment fragment = timeshift(Robolectric.buildActivity(QHDPlayerActivity.class, intent).setup().get());
        // The seekbar spans the whole recorded window, gap included, so its maximum is 180 minutes
        // and not 168.
        assertEquals(180 * MINUTE, fragment.seekbar.getMax(), 10000);
        // Once ready, the buttons show, each with its word; rewind and fast forward, which nothing handles, don't.
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) fragment.controls).getChildCount(); i++) {
            View button = ((ViewGroup) fragment.controls).getChildAt(i);
            // Visible buttons without a word are written as "no word", so any extra visible button
            // makes the assertion fail.
            if (button.isShown()) words.append(button instanceof WordImageButton ? button.getContentDescription() : "no word").append('|');
        }
        assertEquals("−10 s|Pause or resume|+10 s|", words.toString());

        // 120 minutes after the start lie 12 minutes of gap before them in the player's time.
        drag(fragment, 120 * MINUTE);
        // The seekbar counts wall-clock minutes since the start of the recordings, while the
        // player counts only recorded time.
        assertEquals(108 * MINUTE, fragment.player.getCurrentPosition(), 10000);

        // Into the gap (85 to 97 minutes): on to the start of the next range.
        drag(fragment, 90 * MINUTE);
        // 85 minutes of player time is the end of the first range, which is where the second range
        // begins in the player's time.
        assertEquals(85 * MINUTE, fragment.player.getCurrentPosition(), 10000);
        // The seekbar jumps forward to 97 minutes, the start of the second range, and does not
        // stay at the 90 that was dragged.
        assertEquals(97 * MINUTE, fragment.seekbar.getProgress(), 10000);
        // The ranges draw with no more restores than saves (a hardware canvas throws on one more).
        fragment.seekbar.getProgressDrawable().draw(new StrictCanvas());

        // Past what the player holds: to the live end, where the seekbar follows it again.
        drag(fragment, 175 * MINUTE);
        // Idles one second so the player can reach the live end and the seekbar can resume
        // following it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The 30 s tolerance allows for the live edge having moved on while the test ran.
        assertEquals(180 * MINUTE, fragment.seekbar.getProgress(), 30000);
        // R.id.i7 reads " LIVE ", spaces included, once the position is at the live end.
        assertEquals(" LIVE ", ((TextView) fragment.getView().findViewById(R.id.i7)).getText().toString());
    }

    /** A timeshift bar built without ranges, as the constructor allows, draws. */
    @Test
    public void aTimeshiftBarWithoutRangesDraws() {
        // Passes null ranges, so drawing must cope without a range list and must still keep saves
        // and restores balanced.
        new SeekBarSegmentDrawable(new SeekBar(RuntimeEnvironment.getApplication()), null).draw(new StrictCanvas());
    }

    /** The details of a film, as the catalogue opens them (MovieCategoryActivity.openMovieDetail). */
    private static MovieDetailActivity details(int movieId) {
        // Builds the same intent the catalogue does, with only the "movieId" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class).putExtra("movieId", movieId);
        MovieDetailActivity activity = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        // R.id.gr is enabled only once the film's details have loaded, so clicks after this see a
        // complete screen.
        await("film", () -> activity.findViewById(R.id.gr).isEnabled());
        return activity;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so whatever the positive button posts has run before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    private static MoviePlayerFragment movie(QHDPlayerActivity activity) {
        MoviePlayerFragment fragment = (MoviePlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.player_container);
        // Films have no recorded ranges to wait for; playerReady is enough.
        await("player", () -> fragment.playerReady);
        return fragment;
    }

    private static void key(View view, int keyCode) {
        // Only ACTION_DOWN is sent, which is the half the views under test react to.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Waits for the subtitle ticker (a real-time timer) to show the cue. The looper is run only
     * every 250 ms: each run draws a frame and so moves Robolectric's clock, and the player's
     * position with it.
     */
    private static void awaitCue(MoviePlayerFragment fragment, String cue) {
        // At most 40 turns of 250 ms, so about 10 s of real time before the final assertion
        // reports the cue that is actually shown.
        for (int i = 0; i < 40 && !fragment.subtitleView.getText().toString().equals(cue); i++) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertEquals(cue, fragment.subtitleView.getText().toString());
    }

    @Test
    public void playsAMovieWithSubtitlesTheirSizeStyleAndOffsetAndResumesWhereItStopped() {
        MovieDetailActivity details = details(501);
        details.findViewById(R.id.gp).performClick();
        confirm();
        Intent intent = shadowOf(details).getNextStartedActivity();
        ActivityController<QHDPlayerActivity> controller = Robolectric.buildActivity(QHDPlayerActivity.class, intent).setup();
        MoviePlayerFragment fragment = movie(controller.get());
        // The subtitle list fills asynchronously; three entries are expected, with English at
        // position 1.
        await("subtitles", () -> fragment.subtitleSelector.getCount() == 3);
        assertEquals("English", fragment.subtitleSelector.getItemAtPosition(1));
        fragment.subtitleSelector.setSelection(1);
        ShadowLooper.idleMainLooper();
        // Moves the clock 5 s on, so the player's position reaches the first checked cue without
        // waiting in real time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        awaitCue(fragment, "All the way to the sea.");

        controller.get().findViewById(R.id.iz).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((Spinner) settings.findViewById(R.id.j3)).setSelection(5);
        ((Spinner) settings.findViewById(R.id.j4)).setSelection(2);
        // The offset field starts at "0"; each DPAD_LEFT on R.id.j2 lowers it, so two presses give
        // "-2".
        assertEquals("0", ((TextView) settings.findViewById(R.id.j1)).getText().toString());
        key(settings.findViewById(R.id.j2), KeyEvent.KEYCODE_DPAD_LEFT);
        key(settings.findViewById(R.id.j2), KeyEvent.KEYCODE_DPAD_LEFT);
        // Idles so the spinner selections reach Preferences and the subtitle view before they are
        // read.
        ShadowLooper.idleMainLooper();
        // Spinner position 5 maps to caption size 24, which is then applied to the view as 24 px
        // text; position 2 is stored as style 2.
        assertEquals(24, prefs.getCaptionSize());
        assertEquals(24f, fragment.subtitleView.getTextSize(), 0.1);
        assertEquals(2, prefs.getCaptionStyle());
        assertEquals(Color.BLACK, fragment.subtitleView.getCurrentTextColor());
        assertEquals("-2", ((TextView) settings.findViewById(R.id.j1)).getText().toString());
        // Shown 2 s early: from the start, the cue of 1 s to 3.5 s (the clock moves on with each
        // frame drawn while waiting, so the window is wide).
        fragment.player.seekTo(0);
        awaitCue(fragment, "Where does this road go?");

        // Seeks to 5 s and stops the activity, so the stop path stores the position for this film.
        fragment.player.seekTo(5000);
        controller.pause().stop();
        MoviePlayerFragment again = movie(Robolectric.buildActivity(QHDPlayerActivity.class, intent).setup().get());
        // The new player asks before resuming; confirming is what restores the saved position,
        // within 1.5 s.
        confirm();
        assertEquals(5000, again.player.getCurrentPosition(), 1500);
        // The caption size set in the first player is kept in preferences and applies in the new
        // one.
        assertEquals(24f, again.subtitleView.getTextSize(), 0.1);
    }

    @Test
    public void aTrailerPlayedToItsEndOffersTheMovie() {
        MovieDetailActivity details = details(501);
        details.findViewById(R.id.gr).performClick();
        // The trailer is started for a result, so the details screen is told when it ends.
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
        QHDPlayerActivity trailer = Robolectric.buildActivity(QHDPlayerActivity.class, intent).setup().get();
        movie(trailer);
        // The trailers last 2 minutes.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        assertTrue(trailer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(trailer).getResultCode());

        // Hands the trailer's OK result back to the details screen, which answers with the
        // R.string.du dialog.
        shadowOf(details).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(details.getString(R.string.du), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        // Confirming that dialog leads to the ticket prompt, whose text includes the count of 3.
        assertEquals("Tickets: 3. Play this movie now?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** Sends the key to the fragment's root view, which holds the focus. */
    private static void rootKey(PlayerFragment fragment, int keyCode) {
        // The root view must hold the focus, or dispatchKeyEvent would not reach the fragment's
        // key handling.
        fragment.getView().requestFocus();
        key(fragment.getView(), keyCode);
    }

    @Test
    public void theTimeshiftPlayerStartsInAGapAtTheNextRangeAndIgnoresATimePickedBeforeTheRecordings() {
        LiveTvActivity live = liveTv();
        await("timeshift button", () -> live.findViewById(R.id.b6).isShown());
        live.findViewById(R.id.b6).performClick();
        Intent intent = shadowOf(live).getNextStartedActivity();

        // Asked to start 90 minutes after the recordings' start, in the gap (85 to 97 minutes).
        Intent inGap = new Intent(intent).putExtra("start_millis", System.currentTimeMillis() - 90 * MINUTE);
        // 90 minutes lies in the gap, so the player starts at the next range: 97 minutes on the
        // seekbar, which is 85 in player time.
        TimeshiftPlayerFragment fragment = timeshift(Robolectric.buildActivity(QHDPlayerActivity.class, inGap).setup().get());
        assertEquals(85 * MINUTE, fragment.player.getCurrentPosition(), 10000);

        // A time picked while the recordings can't be had changes nothing.
        api.setSelectedServer("stream9.example"); // a stream host nothing answers for
        // A host that nothing answers for means the recordings never load, so this fragment is not
        // waited for.
        QHDPlayerActivity player = Robolectric.buildActivity(QHDPlayerActivity.class, intent).setup().get();
        TimeshiftPlayerFragment waiting = (TimeshiftPlayerFragment) player.getSupportFragmentManager().findFragmentById(R.id.player_container);
        // ENTER on the focused root opens the time dialog even though no ranges are known.
        rootKey(waiting, KeyEvent.KEYCODE_ENTER);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming a time while no ranges are known leaves the seekbar at 0 and does not close
        // the player.
        assertEquals(0, waiting.seekbar.getProgress());
        assertFalse(player.isFinishing());
    }

    @Test
    public void theMoviePlayerKeepsASkipKeepsTheControlsForTheSeekbarAndLeavesTheTvSearchWhenPaused() {
        // Turns TV casting on in the default preferences; exit() then clears the cast SDK's static
        // state left by other tests.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("memo_cast", true).commit();
        MemoTVCastSDK.exit();
        // Butterknife's click debouncing is a static flag; setting it true makes sure the first
        // click here is not dropped after an earlier click.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        MovieDetailActivity details = details(501);
        details.findViewById(R.id.gp).performClick();
        confirm();
        ActivityController<QHDPlayerActivity> controller = Robolectric.buildActivity(QHDPlayerActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        MoviePlayerFragment fragment = movie(controller.get());
        // Lets 3 s play, so the +10 s skip should land near 13000 ms.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        // +10 s, then pause and play: the player stays where the skip took it.
        controller.get().findViewById(R.id.by).performClick();
        ShadowLooper.idleMainLooper();
        long skipped = fragment.player.getCurrentPosition();
        assertEquals(13000, skipped, 1500);
        // R.id.bz toggles: the first click pauses and the second resumes. Neither may undo the
        // skip.
        controller.get().findViewById(R.id.bz).performClick();
        ShadowLooper.idleMainLooper();
        controller.get().findViewById(R.id.bz).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(skipped, fragment.player.getCurrentPosition(), 1500);

        // Down focuses the seekbar, and the controls stay while it has the focus.
        rootKey(fragment, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(fragment.seekbar.isFocused());
        // Six seconds pass with no key; the controls stay fully opaque, alpha 1, because the
        // seekbar still has the focus.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(fragment.seekbar.isFocused());
        assertEquals(1f, fragment.controlRoot.getAlpha(), 0.01);

        // Paused while playing, the player no longer listens for TVs.
        List<?> listeners = ReflectionHelpers.getStaticField(MemoTVCastSDK.class, "listeners");
        assertTrue(listeners.contains(fragment));
        // Pausing removes the fragment from the listeners, and resuming adds it back.
        controller.pause();
        assertFalse(listeners.contains(fragment));
        controller.resume();
        assertTrue(listeners.contains(fragment));
    }

    @Test
    public void aTrailerRefusedForAnExpiredSessionPlaysAgainAfterTheNewLogin() {
        MovieDetailActivity details = details(501);
        details.findViewById(R.id.gr).performClick();
        ActivityController<QHDPlayerActivity> controller = Robolectric.buildActivity(QHDPlayerActivity.class,
                shadowOf(details).getNextStartedActivityForResult().intent).setup();
        movie(controller.get());
        controller.pause();
        // Takes the token of the last session the server marks live, the one the trailer is using.
        String session = null;
        for (JsonElement s : state().getAsJsonArray("sessions")) {
            if (s.getAsJsonObject().get("live").getAsBoolean()) session = s.getAsJsonObject().get("token").getAsString();
        }
        // Expires that session while the player is paused, so the resume has to log in again
        // before the stream is accepted.
        control("expire?token=" + session);
        controller.resume();
        MoviePlayerFragment fragment = (MoviePlayerFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.player_container);
        await("playing with the new session", () -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // A position beyond 2000 ms shows that playback really went on after the new login,
            // not just that the player opened.
            return fragment.player.getCurrentPosition() > 2000;
        });
    }

    @Test
    public void theRecordedRangesOfAPositionAsTheTimeshiftPlayerFindsThem() {
        api.setSelectedServer("stream1.example");
        List<StreamInfo> status = new ArrayList<>();
        api.getRecordings("news1", new retrofit2.Callback<List<StreamInfo>>() {
            @Override
            public void onResponse(retrofit2.Call<List<StreamInfo>> call, retrofit2.Response<List<StreamInfo>> response) {
                // Keeps only the first StreamInfo; the "news1" request returns one entry for the
                // selected server.
                status.add(response.body().get(0));
            }

            @Override
            public void onFailure(retrofit2.Call<List<StreamInfo>> call, Throwable t) {
            }
        });
        await("recordings", () -> !status.isEmpty());
        StreamInfo schedule = status.get(0);
        List<StreamRange> ranges = schedule.getRanges();
        StreamRange last = ranges.get(ranges.size() - 1);
        // 3 hours recorded, a gap of 12 minutes from 85 minutes on.
        assertSame(ranges.get(0), schedule.rangeAt(60 * MINUTE));
        // 90 minutes lies in the gap from 85 to 97, so there is no range.
        assertNull(schedule.rangeAt(90 * MINUTE));
        assertSame(last, schedule.rangeAt(120 * MINUTE));
        // Past the end of the last range: the last range.
        assertSame(last, schedule.rangeAt(200 * MINUTE));
    }
}
