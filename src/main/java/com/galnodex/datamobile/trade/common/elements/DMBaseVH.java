/*
 * View holder that makes its whole item view clickable. On each click it updates the adapter's
 * selection state for the active mode, then notifies the adapter's item click listener with the
 * holder's current position.
 */
package com.galnodex.datamobile.trade.common.elements;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DMBaseVH extends RecyclerView.ViewHolder implements View.OnClickListener {
    View mView;
    DMBaseRVAdapter mAdapter;

    public DMBaseVH(View v, DMBaseRVAdapter adapter) {
        super(v);
        this.mView = v;
        this.mAdapter = adapter;
        v.setOnClickListener(this);
    }

    public View getView() {
        return mView;
    }

    @Override
    public void onClick(View v) {
        if (mAdapter.isMultiSelectable()) {
            // Toggles the position: a checked one is removed and its view deselected, and an
            // unchecked one is added and selected.
            if (mAdapter.getSelectedItems().get(getAdapterPosition(), false)) {
                mAdapter.getSelectedItems().delete(getAdapterPosition());
                v.setSelected(false);
            } else {
                mAdapter.getSelectedItems().put(getAdapterPosition(), true);
                v.setSelected(true);
            }
        } else if (mAdapter.isSelectable()) {
            mAdapter.setSelectedItem(v);
            mAdapter.setSelectedPosition(getAdapterPosition());
        }

        // Called in every mode, including when neither selection mode is on.
        if (mAdapter.getOnItemClickListener() != null) {
            mAdapter.getOnItemClickListener().onClick(v, getAdapterPosition());
        }
    }
}
