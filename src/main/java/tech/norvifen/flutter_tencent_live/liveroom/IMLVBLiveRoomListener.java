/*
 * Declares the events MLVBLiveRoom reports to its single listener, and the callbacks its calls
 * answer through. The room's IM message handler turns group messages into onRecvRoomTextMsg or
 * onRecvRoomCustomMsg, and direct messages into the link-mic events. Most nested callbacks answer
 * with onError or onSuccess, reporting the nonzero code a pusher or IM call returned.
 */
package tech.norvifen.flutter_tencent_live.liveroom;

import android.os.Bundle;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.ArrayList;
import java.util.List;

import tech.norvifen.flutter_tencent_live.liveroom.commondef.AnchorInfo;
import tech.norvifen.flutter_tencent_live.liveroom.commondef.AudienceInfo;

/**
 * Events of the live room, and the callbacks of its calls.
 */
public interface IMLVBLiveRoomListener {
    /** errCode -7: this user logged in on another client. */
    void onError(int errCode, String errInfo, Bundle extraInfo);

    void onWarning(int warningCode, String warningMsg, Bundle extraInfo);

    void onDebugLog(String log);

    void onRoomDestroy(String roomId);

    /** A linked user's stream is ready to play. */
    void onAnchorEnter(AnchorInfo anchorInfo);

    /**
     * Raised by kickoutJoinAnchor, and only while the kicked user's stream is still in the room's
     * playing map.
     */
    void onAnchorExit(AnchorInfo anchorInfo);

    void onAudienceEnter(AudienceInfo audienceInfo);

    void onAudienceExit(AudienceInfo audienceInfo);

    /** As the anchor: a user asks to link. */
    void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason);

    /** As a linked user: the anchor ended the link. */
    void onKickoutJoinAnchor();

    void onRequestRoomPK(AnchorInfo anchorInfo);

    void onQuitRoomPK(AnchorInfo anchorInfo);

    /**
     * Raised for a message to the current room's group that carries no custom data; message is its
     * text.
     */
    void onRecvRoomTextMsg(String roomId, String userId, String userName, String userAvatar, String message);

    /**
     * Raised for a room message with custom data; cmd and message are its "cmd" and "msg" entries,
     * and either is null when missing.
     */
    void onRecvRoomCustomMsg(String roomId, String userId, String userName, String userAvatar, String cmd, String message);

    /**
     * Shared by createRoom, which passes the group id, and startPush, which passes the stream id
     * in its place.
     */
    interface CreateRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess(String roomId);
    }

    interface ExitRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface GetGroupInfoCallback {
        void onError(int errCode, String errInfo);

        void onSuccess(TIMGroupDetailInfo groupDetailInfo);
    }

    interface SendRoomTextMsgCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface SendRoomCustomMsgCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface SetCustomInfoCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    /**
     * onError comes at once if the request cannot be sent; otherwise the anchor's answer or the
     * ten-second timer, whichever comes first, is delivered and the callback is cleared, so the
     * other is dropped.
     */
    interface RequestJoinAnchorCallback {
        void onAccept();

        void onReject(String reason);

        void onTimeOut();

        void onError(int errCode, String errInfo);
    }

    interface JoinAnchorCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface GetAudienceListCallback {
        void onError(int errCode, String errInfo);

        /**
         * Holds every room member except the logged-in user.
         */
        void onSuccess(ArrayList<AudienceInfo> audiences);
    }

    /**
     * Player events with id PLAY_EVT_PLAY_BEGIN go to onBegin, negative ids to onError with the id
     * as errCode, and all others to onEvent.
     */
    interface PlayCallback {
        void onBegin();

        void onError(int errCode, String errInfo);

        void onEvent(int eventId, Bundle param);
    }

    interface MergeCallback {
        /**
         * mainStreamId is this room's own stream id; playUrls lists every linked user still
         * playing, in the order they were last started.
         */
        void onMerge(String mainStreamId, List<String> playUrls);
    }
}
