/*
 * Launches the app from its launcher under Robolectric, with native graphics on a fixed 960 by 540
 * dp mdpi landscape screen, so views lay out and draw as on a device. The panel is set up through
 * control() before anything launches, because the start path reads it. Once the app is idle, the
 * activity left on top is drawn to a bitmap and walked for its visible texts, and any dialog still
 * showing is layered over it.
 */
package net.dradelio.android.start;

import static net.dradelio.android.start.StandInControl.control;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.activities.ThemeSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command, not a test of the suite (its name doesn't match surefire's test
 * patterns; it runs only with -Dtest=StartApp): the stand-in panel is reset to its data files and
 * this machine's MAC is bound to the account "anna", as a first login by code from this device
 * would do. Then the launcher, ThemeSelectorActivity, starts and the app's own start path runs
 * until the screen on top waits for the user; its texts are printed and its picture is saved as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        QHDApplication app = (QHDApplication) host.app;
        control("reset");
        // The MAC bound here is the one the app's own API reports, so the panel recognises this
        // very device.
        control("mac?mac=" + app.getApi().getMacAddress2() + "&user=anna");
        host.launch(ThemeSelectorActivity.class);
        Activity screen = host.runUntilIdle();
        assertNotNull("no screen is shown", screen);

        View root = screen.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so the picture takes the decor view's laid-out size; a view
        // that was never laid out would give 0, and createBitmap would throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        root.draw(canvas);
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        // A dialog lives in its own window, outside the activity's decor view, so neither the
        // drawing nor the text walk above sees it; only the latest dialog is added, and only while
        // it shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog on the root: a 600 by 300 dialog on the 960 by 540 root is drawn
            // from (180, 120).
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            texts.append("  [dialog]\n");
            texts(window, texts);
        }
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getName() + "\n" + texts + "Picture: " + png.getAbsolutePath());
    }

    /**
     * Walks depth-first in child order; a view that isn't shown, whether itself or an ancestor is
     * hidden, ends its whole branch, and empty texts are skipped.
     */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
