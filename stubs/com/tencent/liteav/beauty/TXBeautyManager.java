package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Tencent's beauty filters, which are not served: keeps what it is given. */
public class TXBeautyManager {
    /**
     * Setters only record values in this map and nothing is applied to video, unlike the SDK.
     */
    private final Map<String, Object> mSettings = new HashMap<> ();

    public void setBeautyStyle(int style) {
        mSettings.put ("beautyStyle", style);
    }

    public void setBeautyLevel(int level) {
        mSettings.put ("beautyLevel", level);
    }

    public void setWhitenessLevel(int level) {
        mSettings.put ("whitenessLevel", level);
    }

    public void setRuddyLevel(int level) {
        mSettings.put ("ruddyLevel", level);
    }

    public void setFilter(Bitmap image) {
        mSettings.put ("filter", image);
    }

    public void setFilterStrength(float strength) {
        mSettings.put ("filterStrength", strength);
    }

    public Object getSetting(String name) {
        return mSettings.get (name);
    }
}
