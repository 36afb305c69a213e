/*
 * Screen for one check record and its list of in/out items. It reads a CheckList from the intent
 * extras, fills the employer, organization, site and builder fields, and shows the items in the
 * list view through a CheckItemAdapter. The public checkin, checkout and delete methods each take
 * one item. Uploads copy and validate the header fields, confirm a connection and pass the check
 * plus that item to NetworkService; on success the server ids are stored and the header fields are
 * locked. The `changed` flag is set after a successful upload or delete, and it decides whether
 * leaving the screen reports RESULT_OK to the caller. With the connected-dropdown setting, site
 * and builder come from two linked spinners instead of free text.
 */
package com.melnebex.hseq.check;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melnebex.hseq.NetworkService;
import com.melnebex.hseq.editor.HSEQEditorUtils;
import com.melnebex.hseq.editor.model.HSEQOption;
import com.melnebex.hseq.models.Check;
import com.melnebex.hseq.models.CheckItem;
import com.melnebex.hseq.models.CheckList;
import com.melnebex.hseq.models.CheckReturn;
import com.melnebex.hseq.util.HSEQReportsUtils;

import java.util.ArrayList;
import java.util.List;

import no.melnebex.BaseReportActivity;
import no.melnebex.hseq.egenes.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.CommonUtil;
import no.melnebex.utils.SharedPreferencesHelper;
import no.melnebex.utils.StringUtils;
import no.melnebex.views.ASImageButton;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckActivity extends BaseReportActivity
{

    /**
     * Edit mode, toggled by the edit button. Confirming a delete removes or deletes an item only
     * while this is true.
     */
    private boolean edit = false;
    /**
     * Set only after a successful upload or server delete. Both back paths read it to decide
     * whether to return RESULT_OK.
     */
    private boolean changed;
    private ASImageButton addSubTaskButton;
    private Button editButton;
    private Button sendButton;
    private LinearLayout ll_topsection;
    /**
     * Whether the top section is expanded. The push button flips it together with the section's
     * visibility and the button's drawable.
     */
    private boolean isOpen=true;
    private Button pushButton;

    private EditText editTextEmployer;
    private EditText editTextOrganizationNumber;
    private EditText editTextSite;
    private EditText editTextBuilder;
    private Spinner spinner_site;
    private Spinner spinner_builder;

    /**
     * Newest item first, because addNewItem inserts at index 0. It is replaced by the intent's
     * list when that list is non-null.
     */
    private List<CheckItem> checkItems = new ArrayList<>();
    /**
     * Null until onCreate either takes it from the intent or builds a new one from the stored
     * profile settings. It is changed before each upload and receives its server id afterwards.
     */
    private Check check;
    private ListView lv_check;
    private CheckItemAdapter checkAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_activity);

        // Without a CheckList extra, check stays null, and the last block of onCreate then builds
        // a fresh Check.
        if(getIntent().getExtras() != null)
        {
            if(getIntent().getExtras().containsKey("CheckList"))
            {
                CheckList c = (CheckList) getIntent().getExtras().get("CheckList");
                check = c.getCheck();
                // A null item list keeps the empty list from the field initializer, so later add
                // and remove calls always have a list to work on.
                if(c.getInouts() != null)
                    checkItems = c.getInouts();
            }
        }

        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // RESULT_OK is sent only when something reached the server. Otherwise the activity
                // finishes with the default result.
                if(changed)
                    setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        ll_topsection=findViewById(R.id.ll_topsection);

        pushButton = findViewById(R.id.buttonPush);
        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing hides the header section and swaps the drawable; the next tap
                // reverses both.
                if(isOpen) {
                    pushButton.setBackgroundResource(R.drawable.push_down);
                    ll_topsection.setVisibility(View.GONE);

                }else{
                    pushButton.setBackgroundResource(R.drawable.push_up);
                    ll_topsection.setVisibility(View.VISIBLE);
                }
                isOpen=!isOpen;
            }
        });

        addSubTaskButton = findViewById(R.id.buttonAddSubTask);
        addSubTaskButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                addNewItem();
            }
        });

        editButton = findViewById(R.id.buttonEdit);
        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Leaving or entering edit mode stamps each item with its current position.
                edit = !edit;
                editButton.setText(edit?R.string.Done:R.string.Edit);
                for(int i = 0;i<checkItems.size();i++)
                {
                    CheckItem c1 = checkItems.get(i);
                    c1.setEdit(edit);
                    c1.setIndex(i);
                }
                checkAdapter.notifyDataSetChanged();
            }
        });

        editTextEmployer=findViewById(R.id.editTextEmployer);
        editTextOrganizationNumber=findViewById(R.id.editTextOrganizationNumber);
        editTextSite=findViewById(R.id.editTextSite);
        editTextBuilder=findViewById(R.id.editTextBuilder);

        spinner_site = findViewById(R.id.spinner_site);
        spinner_builder = findViewById(R.id.spinner_builder);
        // In connected mode the free-text site and builder fields are hidden and two spinners are
        // used. Picking a site rebuilds the builder spinner from that site's child options.
        if(AppConfiguration.CHECK_CONNECTED_DROPDOWN) {
            findViewById(R.id.ll_normal).setVisibility(View.GONE);
            findViewById(R.id.ll_connected).setVisibility(View.VISIBLE);
            spinner_site.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    hideKeyboard();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The spinner shows site_labels, but selections index optionArray by the same
            // position, so the two lists must line up entry for entry.
            final List<String> site_labels = HSEQReportsUtils.getSiteTitleList(sph);
            final List<HSEQOption> optionArray = HSEQReportsUtils.getSiteOptionList(sph);
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, site_labels.toArray(new String[site_labels.size()]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_site.setAdapter(adapter);
            // A new check keeps position 0. A saved check looks up the position of its stored site
            // id, and a result of -1 leaves the selection unchanged.
            int index = 0;
            if(check!=null && check.getId()!=null && check.getId().length()>0) {
                index = HSEQReportsUtils.getSiteIndexByDbId(check.getConstruction_site(), sph);
            }
            if(index>-1)
                spinner_site.setSelection(index);
            // This listener replaces the one set above, so picking a site also stores its id and
            // reloads the builders.
            spinner_site.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 counts as no site chosen and changes nothing.
                    if(position>0) {
                        check.setConstruction_site(optionArray.get(position).getId());
                        ArrayList<HSEQOption> builderOptions = null;
                        if(position==0){
                            String[] builder_labels = new String[1];
                            builder_labels[0] = "";
                            final ArrayAdapter<String> builderAdapter = new ArrayAdapter<>(CheckActivity.this, android.R.layout.simple_spinner_item, builder_labels);
                            builderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_builder.setAdapter(builderAdapter);
                        }else{
                            // Builder labels get an empty entry at 0, so builder position p maps
                            // to builderOptions[p-1]. For example, three children give four
                            // labels, and picking position 2 means child index 1.
                            builderOptions = optionArray.get(position).getChildren();
                            String[] builder_labels = new String[builderOptions.size() + 1];
                            builder_labels[0] = "";
                            for (int i = 1; i < builder_labels.length; i++)
                                builder_labels[i] = HSEQEditorUtils.getLanguageLabelByLabels(CheckActivity.this, builderOptions.get(i - 1).getLabels()).getValue();
                            final ArrayAdapter<String> builderAdapter = new ArrayAdapter<>(CheckActivity.this, android.R.layout.simple_spinner_item, builder_labels);
                            builderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_builder.setAdapter(builderAdapter);
                        }
                        // For a new check the blank entry at 0 is kept. For a saved check the
                        // stored builder id is searched: a match at child i selects position i+1,
                        // and no match leaves -1, so no selection is made.
                        int builderIndex = 0;
                        if(check!=null && check.getId()!=null && check.getId().length()>0 && builderOptions!=null) {
                            // -1 when the saved builder is not among the options
                            builderIndex = -1;
                            for(int i=0; i<builderOptions.size(); i++){
                                HSEQOption builderOption = builderOptions.get(i);
                                if(builderOption!=null && builderOption.getId().equals(check.getBuilder())){
                                    builderIndex = i + 1;
                                    break;
                                }
                            }
                        }
                        // The upper bound guards against an index past the rebuilt adapter's
                        // entries.
                        if(builderIndex>-1 && builderIndex<spinner_builder.getAdapter().getCount())
                            spinner_builder.setSelection(builderIndex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinner_builder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The builder list is found again from the current site position, and the
                    // index is shifted down by one for the blank first entry.
                    if(position>0) {
                        int currentPos = spinner_site.getSelectedItemPosition();
                        ArrayList<HSEQOption> currentBuilderArray = optionArray.get(currentPos).getChildren();
                        check.setBuilder(currentBuilderArray.get(position - 1).getId());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }else{
            findViewById(R.id.ll_normal).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_connected).setVisibility(View.GONE);
        }

        lv_check =findViewById(R.id.lv_check);
        checkAdapter = new CheckItemAdapter(this);
        lv_check.setAdapter(checkAdapter);
        hideKeyboard();
        // A new check is prefilled from stored settings. Its name is the first and last name
        // joined by one space, so empty values still leave the space.
        if(check == null)
        {
            check = new Check();
            String firstname = sph.getValue(SharedPreferencesHelper.SETTING1);
            String lastname = sph.getValue(SharedPreferencesHelper.SETTING2);
            check.setName(firstname+ " " + lastname);
            check.setBirthdate(sph.getValue(SharedPreferencesHelper.SETTING201));
            check.setCardnumber(sph.getValue(SharedPreferencesHelper.SETTING202));
            check.setEmployer(sph.getValue(SharedPreferencesHelper.SETTING3));
            editTextEmployer.setText(check.getEmployer());
            check.setOrganization_number(sph.getValue(SharedPreferencesHelper.SETTING203));
            editTextOrganizationNumber.setText(check.getOrganization_number());
            // The help dialog appears unless the user chose never to see it again.
            CheckHelpDialog.showIfNeeded(this,true);
            // Starts with one empty item so there is a row to check in.
            addNewItem();
        } else
        {
            editTextEmployer.setText(check.getEmployer());
            editTextOrganizationNumber.setText(check.getOrganization_number());
            editTextSite.setText(check.getConstruction_site());
            editTextBuilder.setText(check.getBuilder());

            // An existing check's header can no longer be edited. The same fields are locked again
            // after each successful upload.
            editTextEmployer.setEnabled(false);
            editTextOrganizationNumber.setEnabled(false);
            editTextSite.setEnabled(false);
            editTextBuilder.setEnabled(false);
            spinner_site.setEnabled(false);
            spinner_builder.setEnabled(false);

            if(checkItems != null && checkItems.size()>0) {
                checkAdapter.setData(checkItems, true);
            }
            // A new empty row is added when the status is missing or "out", or when there are no
            // items. A check that is "in" and has items gets no extra row.
            if(check.getStatus() == null || check.getStatus().equals("out") || (checkItems==null || checkItems.size()==0))
                addNewItem();


        }

    }

    /**
     * Inserts at index 0 so the new row is shown first, then hands the whole list back to the
     * adapter.
     */
    private void addNewItem()
    {
        CheckItem c = new CheckItem();
        checkItems.add(0, c);
        checkAdapter.setData(checkItems, true);
    }

    /**
     * Asks for confirmation, with the delete action on the negative button. Outside edit mode,
     * confirming does nothing. An item with no check_in time is removed only locally; any other
     * item goes through the server delete.
     */
    public void delete(final CheckItem item)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.delete_alert_message)
                .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(edit)
                        {
                            if(StringUtils.isEmpty(item.getCheck_in())) {
                                checkItems.remove(item);
                                checkAdapter.setData(checkItems, true);
                            }else
                                deleteItem(item);
                        }
                    }
                })
                .setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    /**
     * Blocks only when there is no connection and sending to the database is enabled. With sending
     * turned off, a missing connection still returns true.
     */
    private boolean checkNetwork()
    {
        if(!CommonUtil.isConnecting(this) && AppConfiguration.SEND_TO_DB)
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.failToDatabase)
                    .setMessage(R.string.noInternet)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
            return false;
        }
        return true;
    }

    public void checkin(CheckItem item)
    {
        uploadItem(item, true);
    }
    public void checkout(CheckItem item)
    {
        uploadItem(item, false);
    }

    private void deleteItem(final CheckItem item)
    {
        // The connection check comes first so no progress dialog is shown for a request that
        // cannot be sent.
        if(!checkNetwork())
            return;
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        // The item leaves the list only in onDeleteSuccess. On an error it stays and a toast is
        // shown.
        NetworkService.getInstance().deleteCheck(check, item, new NetworkService.OnCheckListener() {
            @Override
            public void onUploadSuccess(CheckReturn checkReturn)
            {

            }

            @Override
            public void onDeleteSuccess(CheckReturn checkReturn)
            {
                // On success the item is removed, and a fresh empty row goes on top.
                progressDialog.dismiss();
                checkItems.remove(item);
                checkAdapter.setData(checkItems, true);
                addNewItem();
                // Marks the screen as changed so leaving it reports RESULT_OK.
                changed = true;
            }
            @Override
            public void onError(String msg)
            {
                progressDialog.dismiss();
                Toast.makeText(CheckActivity.this, getString(R.string.failToDatabase), Toast.LENGTH_LONG).show();
            }
        }, this);

    }

    /**
     * Copies the header fields into check and validates them, then checks connectivity. For a
     * check-in it also refuses while another stored check is still in. After that it uploads the
     * check together with this one item.
     */
    public void uploadItem(final CheckItem item, final Boolean checkin)
    {
        // In connected mode, site and builder were already stored by the spinner listeners, so the
        // hidden text fields are not read.
        if(!AppConfiguration.CHECK_CONNECTED_DROPDOWN) {
            check.setConstruction_site(editTextSite.getText().toString());
            check.setBuilder(editTextBuilder.getText().toString());
        }
        check.setEmployer(editTextEmployer.getText().toString());
        check.setOrganization_number(editTextOrganizationNumber.getText().toString());
        // A blank employer or organization number, or a blank site or builder text with nothing
        // picked in its spinner, stops the send with the required-field toast, which gets "*" as
        // its argument.
        if(editTextEmployer.getText().toString().trim().length()==0 ||  editTextOrganizationNumber.getText().toString().trim().length()==0 ||
                (editTextSite.getText().toString().trim().length()==0 && spinner_site.getSelectedItemPosition()<=0) || (editTextBuilder.getText().toString().trim().length()==0 && spinner_builder.getSelectedItemPosition()<=0)){
            Toast.makeText(this,getResources().getString(R.string.empty_message,"*"),Toast.LENGTH_LONG).show();
            return;
        }
        if(!checkNetwork())
            return;
        // A check-in is refused while any other stored check has status "in". The alert names that
        // check's site by replacing "%@" in the message; in connected mode the stored id is first
        // resolved to a site title.
        if (checkin){
            String checkListStr = sph.getValue(SharedPreferencesHelper.SETTING_CHECKLIST);
            if (checkListStr != null) {
                try {
                    JSONArray arr = new JSONArray(checkListStr);
                    Gson gson = new Gson();
                    for(int i=0; i<arr.length(); i++) {
                        // The stored setting is a JSON array whose entries are each parsed by Gson
                        // into a CheckList.
                        CheckList checkList = gson.fromJson(arr.getString(i), CheckList.class);
                        Check check = checkList.getCheck();
                        // Comparing ids skips the current check, so a new check-in on the same
                        // record is not blocked by its own stored status.
                        if (check.getStatus() != null && check.getStatus().equals("in") && !check.getId().equals(this.check.getId())) {
                            String checkinMsg = getResources().getString(R.string.check_cannot_checkin);
                            String siteName = check.getConstruction_site();
                            if (AppConfiguration.CHECK_CONNECTED_DROPDOWN)
                                siteName = HSEQReportsUtils.getSiteByDbId(check.getConstruction_site(), sph);
                            checkinMsg = checkinMsg.replace("%@", siteName);
                            new AlertDialog.Builder(this)
                                    .setMessage(checkinMsg)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }).show();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(checkin?R.string.check_checkin_sending:R.string.check_checkout_sending));
        progressDialog.show();
        progressDialog.setCancelable(false);
        // The dialog is not cancelable, so the screen stays blocked until one of the callbacks
        // dismisses it.
        NetworkService.getInstance().uploadCheck(check, item, new NetworkService.OnCheckListener() {
            @Override
            public void onUploadSuccess(CheckReturn checkReturn)
            {
                progressDialog.dismiss();
                checkAdapter.setData(checkItems,true);
                // The returned check and in/out ids are kept so later requests refer to the same
                // server records. Timestamps are copied only when the response carries them.
                check.setId(checkReturn.getId());
                item.setId(checkReturn.getInout_id());
                if(checkReturn.getCheck_in()!=null)
                    item.setCheck_in(checkReturn.getCheck_in());
                if(checkReturn.getCheck_out()!=null)
                    item.setCheck_out(checkReturn.getCheck_out());
                changed = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckActivity.this);
                builder.setTitle(checkin?R.string.check_checkin_success:R.string.check_checkout_success).setCancelable(false)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.create().show();
                // Once anything is sent, the header fields are locked just as they are for an
                // opened existing check.
                editTextEmployer.setEnabled(false);
                editTextOrganizationNumber.setEnabled(false);
                editTextSite.setEnabled(false);
                editTextBuilder.setEnabled(false);
                spinner_site.setEnabled(false);
                spinner_builder.setEnabled(false);
                // After a check-out, a new empty row is added for the next check-in.
                if(!checkin)
                    addNewItem();
            }

            @Override
            public void onDeleteSuccess(CheckReturn checkReturn) {

            }

            @Override
            public void onError(String msg)
            {
                progressDialog.dismiss();
                Toast.makeText(CheckActivity.this, getString(R.string.check_send_fail), Toast.LENGTH_LONG).show();
            }
        }, this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CommonUtil.getFilesPath(this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press sets the result. The key then goes to the
        // default handling, so the activity closes as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if(changed)
                setResult(RESULT_OK, new Intent());
        }
        return super.onKeyDown(keyCode,event);
    }
}
