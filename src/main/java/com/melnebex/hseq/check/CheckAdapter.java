/*
 * List adapter that renders each CheckList as a row with a status icon, a title and a subtitle,
 * and passes a tap on a row to the fragment's open method with that item. The icon is check_out
 * when the status is "out" and check_in otherwise, including a null status. In connected-dropdown
 * mode, the title and subtitle are site and builder names looked up from the stored ids through
 * HSEQReportsUtils. Otherwise the stored site and builder strings are shown unchanged.
 */
package com.melnebex.hseq.check;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnebex.hseq.BaseAdapter;
import com.melnebex.hseq.models.Check;
import com.melnebex.hseq.models.CheckList;
import com.melnebex.hseq.util.HSEQReportsUtils;

import no.melnebex.hseq.egenes.R;
import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;

public class CheckAdapter extends BaseAdapter<CheckList>
{
    private final CheckMainFragment fragment;
    public CheckAdapter(CheckMainFragment fragment){
        super();
        this.fragment = fragment;
    }
    class ViewHolder
    {
        View rootView;
        ImageView iv_status;
        TextView tv_title;
        TextView tv_subtitle;

        public ViewHolder(View rootView)
        {
            this.rootView = rootView;
            this.iv_status = (ImageView) findView(R.id.iv_status);
            this.tv_title = (TextView) findView(R.id.tv_title);
            this.tv_subtitle = (TextView) findView(R.id.tv_subtitle);
        }

        public View findView(int id)
        {
            return rootView.findViewById(id);
        }
    }
    private static final String TAG = "CheckAdapter";

    /**
     * Inflates a new row on every call without reusing convertView, and still attaches the holder
     * as the view's tag.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        final CheckList item = getData(i);
        View convert = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_click_check, viewGroup,false);
        ViewHolder viewHolder = new ViewHolder(convert);
        Check check = item.getCheck();
        if(check.getStatus() != null && check.getStatus().equals("out"))
            viewHolder.iv_status.setImageResource(R.drawable.check_out);
        else
            viewHolder.iv_status.setImageResource(R.drawable.check_in);
        if(AppConfiguration.CHECK_CONNECTED_DROPDOWN) {
            // A preferences helper is created from the fragment's activity for each row, and the
            // builder name is resolved within the row's site.
            SharedPreferencesHelper sph = new SharedPreferencesHelper(fragment.getActivity());
            String siteName = HSEQReportsUtils.getSiteByDbId(check.getConstruction_site(), sph);
            String builderName = HSEQReportsUtils.getBuilderByDbId(check.getConstruction_site(), check.getBuilder(), sph);
            viewHolder.tv_title.setText(siteName);
            viewHolder.tv_subtitle.setText(builderName);
        }else{
            viewHolder.tv_title.setText(check.getConstruction_site());
            viewHolder.tv_subtitle.setText(check.getBuilder());
        }
        viewHolder.rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                fragment.open(item);
            }
        });

        convert.setTag(viewHolder);
        return convert;
    }

    void log(String msg)
    {
        Log.d(TAG, "" +msg);
    }

}
