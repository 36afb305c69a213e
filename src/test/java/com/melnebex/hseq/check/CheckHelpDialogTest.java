/*
 * Runs CheckHelpDialog under Robolectric on a bare activity and checks that its two variants are
 * remembered separately. The boolean passed to showIfNeeded selects the variant. After the
 * check-in variant's never-again button is clicked, asking for that variant again opens no new
 * dialog. The list variant still appears afterwards, with its own title.
 */
package com.melnebex.hseq.check;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import no.melnebex.hseq.egenes.R;

@RunWith(RobolectricTestRunner.class)
public class CheckHelpDialogTest
{
    @Test
    public void eachVariantShowsUntilItsNeverAgainIsPressed()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckHelpDialog.showIfNeeded(activity, true);
        Dialog checkin = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.check_checkin_help), ((TextView) checkin.findViewById(R.id.title)).getText().toString());
        checkin.findViewById(R.id.buttonNeverAgain).performClick();

        CheckHelpDialog.showIfNeeded(activity, true);
        // Getting the same instance back as the latest dialog shows that the second call opened
        // nothing new.
        assertSame(checkin, ShadowDialog.getLatestDialog());

        CheckHelpDialog.showIfNeeded(activity, false);
        Dialog list = ShadowDialog.getLatestDialog();
        assertNotSame(checkin, list);
        assertEquals(activity.getString(R.string.check_help), ((TextView) list.findViewById(R.id.title)).getText().toString());
    }
}
