package net.dradelio.android.util;

import android.os.Handler;
import android.view.KeyEvent;

/**
 * Accepts digit keys and generates channel number on timeout.
 *
 * User can enter arbitrary number (within max specified limit).
 * Numbers starts from 0 but UI counts from 1, we must take it
 * into account.
 *
 * Also the class allows deleting a wrong digit entered by the user.
 * There are two ways to commit already entered number:
 * by clicking ENTER and when timeout expires (gives user time
 * to check its own selection and adjust if it's wrong).
 *
 */
public class ChannelNumberInput {
    /**
     * Number entered so far, from 0 up to the value passed to constructor.
     * Value of '0' denotes that user hasn't started entering a number yet.
     */
    private int number = 0;

    /**
     * If user enters value greater than this one it is ignored.
     */
    private int maxNumber = 0;

    /**
     * Posts the timeout that commits the entered number to the listener.
     */
    private Handler handler = new Handler();

    /**
     * Commits the entered number when the timeout expires.
     */
    private Runnable timeoutTask = new TimeoutRunnable();

    /**
     * This listener called when the number changes and when it is committed.
     */
    private Listener listener;

    /**
     * Removes the last entered digit and restarts the timeout.
     *
     * @return true if the key was handled
     */
    private boolean deleteLastDigit() {
        // Any pending commit is cancelled first, so each accepted key restarts the full 2 second
        // wait.
        handler.removeCallbacks(timeoutTask);
        boolean handled = false;

        if (number > 0) {
            handler.postDelayed(timeoutTask, 2 * 1000); // after 2 sec. of timeout channel will be selected
            // Drops the last digit, e.g. 123 becomes 12; deleting the only digit leaves 0, and the
            // timeout then commits nothing.
            number /= 10;
            if (listener != null) {
                listener.onChange(number);
            }

            handled = true;
        }

        return handled;
    }

    /**
     * This method should be called when digit was detected
     * and supposed to be added to the current value.
     *
     * @param digit a number from 0 to 9
     * @return true if the key was handled
     */
    private boolean appendDigit(int digit) {
        handler.removeCallbacks(timeoutTask);
        boolean handled = false;

        // With maxNumber 150, entering 15 then 3 gives 153, which is rejected: number stays 15 and
        // the key is unhandled. A leading 0 is rejected the same way.
        int newNumber = 10 * number + digit;
        // A rejected digit has already cancelled the pending timeout, so the kept number then
        // waits for ENTER or another accepted key.
        if (newNumber > 0 && newNumber <= maxNumber) { // channel numbers counted from 1
            handler.postDelayed(timeoutTask, 2 * 1000); // after 2 sec. of timeout channel will be selected
            number = newNumber;
            if (listener != null) {
                listener.onChange(number);
            }

            handled = true;
        }

        return handled;
    }

    /**
     * Construct the object with the maximal channel number.
     *
     * @param maxNumber specific limit of input numbers
     */
    public ChannelNumberInput(int maxNumber) {
        // The Handler binds to the looper of the constructing thread, so timeout commits run
        // there. With maxNumber 0 or less no digit is accepted.
        this.maxNumber = maxNumber;
    }

    public int getNumber() {
        return number;
    }

    public ChannelNumberInput setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * A lower limit does not shrink a number already entered.
     */
    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public interface Listener {
        void onChange(int number);
        void onCommit(int position);
    }

    /**
     * This class performs actual channel switch in number-input method.
     */
    private class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            // Call the listener only if the user entered at least one digit.
            if (listener != null && number > 0) {
                // Channel numbers shown to the user start from 1, positions from 0.
                listener.onCommit(number - 1);
                // Resetting makes the next digit start a new number.
                number = 0;
            }
        }
    }

    /**
     * This method is called by the activity to handle key-down events.
     *
     * @param key key just pushed on the remote control unit
     * @return true when key press handled, false otherwise
     */
    public boolean onKeyEvent(KeyEvent key) {
        boolean result = false;
        int keyCode = key.getKeyCode();

        // Only key-down events count, so a press is handled once; key-up returns false.
        if (key.getAction() == KeyEvent.ACTION_DOWN) {
            if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
                result = appendDigit(keyCode - KeyEvent.KEYCODE_0);
            } else if ((keyCode >= KeyEvent.KEYCODE_NUMPAD_0) && (keyCode <= KeyEvent.KEYCODE_NUMPAD_9)) {
                result = appendDigit(keyCode - KeyEvent.KEYCODE_NUMPAD_0);
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                // User made a mistake and makes correction.
                result = deleteLastDigit();
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // Commit number entered by user at once instead of waiting 2 seconds
                if (number > 0) {
                    handler.removeCallbacks(timeoutTask);
                    if (listener != null) {
                        listener.onCommit(number - 1);
                        // Without a listener the number is kept, though ENTER still counts as
                        // handled.
                        number = 0;
                    }

                    result = true;
                }
            }
        }

        return result;
    }
}
