package com.jalrorix.listeners;

import android.support.v7.widget.RecyclerView;

/**
 * A list scroll listener that hides and shows the bars. Subclasses count the scrolled distance in
 * onScrolled and call onHide / onShow past HIDE_THRESHOLD; this base does not call them itself.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    public static final int HIDE_THRESHOLD = 20;
    public int scrolledDistance = 0;
    public boolean controlsVisible = true;

    public abstract void onHide();

    public abstract void onShow();
}
