package com.tencent.rtmp;

import android.content.Context;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Tencent's live pusher (camera, encoder and CDN upload), which is not served. It
 * keeps its settings and the streams pushed in this process; no real audio or video.
 */
public class TXLivePusher {
    /** URLs pushed in this process; TXLivePlayer plays only these. */
    static final Set<String> sPushing = new HashSet<> ();

    private final TXBeautyManager mBeautyManager = new TXBeautyManager ();
    private final TXAudioEffectManager mAudioEffectManager = new TXAudioEffectManager ();
    private TXLivePushConfig mConfig = new TXLivePushConfig ();
    private TXCloudVideoView mPreview;
    private String mUrl;
    private boolean mMute;

    /**
     * The context is ignored here, while Tencent's pusher uses it for camera and audio.
     */
    public TXLivePusher(Context context) {
    }

    public TXLivePushConfig getConfig() {
        return mConfig;
    }

    public void setConfig(TXLivePushConfig config) {
        mConfig = config;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        mPreview = view;
        view.setTag (this);
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        if (mPreview != null) {
            mPreview.setTag (null);
            mPreview = null;
        }
    }

    /** Returns 0, or -5 for a URL that is not rtmp://. */
    public int startPusher(String url) {
        if (url == null || !url.startsWith ("rtmp://")) {
            return -5;
        }
        stopPusher ();
        mUrl = url;
        sPushing.add (url);
        return 0;
    }

    public void stopPusher() {
        sPushing.remove (mUrl);
        mUrl = null;
    }

    public boolean isPushing() {
        return mUrl != null;
    }

    public String getPushUrl() {
        return mUrl;
    }

    public void switchCamera() {
        mConfig.setFrontCamera (Boolean.FALSE.equals (mConfig.getSetting ("frontCamera")));
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public boolean isMute() {
        return mMute;
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return mAudioEffectManager;
    }
}
