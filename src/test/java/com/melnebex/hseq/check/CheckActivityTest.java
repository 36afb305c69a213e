/*
 * Drives CheckActivity against the stub server and checks what it shows, stores and sends. Helpers
 * launch it with or without a saved CheckList, seed the profile settings that prefill a new check,
 * and read rows from the list view. Another helper presses a row button and waits for the dialog
 * that reports the server's answer. The tests cover prefilling, the locking of saved checks, the
 * header toggle, adding rows, check-in and check-out round trips, refusals, deletes in edit mode,
 * the connected site and builder dropdowns, and the result code on leaving.
 */
package com.melnebex.hseq.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melnebex.hseq.ServerTest;
import com.melnebex.hseq.models.CheckItem;
import com.melnebex.hseq.models.CheckList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import no.melnebex.hseq.egenes.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;

public class CheckActivityTest extends ServerTest
{
    private CheckActivity launch(CheckList saved)
    {
        Intent intent = new Intent();
        if (saved != null)
            intent.putExtra("CheckList", saved);
        // setup runs the whole create, start and resume sequence, so the views and the first list
        // exist when it returns.
        return Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
    }

    private CheckActivity newCheck(String organizationNumber)
    {
        // The profile settings are written before launch because the activity reads them while it
        // is created. SETTING3 supplies the employer and SETTING203 the organization number, as
        // the first test asserts.
        sph.putValue(SharedPreferencesHelper.SETTING1, "Ola");
        sph.putValue(SharedPreferencesHelper.SETTING2, "Nordmann");
        sph.putValue(SharedPreferencesHelper.SETTING3, "Bygg AS");
        sph.putValue(SharedPreferencesHelper.SETTING201, "01.02.1980");
        sph.putValue(SharedPreferencesHelper.SETTING202, "HMS-42");
        sph.putValue(SharedPreferencesHelper.SETTING203, organizationNumber);
        sph.apply();
        CheckActivity activity = launch(null);
        ((EditText) activity.findViewById(R.id.editTextSite)).setText("Harbour");
        ((EditText) activity.findViewById(R.id.editTextBuilder)).setText("Acme");
        return activity;
    }

    private static ListView rows(Activity activity)
    {
        ListView lv = activity.findViewById(R.id.lv_check);
        // populateItems makes the ListView create its child rows, so getChildAt and clicks work
        // without a real layout pass.
        shadowOf(lv).populateItems();
        return lv;
    }

    private static CheckItem row(Activity activity, int i)
    {
        return (CheckItem) rows(activity).getAdapter().getItem(i);
    }

    /** Clicks a button of row i and waits for the server's answer to be shown. */
    private static void press(Activity activity, int i, int button) throws InterruptedException
    {
        // The latest dialog is remembered so the wait can tell a new dialog from an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        rows(activity).getChildAt(i).findViewById(button).performClick();
        // The wait ends on a newly shown alert that is not a ProgressDialog, meaning the result
        // dialog rather than the busy indicator.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
    }

    /** Presses row i's delete button and confirms. */
    private static void delete(Activity activity, int i)
    {
        rows(activity).getChildAt(i).findViewById(R.id.buttonDelete).performClick();
        // Confirms through the dialog's negative button, which is the delete action in this
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the click posted to the main looper before the caller inspects the
        // rows.
        shadowOf(activity.getMainLooper()).idle();
    }

    private static String title(Dialog dialog)
    {
        return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
    }

    private JsonObject storedCheck()
    {
        // The tests that use this have only one check on the server at that point, so the first
        // entry is the one just sent.
        return server.list().get(0).getAsJsonObject().getAsJsonObject("check");
    }

    @Test
    public void newCheckIsPrefilledFromProfileWithHelpAndOneEmptyRow()
    {
        CheckActivity activity = newCheck("123456789");
        assertEquals("Bygg AS", ((EditText) activity.findViewById(R.id.editTextEmployer)).getText().toString());
        assertEquals("123456789", ((EditText) activity.findViewById(R.id.editTextOrganizationNumber)).getText().toString());
        // A new check opens with the help dialog and one row that is not yet checked in.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckHelpDialog);
        assertEquals(1, rows(activity).getCount());
        assertNull(row(activity, 0).getCheck_in());
    }

