/*
 * One main-thread step of the automatic scroll-back: moves the layout 2 px toward earlier time,
 * then asks its view to redraw.
 */
package com.nordaren.core.view.widget.timeline;

class RestoreScrollTask implements Runnable {
    final TimelineLayout.RestoreRunnable runnable;

    RestoreScrollTask(TimelineLayout.RestoreRunnable runnable) {

        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.layout.scrollByPixels(-2);
        runnable.layout.view.postInvalidate();
    }  // 时间轴自动滚動
}
