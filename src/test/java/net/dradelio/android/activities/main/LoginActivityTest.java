/*
 * Drives LoginActivity under Robolectric through login by code, login by user name and password,
 * registration with SMS verification, refused input and country preselection, against the panel
 * that StandInControl resets and reads. setUp clears the panel, routes every token the API issues
 * into the token field, and builds a fully set-up activity. The helpers click views and then drain
 * the main looper, because the effects of a click are posted there. assertLoggedInAs waits for the
 * activity to finish, then checks the user behind the captured token and the two activities it
 * started. Registration tests chain fillRegistration, enterSmsCode with the code PhoneAuthProvider
 * recorded as sent, and account lookups in the panel state.
 */
package net.dradelio.android.activities.main;

import static net.dradelio.android.start.StandInControl.await;
import static net.dradelio.android.start.StandInControl.control;
import static net.dradelio.android.start.StandInControl.state;
import static net.dradelio.android.start.StandInControl.userOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Logging in by code, by name and password, and registering with phone verification. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Typed into the registration phone field and also used as the key for
     * PhoneAuthProvider.getSentCode, so both uses must stay the same string.
     */
    private static final String PHONE = "+37061234567";
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;
    /**
     * Last token handed to the API's token listener; it stays null until a login succeeds, and
     * assertLoggedInAs reads it through userOf.
     */
    private String token;

    @Before
    public void setUp() {
        // Runs before the listener and the activity are set up, so accounts and sent codes from an
        // earlier test cannot leak into this one.
        control("reset");
        ((QHDApplication) RuntimeEnvironment.getApplication()).getApi().setTokenListener(t -> token = t);
        // setup() runs the activity through create, start, resume and visible, so the views exist
        // for findViewById.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Without this idle, whatever the click posts, such as switching forms or opening a
        // dialog, would not be visible to the next assertion.
        shadowMainLooper().idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null when no error is set, so callers that call toString() on it fail with a
     * NullPointerException in that case.
     */
    private CharSequence errorOf(int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    private String info() {
        return ((TextView) activity.findViewById(R.id.jm)).getText().toString();
    }

    private void assertLoggedInAs(String user) {
        // The login reply arrives asynchronously, so this polls until the activity finishes
        // instead of checking once.
        await("login", activity::isFinishing);
        assertEquals(user, userOf(token));
        // the most recent first: the PIN wizard above the start screen
        assertEquals(SetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each call removes one intent from the shadow's queue, so this second call sees the
        // activity started before SetupActivity, and the two checks cannot be swapped.
        assertEquals(InitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private AlertDialog dialog() {
        // Throws ClassCastException if the latest dialog is not an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the open SMS code dialog and confirms it. */
    private void enterSmsCode(String code) {
        // The appcompat custom container holds the view the dialog was given; its first child is
        // taken to be the code field.
        ViewGroup custom = (ViewGroup) dialog().findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(code);
        // The click is followed by an idle so that the handler it posts has run before the caller
        // checks the result.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
    }

    private void fillRegistration(String mail, String password, String repeated) {
        // The registration option is chosen before any field is typed, and every field is filled
        // before b4 is clicked.
        click(R.id.option_register);
        type(R.id.cu, mail);
        type(R.id.ct, "Dora Lee");
        Spinner country = activity.findViewById(R.id.c3);
        // Selects by display name; if no item equals "Lithuania" the selection is left unchanged,
        // and the cc assertion in the registration test then fails.
        for (int i = 0; i < country.getCount(); i++) {
            if ("Lithuania".equals(country.getItemAtPosition(i))) country.setSelection(i);
        }
        type(R.id.cr, PHONE);
        type(R.id.cp, password);
        type(R.id.cq, repeated);
        // Submitting is what runs the checks; with a mismatched repeat, the refusal test expects
        // an error on cq and no SMS sent.
        click(R.id.b4);
    }

    private JsonObject account(String mail) {
        // Scans the "accounts" array of the panel's JSON state; it returns null when no account
        // has that mail, which the refusal test relies on.
        for (JsonElement a : state().getAsJsonArray("accounts")) {
            if (mail.equals(a.getAsJsonObject().get("mail").getAsString())) return a.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void logsInWithACode() {
        click(R.id.option_code);
        // A restart (a turn of the screen) keeps the code form.
        activity = controller.recreate().get();
        // After the reset the panel accepts this code for anna, which assertLoggedInAs checks
        // through the token.
        type(R.id.edit_code, "482915");
        click(R.id.login_button);
        assertLoggedInAs("anna");
    }

    @Test
    public void logsInWithUserNameAndPassword() {
        click(R.id.option_username);
        type(R.id.edit_username, "boris");
        type(R.id.cp, "boris-pass");
        click(R.id.login_button);
        assertLoggedInAs("boris");
    }

    @Test
    public void registersWithAVerifiedPhoneThenLogsIn() {
        fillRegistration("dora@mail.example", "dora-pass", "dora-pass");
        // getSentCode reads back the code issued for PHONE, so the correct code is entered without
        // a real SMS.
        enterSmsCode(PhoneAuthProvider.getSentCode(PHONE));
        // Registration completes asynchronously; the wait ends once the text of jm equals string
        // d_.
        await("registration", () -> info().equals(activity.getString(R.string.d_)));
        JsonObject dora = account("dora@mail.example");
        // Choosing "Lithuania" in the spinner is expected to store the country code "LT" on the
        // account.
        assertEquals("LT", dora.get("cc").getAsString());
        assertEquals(PHONE, dora.get("phone").getAsString());

        // Confirming the success dialog fills the user-name field with the registered mail, so the
        // login below uses the mail as the user name.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        assertEquals("dora@mail.example", ((EditText) activity.findViewById(R.id.edit_username)).getText().toString());
        type(R.id.cp, "dora-pass");
        click(R.id.login_button);
        assertLoggedInAs("dora@mail.example");
    }

    @Test
    public void aWrongCodeOrPasswordShowsThePanelsErrorAndUnlocksBack() {
        click(R.id.option_code);
        // An empty code is refused on the device: the field gets login_code_required as its error.
        click(R.id.login_button);
        assertEquals(activity.getString(R.string.login_code_required), errorOf(R.id.edit_code).toString());

        type(R.id.edit_code, "000000");
        click(R.id.login_button);
        await("refusal", () -> info().equals("Wrong code"));
        // Back is pressed after the refusal, before the user-name option is chosen for the second
        // attempt.
        activity.onBackPressed();
        shadowMainLooper().idle();

        click(R.id.option_username);
        type(R.id.edit_username, "anna");
        type(R.id.cp, "wrong");
        click(R.id.login_button);
        await("refusal", () -> info().equals("Wrong user name or password"));
        // A refused login leaves the screen open and starts nothing, unlike assertLoggedInAs.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registrationRefusesDifferentPasswordsAWrongSmsCodeAndATakenMail() {
        fillRegistration("dora@mail.example", "dora-pass", "dora-pas");
        assertEquals(activity.getString(R.string.h2), errorOf(R.id.cq).toString());
        // A mismatched repeat stops registration before any SMS, so no code is recorded for PHONE.
        assertNull(PhoneAuthProvider.getSentCode(PHONE));

        type(R.id.cq, "dora-pass");
        click(R.id.b4);
        // Kept so the test can show that a wrong code replaces the dialog with a new one.
        AlertDialog codeDialog = dialog();
        // Appending "0" makes the code wrong; a new code dialog must appear and no account may be
        // created.
        enterSmsCode(PhoneAuthProvider.getSentCode(PHONE) + "0");
        assertNotSame(codeDialog, dialog());
        assertTrue(dialog().isShowing());
        assertNull(account("dora@mail.example"));

        // Anna's mail is already taken; the correct code is then entered in the dialog opened
        // after the wrong one, and the panel refuses with string bt.
        type(R.id.cu, "anna@mail.example");
        enterSmsCode(PhoneAuthProvider.getSentCode(PHONE));
        await("refusal", () -> info().equals(activity.getString(R.string.bt)));
    }

    @Test
    @Config(qualifiers = "lt")
    public void registrationPreselectsTheNearestCountryInAnyLanguage() {
        // Without the fine-location grant the activity cannot read the last known location set
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location vilnius = new Location(LocationManager.NETWORK_PROVIDER);
        vilnius.setLatitude(54.69);
        vilnius.setLongitude(25.28);
        // The shadow returns this location for the network provider, so the country nearest to it
        // is preselected.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, vilnius);
        click(R.id.option_register);
        // The item is compared with "Lithuania" even though the "lt" qualifier is in effect, which
        // is what "in any language" refers to.
        assertEquals("Lithuania", ((Spinner) activity.findViewById(R.id.c3)).getSelectedItem());
    }
}
