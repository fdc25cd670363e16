/*
 * Tests the PIN page of SetupActivity. setUp builds the activity, clicks b3 to move the pager to
 * page 1, and takes the view of the SetupPasswordFragment; enter() fills both fields and clicks
 * the b3 inside that page. PINs are checked through the stored password, which is Preferences.sha1
 * of the PIN.
 */
package net.dradelio.android.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.daldatro.android.utils.Preferences;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;
import net.dradelio.android.fragments.main.SetupPasswordFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parental PIN wizard. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    private SetupActivity activity;
    private View pinPage;
    private Preferences prefs;

    @Before
    public void setUp() {
        prefs = ((QHDApplication) RuntimeEnvironment.getApplication()).getSettings();
        activity = Robolectric.setupActivity(SetupActivity.class);
        // This b3 is the activity's; it has to move the pager before the PIN page's fields are
        // used.
        activity.findViewById(R.id.b3).performClick();
        shadowMainLooper().idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.ko)).getCurrentItem());
        // If no SetupPasswordFragment is found, pinPage stays null and every field() call throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SetupPasswordFragment) pinPage = f.getView();
        }
    }

    private EditText field(int id) {
        return (EditText) pinPage.findViewById(id);
    }

    private void enter(String pin, String repeated) {
        field(R.id.cp).setText(pin);
        field(R.id.cq).setText(repeated);
        // Looking the button up inside pinPage picks the page's own b3 rather than the first one
        // in the activity.
        pinPage.findViewById(R.id.b3).performClick();
        shadowMainLooper().idle();
    }

    @Test
    public void setsTheParentalPin() {
        enter("2580", "2580");
        // Only the SHA-1 of the PIN is stored, and a valid PIN finishes the wizard.
        assertEquals(Preferences.sha1("2580"), prefs.getPassword());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAShortPinAndPinsThatDiffer() {
        // A three-digit PIN is refused with error h3 on cp.
        enter("258", "258");
        assertEquals(activity.getString(R.string.h3), field(R.id.cp).getError().toString());
        enter("2580", "2581");
        assertEquals(activity.getString(R.string.h2), field(R.id.cq).getError().toString());
        // Refused entries leave the stored hash at sha1("0000") and keep the wizard open.
        assertEquals(Preferences.sha1("0000"), prefs.getPassword());
        assertFalse(activity.isFinishing());
    }
}
