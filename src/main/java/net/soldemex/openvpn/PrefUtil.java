/*
 * Wraps a SharedPreferences and stores one string per call through apply, which writes to disk
 * asynchronously.
 */
package net.soldemex.openvpn;

import android.content.SharedPreferences;

public class PrefUtil {
    private SharedPreferences prefs;

    public PrefUtil(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void set_string(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