    @Test
    public void savedCheckOpensLockedWithItsRowsAndNoNewRowWhileIn()
    {
        // Two rows, with the last one left open. The server lists newest first, so row 0 is the
        // open row and row 1 carries a check-out.
        CheckList saved = savedCheck("Harbour", "Acme", 2, true);
        CheckActivity activity = launch(saved);
        // A saved check opens with its header fields disabled.
        assertFalse(activity.findViewById(R.id.editTextEmployer).isEnabled());
        assertEquals("Harbour", ((EditText) activity.findViewById(R.id.editTextSite)).getText().toString());
        assertEquals(2, rows(activity).getCount());
        assertNull(row(activity, 0).getCheck_out());
        assertNotNull(row(activity, 1).getCheck_out());

        // A check that is "in" but has no inouts still shows one row.
        CheckList noRows = new Gson().fromJson("{\"check\":{\"id\":\"9\",\"status\":\"in\"}}", CheckList.class);
        assertEquals(1, rows(launch(noRows)).getCount());
    }

    @Test
    public void pushButtonHidesAndShowsTheHeader()
    {
        CheckActivity activity = newCheck("1");
        View push = activity.findViewById(R.id.buttonPush);
        // Each press flips the header section's visibility and swaps the arrow drawable.
        push.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_topsection).getVisibility());
        assertEquals(R.drawable.push_down, shadowOf(push.getBackground()).getCreatedFromResId());
        push.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_topsection).getVisibility());
        assertEquals(R.drawable.push_up, shadowOf(push.getBackground()).getCreatedFromResId());
    }

    @Test
    public void addButtonPutsAnEmptyRowOnTop()
    {
        CheckActivity activity = newCheck("1");
        // Stamping row 0 locally lets the new empty row be told apart once it lands on top.
        row(activity, 0).setCheck_in("2026-12-01 07:00:00");
        activity.findViewById(R.id.buttonAddSubTask).performClick();
        assertEquals(2, rows(activity).getCount());
        assertNull(row(activity, 0).getCheck_in());
    }

    @Test
    public void checkInSendsTheCheckAndTakesTheServersIdsAndTime() throws Exception
    {
        CheckActivity activity = newCheck("123456789");
        // Check-in uploads the check and waits for the success dialog.
        press(activity, 0, R.id.buttonCheckin);
        assertEquals(activity.getString(R.string.check_checkin_success), title(ShadowAlertDialog.getLatestAlertDialog()));
        JsonObject check = storedCheck();
        // The stored name joins SETTING1 and SETTING2 with a space, and the status becomes "in".
        assertEquals("Ola Nordmann", check.get("name").getAsString());
        assertEquals("Harbour", check.get("construction_site").getAsString());
        assertEquals("in", check.get("status").getAsString());
        JsonObject stored = server.list().get(0).getAsJsonObject().getAsJsonArray("inouts").get(0).getAsJsonObject();
        // The server's row id and check_in time replace the local values, the site field locks,
        // and no extra row is added.
        assertEquals(stored.get("id").getAsString(), row(activity, 0).getId());
        assertEquals(stored.get("check_in").getAsString(), row(activity, 0).getCheck_in());
        assertFalse(activity.findViewById(R.id.editTextSite).isEnabled());
        assertEquals(1, rows(activity).getCount());
    }

    @Test
    public void checkOutStampsTheRowAndPutsANewEmptyRowOnTop() throws Exception
    {
        CheckActivity activity = newCheck("123456789");
        press(activity, 0, R.id.buttonCheckin);
        // Check-out sets the stored status to "out" and adds an empty row on top, which pushes the
        // finished row to position 1.
        press(activity, 0, R.id.buttonCheckout);
        assertEquals(activity.getString(R.string.check_checkout_success), title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("out", storedCheck().get("status").getAsString());
        assertEquals(2, rows(activity).getCount());
        assertNull(row(activity, 0).getCheck_in());
        assertNotNull(row(activity, 1).getCheck_out());
    }

    @Test
    public void checkInIsRefusedWithoutRequiredFieldsConnectionOrWhileInElsewhere()
    {
        // A blank organization number counts as missing, so check-in only shows the required-field
        // toast.
        CheckActivity activity = newCheck(" ");
        rows(activity).getChildAt(0).findViewById(R.id.buttonCheckin).performClick();
        assertEquals(activity.getString(R.string.empty_message, "*"), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editTextOrganizationNumber)).setText("1");
        ((EditText) activity.findViewById(R.id.editTextEmployer)).setText("");
        rows(activity).getChildAt(0).findViewById(R.id.buttonCheckin).performClick();
        ((EditText) activity.findViewById(R.id.editTextEmployer)).setText("Bygg AS");
        ((EditText) activity.findViewById(R.id.editTextSite)).setText(" ");
        rows(activity).getChildAt(0).findViewById(R.id.buttonCheckin).performClick();
        // A blank organization number, an empty employer and a blank site each gave one toast:
        // three in all.
        assertEquals(3, ShadowToast.shownToastCount());
        ((EditText) activity.findViewById(R.id.editTextSite)).setText("Harbour");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, check-in shows the no-internet dialog instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        rows(activity).getChildAt(0).findViewById(R.id.buttonCheckin).performClick();
        assertEquals(activity.getString(R.string.noInternet), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        shadowOf(cm).setActiveNetworkInfo(connected);
        // An open check at the same site, stored in SETTING_CHECKLIST, blocks check-in. The
        // message puts the site in place of %@, and the row stays unstamped.
        savedCheck("Harbour", "Acme", 1, true);
        sph.putValue(SharedPreferencesHelper.SETTING_CHECKLIST, server.list().toString());
        sph.apply();
        rows(activity).getChildAt(0).findViewById(R.id.buttonCheckin).performClick();
        String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(activity.getString(R.string.check_cannot_checkin).replace("%@", "Harbour"), message);
        assertNull(row(activity, 0).getCheck_in());
    }

    @Test
    public void editDeletesUnsentRowsLocallyAndSentRowsOnTheServer() throws Exception
    {
        // Both rows are closed; older is the id of row 1, the older of the two.
        CheckList saved = savedCheck("Harbour", "Acme", 2, false);
        String older = saved.getInouts().get(1).getId();
        CheckActivity activity = launch(saved);
        // Entering edit mode relabels the button to Done.
        activity.findViewById(R.id.buttonEdit).performClick();
        assertEquals(activity.getString(R.string.Done), ((TextView) activity.findViewById(R.id.buttonEdit)).getText().toString());

        // Row 0 was never sent, so deleting it is local and leaves the two saved rows.
        delete(activity, 0);
        assertEquals(2, rows(activity).getCount());

        // Row 1 was sent, so its delete goes to the server, which then holds one inout. The screen
        // gets an empty row on top again, the count stays at two, and the older id is gone.
        delete(activity, 1);
        waitFor(() -> row(activity, 0).getCheck_in() == null);
        assertEquals(1, server.list().get(0).getAsJsonObject().getAsJsonArray("inouts").size());
        assertEquals(2, rows(activity).getCount());
        assertNotEquals(older, row(activity, 1).getId());

        // With the server stopped, the delete fails: the failure toast appears and the row count
        // does not change.
        server.stop();
        delete(activity, 1);
        waitFor(() -> activity.getString(R.string.failToDatabase).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(activity).getCount());
    }

    @Test
    public void connectedModePicksSiteAndBuilderIdsAndASavedCheckPreselectsThem() throws Exception
    {
        // Connected mode shows spinners filled from the editor stored under "HSEQCHECKEditor" in
        // place of typed site and builder.
        AppConfiguration.CHECK_CONNECTED_DROPDOWN = true;
        sph.putValue("HSEQCHECKEditor", CHECK_EDITOR);
        sph.apply();
        CheckActivity activity = newCheck("1");
        Spinner site = activity.findViewById(R.id.spinner_site);
        Spinner builder = activity.findViewById(R.id.spinner_builder);
        // Position 2 of the site spinner is the second site, Bridge, whose builder list has Vei AS
        // at position 2. Check-in then stores their ids, s2 and b3.
        site.setSelection(2);
        // The selection callback is posted, so the looper is idled before the builder list is
        // read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Vei AS", builder.getAdapter().getItem(2));
        builder.setSelection(2);
        shadowOf(activity.getMainLooper()).idle();
        press(activity, 0, R.id.buttonCheckin);
        assertEquals("s2", storedCheck().get("construction_site").getAsString());
        assertEquals("b3", storedCheck().get("builder").getAsString());

        // Reopening a saved check with those ids preselects the same two positions.
        CheckActivity reopened = launch(savedCheck("s2", "b3", 1, false));
        shadowOf(reopened.getMainLooper()).idle();
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.spinner_site)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.spinner_builder)).getSelectedItemPosition());
    }

    @Test
    public void backGivesResultOkOnlyAfterSomethingWasSent() throws Exception
    {
        // Leaving without sending finishes with RESULT_CANCELED. After a check-in, the back key
        // finishes with RESULT_OK, which is what makes the list screen reload.
        CheckActivity untouched = newCheck("1");
        untouched.findViewById(R.id.buttonBack).performClick();
        assertTrue(untouched.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());

        CheckActivity sent = newCheck("1");
        press(sent, 0, R.id.buttonCheckin);
        sent.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(sent).getResultCode());
    }
}
