/*
 * Exercises HSEQReportsUtils on a Robolectric activity with a real SharedPreferencesHelper. One
 * group of tests builds the JSON bodies for SJA, QRA and inspection reports from model objects and
 * saved Risk rows. Another resolves receivers, editor options, sites and builders from JSON kept
 * in preferences, with the LANGUAGE setting choosing the translation. The last covers small form
 * helpers for blank fields, camel case, mandatory labels and toasts. Each test writes what it
 * needs through store and reads it back through the helpers, so results depend on the keys and
 * JSON shapes written there.
 */
package com.melnebex.hseq.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnebex.hseq.ServerTest;
import com.melnebex.hseq.editor.model.HSEQOption;
import com.melnebex.hseq.models.Checkpoint;
import com.melnebex.hseq.models.IA;
import com.melnebex.hseq.models.Mails;
import com.melnebex.hseq.models.Risk;
import com.melnebex.hseq.models.SJA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class HSEQReportsUtilsTest
{
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferencesHelper sph = new SharedPreferencesHelper(activity);

    /**
     * Calls apply after every put so the value is stored before the helper under test reads it.
     */
    private void store(String key, String value)
    {
        sph.putValue(key, value);
        sph.apply();
    }

    private static Risk risk(int sort, String subtask, int riskValue)
    {
        Risk r = new Risk();
        // A parent of 7 ties these risks to the SJA with id 7 below.
        r.parent = 7;
        r.sort = sort;
        r.subtask = subtask;
        r.desc = "line1\nline2";
        r.riskValue = riskValue;
        r.newRiskValue = 1;
        r.actionPerformed = 1;
        r.save();
        return r;
    }

    @Test
    public void sjaAndQraBodiesCarryTheirFieldsAndRisksInSortOrder() throws Exception
    {
        // The risks are saved out of order, sort 2 before sort 1, so the body must list Scaffold
        // first. The risk with parent 8 must be left out, leaving two subtasks.
        risk(2, "Lift \"beam\"", 3);
        risk(1, "Scaffold", 2);
        Risk other = new Risk();
        other.parent = 8;
        other.save();
        SJA sja = new SJA();
        sja.id = 7;
        sja.projectName = "Bridge";
        sja.mainTask = "Steel work";
        sja.isTotal = 1;
        sja.date = new Date(0);

        JSONObject body = new JSONObject(HSEQReportsUtils.getSJAJson(sja, activity));
        assertEquals("Steel work", body.getString("main_task"));
        // An isTotal of 1 becomes risk_acceptable Yes.
        assertEquals("Yes", body.getString("risk_acceptable"));
        assertTrue(body.has("sja_date"));
        JSONArray risks = body.getJSONArray("subtasks");
        assertEquals(2, risks.length());
        assertEquals("Scaffold", risks.getJSONObject(0).getString("title"));
        // A riskValue of 2 is reported as yellow and 3 as red.
        assertEquals("yellow", risks.getJSONObject(0).getString("risk_value"));
        assertEquals("Lift \"beam\"", risks.getJSONObject(1).getString("title"));
        assertEquals("red", risks.getJSONObject(1).getString("risk_value"));
        // task_order is "1" for the entry whose sort is 2 and which sits at index 1 after sorting.
        assertEquals("1", risks.getJSONObject(1).getString("task_order"));
        // Newlines in desc become <Br/>, and the quotes in the title come back intact, so they
        // were escaped in the JSON text.
        assertEquals("line1<Br/>line2", risks.getJSONObject(1).getString("potential_hazards"));

        // With qra set, the same SJA yields another shape: mainTask goes to comments, the date key
        // becomes qra_date, and subtasks use process_step and potential_risks.
        sja.qra = true;
        JSONObject qra = new JSONObject(HSEQReportsUtils.getSJAJson(sja, activity));
        assertEquals("Steel work", qra.getString("comments"));
        assertTrue(qra.has("qra_date"));
        assertEquals("Scaffold", qra.getJSONArray("subtasks").getJSONObject(0).getString("process_step"));
        assertTrue(qra.getJSONArray("subtasks").getJSONObject(0).has("potential_risks"));
        // getCheckJson accepts a null check and still writes uid from AppConfiguration.
        assertEquals(AppConfiguration.UID, new JSONObject(HSEQReportsUtils.getCheckJson(null, activity)).getString("uid"));
    }

    private static Checkpoint checkpoint(int value, int cpIndex)
    {
        Checkpoint cp = new Checkpoint();
        cp.dbId = "cp";
        cp.checkpoint = value;
        // checkpointDBValue mirrors checkpoint as text, so both fields agree whichever one
        // getIAJson reads.
        cp.checkpointDBValue = String.valueOf(value);
        cp.cpIndex = cpIndex;
        return cp;
    }

    @Test
    public void inspectionBodyIsInProgressWhenACheckpointNeedsFollowUp() throws Exception
    {
        IA ia = new IA();
        ia.dbId = "ia1";
        ia.parti = "A\nB";
        ia.conclusion = "ok";
        ia.location = "Pier \"7\"";
        ia.company = "A\\B";
        ia.date = new Date(0);
        JSONObject body = new JSONObject(HSEQReportsUtils.getIAJson(ia, Arrays.asList(checkpoint(1, 0), checkpoint(2, 1)), activity));
        // A checkpoint of value 2 makes the status In Progress. With only a value-1 checkpoint, or
        // none, it is Completed (checked below).
        assertEquals("In Progress", body.getString("status"));
        // Newlines in parti become <Br/>. The quotes in location and the backslash in company come
        // back unchanged after parsing, so both were escaped.
        assertEquals("A<Br/>B", body.getString("participants"));
        assertEquals("Pier \"7\"", body.getString("location"));
        assertEquals("A\\B", body.getString("company"));
        JSONArray cps = body.getJSONArray("checkpoints");
        assertEquals("cp1", cps.getJSONObject(0).getString("cp_id"));
        // cause is empty for the value-1 checkpoint and cause2 for the value-2 one.
        assertEquals("", cps.getJSONObject(0).getString("cause"));
        assertEquals("cp2", cps.getJSONObject(1).getString("cp_id"));
        assertEquals("cause2", cps.getJSONObject(1).getString("cause"));

        // Checked as raw text, which also requires the key and value to be written with no spaces
        // around the colon.
        assertTrue(HSEQReportsUtils.getIAJson(ia, Arrays.asList(checkpoint(1, 0)), activity).contains("\"status\":\"Completed\""));
        assertEquals("Completed", new JSONObject(HSEQReportsUtils.getIAJson(ia, new ArrayList<>(), activity)).getString("status"));
    }

    @Test
    public void receiverListsKeepTheBlankEntryAndLookupsMatchThem()
    {
        // Even with no EMAILS_JSON stored the list holds one entry, the blank first choice.
        assertEquals(1, HSEQReportsUtils.getReceiverList(sph).size());
        store(SharedPreferencesHelper.EMAILS_JSON, "[{\"email\":\"a@x.no\",\"setting_id\":\"10\",\"full_name\":\"Ann\"},"
                + "{\"email\":\"b@x.no\",\"setting_id\":\"11\",\"full_name\":\"Bo\"}]");
        List<Mails> receivers = HSEQReportsUtils.getReceiverList(sph);
        assertEquals(Arrays.asList("", "Ann", "Bo"), HSEQReportsUtils.getReceiverFullNameList(sph));
        // Stored receivers sit one place later than in the JSON because the blank entry is at 0,
        // so Bo is at index 2.
        assertEquals("11", receivers.get(2).getSetting_id());
        assertEquals("Bo", HSEQReportsUtils.getFullNameBySettingId("11", sph));
        assertEquals(2, HSEQReportsUtils.getReceiverIndexBySettingId("11", sph));
        // The overload taking a list searches that list, giving 1 for Ann. An unknown id gives -1.
        assertEquals(1, HSEQReportsUtils.getReceiverIndexBySettingId(receivers, "10", sph));
        assertEquals(-1, HSEQReportsUtils.getReceiverIndexBySettingId("99", sph));
    }

    @Test
    public void editorLookupsFollowTheLanguageSetting()
    {
        // A type field with two options, each in en and no, and a place field whose column2
        // place_other carries an en and a no label.
        store("HSEQEditor", "[{\"fields\":[{\"column\":\"type\",\"label\":[{\"language\":\"en\",\"value\":\"Type\"}],"
                + "\"options\":[{\"id\":\"1\",\"text\":[{\"language\":\"en\",\"value\":\"Fire\"},{\"language\":\"no\",\"value\":\"Brann\"}]},"
                + "{\"id\":\"2\",\"text\":[{\"language\":\"en\",\"value\":\"Fall\"},{\"language\":\"no\",\"value\":\"Fall ned\"}]}]},"
                + "{\"column\":\"place\",\"column2\":\"place_other\",\"label\":[{\"language\":\"en\",\"value\":\"Place\"},{\"language\":\"no\",\"value\":\"Sted\"}]}]}]");
        List options = HSEQReportsUtils.getOptionList("type", sph);
        // Three options: a blank one with a null id, placed before Fire and Fall.
        assertEquals(3, options.size());
        assertNull(((HSEQOption) options.get(0)).getId());
        assertEquals(Arrays.asList("", "Fire", "Fall"), HSEQReportsUtils.getTitleList("type", sph));
        // Option id 2 is at index 2 because of the blank entry. An absent id gives -1.
        assertEquals(2, HSEQReportsUtils.getIndexByDbOptionId("type", "2", sph));
        assertEquals(-1, HSEQReportsUtils.getIndexByDbOptionId("type", "9", sph));

        // Changing LANGUAGE to no switches option titles and labels on the next lookup, with
        // nothing else reloaded.
        store(SharedPreferencesHelper.LANGUAGE, "no");
        assertEquals(Arrays.asList("", "Brann", "Fall ned"), HSEQReportsUtils.getTitleList("type", sph));
        assertEquals("Fall ned", HSEQReportsUtils.getValueByDbId("type", "2", sph));
        // place_other is found through column2 and gives the no label. An unknown column gives an
        // empty string.
        assertEquals("Sted", HSEQReportsUtils.getLableTitleByDbId(activity, "place_other", sph));
        assertEquals("", HSEQReportsUtils.getLableTitleByDbId(activity, "nowhere", sph));
    }

    @Test
    public void siteAndBuilderLookupsReadTheCheckEditor()
    {
        // Reuses ServerTest's CHECK_EDITOR, so these lookups see the same sites and builders as
        // the list tests.
        store("HSEQCHECKEditor", ServerTest.CHECK_EDITOR);
        List sites = HSEQReportsUtils.getSiteOptionList(sph);
        assertEquals(3, sites.size());
        // The second site, at index 2 after the blank entry, holds two builders as children.
        assertEquals(2, ((HSEQOption) sites.get(2)).getChildren().size());
        assertEquals(Arrays.asList("", "Harbour", "Bridge"), HSEQReportsUtils.getSiteTitleList(sph));
        assertEquals("Bridge", HSEQReportsUtils.getSiteByDbId("s2", sph));
        assertEquals("Vei AS", HSEQReportsUtils.getBuilderByDbId("s2", "b3", sph));
        // Builder b3 is found under s2 only, so asking for it under s1 gives an empty string.
        assertEquals("", HSEQReportsUtils.getBuilderByDbId("s1", "b3", sph));
        assertEquals(2, HSEQReportsUtils.getSiteIndexByDbId("s2", sph));
        assertEquals(-1, HSEQReportsUtils.getSiteIndexByDbId("s9", sph));

        store(SharedPreferencesHelper.LANGUAGE, "no");
        // With LANGUAGE set to no, site s1 reads Havna instead of Harbour.
        assertEquals("Havna", HSEQReportsUtils.getSiteByDbId("s1", sph));
    }

    @Test
    public void formHelpersCheckFieldsAndFormatText()
    {
        EditText text = new EditText(activity);
        text.setText("  ");
        // A field holding only spaces counts as bad, just like an empty one would.
        assertTrue(HSEQReportsUtils.badReportField(text));
        text.setText("x");
        assertFalse(HSEQReportsUtils.badReportField(text));
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[]{"", "a"}));
        // A spinner resting on its blank first item counts as bad. Selecting a non-blank item
        // passes.
        assertTrue(HSEQReportsUtils.badReportField(spinner));
        spinner.setSelection(1);
        assertFalse(HSEQReportsUtils.badReportField(spinner));

        // The words are split on the space, each is capitalised with the rest lowercased, and they
        // are joined without a gap.
        assertEquals("SiteLocation", HSEQReportsUtils.toCamelCase("site LOCATION"));
        TextView label = new TextView(activity);
        label.setText("Name");
        HSEQReportsUtils.setMandatory(label);
        // The gap before the asterisk may be a non-breaking space, which the replace turns into a
        // plain one before comparing.
        assertEquals("Name *", label.getText().toString().replace('\u00a0', ' '));

        HSEQReportsUtils.showToast(activity, "Saved");
        // Robolectric's ShadowToast records the latest toast, so its text can be read without a
        // window.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
