package com.tencent.liteav.audio;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Tencent's audio effects and music player, which are not served: keeps what it is
 * given and posts a music's start to the main thread; with no real audio, its end follows at once.
 */
public class TXAudioEffectManager {
    private final Map<String, Object> mSettings = new HashMap<> ();
    private final Map<Integer, TXMusicPlayObserver> mObservers = new HashMap<> ();
    private final Handler mHandler = new Handler (Looper.getMainLooper ());

    public void setVoiceReverbType(TXVoiceReverbType type) {
        mSettings.put ("voiceReverbType", type);
    }

    public void setVoiceChangerType(TXVoiceChangerType type) {
        mSettings.put ("voiceChangerType", type);
    }

    public void setVoiceCaptureVolume(int volume) {
        mSettings.put ("voiceCaptureVolume", volume);
    }

    public void setAllMusicVolume(int volume) {
        mSettings.put ("allMusicVolume", volume);
    }

    public boolean startPlayMusic(final AudioMusicParam param) {
        mSettings.put ("musicParam" + param.id, param);
        mSettings.put ("music" + param.id, "playing");
        // Posts onStart and onComplete in one task, so the music ends as soon as the main looper
        // runs, unlike the SDK, which completes when the music has played; onPlayProgress is never
        // called here.
        mHandler.post (new Runnable () {
            @Override
            public void run() {
                TXMusicPlayObserver observer = mObservers.get (param.id);
                if (observer != null) {
                    observer.onStart (param.id, 0);
                    observer.onComplete (param.id, 0);
                }
            }
        });
        return true;
    }

    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        mObservers.put (id, observer);
    }

    public void pausePlayMusic(int id) {
        mSettings.put ("music" + id, "paused");
    }

    public void resumePlayMusic(int id) {
        mSettings.put ("music" + id, "playing");
    }

    public void stopPlayMusic(int id) {
        mSettings.put ("music" + id, "stopped");
    }

    public Object getSetting(String name) {
        return mSettings.get (name);
    }

    public static class AudioMusicParam {
        public int id;
        public String path;
        /** True mixes the music into the pushed stream. */
        public boolean publish;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }

    public enum TXVoiceReverbType {
        TXLiveVoiceReverbType_0, TXLiveVoiceReverbType_1, TXLiveVoiceReverbType_2, TXLiveVoiceReverbType_3,
        TXLiveVoiceReverbType_4, TXLiveVoiceReverbType_5, TXLiveVoiceReverbType_6, TXLiveVoiceReverbType_7
    }

    public enum TXVoiceChangerType {
        TXLiveVoiceChangerType_0, TXLiveVoiceChangerType_1, TXLiveVoiceChangerType_2, TXLiveVoiceChangerType_3,
        TXLiveVoiceChangerType_4, TXLiveVoiceChangerType_5, TXLiveVoiceChangerType_6, TXLiveVoiceChangerType_7,
        TXLiveVoiceChangerType_8, TXLiveVoiceChangerType_9, TXLiveVoiceChangerType_10, TXLiveVoiceChangerType_11
    }
}
