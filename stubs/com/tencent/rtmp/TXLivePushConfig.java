package com.tencent.rtmp;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Tencent's push settings: keeps what it is given. */
public class TXLivePushConfig {
    private final Map<String, Object> mSettings = new HashMap<> ();

    public void setHomeOrientation(int orientation) {
        mSettings.put ("homeOrientation", orientation);
    }

    public void setFrontCamera(boolean front) {
        mSettings.put ("frontCamera", front);
    }

    public Object getSetting(String name) {
        return mSettings.get (name);
    }
}
