/*
 * Runs one live room for the logged-in IM user: a TXLivePusher for the camera, an IM group as the
 * room, and direct IM messages carrying the link-mic handshake between the anchor and a viewer. As
 * anchor, the host calls startPush and createRoom, answers requests with responseJoinAnchor, and
 * plays each linked stream with startRemoteView. As a viewer, requestJoinAnchor waits for a
 * "response" message, then joinAnchor pushes to the URL it carried and sends "join". Incoming
 * messages all enter through onRecvMessage. mRoomId, mPushUrl and mStreamId, set by earlier calls,
 * feed later ones, so the order of calls matters.
 */
package tech.norvifen.flutter_tencent_live.liveroom;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tech.norvifen.flutter_tencent_live.liveroom.commondef.AnchorInfo;
import tech.norvifen.flutter_tencent_live.liveroom.commondef.AudienceInfo;
import tech.norvifen.flutter_tencent_live.liveroom.commondef.MLVBCommonDef;

/**
 * The live room: the camera and its push, an IM group as the room, and link mic between the anchor
 * and a user of its audience through direct IM messages. This user is the IM client's logged-in
 * user; the host logs in before the room is used.
 */
public class MLVBLiveRoom {
    /**
     * Reported by getGroupInfo and getAudienceList when the IM client returns null for the current
     * room id.
     */
    private static final int ERR_NOT_IN_ROOM = -1;
    /** How long requestJoinAnchor waits for the anchor's answer. */
    private static final long JOIN_ANCHOR_TIMEOUT_MS = 10000;
    /**
     * Built lazily by sharedInstance and shared by every caller of it for the life of the process.
     */
    private static MLVBLiveRoom sInstance;

    private final Context mContext;
    private final TIMManager mIM;
    private final TXLivePusher mPusher;
    /**
     * The join-request timeout is posted here, so onTimeOut runs on the main thread.
     */
    private final Handler mHandler = new Handler (Looper.getMainLooper ());
    private IMLVBLiveRoomListener mListener;
    private String mPushUrl;
    private String mStreamId;
    private String mRoomId;
    private String mAnchorId;
    /**
     * Remembered so players created later by startRemoteView start with the same mute state.
     */
    private boolean mMuteRemoteAudio;
    /** As the anchor: the linked users whose stream plays, and their players, by user id. */
    private final Map<String, AnchorInfo> mPlayingAnchors = new LinkedHashMap<> ();
    /**
     * Keyed like mPlayingAnchors; the two maps are changed together in startRemoteView,
     * stopRemoteView and stopAll.
     */
    private final Map<String, TXLivePlayer> mPlayers = new HashMap<> ();
    /** As the audience: the anchor asked to link, the pending answer, and the URL it gave. */
    private String mJoinAnchorId;
    private IMLVBLiveRoomListener.RequestJoinAnchorCallback mJoinAnchorCallback;
    private String mLinkPushUrl;
    /**
     * Fires JOIN_ANCHOR_TIMEOUT_MS after a request is sent, unless a response cancels it first.
     * Taking the callback clears it, so a response arriving after the timeout matches no branch in
     * onRecvMessage and is ignored.
     */
    private final Runnable mJoinAnchorTimeout = new Runnable () {
        @Override
        public void run() {
            takeJoinAnchorCallback ().onTimeOut ();
        }
    };

