package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Tencent's video surface, which is not served: it draws nothing. Its tag holds the
 * pusher or player that shows in it.
 */
public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    public void onDestroy() {
        setTag (null);
    }
}
