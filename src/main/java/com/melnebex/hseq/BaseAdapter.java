package com.melnebex.hseq;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over a List of rows. */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter
{
    private List<T> data = new ArrayList<>();

    /** Shows the given rows; notify redraws the list at once. */
    public void setData(List<T> data, boolean notify)
    {
        this.data = data;
        if (notify)
            notifyDataSetChanged();
    }

    public T getData(int i)
    {
        return data.get(i);
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int i)
    {
        return data.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }
}
