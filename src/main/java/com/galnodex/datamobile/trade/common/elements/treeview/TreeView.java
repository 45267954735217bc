/*
 * Scrollable tree widget that turns a list of root TreeItems into nested views and handles expand
 * and collapse on tap. setItems stores the roots and calls updateLayoutView, which clears the
 * scroll view, builds a fresh vertical root layout and recursively adds every item: each gets a
 * holder (custom class or default), its wrapper view goes into the parent's children container,
 * and its own children go into its container. Expansion only flips the visibility of a node's
 * children container and its expanded flag. mContext comes only from setContext, so that must be
 * called before setItems.
 */
package com.galnodex.datamobile.trade.common.elements.treeview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

public class TreeView extends ScrollView {
    public TreeItem.OnTreeItemClicked mOnTreeItemClicked;

    private List<TreeItem> mRootItems;
    private Context mContext;
    /**
     * Width, height, child padding and background are read only while building, so changes take
     * effect at the next updateLayoutView.
     */
    private int mRootLayoutHeight = LayoutParams.MATCH_PARENT;
    private int mRootLayoutWidth = LayoutParams.MATCH_PARENT;
    private int mHierarchyChildPadding;
    private boolean mUseCustomHolder;
    private Class<? extends TreeHolder> mCustomHolder;
    private LinearLayout mRootLayout;
    private int mRootBackgroundColor = Color.WHITE;

    public TreeView(Context context) {
        super(context);
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TreeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void updateLayoutView() {
        this.removeAllViews();

        mRootLayout = new LinearLayout(mContext);

        initLayout();

        // A null root list leaves an empty root layout.
        if (mRootItems != null) {
            for (TreeItem mItem : mRootItems) {
                addItem(mRootLayout, mItem);
            }
        }

        this.addView(mRootLayout);
        this.invalidate();
        this.requestLayout();

    }

    private void addItem(final ViewGroup base, final TreeItem mItem) {
        // Set before getItemView, because the holder reads this padding when it first builds the
        // row.
        mItem.setHierarchyChildPadding(mHierarchyChildPadding);

        if (mItem.getHolder() == null) {
            // The custom holder class must have a public constructor taking only a Context; if
            // reflection fails for any reason the error is printed and a default TreeHolder is
            // used instead.
            if (useCustomHolder() & getCustomHolder() != null) {
                try {
                    mItem.setHolder(getCustomHolder()
                            .getConstructor(Context.class)
                            .newInstance(mContext)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    mItem.setHolder(new TreeHolder(mContext));
                }

            } else {
                mItem.setHolder(new TreeHolder(mContext));
            }
        }

        // Holders stay on their items, so a rebuild reuses the same view objects; detaching first
        // matters because Android throws if a view that already has a parent is added again.
        ViewGroup mViewItem = mItem.getItemView();

        ViewGroup parent = (ViewGroup) mViewItem.getParent();
        if (parent != null)
            parent.removeView(mViewItem);

        mViewItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle happens before the listener runs, so the callback sees the new
                // expanded state.
                if (mItem.isExpandable())
                    toggleItem(mItem);
                if (mOnTreeItemClicked != null) mOnTreeItemClicked.onClick(mItem);
            }
        });

        base.addView(mViewItem);

        // Children go into this item's own container, which stays hidden until the item is
        // expanded.
        for (TreeItem mChildItem : mItem.getChilds()) {
            addItem(mItem.getChildsView(), mChildItem);
        }

    }

    public void toggleItem(TreeItem mItem) {
        if (!mItem.isExpanded())
            expandView(mItem);
        else
            collapseView(mItem);
    }

    /**
     * Shows only the direct children; their own subtrees keep whatever state they had.
     */
    private void expandView(TreeItem mItem) {
        mItem.setExpanded(true);
        mItem.getChildsView().setVisibility(View.VISIBLE);
    }

    private void collapseView(TreeItem mItem) {
        mItem.setExpanded(false);
        mItem.getChildsView().setVisibility(View.GONE);
        // Collapse is recursive, so re-expanding a node shows its children all collapsed.
        for (TreeItem item : mItem.getChilds())
            collapseView(item);
    }

    public TreeItem.OnTreeItemClicked getOnTreeItemClicked() {
        return mOnTreeItemClicked;
    }

    public void setOnTreeItemClicked(TreeItem.OnTreeItemClicked onTreeItemClicked) {
        this.mOnTreeItemClicked = onTreeItemClicked;
    }

    public int getChildLeftPadding() {
        return mHierarchyChildPadding;
    }

    public void setChildLeftPadding(int hierarchyChildPadding) {
        this.mHierarchyChildPadding = hierarchyChildPadding;
    }

    public int getRootLayoutHeight() {
        return mRootLayoutHeight;
    }

    public void setRootLayoutHeight(int rootLayoutHeight) {
        this.mRootLayoutHeight = rootLayoutHeight;
    }

    public int getRootLayoutWidth() {
        return mRootLayoutWidth;
    }

    public void setRootLayoutWidth(int rootLayoutWidth) {
        this.mRootLayoutWidth = rootLayoutWidth;
    }

    public void initLayout() {
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                getRootLayoutWidth(),
                getRootLayoutHeight());

        mRootLayout.setLayoutParams(mParams);

        this.setBackgroundColor(mRootBackgroundColor);
    }

    public boolean useCustomHolder() {
        return mUseCustomHolder;
    }

    public void setUseCustomHolder(boolean mUseCustomHolder) {
        this.mUseCustomHolder = mUseCustomHolder;
    }

    public Class<? extends TreeHolder> getCustomHolder() {
        return mCustomHolder;
    }

    public void setCustomHolder(Class<? extends TreeHolder> customHolder) {
        this.mCustomHolder = customHolder;
        // Supplying a class switches custom holders on; items that already have a holder keep it.
        setUseCustomHolder(true);
    }

    public void setBackground(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, leaving
        // the current color unchanged.
        mRootBackgroundColor = Color.parseColor(color);
    }

    public void setBackground(int color) {
        mRootBackgroundColor = color;
    }

    public void setItems(List<TreeItem> mItems) {
        this.mRootItems = mItems;
        updateLayoutView();
    }

    public List<TreeItem> getRootItems() {
        return mRootItems;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