    /** One room per process, on the IM stand-in's default client. */
    public static synchronized MLVBLiveRoom sharedInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored, so the singleton does not hold on to whichever
            // Activity first asked for it.
            sInstance = new MLVBLiveRoom (context.getApplicationContext (), TIMManager.getInstance ());
        }
        return sInstance;
    }

    MLVBLiveRoom(Context context, TIMManager im) {
        mContext = context;
        mIM = im;
        mPusher = new TXLivePusher (context);
        // Every new message the IM client delivers is routed through onRecvMessage.
        im.setMessageListener (new TIMManager.TIMMessageListener () {
            @Override
            public void onNewMessage(TIMMessage msg) {
                onRecvMessage (msg);
            }
        });
        im.setUserStatusListener (new TIMManager.TIMUserStatusListener () {
            @Override
            public void onForceOffline() {
                // Force offline is reported as onError with code -7 and an empty bundle; with no
                // listener set it is dropped.
                if (mListener != null) {
                    mListener.onError (-7, "logged in on another client", new Bundle ());
                }
            }
        });
    }

    public void setListener(IMLVBLiveRoomListener listener) {
        mListener = listener;
    }

    public String getAnchorId() {
        return mAnchorId;
    }

    public TXLivePusher getTXLivePusher() {
        return mPusher;
    }

    public TXBeautyManager getBeautyManager() {
        return mPusher.getBeautyManager ();
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return mPusher.getAudioEffectManager ();
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mPusher.getConfig ().setFrontCamera (frontCamera);
        mPusher.startCameraPreview (view);
    }

    public void switchCamera() {
        mPusher.switchCamera ();
    }

    public void muteLocalAudio(boolean mute) {
        mPusher.setMute (mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        mMuteRemoteAudio = mute;
        // The new state applies at once to the players already running, as well as to later ones.
        for (TXLivePlayer player : mPlayers.values ()) {
            player.setMute (mute);
        }
    }

    /** Pushes the camera to url; the callback gets the stream id, the URL's last path segment. */
    public void startPush(String url, IMLVBLiveRoomListener.CreateRoomCallback callback) {
        // A nonzero code from startPusher is passed on as the error code and leaves mPushUrl and
        // mStreamId as they were.
        int code = mPusher.startPusher (url);
        if (code != 0) {
            callback.onError (code, "push refused: " + url);
            return;
        }
        mPushUrl = url;
        mStreamId = Uri.parse (url).getLastPathSegment ();
        callback.onSuccess (mStreamId);
    }

    /** Stops the push, the preview and every player. */
    public void stopAll() {
        mPusher.stopPusher ();
        mPusher.stopCameraPreview (true);
        for (TXLivePlayer player : mPlayers.values ()) {
            player.stopPlay (true);
        }
        // Both maps are cleared together so they stay in step and later merges list no stale
        // streams.
        mPlayers.clear ();
        mPlayingAnchors.clear ();
    }

    /** Creates the room's IM group, owned by this user, who becomes its anchor. */
    public void createRoom(String groupId, String roomName, IMLVBLiveRoomListener.CreateRoomCallback callback) {
        int code = mIM.createGroup (groupId, roomName);
        // A nonzero code leaves mRoomId and mAnchorId as they were.
        if (code != 0) {
            callback.onError (code, "cannot create group " + groupId);
            return;
        }
        mRoomId = groupId;
        // The creator is recorded as anchor, and getAnchorId returns it until exitRoom clears it.
        mAnchorId = mIM.getSelfProfile ().getIdentifier ();
        callback.onSuccess (groupId);
    }

    public void getGroupInfo(IMLVBLiveRoomListener.GetGroupInfoCallback callback) {
        TIMGroupDetailInfo info = mIM.getGroupDetailInfo (mRoomId);
        if (info == null) {
            callback.onError (ERR_NOT_IN_ROOM, "not in a room");
        } else {
            callback.onSuccess (info);
        }
    }

    public void sendRoomTextMsg(String message, IMLVBLiveRoomListener.SendRoomTextMsgCallback callback) {
        int code = mIM.sendGroupMessage (mRoomId, new TIMMessage (message, null));
        if (code != 0) {
            callback.onError (code, "cannot send to the room");
        } else {
            callback.onSuccess ();
        }
    }

    /** callback may be null. */
    public void sendRoomCustomMsg(String cmd, String message, IMLVBLiveRoomListener.SendRoomCustomMsgCallback callback) {
        // Custom messages carry a map with "cmd" and "msg" entries, which onRecvMessage on the
        // receiving side reads back under the same keys.
        int code = mIM.sendGroupMessage (mRoomId, new TIMMessage (null, data ("cmd", cmd, "msg", message)));
        // The message is sent even when the callback is null; only the report is skipped.
        if (callback == null) {
            return;
        }
        if (code != 0) {
            callback.onError (code, "cannot send to the room");
        } else {
            callback.onSuccess ();
        }
    }

    /** Sets, or adds value to or takes it from, a custom field of the room; callback may be null. */
    public void setCustomInfo(MLVBCommonDef.CustomFieldOp op, String key, Object value,
                              IMLVBLiveRoomListener.SetCustomInfoCallback callback) {
        TIMGroupDetailInfo info = mIM.getGroupDetailInfo (mRoomId);
        // INC and DEC read the field's current value, counting a missing or non-Integer one as 0,
        // and send the new total: a field at 2 with INC and value 1 is set to 3. With no group
        // info, the raw value is sent unchanged.
        if (info != null && op != MLVBCommonDef.CustomFieldOp.SET) {
            Object old = info.getCustomInfo ().get (key);
            int count = old instanceof Integer ? (Integer) old : 0;
            // For INC and DEC, value must be a Number, or this cast throws.
            int change = ((Number) value).intValue ();
            value = op == MLVBCommonDef.CustomFieldOp.INC ? count + change : count - change;
        }
        int code = mIM.setGroupCustomInfo (mRoomId, key, value);
        if (callback == null) {
            return;
        }
        if (code != 0) {
            callback.onError (code, "cannot set " + key);
        } else {
            callback.onSuccess ();
        }
    }

    /** The room's members but this user. */
    public void getAudienceList(IMLVBLiveRoomListener.GetAudienceListCallback callback) {
        List<TIMUserProfile> members = mIM.getGroupMembers (mRoomId);
        if (members == null) {
            callback.onError (ERR_NOT_IN_ROOM, "not in a room");
            return;
        }
        ArrayList<AudienceInfo> audiences = new ArrayList<> ();
        for (TIMUserProfile member : members) {
            // Only the logged-in user is left out, so when a viewer calls this the anchor is
            // listed too.
            if (!member.getIdentifier ().equals (mIM.getSelfProfile ().getIdentifier ())) {
                audiences.add (new AudienceInfo (member.getIdentifier (), member.getNickName (), member.getFaceUrl ()));
            }
        }
        callback.onSuccess (audiences);
    }

    /** Stops the streams and removes the room's group, which this user created. */
    public void exitRoom(IMLVBLiveRoomListener.ExitRoomCallback callback) {
        // Streams stop first, even if deleting the group then fails.
        stopAll ();
        // With no room, nothing is deleted and the call succeeds; either way the room and anchor
        // are cleared before the callback runs.
        int code = mRoomId == null ? 0 : mIM.deleteGroup (mRoomId);
        mRoomId = null;
        mAnchorId = null;
        if (code != 0) {
            callback.onError (code, "cannot remove the room");
        } else {
            callback.onSuccess ();
        }
    }

    /** As the audience: asks anchor userId to link; no answer in time is onTimeOut. */
    public void requestJoinAnchor(String reason, String userId, IMLVBLiveRoomListener.RequestJoinAnchorCallback callback) {
        // Sent as a direct message of type "request"; the anchor's onRecvMessage turns it into
        // onRequestJoinAnchor with the sender's profile.
        int code = mIM.sendC2CMessage (userId, new TIMMessage (null, data ("type", "request", "reason", reason)));
        if (code != 0) {
            callback.onError (code, "cannot reach " + userId);
            return;
        }
        // Set only after the send succeeds, so a failed request leaves any earlier pending one in
        // place.
        mJoinAnchorId = userId;
        mJoinAnchorCallback = callback;
        // Removing first restarts the wait, so only one timer is pending at a time.
        mHandler.removeCallbacks (mJoinAnchorTimeout);
        mHandler.postDelayed (mJoinAnchorTimeout, JOIN_ANCHOR_TIMEOUT_MS);
    }

    /** As the anchor: answers userId; an accept gives it a push URL beside this room's stream. */
    public void responseJoinAnchor(String userId, boolean agree, String reason) {
        String pushUrl = agree && mPushUrl != null
                ? mPushUrl.substring (0, mPushUrl.lastIndexOf ('/') + 1) + mStreamId + "_" + userId : null;
        // accept travels as the string "true" or "false", which the viewer parses back with
        // Boolean.parseBoolean.
        mIM.sendC2CMessage (userId, new TIMMessage (null, data ("type", "response",
                "accept", String.valueOf (agree), "reason", reason, "pushUrl", pushUrl)));
    }

    /** As the audience, once accepted: pushes the camera to the link URL and tells the anchor. */
    public void joinAnchor(IMLVBLiveRoomListener.JoinAnchorCallback callback) {
        // Relies on an accepted response having set mLinkPushUrl and mJoinAnchorId; the join
        // message is sent only if the push starts.
        int code = mPusher.startPusher (mLinkPushUrl);
        if (code == 0) {
            // The anchor receives this as onAnchorEnter, with streamUrl as the AnchorInfo's play
            // URL.
            code = mIM.sendC2CMessage (mJoinAnchorId, new TIMMessage (null, data ("type", "join", "streamUrl", mLinkPushUrl)));
        }
        if (code != 0) {
            callback.onError (code, "cannot join the anchor");
        } else {
            callback.onSuccess ();
        }
    }

    /** As the anchor: plays a linked user's stream and hands on the streams to mix. */
    public void startRemoteView(AnchorInfo anchor, TXCloudVideoView view, final IMLVBLiveRoomListener.PlayCallback playCallback,
                                IMLVBLiveRoomListener.MergeCallback mergeCallback) {
        // Any player already running for this user is stopped first, so a repeat call replaces it
        // and moves the user to the end of the merge order.
        stopRemoteView (anchor);
        TXLivePlayer player = new TXLivePlayer (mContext);
        player.setPlayerView (view);
        player.setMute (mMuteRemoteAudio);
        player.setPlayListener (new TXLivePlayer.ITXLivePlayListener () {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                if (event == TXLivePlayer.PLAY_EVT_PLAY_BEGIN) {
                    playCallback.onBegin ();
                } else if (event < 0) {
                    playCallback.onError (event, "play failed");
                } else {
                    playCallback.onEvent (event, param);
                }
            }
        });
        // Both maps are keyed by userID and filled before the merge list below is built, so the
        // list includes this stream.
        mPlayers.put (anchor.userID, player);
        mPlayingAnchors.put (anchor.userID, anchor);
        player.startPlay (anchor.accelerateURL, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
        // Every playing stream is listed, not only the new one, in the maps' insertion order.
        List<String> playUrls = new ArrayList<> ();
        for (AnchorInfo playing : mPlayingAnchors.values ()) {
            playUrls.add (playing.accelerateURL);
        }
        mergeCallback.onMerge (mStreamId, playUrls);
    }

    public void stopRemoteView(AnchorInfo anchor) {
        // For a user who is not playing, both removals find nothing and nothing else happens.
        TXLivePlayer player = mPlayers.remove (anchor.userID);
        if (player != null) {
            player.stopPlay (true);
        }
        mPlayingAnchors.remove (anchor.userID);
    }

    /** As the anchor: ends userId's link; onAnchorExit follows if its stream still plays. */
    public void kickoutJoinAnchor(String userId) {
        // The kicked viewer stops its push when this message arrives; here only the listener hears
        // onAnchorExit, and the player keeps running until stopRemoteView.
        mIM.sendC2CMessage (userId, new TIMMessage (null, data ("type", "kick")));
        AnchorInfo anchor = mPlayingAnchors.get (userId);
        if (anchor != null && mListener != null) {
            mListener.onAnchorExit (anchor);
        }
    }

    private void onRecvMessage(TIMMessage msg) {
        TIMUserProfile sender = msg.getSenderProfile ();
        Map<String, String> data = msg.getCustomData ();
        // Group messages are handled first; those for another group, and any arriving while no
        // listener is set, are dropped.
        if (msg.getGroupId () != null) {
            if (mListener == null || !msg.getGroupId ().equals (mRoomId)) {
                return;
            }
            // A message with no custom data counts as text; any custom map, even one without
            // "cmd", is reported as custom.
            if (data == null) {
                mListener.onRecvRoomTextMsg (mRoomId, sender.getIdentifier (), sender.getNickName (),
                        sender.getFaceUrl (), msg.getText ());
            } else {
                mListener.onRecvRoomCustomMsg (mRoomId, sender.getIdentifier (), sender.getNickName (),
                        sender.getFaceUrl (), data.get ("cmd"), data.get ("msg"));
            }
            return;
        }
        // Direct messages without custom data get an empty type and match no branch.
        String type = data == null ? "" : data.get ("type");
        // A response counts only while a request is pending; cancelling the timer first keeps it
        // from firing after the answer.
        if ("response".equals (type) && mJoinAnchorCallback != null) {
            mHandler.removeCallbacks (mJoinAnchorTimeout);
            if (Boolean.parseBoolean (data.get ("accept"))) {
                // Kept for joinAnchor; it is null when the anchor accepted while no push was
                // running.
                mLinkPushUrl = data.get ("pushUrl");
                takeJoinAnchorCallback ().onAccept ();
            } else {
                takeJoinAnchorCallback ().onReject (data.get ("reason"));
            }
        } else if ("kick".equals (type)) {
            // A kick stops this user's push even when no listener is set.
            mPusher.stopPusher ();
            if (mListener != null) {
                mListener.onKickoutJoinAnchor ();
            }
        } else if (mListener != null && "request".equals (type)) {
            mListener.onRequestJoinAnchor (new AnchorInfo (sender.getIdentifier (), sender.getNickName (),
                    sender.getFaceUrl (), null), data.get ("reason"));
        } else if (mListener != null && "join".equals (type)) {
            mListener.onAnchorEnter (new AnchorInfo (sender.getIdentifier (), sender.getNickName (),
                    sender.getFaceUrl (), data.get ("streamUrl")));
        }
    }

    private IMLVBLiveRoomListener.RequestJoinAnchorCallback takeJoinAnchorCallback() {
        // Returns the pending callback and clears it, so the timer and a response cannot both
        // answer the same request.
        IMLVBLiveRoomListener.RequestJoinAnchorCallback callback = mJoinAnchorCallback;
        mJoinAnchorCallback = null;
        return callback;
    }

    /**
     * Builds a map from alternating keys and values: data("type", "kick") gives {type=kick}. With
     * an odd count, reading the value after the last key throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> data(String... keysAndValues) {
        Map<String, String> data = new HashMap<> ();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put (keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }
}
