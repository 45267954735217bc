/*
 * Base RecyclerView adapter that holds the selection state its DMBaseVH holders update on each
 * click. Multi-select mode keeps a set of checked positions, and single-select mode keeps one
 * selected view and position. Turning one mode on turns the other off, and clicks are forwarded to
 * an optional OnItemClickListener.
 */
package com.galnodex.datamobile.trade.common.elements;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;

import com.galnodex.datamobile.trade.common.helpers.DMRecyclerView;
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnItemClickListener;

import java.util.List;

public abstract class DMBaseRVAdapter<VH extends DMBaseVH, LC> extends RecyclerView.Adapter<VH> {
    /**
     * Holds positions mapped to true in multi-select mode; an unchecked position is deleted rather
     * than set to false.
     */
    private SparseBooleanArray mSelectedItems = new SparseBooleanArray();
    private OnItemClickListener itemClickListener;
    private boolean isSelectable;
    private boolean isMuiltiSelectable;
    private View mSelectedItem;
    private DMRecyclerView recyclerView;
    /**
     * Stays 0 until a click in single-select mode sets it.
     */
    private int selectedPosition;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public abstract void updateList(RecyclerView list, List<LC> dataList);

    public void setSelectable(boolean isSelectable) {
        // Setting either mode clears the other, so setSelectable(true) after
        // setMultiSelectable(true) leaves only single selection active.
        this.isSelectable = isSelectable;
        this.isMuiltiSelectable = false;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public void setMultiSelectable(boolean isMuiltiSelectable) {
        this.isMuiltiSelectable = isMuiltiSelectable;
        this.isSelectable = false;
    }

    public boolean isMultiSelectable() {
        return isMuiltiSelectable;
    }

    public SparseBooleanArray getSelectedItems() {
        return mSelectedItems;
    }

    public View getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(View selectedItem) {
        // A null view is ignored and the current selection is kept.
        if (selectedItem == null) {
            return;
        } else if (getSelectedItem() != null) {
            // The previous view is deselected first, so at most one view tracked here shows as
            // selected.
            getSelectedItem().setSelected(false);
        }
        mSelectedItem = selectedItem;
        mSelectedItem.setSelected(true);
    }

    public DMRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(DMRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }
}
