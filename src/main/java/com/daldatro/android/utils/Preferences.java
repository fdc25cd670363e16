/*
 * Typed accessors over the app's default SharedPreferences, plus SHA-1 hashing for a per-login
 * PIN. Setters write through apply, which updates in-memory values at once and persists them to
 * disk in the background. The PIN key is "password" followed by the current login, so setLogin has
 * to run before setPassword or getPassword for them to act on the intended account.
 */
package com.daldatro.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.daldatro.android.models.LoginResponse;

import java.security.MessageDigest;

public class Preferences {
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the lowercase hex SHA-1 of the input's UTF-8 bytes, which is 40 characters on
     * success, or an empty string if hashing throws.
     */
    public static String sha1(String input) {
        String result;
        try {
            MessageDigest lDigest = MessageDigest.getInstance("SHA-1");
            byte[] lHashBytes = input.getBytes("UTF-8");
            lDigest.update(lHashBytes, 0, lHashBytes.length);
            byte[] lMsg = lDigest.digest();
            result = toHex(lMsg);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Each byte emits its high nibble and then its low nibble. The & 0xF drops the sign
            // bits a negative byte gains when widened. Example: 0x3f gives "3f", and -1 gives
            // "ff".
            int t = (b >>> 4) & 0xF;
            int i = 0;
            do {
                char s = (char) ((t >= 0) && (t <= 9) ? ('0' + t) : ('a' + t - 10));
                sb.append(s);
                i++;
                t = b & 0xF;
            } while (i < 2);
        }
        return sb.toString();
    }

    @Nullable
    private String getLogin() {
        return preferences.getString("login", null);
    }

    public int getPlayer() {
        // List-style settings are stored as strings and parsed here, so a non-numeric stored value
        // throws NumberFormatException. The same holds for the other Integer.parseInt getters.
        return Integer.parseInt(preferences.getString("player", "1"));
    }

    public void setLastCategory(int lastCategory) {
        preferences.edit().putInt("last_category", lastCategory).apply();
    }

    public void setLastUpdatedAt(long updatedAt) {
        preferences.edit().putLong("last_updated_at", updatedAt).apply();
    }


    public void saveLoginToken(LoginResponse response) {
        // Writing token and expiry in one edit keeps them consistent with each other.
        preferences.edit().putLong("token_expire", response.getTokenExpires())
                .putString("login_token", response.getLoginToken())
                .apply();
    }

    public void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void setNormalExit(boolean normal) {
        preferences.edit().putBoolean("normal_exit", normal).apply();
    }

    public int getLastCategory() {
        return preferences.getInt("last_category", 0);
    }

    public void setLastChannel(int lastChannel) {
        preferences.edit().putInt("last_channel", lastChannel).apply();
    }

    /**
     * Stores the login as both the current and the last login. getLogin still returns the old
     * login until apply runs, so the lookup below reads the previous account's PIN. Passing null
     * removes only the current login, while last_login keeps its value.
     */
    public void setLogin(@Nullable String login) {
        if (login != null) {
            SharedPreferences.Editor editor = preferences.edit().putString("login", login)
                    .putString("last_login", login);
            // A PIN stored under the previous login, such as a login code, carries over to a new
            // login that has none.
            String pin = preferences.getString("password" + getLogin(), null);
            if (pin != null && !preferences.contains("password" + login)) {
                editor.putString("password" + login, pin);
            }
            editor.apply();
        }
        if ((login == null) && preferences.contains("login")) {
            preferences.edit().remove("login").apply();
        }
    }

    public void setSubscribeToNews(boolean status) {
        preferences.edit().putBoolean("subscribe_to_news", status).apply();
    }

    public int getLastChannel() {
        return preferences.getInt("last_channel", -1);
    }

    public void setCaptionStyle(int style) {
        // Stored as a string so getCaptionStyle can parse it like the list-backed settings.
        preferences.edit().putString("caption_style", String.valueOf(style)).apply();
    }

    public void setLocale(String locale) {
        preferences.edit().putString("locale", locale).apply();
    }

    public String getLocale() {
        return preferences.getString("locale", "en");
    }

    public void setCaptionSize(int size) {
        preferences.edit().putString("caption_size", String.valueOf(size)).apply();
    }

    public void setPassword(String password) {
        String encryptedPassword = sha1(password);
        // With no login stored, the key becomes "passwordnull", because string concatenation turns
        // null into "null".
        preferences.edit().putString("password" + getLogin(), encryptedPassword).apply();
    }

    public int getCaptionStyle() {
        return Integer.parseInt(preferences.getString("caption_style", "0"));
    }

    public long getLongValue(String key) {
        // Returns -1 for an absent key, which getPlaybackPosition also reports for a URL with no
        // saved position.
        return preferences.getLong(key, -1);
    }

    public int getCaptionSize() {
        return Integer.parseInt(preferences.getString("caption_size", "14"));
    }

    public void setPriorityCountry(@Nullable String country) {
        if (country == null) {
            preferences.edit().remove("priority_country").apply();
        } else {
            preferences.edit().putString("priority_country", country).apply();
        }
    }

    public String getPassword() {
        // Falls back to the hash of "0000" when the current login has no stored PIN, so an entered
        // PIN has to be passed through sha1 before it is compared.
        String defaultPassword = sha1("0000");
        return preferences.getString("password" + getLogin(), defaultPassword);
    }

    public boolean getAutoboot() {
        return preferences.getBoolean("autoboot", false);
    }

    public int getPlayerRatio() {
        return Integer.parseInt(preferences.getString("player_ratio", "2"));
    }

    public int getTheme() {
        return Integer.parseInt(preferences.getString("theme", "1"));
    }

    public long getLastUpdatedAt() {
        return preferences.getLong("last_updated_at", 0);
    }

    @Nullable
    public String getLoginToken() {
        return preferences.getString("login_token", null);
    }

    public String getLastLogin() {
        return preferences.getString("last_login", "");
    }

    public boolean getNormalExit() {
        // Defaults to true, so a first launch counts as a normal exit.
        return preferences.getBoolean("normal_exit", true);
    }

    public boolean isSubscribeToNewsUnset() {
        return !preferences.contains("subscribe_to_news");
    }

    public boolean getMemoCast() {
        return preferences.getBoolean("memo_cast", false);
    }

    @Nullable
    public String getPriorityCountry() {
        return preferences.getString("priority_country", null);
    }

    public int getMenuMode() {
        return Integer.parseInt(preferences.getString("menu_mode", "0"));
    }

    public long getPlaybackPosition(String url) {
        // The URL itself is the key, so each distinct URL adds a preference that nothing here
        // removes.
        return getLongValue(url);
    }

    public void savePlaybackPosition(String url, long position) {
        setLongValue(url, position);
    }
}
