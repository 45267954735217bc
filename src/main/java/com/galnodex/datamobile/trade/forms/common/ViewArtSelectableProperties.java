/*
 * Draws a vertical list of property rows, one per SelectableProperty, each showing the property
 * name above a horizontal RecyclerView of its selectable values. The caller passes the list to
 * setSelectableProperties and then calls updateView. updateView rebuilds every row and stores the
 * row's RecyclerView and adapter back on its SelectableProperty. setSelectedProperty and
 * getSelectedValues work only through those stored adapters, so they see just the rows built by
 * the last updateView. A tap on a value is passed to the registered
 * OnSelectablePropertyItemClickListener as the tapped PropertyValue.
 */
package com.galnodex.datamobile.trade.forms.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterSelectedProperties;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnItemClickListener;
import com.galnodex.datamobile.trade.common.objects.PropertyValue;
import com.galnodex.datamobile.trade.common.objects.SelectableProperty;

import java.util.ArrayList;
import java.util.List;

public class ViewArtSelectableProperties extends LinearLayout {

    // region Fields

    List<SelectableProperty> mSelectableProperties;
    /**
     * Read when a value is tapped, not when the rows are built, so a listener set after updateView
     * still receives taps.
     */
    OnSelectablePropertyItemClickListener mSelectablePropertyItemClickListener;

    /**
     * Context used to inflate the row layouts and to build each row's layout manager and adapter.
     */
    Context mContext;

    // endregion Fields

    // region Constructors

    public ViewArtSelectableProperties(Context context) {
        super(context);
        init(context);
    }

    public ViewArtSelectableProperties(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewArtSelectableProperties(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ViewArtSelectableProperties(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    // endregion Constructors

    // region Methods

    public void init(Context context) {
        mContext = context;
        // Rows added by updateView are stacked from top to bottom.
        ViewArtSelectableProperties.this.setOrientation(LinearLayout.VERTICAL);
    }

    public void setSelectableProperties(List<SelectableProperty> selectableProperties) {
        // The caller's list is kept by reference and nothing is redrawn here; updateView must be
        // called for the list to appear.
        mSelectableProperties = selectableProperties;
    }

    public void updateView() {

        try {

            // Rows already on screen are cleared first, so a null or empty list leaves the view
            // empty.
            removeAllViews();

            if (mSelectableProperties == null || mSelectableProperties.isEmpty()) return;

            int viewPosition = 0;
            for (SelectableProperty selectableProperty : mSelectableProperties) {

                // Null entries and entries without a property are skipped and take no position, so
                // for the list [A, null, B], A gets position 0 and B gets position 1.
                if (selectableProperty == null || selectableProperty.getProperty() == null) continue;

                selectableProperty.setPositionOnView(viewPosition);
                addView(getViewSelectedProperty(selectableProperty));

                viewPosition++;

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure stops building at that row, and rows already added stay on screen.
            Utils.showError(Utils.getResourcesString(R.string.res_error_show_selectable_props), ex.getMessage());
        }

    }

    private View getViewSelectedProperty(SelectableProperty selectableProperty) {

        try {

            // Inflated without a parent, so addView gives the row the LinearLayout default layout
            // parameters instead of those set on the layout's root element.
            View root = LayoutInflater.from(mContext).inflate(R.layout.custom_view_selected_property, null);

            // The RecyclerView and the adapter are stored on the SelectableProperty, which is how
            // setSelectedProperty and getSelectedValues reach this row later.
            selectableProperty.setRecycler((RecyclerView) root.findViewById(R.id.rvViewSelectedProperty));
            TextView tvPropertyName = (TextView) root.findViewById(R.id.tvViewSelectedPropertyName);

            tvPropertyName.setText(selectableProperty.getProperty().getName());

            // Values in a row scroll sideways.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            selectableProperty.getRecycler().setLayoutManager(mLayoutManager);

            selectableProperty.setAdapter(new AdapterSelectedProperties(mContext, selectableProperty.getValues()));
            selectableProperty.getAdapter().setSelectable(true);
            selectableProperty.getAdapter().setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    if (mSelectablePropertyItemClickListener != null) {
                        // The value is looked up at click time from this row's property, by its
                        // index in the list.
                        mSelectablePropertyItemClickListener.onClick(selectableProperty.getValues().get(position));
                    }
                }
            });
            selectableProperty.getRecycler().setAdapter(selectableProperty.getAdapter());

            return root;

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_error), ex.getMessage());
            // Returns null after the error has been shown.
            return null;
        }

    }

    public void setSelectedProperty(List<PropertyValue> items) {

        try {

            // Until setSelectableProperties has been given a list, there is nothing to mark.
            if (mSelectableProperties == null) return;

            for (SelectableProperty selectableProperty : mSelectableProperties) {
                for (PropertyValue item : items) {
                    // Values are matched to rows by the server ID of their property. A value whose
                    // property has no row is ignored, and several values for one property are
                    // passed to its adapter in list order.
                    if (selectableProperty.getProperty().getServerID() != item.getProperty().getServerID()) continue;

                    selectableProperty.getAdapter().setSelectedProperty(item);
                    // Redraws the row so the new selection shows.
                    selectableProperty.getAdapter().notifyDataSetChanged();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_error), ex.getMessage());
        }

    }

    public OnSelectablePropertyItemClickListener getOnSelectablePropertyItemClickListener() {
        return mSelectablePropertyItemClickListener;
    }

    public void setOnSelectablePropertyItemClickListener(OnSelectablePropertyItemClickListener selectablePropertyItemClickListener) {
        mSelectablePropertyItemClickListener = selectablePropertyItemClickListener;
    }

    public List<PropertyValue> getSelectedValues() {

        // A new list is built on each call; if an exception occurs, the values gathered so far are
        // still returned.
        List<PropertyValue> result = new ArrayList<>();

        try {

            for (SelectableProperty property : mSelectableProperties) {
                // A row with no selected value adds nothing, so the result can be shorter than the
                // property list while keeping the rows' order.
                if (property.getAdapter().getSelectedValue() == null) continue;
                result.add(property.getAdapter().getSelectedValue());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_error), ex.getMessage());
        }

        return result;

    }

    // endregion Methods

    // region Classes

    public interface OnSelectablePropertyItemClickListener {
        /**
         * Called once for each tap on a value in any row.
         */
        void onClick(PropertyValue item);
    }

    // endregion Classes

}
