/*
 * A RecyclerView whose only added behavior is clearing its adapter after the view is detached from
 * the window; the three constructors pass straight to the superclass.
 */
package com.mivorio.dev710560.app826776;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView
        extends RecyclerView {

    public DetachingRecyclerView(Context context) {

        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {

        // The true argument to swapAdapter also removes and recycles the item views already laid
        // out, not just the adapter reference.
        super.onDetachedFromWindow();

        // Drop the adapter once this view leaves the window.
        swapAdapter(null, true);
    }
}
