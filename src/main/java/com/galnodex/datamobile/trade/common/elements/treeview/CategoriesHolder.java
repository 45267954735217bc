/*
 * Node holder that replaces the default row with an inflated categories layout showing only the
 * item's title; indentation by level is still applied afterwards by the inherited getItemView.
 */
package com.galnodex.datamobile.trade.common.elements.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnodex.datamobile.trade.R;

public class CategoriesHolder extends TreeHolder {

    public CategoriesHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeItem treeItem) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's root-level layout parameters are not applied
        // here.
        final View view = inflater.inflate(R.layout.custom_treeview_categories, null);

        TextView mTextCategoriesLabel = view.findViewById(R.id.rtvCategoriesLabel);
        mTextCategoriesLabel.setText(treeItem.Title);

        return view;

    }
}
