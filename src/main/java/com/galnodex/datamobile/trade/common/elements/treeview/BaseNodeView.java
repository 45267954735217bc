/*
 * Builds the view for a single tree node: a vertical layout holding two stacked vertical
 * containers, one for the node's own row and one for the rows of its children. Every constructor
 * runs InitView, which creates both containers through the lazy getters and adds them in that
 * order, so the children always sit below the row. The children container starts hidden, so a
 * freshly built node shows collapsed until something makes that container visible.
 */
package com.galnodex.datamobile.trade.common.elements.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BaseNodeView extends LinearLayout {
    ViewGroup mBaseNodeView;
    ViewGroup mBaseNodeChildsView;
    Context mContext;

    public BaseNodeView(Context context) {
        super(context);
        InitView(context);
    }

    public BaseNodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView(context);
    }

    public BaseNodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        InitView(context);
    }

    public BaseNodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        InitView(context);
    }

    public void InitView(Context context)
    {
        // Stored first because the lazy getters below build their layouts with this context.
        mContext = context;

        this.setOrientation(VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mBaseNodeView = getView();
        mBaseNodeChildsView = getChildsView();

        this.addView(mBaseNodeView);
        this.addView(mBaseNodeChildsView);

    }

    public ViewGroup getView()
    {
        // Creates the row container only on the first call; later calls return the same instance
        // already attached to this view.
        if(mBaseNodeView == null)
        {
            mBaseNodeView = new LinearLayout(mContext);
            ((LinearLayout)mBaseNodeView).setOrientation(VERTICAL);
            mBaseNodeView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return mBaseNodeView;
    }

    public ViewGroup getChildsView()
    {
        if(mBaseNodeChildsView == null)
        {
            mBaseNodeChildsView = new LinearLayout(mContext);
            ((LinearLayout)mBaseNodeChildsView).setOrientation(VERTICAL);
            mBaseNodeChildsView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // GONE rather than INVISIBLE, so a collapsed subtree takes no height in the parent
            // layout.
            mBaseNodeChildsView.setVisibility(View.GONE);
        }
        return mBaseNodeChildsView;
    }

	public void GetChildPadding()
	{
		
	}
	
}
