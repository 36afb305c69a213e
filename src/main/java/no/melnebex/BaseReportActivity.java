/*
 * Gives report screens a settings helper, created in onCreate, and a way to close the soft
 * keyboard.
 */
package no.melnebex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import no.melnebex.utils.SharedPreferencesHelper;

/** Base of the report screens: the stored settings and keyboard handling. */
public class BaseReportActivity extends Activity
{
    /**
     * Null until onCreate has run, so a subclass must call super.onCreate before using it.
     */
    protected SharedPreferencesHelper sph;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sph = new SharedPreferencesHelper(this);
    }

    public void hideKeyboard()
    {
        View view = getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (view != null)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
