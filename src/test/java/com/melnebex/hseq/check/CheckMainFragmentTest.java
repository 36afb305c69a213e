/*
 * Drives MainActivity's check list end to end against the server inherited from ServerTest. Checks
 * stored with savedCheck must appear as rows with a status icon, a title and a subtitle. Clicking
 * a row must open CheckActivity with that check as a serialized extra. A check-out sent from there
 * must make the list fetch again and show the new status. It also covers the help dialog and the
 * new-check button on an empty list, and a mode where rows show names looked up in the check
 * editor instead of the stored ids.
 */
package com.melnebex.hseq.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnebex.hseq.MainActivity;
import com.melnebex.hseq.ServerTest;
import com.melnebex.hseq.models.CheckList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import no.melnebex.hseq.egenes.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;

public class CheckMainFragmentTest extends ServerTest
{
    /**
     * Set by launchWithLoadedList and read by the text and icon helpers, so those helpers only
     * work after a launch.
     */
    private ListView list;

    private Activity launchWithLoadedList(int checks) throws InterruptedException
    {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.lv_checks);
        // The list fills asynchronously from the server, so the test polls until the row count
        // matches. populateItems then creates the row views so that getChildAt returns them.
        waitFor(() -> list.getCount() == checks);
        shadowOf(list).populateItems();
        return activity;
    }

    private String text(int row, int id)
    {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private int icon(int row)
    {
        // Drawables are compared by the resource id Robolectric's shadow recorded when each one
        // was created.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsTheServersChecksOpensOneAndIsFetchedAgainAfterASend() throws Exception
    {
        // The last argument decides the row icon here: true gives check_in for Harbour and false
        // gives check_out for Bridge.
        savedCheck("Harbour", "Acme", 1, true);
        savedCheck("Bridge", "Vei AS", 1, false);
        Activity activity = launchWithLoadedList(2);
        // The loaded list is also cached in preferences under SETTING_CHECKLIST, as the same JSON
        // text the server lists.
        assertEquals(server.list().toString(), sph.getValue(SharedPreferencesHelper.SETTING_CHECKLIST));
        assertEquals(R.drawable.check_in, icon(0));
        assertEquals(R.drawable.check_out, icon(1));
        assertEquals("Harbour", text(0, R.id.tv_title));
        assertEquals("Vei AS", text(1, R.id.tv_subtitle));

        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        CheckList opened = (CheckList) started.intent.getSerializableExtra("CheckList");
        assertEquals("Harbour", opened.getCheck().getConstruction_site());

        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, started.intent).setup().get();
        ListView rows = check.findViewById(R.id.lv_check);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.buttonCheckout).performClick();
        // Waits for the send to finish, seen as the check screen's adapter reaching two rows,
        // before going back.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        check.findViewById(R.id.buttonBack).performClick();
        // The check screen's result code and intent are handed to the list activity by hand, which
        // is what leads to the refetch awaited next.
        shadowOf(activity).receiveResult(started.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        waitFor(() -> sph.getValue(SharedPreferencesHelper.SETTING_CHECKLIST).equals(server.list().toString()));
        shadowOf(list).populateItems();
        // After the refetch, Harbour in row 0 has changed from the check_in icon to check_out.
        assertEquals(R.drawable.check_out, icon(0));
    }

    @Test
    public void listOffersHelpAndItsButtonStartsANewCheck() throws Exception
    {
        Activity activity = launchWithLoadedList(0);
        // With no checks stored, the help dialog opens as soon as the list is shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckHelpDialog);
        activity.findViewById(R.id.buttonNewCheck).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CheckActivity.class.getName(), intent.getComponent().getClassName());
        // A new check starts without a CheckList extra, whether the intent has no extras at all or
        // only other ones.
        assertTrue(intent.getExtras() == null || !intent.getExtras().containsKey("CheckList"));
    }

    @Test
    public void connectedModeRowsShowSiteAndBuilderNamesFromTheEditor() throws Exception
    {
        // Switches rows to resolve site and builder ids through the check editor that is stored
        // under HSEQCHECKEditor just below.
        AppConfiguration.CHECK_CONNECTED_DROPDOWN = true;
        sph.putValue("HSEQCHECKEditor", CHECK_EDITOR);
        sph.apply();
        savedCheck("s2", "b3", 1, false);
        launchWithLoadedList(1);
        // The stored ids s2 and b3 resolve through CHECK_EDITOR to Bridge and Vei AS.
        assertEquals("Bridge", text(0, R.id.tv_title));
        assertEquals("Vei AS", text(0, R.id.tv_subtitle));
    }
}
