/*
 * Lists the user's saved checks fetched from the server and opens CheckActivity for a new check or
 * a chosen one. load asks NetworkService for the list, stores the raw JSON under
 * SETTING_CHECKLIST, and shows the parsed CheckList rows through CheckAdapter. Both ways into
 * CheckActivity use REQUEST_CHECK, and only an OK result triggers a reload.
 */
package com.melnebex.hseq.check;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnebex.hseq.NetworkService;
import com.melnebex.hseq.models.CheckList;

import java.util.List;

import no.melnebex.hseq.egenes.R;
import no.melnebex.utils.SharedPreferencesHelper;

/**
 * The user's saved checks from the server. The list is stored as SETTING_CHECKLIST, where the
 * check screen looks for a check that is still "in".
 */
public class CheckMainFragment extends Fragment
{
    private static final int REQUEST_CHECK = 1;
    private CheckAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.check_main_fragment, container, false);
        // The adapter exists before load runs, so the callback always has something to fill.
        adapter = new CheckAdapter(this);
        ((ListView) view.findViewById(R.id.lv_checks)).setAdapter(adapter);
        view.findViewById(R.id.buttonNewCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(new Intent(getActivity(), CheckActivity.class), REQUEST_CHECK);
            }
        });
        CheckHelpDialog.showIfNeeded(getActivity(), false);
        load();
        return view;
    }

    private void load()
    {
        NetworkService.getInstance().getCheckList(new NetworkService.OnCheckListListener() {
            @Override
            public void onListSuccess(String json)
            {
                // The answer can arrive after the fragment has detached. Without an activity there
                // is no context for settings, so the answer is dropped.
                if (getActivity() == null)
                    return;
                SharedPreferencesHelper sph = new SharedPreferencesHelper(getActivity());
                // The raw JSON is saved before it is parsed, so the check screen reads the same
                // list this fragment shows.
                sph.putValue(SharedPreferencesHelper.SETTING_CHECKLIST, json);
                sph.apply();
                // The TypeToken keeps the List's element type, so Gson builds CheckList objects
                // rather than maps.
                List<CheckList> checks = new Gson().fromJson(json, new TypeToken<List<CheckList>>(){}.getType());
                adapter.setData(checks, true);
            }

            @Override
            public void onError(String msg)
            {
                // Every failure shows the same database message; msg itself is not shown.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.failToDatabase, Toast.LENGTH_LONG).show();
            }
        }, getActivity());
    }

    public void open(CheckList checkList)
    {
        Intent intent = new Intent(getActivity(), CheckActivity.class);
        // CheckList is Serializable, so it can travel as an intent extra under the key
        // "CheckList".
        intent.putExtra("CheckList", checkList);
        startActivityForResult(intent, REQUEST_CHECK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled return keeps the current list; only RESULT_OK fetches it again.
        if (requestCode == REQUEST_CHECK && resultCode == Activity.RESULT_OK)
            load();
    }
}
