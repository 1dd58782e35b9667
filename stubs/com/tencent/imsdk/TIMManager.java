package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Tencent's IM SDK and its cloud, whose served aar runs only on Android against
 * Tencent's servers. Each instance is an IM client; all clients in this process share one small
 * in-memory server: users, groups, and group and one-to-one messages, delivered on the main
 * thread to the other side's listener. Calls answer at once with 0 or an error code.
 */
public class TIMManager {
    private static final int ERR_NOT_LOGGED_IN = 6014;
    private static final int ERR_NO_PERMISSION = 10007;
    private static final int ERR_GROUP_NOT_FOUND = 10010;
    private static final int ERR_GROUP_ID_IN_USE = 10025;
    private static final int ERR_USER_OFFLINE = 20003;
    private static final int MAX_MEMBERS = 6000;

    private static final Map<String, Group> sGroups = new HashMap<> ();
    /** The client each user is logged in on. */
    private static final Map<String, TIMManager> sOnline = new HashMap<> ();
    private static final Map<String, TIMUserProfile> sProfiles = new HashMap<> ();
    private static TIMManager sInstance;

    private final Handler mHandler = new Handler (Looper.getMainLooper ());
    private TIMUserProfile mSelf;
    private TIMMessageListener mMessageListener;
    private TIMUserStatusListener mUserStatusListener;

    /** The default client of this process. */
    public static synchronized TIMManager getInstance() {
        if (sInstance == null) {
            sInstance = new TIMManager ();
        }
        return sInstance;
    }

    /** Logs in; a client that has this user already is forced offline. */
    public void login(String userId, String nickName, String faceUrl) {
        mSelf = new TIMUserProfile (userId, nickName, faceUrl);
        sProfiles.put (userId, mSelf);
        final TIMManager old = sOnline.put (userId, this);
        if (old != null && old != this) {
            old.mSelf = null;
            old.mHandler.post (new Runnable () {
                @Override
                public void run() {
                    if (old.mUserStatusListener != null) {
                        old.mUserStatusListener.onForceOffline ();
                    }
                }
            });
        }
    }

    /** Null when not logged in. */
    public TIMUserProfile getSelfProfile() {
        return mSelf;
    }

    public void setMessageListener(TIMMessageListener listener) {
        mMessageListener = listener;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        mUserStatusListener = listener;
    }

    public int createGroup(String groupId, String name) {
        if (mSelf == null) {
            return ERR_NOT_LOGGED_IN;
        }
        if (sGroups.containsKey (groupId)) {
            return ERR_GROUP_ID_IN_USE;
        }
        Group group = new Group (name, mSelf.getIdentifier ());
        group.mMembers.add (mSelf.getIdentifier ());
        sGroups.put (groupId, group);
        return 0;
    }

    /**
     * No join option or member limit is checked here; the real IM applies a group's join option.
     */
    public int joinGroup(String groupId) {
        Group group = group (groupId);
        if (group == null) {
            return error ();
        }
        group.mMembers.add (mSelf.getIdentifier ());
        return 0;
    }

    public int quitGroup(String groupId) {
        Group group = group (groupId);
        return group == null ? error () : group.mMembers.remove (mSelf.getIdentifier ()) ? 0 : ERR_NO_PERMISSION;
    }

    /** Only the owner may delete a group. */
    public int deleteGroup(String groupId) {
        Group group = group (groupId);
        if (group == null) {
            return error ();
        }
        if (!group.mOwner.equals (mSelf.getIdentifier ())) {
            return ERR_NO_PERMISSION;
        }
        sGroups.remove (groupId);
        return 0;
    }

    public int setGroupCustomInfo(String groupId, String key, Object value) {
        Group group = group (groupId);
        if (group == null) {
            return error ();
        }
        group.mCustomInfo.put (key, value);
        return 0;
    }

    /** Null when the group does not exist or this client is not logged in. */
    public TIMGroupDetailInfo getGroupDetailInfo(String groupId) {
        Group group = group (groupId);
        if (group == null) {
            return null;
        }
        int online = 0;
        for (String member : group.mMembers) {
            online += sOnline.containsKey (member) ? 1 : 0;
        }
        return new TIMGroupDetailInfo (groupId, group.mName, group.mOwner, group.mMembers.size (),
                MAX_MEMBERS, online, new HashMap<> (group.mCustomInfo));
    }

    /** Null when the group does not exist or this client is not logged in. */
    public List<TIMUserProfile> getGroupMembers(String groupId) {
        Group group = group (groupId);
        if (group == null) {
            return null;
        }
        List<TIMUserProfile> members = new ArrayList<> ();
        for (String member : group.mMembers) {
            members.add (sProfiles.get (member));
        }
        return members;
    }

    /** Delivers to the group's other members that are online. */
    public int sendGroupMessage(String groupId, TIMMessage msg) {
        Group group = group (groupId);
        if (group == null) {
            return error ();
        }
        msg.mSender = mSelf;
        msg.mGroupId = groupId;
        for (String member : group.mMembers) {
            if (!member.equals (mSelf.getIdentifier ())) {
                deliver (sOnline.get (member), msg);
            }
        }
        return 0;
    }

    public int sendC2CMessage(String userId, TIMMessage msg) {
        if (mSelf == null) {
            return ERR_NOT_LOGGED_IN;
        }
        TIMManager to = sOnline.get (userId);
        if (to == null) {
            return ERR_USER_OFFLINE;
        }
        msg.mSender = mSelf;
        deliver (to, msg);
        return 0;
    }

    private static void deliver(final TIMManager to, final TIMMessage msg) {
        if (to == null) {
            return;
        }
        to.mHandler.post (new Runnable () {
            @Override
            public void run() {
                if (to.mMessageListener != null) {
                    to.mMessageListener.onNewMessage (msg);
                }
            }
        });
    }

    private Group group(String groupId) {
        return mSelf == null ? null : sGroups.get (groupId);
    }

    private int error() {
        return mSelf == null ? ERR_NOT_LOGGED_IN : ERR_GROUP_NOT_FOUND;
    }

    private static class Group {
        final String mName;
        final String mOwner;
        final Set<String> mMembers = new LinkedHashSet<> ();
        final Map<String, Object> mCustomInfo = new HashMap<> ();

        Group(String name, String owner) {
            mName = name;
            mOwner = owner;
        }
    }

    public interface TIMMessageListener {
        void onNewMessage(TIMMessage msg);
    }

    public interface TIMUserStatusListener {
        /** This user logged in on another client. */
        void onForceOffline();
    }
}
