package com.tencent.imsdk.ext.group;

import java.util.Map;

/** Stand-in for Tencent IM's group details: a snapshot that the IM server makes. */
public class TIMGroupDetailInfo {
    private final String mGroupId;
    private final String mGroupName;
    private final String mGroupOwner;
    private final long mMemberNum;
    private final long mMaxMemberNum;
    private final long mOnlineMemberNum;
    private final Map<String, Object> mCustomInfo;

    public TIMGroupDetailInfo(String groupId, String groupName, String groupOwner, long memberNum,
                              long maxMemberNum, long onlineMemberNum, Map<String, Object> customInfo) {
        mGroupId = groupId;
        mGroupName = groupName;
        mGroupOwner = groupOwner;
        mMemberNum = memberNum;
        mMaxMemberNum = maxMemberNum;
        mOnlineMemberNum = onlineMemberNum;
        mCustomInfo = customInfo;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public String getGroupOwner() {
        return mGroupOwner;
    }

    public long getMemberNum() {
        return mMemberNum;
    }

    public long getMaxMemberNum() {
        return mMaxMemberNum;
    }

    public long getOnlineMemberNum() {
        return mOnlineMemberNum;
    }

    public Map<String, Object> getCustomInfo() {
        return mCustomInfo;
    }
}
