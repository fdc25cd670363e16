/*
 * Covers MovieCategoryActivity's folder grid, path text, search and locked folders, then
 * MovieDetailActivity and QHDPlayerActivity, against the panel reset in setUp. login() signs in
 * with "<user>-pass" and blocks until the token listener fires; the screens built afterwards use
 * that session. grid() waits until a folder's fragment, tagged with the folder name, has a grid
 * with an adapter, and click() clicks an entry by name. detailsController walks Main > Films >
 * film and builds the details screen from the intent the catalogue started, because Robolectric
 * does not launch it.
 */
package net.dradelio.android.activities.movies;

import static net.dradelio.android.start.StandInControl.await;
import static net.dradelio.android.start.StandInControl.control;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.MovieCategory;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;
import net.dradelio.android.activities.QHDPlayerActivity;
import net.dradelio.android.activities.SettingsActivity;
import net.dradelio.android.views.ParalaxImageView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The film catalogue from MovieCategoryActivity against the stand-in panel. */
@RunWith(RobolectricTestRunner.class)
public class MovieCatalogueTest {
    private ApiPresenter api;

    @Before
    public void setUp() {
        control("reset");
        api = ((QHDApplication) RuntimeEnvironment.getApplication()).getApi();
    }

    private void login(String user) {
        // A one-element array lets the lambda store the token, since captured locals must be
        // effectively final.
        String[] token = {null};
        api.setTokenListener(t -> token[0] = t);
        // The password is derived from the user name: "anna" signs in with "anna-pass".
        api.loginWithCredentials(user, user + "-pass");
        await("login", () -> token[0] != null);
    }

