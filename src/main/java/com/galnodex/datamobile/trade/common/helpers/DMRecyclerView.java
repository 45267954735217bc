/*
 * RecyclerView that hands itself to each DMBaseRVAdapter set on it through setRecyclerView; every
 * constructor stores the context in mContext.
 */
package com.galnodex.datamobile.trade.common.helpers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.galnodex.datamobile.trade.common.elements.DMBaseRVAdapter;

public class DMRecyclerView extends RecyclerView {

    Context mContext;

    public DMRecyclerView(Context context)
    {
        super(context);
        init(context);
    }

    public DMRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DMRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Runs after super.setAdapter, so the adapter stays attached even if this step fails.
        // Another adapter type or a null adapter throws here, and the exception is only printed.
        try
        {
            ((DMBaseRVAdapter)adapter).setRecyclerView(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
