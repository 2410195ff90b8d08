/*
 * Forwards each playback notification to the wrapped listener, then asks the timeline view to
 * redraw through postInvalidate.
 */
package com.nordaren.core.view.widget.timeline;

class PlaybackListenerWrapper implements OnEnterPlaybackListener {
    final XmTimelineView view;
    final OnEnterPlaybackListener listener;

    PlaybackListenerWrapper(XmTimelineView view, OnEnterPlaybackListener listener) {

        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onEnterPlayback(XmTimeRect enterRect, int percent) {
        listener.onEnterPlayback(enterRect, percent);
        view.postInvalidate();
    }
}
