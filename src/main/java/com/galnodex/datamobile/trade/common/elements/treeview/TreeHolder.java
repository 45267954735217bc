/*
 * Binds one TreeItem to its on-screen views: a BaseNodeView wrapper, and a row built once by
 * createNodeView and placed into the wrapper's row container. setTreeItem must run before
 * getItemView, since the row is built from the current item; TreeItem.setHolder does this.
 * Subclasses override createNodeView to change what the row contains.
 */
package com.galnodex.datamobile.trade.common.elements.treeview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TreeHolder {
    Context mContext;
    BaseNodeView mView;
    View mNodeView;
    TreeItem mCurrentTreeItem;

    public TreeHolder(Context context)
    {
        mContext = context;
        mView = new BaseNodeView(context);
    }

    public ViewGroup getItemView()
    {
        // The row is built once; later calls reuse it, so a level or padding change after the
        // first call does not re-indent it.
        if(mNodeView == null)
        {
            mNodeView = createNodeView(mCurrentTreeItem);
            if(!mCurrentTreeItem.isRootItem())
            {
                // Indent grows with depth, e.g. level 2 with a padding of 30 gives 60 px on the
                // left; root items stay unpadded.
                int padding = (mCurrentTreeItem.getLevel())* mCurrentTreeItem.getHierarchyChildPadding();
                mNodeView.setPadding(padding,0,0,0);
            }

            mView.getView().addView(mNodeView);
        }

        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mView.getView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return mView;
    }

    public ViewGroup getChildsView()
    {
        return mView.getChildsView();
    }

    public View createNodeView(TreeItem treeItem)
    {

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout mLayout = new LinearLayout(mContext);
        mLayout.setLayoutParams(mLayoutParams);
        mLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView mTextValue = new TextView(mContext);
        int pr = 40;
        mTextValue.setPadding(0,40,pr,40);
        // The label shows a 1-based depth, e.g. a root titled "Fruit" reads "1: Fruit".
        mTextValue.setText((treeItem.getLevel() + 1) + ": "+ treeItem.Title);

        mLayout.addView(mTextValue);

        return mLayout;
    }

    public TreeItem getTreeItem() {
        return mCurrentTreeItem;
    }

    public void setTreeItem(TreeItem mTreeItem) {
        this.mCurrentTreeItem = mTreeItem;
    }

}
