/*
 * Holds one tree node's data and links: title, id, an optional payload, the parent, the child list
 * and the holder that renders it. Depth is stored rather than computed, set from the parent's
 * level in setParent, so a node should be attached to its parent before its own children are
 * added. TreeView reads and writes the expand flags and child padding while it builds and toggles
 * the views.
 */
package com.galnodex.datamobile.trade.common.elements.treeview;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TreeItem {
    public OnTreeItemClicked mOnTreeItemClicked;
    public String ID;
    public String Title;
    private Object InnerObject;
    private TreeItem mParentNode;
    private List<TreeItem> mChilds;
    private TreeHolder mHolder;
    private int mHeightNode = -1;
    private int mHierarchyChildPadding = 0;
    private boolean mIsExpandable;
    private boolean mIsExpanded;
    private int mLevel = 0;


    public TreeItem(String title, String id)
    {
        mChilds = new ArrayList<TreeItem>();
        ID = id;
        Title = title;
    }

	/**
	 * Sets only this node's parent link and level; the node is not added to the parent's child
	 * list, so TreeView will not render it under that parent unless addChild is also called.
	 */
	public TreeItem(String title, String id, TreeItem parent, Object innerObject)
	{
        mChilds = new ArrayList<TreeItem>();
		ID = id;
		Title = title;
		InnerObject = innerObject;
		setParent(parent);
	}

	/**
	 * Links both ways, so the holder's getItemView can read this item's level, padding and title.
	 */
	public void setHolder(TreeHolder holder)
	{
		this.mHolder = holder;
		holder.setTreeItem(this);
	}



	public ViewGroup getItemView()
	{
		return getHolder().getItemView();
	}
	public ViewGroup getChildsView()
	{
		return getHolder().getChildsView();
	}

	public TreeHolder getHolder()
	{
		return mHolder;
	}

	public List<TreeItem> getChilds()
	{
		return mChilds;
	}

	public boolean hasChilds()
	{
	    if(mChilds == null)
	        return  false;
	    else
		    return !mChilds.isEmpty();
	}

	public int getChildsCount()
	{
	    if(mChilds == null)
	        return  0;
	    else
		    return mChilds.size();
	}

	public void addChild(TreeItem item)
	{
	    if (mChilds == null)
	    {
	        mChilds = new ArrayList<TreeItem>();
	    }
		mChilds.add(item);
		item.setParent(this);
		// Any node that gains a child becomes expandable, which lets a click in TreeView toggle
		// it.
		setExpandable(true);
	}

	public void setChilds(List<TreeItem> childs)
	{
	    // Appends to the existing children rather than replacing them; a null list adds nothing.
	    if (childs == null)
	        childs = new ArrayList<TreeItem>();

	    for(TreeItem item:childs)
	    {
	        addChild(item);
	    }

	}

	public void setParent (TreeItem parent)
	{
		mParentNode = parent;
		CheckLevel();
	}

	public TreeItem getParent()
	{
		return  mParentNode;
	}

	public boolean isRootItem()
	{
		return mParentNode == null;
	}

	public Object getInnerObject() {
		return InnerObject;
	}

	public void setInnerObject(Object innerObject) {
		this.InnerObject = innerObject;
	}

	public int getHeightNode() {
		return mHeightNode;
	}

	public void setHeightNode(int heightNode) {
		this.mHeightNode = heightNode;
	}

	public int getHierarchyChildPadding() {
		return mHierarchyChildPadding;
	}

	public void setHierarchyChildPadding(int hierarchyChildPadding) {
		this.mHierarchyChildPadding = hierarchyChildPadding;
	}

	public boolean isExpandable() {
		return mIsExpandable;
	}

	public void setExpandable(boolean isExpandable) {
		this.mIsExpandable = isExpandable;
	}

	public boolean isExpanded() {
		return mIsExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.mIsExpanded = isExpanded;
	}

	public int getLevel() {
		return mLevel;
	}

	private void setLevel(int level) {
		this.mLevel = level;
	}

	private void CheckLevel()
	{
		if(isRootItem())
			setLevel(0);
		else if (getParent() != null)
		{
			// The level is copied once from the parent's current value, e.g. under a level-1
			// parent it becomes 2, and is not updated if the parent's level changes later.
			setLevel(getParent().getLevel() + 1);
		}
	}
	
	public interface OnTreeItemClicked
	{
		void onClick(TreeItem treeItem);
	}
	
}
