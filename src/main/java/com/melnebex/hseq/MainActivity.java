/*
 * Hosts the saved-check list fragment as the launcher screen's whole content.
 */
package com.melnebex.hseq;

import android.app.Activity;
import android.os.Bundle;

import com.melnebex.hseq.check.CheckMainFragment;

/** The launcher: the saved checks. */
public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only a fresh start adds the fragment; on recreation the framework restores the old one,
        // and adding again would stack a duplicate.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(android.R.id.content, new CheckMainFragment()).commit();
    }
}
