/*
 * Tests push handling from delivery to what the user sees, what is stored and what reaches the
 * server. Each test resets the server controls, reaches the main menu as a logged-in user, then
 * hands a message to the app as a started service intent. AppHost then creates the messaging
 * service, delivers the message with startCommand and runs the app until the expected banner,
 * dialog, stored row or outside intent appears. Server-side state is read back through
 * StandInControl.
 */
package net.dradelio.android.start;

import static net.dradelio.android.start.StandInControl.control;
import static net.dradelio.android.start.StandInControl.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.daldatro.android.models.Notification;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;
import net.dradelio.android.activities.ThemeSelectorActivity;
import net.dradelio.android.activities.main.LoginActivity;
import net.dradelio.android.activities.main.MainMenuActivity;
import net.dradelio.android.services.ChannelUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Push messages from the messaging service to the screen, and the messaging token to the panel. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * JUnit makes a new instance for each test, so the host and its constructor's cache clearing
     * are per test.
     */
    private final AppHost host = new AppHost();
    private final QHDApplication app = (QHDApplication) host.app;

    @Before
    public void setUp() {
        // Clears server state left by the previous test before anything is launched.
        control("reset");
    }

    private Activity home() {
        // Ties this device's address to a user on the server first, so starting the app should end
        // on the main menu without any input.
        control("mac?mac=" + app.getApi().getMacAddress2() + "&user=anna");
        host.launch(ThemeSelectorActivity.class);
        host.runUntil("home", () -> host.top() instanceof MainMenuActivity);
        return host.top();
    }

    /** A message as FCM hands it to the app: key/value extras for the messaging service. */
    private void push(String... pairs) {
        // An implicit action limited to our package, which AppHost resolves to the service
        // registered for it.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Arguments go key, value, key, value; an odd count throws at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            message.putExtra(pairs[i], pairs[i + 1]);
        }
        app.startService(message);
    }

    private Fragment banner(Activity screen) {
        // Null until the banner is added and again once it is removed.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("notification");
    }

    private String text(Fragment banner, int id) {
        return ((TextView) banner.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aPushMessageIsShownOnTheScreenForItsDurationAndStored() {
        Activity home = home();
        push("google.message_id", "m-1", "gcm.notification.title", "Tonight", "gcm.notification.body", "Final at 21:00",
                "duration", "2");
        // Checks the view as well, because text reads through getView.
        host.runUntil("banner", () -> banner(home) != null && banner(home).getView() != null);
        assertEquals("Tonight", text(banner(home), R.id.gc));
        assertEquals("Final at 21:00", text(banner(home), R.id.g8));
        ImageView icon = banner(home).getView().findViewById(R.id.g9);
        assertEquals(R.drawable.a4, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Tonight", new Select().from(Notification.class).<Notification>executeSingle().getTitle());

        // Duration 2 spans about 2 s of looper time: at 1.5 s the banner is still there, and by
        // 2.5 s it is gone.
        host.runFor(Duration.ofMillis(1500));
        assertNotNull(banner(home));
        host.runFor(Duration.ofMillis(1000));
        assertNull(banner(home));

        // The same message again (a redelivery) replaces the stored one.
        push("google.message_id", "m-1", "gcm.notification.title", "Tonight at 21:00", "gcm.notification.body", "Final");
        // Polls the database rather than the banner, since this redelivery is checked only by the
        // stored row.
        host.runUntil("stored again", () -> "Tonight at 21:00".equals(new Select().from(Notification.class).<Notification>executeSingle().getTitle()));
        assertEquals(1, new Select().from(Notification.class).execute().size());
    }

    @Test
    public void anAlertShowsItsIconAndOpensItsLink() {
        home();
        push("google.message_id", "m-2", "gcm.notification.title", "Maintenance", "gcm.notification.body", "Back at 6",
                "gcm.notification.icon", "danger", "gcm.notification.link", "https://panel.example/news", "type", "alert",
                "save", "false");
        // getLatestDialog is read on every poll, so the wait lasts until a dialog with this
        // message is the latest.
        host.runUntil("alert", () -> ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                .getText().toString().equals("Back at 6"));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        ImageView icon = alert.findViewById(android.R.id.icon);
        assertEquals(R.drawable.u, shadowOf(icon.getDrawable()).getCreatedFromResId());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The link opens through an intent with no component of ours, which AppHost records in
        // otherApps instead of starting.
        host.runUntil("browser", () -> !host.otherApps.isEmpty());
        assertEquals("https://panel.example/news", host.otherApps.get(0).getDataString());
        // save set to false keeps this alert out of the database.
        assertEquals(0, new Select().from(Notification.class).execute().size());
    }

    @Test
    public void aRemoteLogoutLeavesForTheLoginScreen() {
        Activity home = home();
        push("function", "logout");
        host.runUntil("login screen", () -> host.top() instanceof LoginActivity);
        assertTrue(home.isFinishing());
        // No controller left means the channel service was stopped, either from outside or by
        // itself.
        assertNull(host.service(ChannelUpdateService.class));
    }

    @Test
    public void aRemoteUpdateCheckInstallsTheNewerVersion() {
        Activity home = home();
        // Makes the server report a higher version code before the update check is triggered.
        control("version?code=50");
        app.getApi().clearCache(); // the start's update check answer is cached for a minute
        push("function", "update");
        host.runUntil("installer", () -> !host.otherApps.isEmpty());
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, host.otherApps.get(0).getAction());
        assertTrue(home.isFinishing());
    }

    private String userOfMessagingToken(String ftoken) {
        // Null while the server does not know the token.
        JsonElement user = state().getAsJsonObject("firebaseTokens").get(ftoken);
        return user == null ? null : user.getAsString();
    }

    @Test
    public void theMessagingTokenReachesThePanelBeforeAndAfterLogin() {
        String ftoken = FirebaseInstanceId.getInstance().getToken();
        // An empty user means the token was sent before any login; after home() the same token
        // must map to the logged-in user.
        host.runUntil("token without user", () -> "".equals(userOfMessagingToken(ftoken)));
        home();
        host.runUntil("token of the user", () -> "anna".equals(userOfMessagingToken(ftoken)));
    }
}
