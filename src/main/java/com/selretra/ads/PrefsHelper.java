/*
 * Wraps the app's default SharedPreferences. Getters return fixed defaults, and putters reject
 * null keys and write with apply. A string list is stored as one string joined with a
 * multi-character separator and split back on read.
 */
package com.selretra.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PrefsHelper {
    /**
     * The app's default SharedPreferences.
     */
    private SharedPreferences prefs;

    /**
     * Public sentinel for unset numbers; the getters here return 0 for missing keys, not this
     * value.
     */
    public static int unsetValue = -1;

    /**
     * Default returned by getString and used when reading a list whose key is missing.
     */
    private String emptyText = "";


    public PrefsHelper(Context appContext) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }


    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }


    /**
     * A missing key reads as 0, so a total that was never saved starts from zero.
     */
    public float getFloat(String key) {
        return prefs.getFloat(key, 0);
    }


    public String getString(String key) {
        return prefs.getString(key, emptyText);
    }

    /**
     * Splits on the same separator that putStringList joins with. A missing key gives the empty
     * string, which TextUtils.split turns into an empty array, so the result is an empty,
     * modifiable list.
     */
    public ArrayList<String> getStringList(String key) {

        String[] saved = TextUtils.split(prefs.getString(key, emptyText),
                "\u00e2\u20ac\u0161\u00e2\u20ac\u2014\u00e2\u20ac\u0161");

        return new ArrayList<String>(
                Arrays.asList(saved));

    }


    /**
     * def is unboxed, so a null default throws NullPointerException.
     */
    public boolean getBoolean(String key, Boolean def) {
        return prefs.getBoolean(key, def);
    }


    public void putInt(String key, int value) {
        requireKey(key);

        // apply writes to disk in the background, but reads through the same SharedPreferences see
        // the new value at once.
        prefs.edit()
                .putInt(key, value)
                .apply();
    }


    public void putFloat(String key, float value) {
        requireKey(key);

        prefs.edit()
                .putFloat(key, value)
                .apply();
    }


    public void putString(String key, String value) {
        requireKey(key);
        requireValue(value);

        prefs.edit()
                .putString(key, value)
                .apply();
    }


    /**
     * An element that contains the separator comes back as extra entries when read, and a null
     * list throws before anything is written.
     */
    public void putStringList(String key, ArrayList<String> stringList) {
        requireKey(key);
        String[] myStringList = stringList.toArray(new String[stringList.size()]);
        prefs.edit()
                .putString(key, TextUtils.join("\u00e2\u20ac\u0161\u00e2\u20ac\u2014\u00e2\u20ac\u0161", myStringList))
                .apply();

    }


    public void putBoolean(String key, boolean value) {
        requireKey(key);

        prefs.edit()
                .putBoolean(key, value)
                .apply();
    }


    /**
     * Throws a plain NullPointerException with no message.
     */
    public void requireKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }


    public void requireValue(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
