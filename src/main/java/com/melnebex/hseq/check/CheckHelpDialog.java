/*
 * Help dialog for the check screens in two variants chosen by sub, which picks both the help text
 * and the never-show-again preference key that is read and written. showIfNeeded builds and shows
 * the dialog only while that key is false. OK just dismisses. The never-again button stores true
 * under the key, applies it and dismisses, so later showIfNeeded calls with the same sub skip the
 * dialog.
 */
package com.melnebex.hseq.check;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import no.melnebex.hseq.egenes.R;
import no.melnebex.utils.SharedPreferencesHelper;

public class CheckHelpDialog extends Dialog
{

    private Context context;
    private boolean sub;

    public CheckHelpDialog(Context context, boolean sub)
    {
        super(context);
        this.context=context;
        this.sub=sub;
    }

    public static void showIfNeeded(Context context, boolean sub)
    {
        SharedPreferencesHelper sph = new SharedPreferencesHelper(context);
        boolean neverShowAgain = sph.getBoolean(sub ? SharedPreferencesHelper.CHECKSUB_HELPDIALOG_NEVERSHOWAGAIN:SharedPreferencesHelper.CHECK_HELPDIALOG_NEVERSHOWAGAIN, false);
        if(!neverShowAgain)
            new CheckHelpDialog(context,sub).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Removing the title bar must happen before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.check_help_dialog);
        TextView title = findViewById(R.id.title);
        title.setText(context.getResources().getString(sub ? R.string.check_checkin_help : R.string.check_help));
        Button buttonOk = findViewById(R.id.buttonOk);
        Button buttonNeverAgain = findViewById(R.id.buttonNeverAgain);
        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
        buttonNeverAgain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SharedPreferencesHelper sph = new SharedPreferencesHelper(context);
                sph.putBoolean(sub ? SharedPreferencesHelper.CHECKSUB_HELPDIALOG_NEVERSHOWAGAIN:SharedPreferencesHelper.CHECK_HELPDIALOG_NEVERSHOWAGAIN, true);
                sph.apply();
                dismiss();
            }
        });
    }
}
