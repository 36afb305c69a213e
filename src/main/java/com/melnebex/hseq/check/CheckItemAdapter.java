/*
 * Builds one list row per CheckItem for the check screen. Each row shows its check-in and
 * check-out text, at most one of the check-in and check-out buttons, and a delete button in edit
 * mode. Clicks hand the row's own item to the owning CheckActivity's checkin, checkout or delete.
 */
package com.melnebex.hseq.check;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnebex.hseq.BaseAdapter;
import com.melnebex.hseq.models.CheckItem;

import no.melnebex.hseq.egenes.R;
import no.melnebex.utils.StringUtils;

/**
 * Rows of one check: the check-in and check-out times, the button for the row's next step, and in
 * edit mode a delete button. The buttons hand the row to the activity.
 */
public class CheckItemAdapter extends BaseAdapter<CheckItem>
{
    private final CheckActivity activity;

    public CheckItemAdapter(CheckActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        final CheckItem item = getData(i);
        // A fresh row is inflated on every call and convertView goes unused, so each row's
        // listeners capture the item at its current position.
        View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_check, viewGroup, false);
        ((TextView) row.findViewById(R.id.tv_check_in)).setText(item.getCheck_in());
        ((TextView) row.findViewById(R.id.tv_check_out)).setText(item.getCheck_out());
        // A row counts as checked in once check_in is non-empty; both null and "" mean not yet.
        boolean checkedIn = !StringUtils.isEmpty(item.getCheck_in());
        View checkin = row.findViewById(R.id.buttonCheckin);
        checkin.setVisibility(checkedIn ? View.GONE : View.VISIBLE);
        checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { activity.checkin(item); }
        });
        View checkout = row.findViewById(R.id.buttonCheckout);
        // Check-out shows only between the two stamps: the row is checked in and check_out is
        // still empty. A row with both stamps shows neither button.
        checkout.setVisibility(checkedIn && StringUtils.isEmpty(item.getCheck_out()) ? View.VISIBLE : View.GONE);
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { activity.checkout(item); }
        });
        View delete = row.findViewById(R.id.buttonDelete);
        // Follows the item's screen-only edit flag.
        delete.setVisibility(item.isEdit() ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { activity.delete(item); }
        });
        return row;
    }
}
