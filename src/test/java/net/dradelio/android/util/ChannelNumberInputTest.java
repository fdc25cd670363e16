/*
 * Checks ChannelNumberInput with a limit of 150. Digit keys build a number that is reported on
 * each change, and the number is committed as a zero-based position after two idle seconds, or at
 * once on Enter.
 */
package net.dradelio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelNumberInputTest {
    private final List<Integer> changes = new ArrayList<>();
    private final List<Integer> commits = new ArrayList<>();
    /**
     * Both lists record the listener's calls in order, so the tests compare whole sequences.
     */
    private final ChannelNumberInput input = new ChannelNumberInput(150).setListener(new ChannelNumberInput.Listener() {
        @Override
        public void onChange(int number) {
            changes.add(number);
        }

        @Override
        public void onCommit(int position) {
            commits.add(position);
        }
    });

    private boolean press(int keyCode) {
        // Only key-down events are sent; the result says whether the input took the key.
        return input.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void digitsCommitAsZeroBasedPositionAfterTwoSeconds() {
        assertTrue(press(KeyEvent.KEYCODE_1));
        assertTrue(press(KeyEvent.KEYCODE_NUMPAD_2));
        // 1.9 s and then 0.2 s more bracket the two-second delay: no commit just before it, one
        // just after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(commits.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of(1, 12), changes);
        // Pressing 1 then 2 gives changes 1 and 12, and 12 commits as position 11.
        assertEquals(List.of(11), commits);
    }

    @Test
    public void digitPastTheLimitAndLeadingZeroAreRejected() {
        // A leading 0 is refused, and a 3 after 15 would make 153, over 150, so the number stays
        // 15.
        assertFalse(press(KeyEvent.KEYCODE_0));
        press(KeyEvent.KEYCODE_1);
        press(KeyEvent.KEYCODE_5);
        assertFalse(press(KeyEvent.KEYCODE_3));
        assertEquals(15, input.getNumber());
    }

    @Test
    public void deleteDropsLastDigitAndEnterCommitsAtOnce() {
        press(KeyEvent.KEYCODE_4);
        press(KeyEvent.KEYCODE_2);
        assertTrue(press(KeyEvent.KEYCODE_DEL));
        assertTrue(press(KeyEvent.KEYCODE_ENTER));
        // 4 and 2 make 42, Delete leaves 4, and Enter commits position 3 at once and clears the
        // number to 0.
        assertEquals(List.of(3), commits);
        assertEquals(0, input.getNumber());
    }
}
