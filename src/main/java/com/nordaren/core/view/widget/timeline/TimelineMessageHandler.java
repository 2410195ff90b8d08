/*
 * Turns what == 1 messages into scrolls of the main timeline by arg2 pixels, with arg1 choosing
 * the follow-up. Value 1 also clears the time text, 2 logs when the scroll hits the future limit,
 * and 3 then scrolls the secondary layout by zero. Each case requests a redraw, and every message
 * is reported as handled.
 */
package com.nordaren.core.view.widget.timeline;

import android.os.Message;
import android.util.Log;

import com.nordaren.utils.handler.WeakHandler;

final class TimelineMessageHandler implements WeakHandler.MessageCallback<XmTimelineView> {

    @Override
    public boolean handleMessage(XmTimelineView event, android.os.Message msg) {
        if (msg.what == 1) {
            if (msg.arg1 == 1) {
                int index = msg.arg2;
                event.timelineLayout.scroll(index);
                event.timeText = "";
                event.postInvalidate();
            } else if(msg.arg1 == 2) {
                int index = msg.arg2;
                if(!event.timelineLayout.scroll(index*1.0f)){
                    Log.e("TimeLineTouch","----onScroll pxOffset false ---" );
                }
                event.postInvalidate();
            } else if(msg.arg1 == 3){
                int index = msg.arg2;
                if(!event.timelineLayout.scroll(index)){
                    event.secondaryLayout.scroll(0f);

                }

                event.postInvalidate();
            }
        }
        return true;
    }
}
