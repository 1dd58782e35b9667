package com.tencent.imsdk;

import java.util.Map;

/**
 * Stand-in for Tencent IM's message: a text, or custom content as string fields. The IM server
 * sets its sender, and its group for a group message.
 */
public class TIMMessage {
    private final String mText;
    private final Map<String, String> mCustomData;
    TIMUserProfile mSender;
    String mGroupId;

    public TIMMessage(String text, Map<String, String> customData) {
        mText = text;
        mCustomData = customData;
    }

    public String getText() {
        return mText;
    }

    /** Null for a text message. */
    public Map<String, String> getCustomData() {
        return mCustomData;
    }

    public TIMUserProfile getSenderProfile() {
        return mSender;
    }

    /** Null for a one-to-one message. */
    public String getGroupId() {
        return mGroupId;
    }
}
