package com.tencent.imsdk;

/** Stand-in for Tencent IM's user profile: id, nickname and avatar. */
public class TIMUserProfile {
    private final String mIdentifier;
    private final String mNickName;
    private final String mFaceUrl;

    public TIMUserProfile(String identifier, String nickName, String faceUrl) {
        mIdentifier = identifier;
        mNickName = nickName;
        mFaceUrl = faceUrl;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getFaceUrl() {
        return mFaceUrl;
    }
}
