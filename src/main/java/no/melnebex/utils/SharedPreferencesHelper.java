/*
 * Wraps one private preferences file named "hseq" with string and boolean reads and batched
 * writes. Puts go to an editor that is created lazily and kept by the instance, and nothing is
 * saved until apply. A helper that is never applied loses its writes. Reads go straight to the
 * stored file, so they don't see this instance's pending puts.
 */
package no.melnebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. Writes collect in one editor until apply().
 */
public class SharedPreferencesHelper
{
    public static final String SETTING1 = "SETTING1";
    public static final String SETTING2 = "SETTING2";
    public static final String SETTING3 = "SETTING3";
    public static final String SETTING201 = "SETTING201";
    public static final String SETTING202 = "SETTING202";
    public static final String SETTING203 = "SETTING203";
    public static final String SETTING_CHECKLIST = "SETTING_CHECKLIST";
    public static final String CHECK_HELPDIALOG_NEVERSHOWAGAIN = "CHECK_HELPDIALOG_NEVERSHOWAGAIN";
    public static final String CHECKSUB_HELPDIALOG_NEVERSHOWAGAIN = "CHECKSUB_HELPDIALOG_NEVERSHOWAGAIN";
    public static final String EMAILS_JSON = "EMAILS_JSON";
    public static final String LANGUAGE = "LANGUAGE";
    /** The company server's address; the default is this machine. */
    public static final String SERVER_URL = "SERVER_URL";
    public static final String DEFAULT_SERVER_URL = "http://localhost:8080";

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SharedPreferencesHelper(Context context)
    {
        prefs = context.getSharedPreferences("hseq", Context.MODE_PRIVATE);
    }

    public String getValue(String key)
    {
        // A missing key gives null, which callers treat as unset.
        return prefs.getString(key, null);
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        return prefs.getBoolean(key, defValue);
    }

    public void putValue(String key, String value)
    {
        editor().putString(key, value);
    }

    public void putBoolean(String key, boolean value)
    {
        editor().putBoolean(key, value);
    }

    public void apply()
    {
        // apply saves in the background. The editor is kept afterwards, so later puts on this
        // instance reuse it and need another apply.
        editor().apply();
    }

    private SharedPreferences.Editor editor()
    {
        // There is one editor per helper instance; separate helpers write through separate
        // editors.
        if (editor == null)
            editor = prefs.edit();
        return editor;
    }
}
