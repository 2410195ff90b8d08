/*
 * On every global layout pass, marks the view's layout as ready and notifies its layout listener
 * when one is set.
 */
package com.nordaren.core.view.widget.timeline;

import android.view.ViewTreeObserver;

class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final XmTimelineView view;

    ViewLayoutListener(XmTimelineView view) {

        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        view.layoutReady = true;
        if (view.layoutListener != null) view.layoutListener.onLayoutReady();
    }
}
