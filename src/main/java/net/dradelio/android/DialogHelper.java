/*
 * Builds and shows AlertDialogs for free-text entry, a PIN check, a settings redirect and a list
 * choice, and reports results through the small callback interfaces below. The three input dialogs
 * wrap a single-line EditText and follow one pattern. The dialog is created first, and only then
 * is the editor-action listener attached, so that pressing the keyboard action clicks that
 * dialog's positive button. Results reach callers only through listeners; showTextInputDialog is
 * the only method that also returns the dialog.
 */
package net.dradelio.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldatro.android.utils.Preferences;

import net.dradelio.android.activities.SettingsActivity;

public class DialogHelper {

    /**
     * Receives the index of the tapped row from showListDialog.
     */
    public interface ItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Callback for showTextInputDialog. onConfirm gets the trimmed text, and onCancel fires when
     * the dialog is cancelled, for example by the back key, because that dialog has no negative
     * button.
     */
    public interface TextInputListener {
        void onConfirm(String text);
        void onCancel();
    }

    /**
     * Callback for showTextDialog; the text arrives untrimmed.
     */
    public interface TextListener {
        void onTextEntered(String text);
    }

    /**
     * Called by showPinDialog only when the hashed input equals the stored password value.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Shows a single-line input with capital-letter input requested and returns the shown dialog,
     * so the caller can dismiss it later.
     */
    public static AlertDialog showTextInputDialog(Context context, final TextInputListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.f0);
        builder.setMessage(R.string.ez);

        // Set up the input
        final EditText input = new EditText(context);

        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The IME action id is set to KEYCODE_ENTER, which is why the editor listener below
        // compares actionId against that key code rather than an EditorInfo constant.
        input.setImeActionLabel(context.getString(R.string.ad), KeyEvent.KEYCODE_ENTER);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(R.string.ad, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding whitespace is trimmed, so input made only of spaces arrives as an
                // empty string.
                listener.onConfirm(input.getText().toString().trim());
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onCancel();
            }
        });

        // The dialog must exist before the editor listener is attached, because the listener
        // reaches its positive button. The button is only looked up on a key action, which happens
        // after show has run.
        final AlertDialog alertDialog = builder.create();
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == KeyEvent.KEYCODE_ENTER) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    handled = true;
                }
                return handled;
            }
        });
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Offers a redirect to settings. The positive button starts SettingsActivity with 5 as its
     * argument, and the negative button only closes the dialog.
     */
    public static void showSettingsPrompt(final Context context) {
        new AlertDialog.Builder(context)
        .setTitle(R.string.eh)
        .setMessage(R.string.ei)
        .setPositiveButton(R.string.h9, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Redirect to settings
                Intent i = SettingsActivity.createIntent(context, 5);
                context.startActivity(i);
            }
        })
        .setNegativeButton(R.string.ef, null)
        .show();
    }

    /**
     * Asks for a masked numeric PIN and calls callback only if Preferences.sha1 of the input
     * equals the stored password value. A mismatch or a missing stored value shows a toast
     * instead.
     */
    public static void showPinDialog(final Context context, final Preferences preferences, final ConfirmListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.go);
        builder.setMessage(R.string.ds);

        // Set up the input
        final EditText input = new EditText(context);

        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setImeActionLabel(context.getString(R.string.gv), KeyEvent.KEYCODE_ENTER);
        // This listener is replaced further down once the dialog exists, because a TextView keeps
        // only the last editor-action listener set on it.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        builder.setView(input);
        builder.setIcon(R.drawable.a6);

        // Set up the buttons
        builder.setPositiveButton(R.string.el, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pin = input.getText().toString();

                // The stored value is compared in hashed form, so the raw input is hashed first.
                // Empty input is hashed and compared like any other.
                pin = Preferences.sha1(pin);

                //check if password value is null
                String storedPin = preferences.getPassword();
                // A null stored value gets its own message instead of the mismatch toast, and the
                // callback is not called.
                if(storedPin != null) {

                    if (storedPin.equals(pin)) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    } else {
                        // After the toast the dialog still closes, because AlertDialog buttons
                        // dismiss the dialog after their handler runs; the user must reopen it to
                        // retry.
                        Toast.makeText(context, R.string.bk, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, R.string.c2, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.ah, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = builder.create();
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == KeyEvent.KEYCODE_ENTER) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    handled = true;
                }
                return handled;
            }
        });
        alertDialog.show();
    }

    /**
     * Lists the strings in a simple one-line row layout. Tapping a row passes its index to the
     * listener, which may be null, and closes the dialog.
     */
    public static void showListDialog(final Context context, String title, String[] items, final ItemSelectedListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onItemSelected(which);
                        }
                    }
                })
                .setNegativeButton(R.string.ah, null)
                .show();
    }

    /**
     * Works like showTextInputDialog but with a plain text input, no cancel callback and no
     * returned dialog. The listener must be non-null, since it is called without a check.
     */
    public static void showTextDialog(final Context context, final TextListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.fe);
        builder.setMessage(R.string.ff);

        // Set up the input
        final EditText input = new EditText(context);

        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setImeActionLabel(context.getString(R.string.fe), KeyEvent.KEYCODE_ENTER);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        builder.setView(input);

        builder.setIcon(R.drawable.ag);
        builder.setPositiveButton(R.string.el, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The raw text is passed on untrimmed and may be empty.
                listener.onTextEntered(input.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.ah, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = builder.create();
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == KeyEvent.KEYCODE_ENTER) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    handled = true;
                }
                return handled;
            }
        });
        alertDialog.show();
    }
}
