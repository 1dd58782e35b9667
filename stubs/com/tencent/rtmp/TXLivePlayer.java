package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for Tencent's live player, which is not served: play begins for a stream pushed in
 * this process and fails for any other; no real audio or video.
 */
public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_ERR_NET_DISCONNECT = -2301;

    private final Handler mHandler = new Handler (Looper.getMainLooper ());
    private ITXLivePlayListener mListener;
    private TXCloudVideoView mView;
    private String mUrl;
    private boolean mMute;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        mView = view;
        view.setTag (this);
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public boolean isMute() {
        return mMute;
    }

    /**
     * Play begins only for a URL that a stub pusher in this process is pushing, and any other URL
     * gets a disconnect error; the SDK connects to the stream server instead.
     */
    public int startPlay(final String url, int type) {
        mUrl = url;
        mHandler.post (new Runnable () {
            @Override
            public void run() {
                if (url.equals (mUrl) && mListener != null) {
                    mListener.onPlayEvent (TXLivePusher.sPushing.contains (url)
                            ? PLAY_EVT_PLAY_BEGIN : PLAY_ERR_NET_DISCONNECT, new Bundle ());
                }
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        mUrl = null;
        if (mView != null) {
            mView.setTag (null);
        }
        return 0;
    }

    public interface ITXLivePlayListener {
        void onPlayEvent(int event, Bundle param);
    }
}