    /** The grid of the folder shown under the tag, once its films have come. */
    private static GridView grid(MovieCategoryActivity activity, String tag) {
        await(tag, () -> {
            // The fragment can exist before its view, so the null check keeps the wait going
            // instead of throwing.
            View view = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
            return view != null && ((GridView) view.findViewById(R.id.e1)).getAdapter() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.e1);
    }

    private static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(((MovieCategory) grid.getAdapter().getItem(i)).getName()).append(';');
        }
        return names.toString();
    }

    private static void click(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MovieCategory) grid.getAdapter().getItem(i)).getName().equals(name)) {
                // A row view is built through the adapter so the item click gets a real view;
                // position and id are both i.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        // Fails with the names present, which shows at once which entry was missing.
        throw new AssertionError(name + " not in " + names(grid));
    }

    private static String path(MovieCategoryActivity activity) {
        return ((TextView) activity.findViewById(R.id.gn)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog's positive button; the dialog hands the click on through the main looper. */
    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static EditText input(View view) {
        // Depth-first search that returns the first EditText found, or null when the tree has
        // none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The details of a film picked in Main > Films, as MovieCategoryActivity opens them. */
    private ActivityController<MovieDetailActivity> detailsController(String film) {
        MovieCategoryActivity catalogue = Robolectric.setupActivity(MovieCategoryActivity.class);
        click(grid(catalogue, "Main"), "Films");
        click(grid(catalogue, "Films"), film);
        // The started intent is only recorded, so the details activity is built from it by hand.
        Intent intent = shadowOf(catalogue).getNextStartedActivity();
        ActivityController<MovieDetailActivity> controller = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup();
        // The details arrive asynchronously; text in fx marks that they have been shown.
        await("film", () -> ((TextView) controller.get().findViewById(R.id.fx)).getText().length() > 0);
        return controller;
    }

    private MovieDetailActivity details(String film) {
        return detailsController(film).get();
    }

    @Test
    public void browsesFoldersWithThePathSearchesAndKeepsOneRootAfterARestart() {
        login("anna");
        ActivityController<MovieCategoryActivity> controller = Robolectric.buildActivity(MovieCategoryActivity.class).setup();
        MovieCategoryActivity activity = controller.get();
        assertEquals("Films;Documentaries;After Dark;", names(grid(activity, "Main")));
        assertEquals(" > Main", path(activity));

        click(grid(activity, "Main"), "Films");
        assertEquals("Classics;The Long Road;Harbour Lights;", names(grid(activity, "Films")));
        assertEquals(" > Main > Films", path(activity));

        ((EditText) activity.findViewById(R.id.i0)).setText("HARB");
        assertEquals("Harbour Lights;", names(grid(activity, "Films")));

        // Back returns one folder up, shortening the path.
        activity.onBackPressed();
        assertEquals(" > Main", path(activity));

        activity = controller.recreate().get();
        // After recreation only one fragment remains, so the root folder is not added twice.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(" > Main", path(activity));
    }

    @Test
    public void aLockedFolderOpensWithThePinOnly() {
        login("anna");
        MovieCategoryActivity activity = Robolectric.setupActivity(MovieCategoryActivity.class);
        click(grid(activity, "Main"), "After Dark");
        // The PIN field is found by searching the dialog's decor view; a wrong PIN gives toast bk
        // and leaves the path unchanged.
        input(dialog().getWindow().getDecorView()).setText("1234");
        confirm();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bk), ShadowToast.getTextOfLatestToast());
        assertEquals(" > Main", path(activity));

        click(grid(activity, "Main"), "After Dark");
        input(dialog().getWindow().getDecorView()).setText("0000");
        confirm();
        assertEquals(" > Main > After Dark", path(activity));
    }

    @Test
    public void detailsShowPosterBlurredBackdropFactsRatingAndSubtitles() {
        login("anna");
        ActivityController<MovieDetailActivity> controller = detailsController("The Long Road");
        final MovieDetailActivity activity = controller.get();
        assertEquals("2014", ((TextView) activity.findViewById(R.id.fz)).getText().toString());
        assertEquals("Drama", ((TextView) activity.findViewById(R.id.fq)).getText().toString());
        assertEquals("112 min", ((TextView) activity.findViewById(R.id.fr)).getText().toString());
        assertEquals("Rating: 7.1", ((TextView) activity.findViewById(R.id.ft)).getText().toString());
        // Cast names are joined with a comma, a line break and a space.
        assertEquals("Ona Mills,\n Pete Kerr", ((TextView) activity.findViewById(R.id.fy)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gq).getVisibility());
        // Subtitle languages arrive later than the other facts, each followed by a line break.
        await("subtitles", () -> ((TextView) activity.findViewById(R.id.fv)).getText().toString().equals("English\nLietuviu\n"));

        ImageView poster = activity.findViewById(R.id.fw);
        ViewGroup root = activity.findViewById(R.id.a7);
        // Images load asynchronously; the wait ends when both the poster and the first child of a7
        // hold bitmaps.
        await("poster and backdrop", () -> poster.getDrawable() instanceof BitmapDrawable
                && ((ImageView) root.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertTrue(root.getChildAt(0) instanceof ParalaxImageView);
        // After a restart the trailer preview is there once.
        assertEquals(1, controller.recreate().get().getSupportFragmentManager().getFragments().size());
        // Restarted before the details came, the screen asks for them again.
        MovieDetailActivity early = Robolectric.buildActivity(MovieDetailActivity.class, activity.getIntent()).setup(new Bundle()).get();
        await("details after a restart", () -> ((TextView) early.findViewById(R.id.fx)).getText().toString().equals("The Long Road"));

        // A film that has no subtitles of its own gets them through an OpenSubtitles login.
        MovieDetailActivity harbour = details("Harbour Lights");
        // For this film the languages come from the OpenSubtitles login instead of the film's own
        // list.
        await("OpenSubtitles", () -> ((TextView) harbour.findViewById(R.id.fv)).getText().toString().equals("English\nFrancais\n"));
        assertEquals(View.GONE, harbour.findViewById(R.id.gq).getVisibility());
    }

    @Test
    public void playsAfterTheTicketQuestionOnlyWhenThePanelAllowsIt() {
        login("anna");
        MovieDetailActivity activity = details("The Long Road");
        assertTrue(activity.findViewById(R.id.gp).isEnabled());
        activity.findViewById(R.id.gp).performClick();
        // The message shows the ticket count taken from the panel for anna.
        assertEquals("Tickets: 3. Play this movie now?",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QHDPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Confirming starts the player with the film's stream URL as the stream_url extra.
        assertEquals("http://stream1.example/vod501/index.m3u8", intent.getStringExtra("stream_url"));

        // The second login issues boris's token; for him gp is disabled and toast en is shown.
        login("boris");
        activity = details("The Long Road");
        assertFalse(activity.findViewById(R.id.gp).isEnabled());
        assertEquals(activity.getString(R.string.en), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playsThroughTheP2pEngine() {
        login("anna");
        final MovieDetailActivity activity = details("The Long Road");
        activity.findViewById(R.id.gq).performClick();
        // peek leaves the intent in the queue so that getNextStartedActivity can take it below.
        await("P2P channel", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The URL points at the local P2P engine and carries the film's P2P id.
        assertEquals("http://0.0.0.0:9096/p2p-501", intent.getStringExtra("stream_url"));
        assertEquals("The Long Road", intent.getStringExtra("title"));

        QHDPlayerActivity player = Robolectric.buildActivity(QHDPlayerActivity.class, intent).setup().get();
        Spinner languages = player.findViewById(R.id.j0);
        // The spinner is expected to hold three entries, with "English" at position 1.
        await("subtitles", () -> languages.getCount() == 3);
        assertEquals("English", languages.getItemAtPosition(1));
        // The engine relays the film of that P2P id, 112 minutes long, and it plays to its end.
        await("P2P stream", () -> ((TextView) player.findViewById(R.id.i7)).getText().toString().equals("112:00"));
        // Ten seconds of looper time is not enough to finish; advancing 112 minutes reaches the
        // film's end and finishes the player.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(player.isFinishing());
        ShadowLooper.idleMainLooper(112, TimeUnit.MINUTES);
        assertTrue(player.isFinishing());
    }

    @Test
    public void anEmptyCatalogueLeadsToTheOrderPage() {
        // Carla's catalogue is empty; confirming the dialog opens SettingsActivity.
        login("carla");
        MovieCategoryActivity activity = Robolectric.setupActivity(MovieCategoryActivity.class);
        await("empty catalogue", () -> dialog() != null);
        confirm();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing page extra fail the check.
        assertEquals(5, intent.getIntExtra("page", 0));
    }

    @Test
    public void aRefusedTokenShowsTheMessage() {
        // No login is made, so the panel refuses the token.
        MovieCategoryActivity activity = Robolectric.setupActivity(MovieCategoryActivity.class);
        // The first refusal is tried again 3 s later.
        await("refusal", () -> {
            // Each poll advances the looper by 500 ms, so the 3 s retry runs during the wait.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return ((TextView) activity.findViewById(R.id.fk)).getText().length() > 0;
        });
        assertEquals(activity.getString(R.string.ca), ((TextView) activity.findViewById(R.id.fk)).getText().toString());
        // The refusal appears only as the text of fk, with no dialog.
        assertNull(dialog());
    }
}
