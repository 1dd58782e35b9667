/*
 * Embeds a live-push camera view in a Flutter screen and connects it to the MLVBLiveRoom instance.
 * Dart calls arrive on a channel named per view id, are routed by onMethodCall to one private
 * handler each, and are mostly passed on to the room or its beauty and audio managers. Room events
 * come back through the IMLVBLiveRoomListener callbacks and are sent to Dart with invokeMethod on
 * the same channel. Those events reach this view only after startLive or startLiveWithUrl
 * registers it as the listener, and stopPublish and a successful stopPlay unregister it. Link-mic
 * state lives in mPusherList, mVideoViewMgr and mIsBeingLinkMic, which the room callbacks and the
 * Dart handlers both read and change.
 */
package tech.norvifen.flutter_tencent_live.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import tech.norvifen.flutter_tencent_live.R;
import tech.norvifen.flutter_tencent_live.liveroom.IMLVBLiveRoomListener;
import tech.norvifen.flutter_tencent_live.liveroom.MLVBLiveRoom;
import tech.norvifen.flutter_tencent_live.liveroom.commondef.AnchorInfo;
import tech.norvifen.flutter_tencent_live.liveroom.commondef.AudienceInfo;
import tech.norvifen.flutter_tencent_live.liveroom.commondef.MLVBCommonDef;
import tech.norvifen.flutter_tencent_live.liveroom.video.TCVideoView;
import tech.norvifen.flutter_tencent_live.liveroom.video.TCVideoViewMgr;

/**
 * Serves three roles at once: the platform view Flutter shows, the handler for its method channel,
 * and the room listener that turns room events into channel calls.
 */
public class FlutterTXPushView implements PlatformView, MethodChannel.MethodCallHandler, IMLVBLiveRoomListener {
    private static final String TAG = "FlutterTXPushView";

    /**
     * Root of the inflated layout; getView returns it, so every child view below lives inside it.
     */
    private RelativeLayout mLiveWrapper;
    /**
     * Target of the local camera preview started in the constructor; dispose destroys it and sets
     * it to null.
     */
    private TXCloudVideoView mTXCloudVideoView;
    private Context mContext;
    /**
     * The three frames only forward taps to Dart; the constructor moves just the first of them
     * down below the status bar.
     */
    private FrameLayout mFrameLayout1;
    private FrameLayout mFrameLayout2;
    private FrameLayout mFrameLayout3;

    /**
     * Taken from MLVBLiveRoom.sharedInstance rather than created here; every handler and callback
     * goes through this one reference.
     */
    private MLVBLiveRoom mLiveRoom;
    /**
     * Hands out a TCVideoView for each remote user id and takes it back on recycle; dispose sets
     * it to null after recycling every view.
     */
    private TCVideoViewMgr mVideoViewMgr;
    /**
     * Link-mic anchors currently shown, matched by userID without regard to case; onAnchorEnter
     * skips duplicates and onAnchorExit removes the first match.
     */
    private List<AnchorInfo> mPusherList = new ArrayList<> ();
    private final MethodChannel methodChannel;
    /**
     * Guard for requestJoinAnchor: set true only when joinAnchor succeeds, and set false on join
     * error, on reject, on kickoutJoinAnchor and on onKickoutJoinAnchor.
     */
    private boolean mIsBeingLinkMic;

    /**
     * Builds the whole view at once: inflates the layout, creates the video-view manager, opens
     * the channel, then starts the camera preview before any room exists, so the camera shows as
     * soon as Flutter displays the view.
     */
    public FlutterTXPushView(Context context, BinaryMessenger messenger,
                             int viewId) {
        mContext = context;
        mLiveWrapper = (RelativeLayout) LayoutInflater.from (context).inflate (R.layout.layout_live_view, null, false);
        mTXCloudVideoView = mLiveWrapper.findViewById (R.id.anchor_video_view);
        mFrameLayout1 = mLiveWrapper.findViewById (R.id.frameLayout1);
        mFrameLayout2 = mLiveWrapper.findViewById (R.id.frameLayout2);
        mFrameLayout3 = mLiveWrapper.findViewById (R.id.frameLayout3);

        // Kick taps from a remote view come through here: a matching anchor first goes through
        // onAnchorExit so its view and list entry are released, then the room is asked to kick the
        // user.
        mVideoViewMgr = new TCVideoViewMgr (mLiveWrapper, new TCVideoView.OnRoomViewListener () {
            @Override
            public void onKickUser(String userId) {
                // A null id does nothing; an id missing from mPusherList is still kicked, just
                // without the local cleanup.
                if (null != userId) {
                    for (AnchorInfo item : mPusherList) {
                        if (userId.equalsIgnoreCase (item.userID)) {
                            onAnchorExit (item);
                            break;
                        }
                    }
                    mLiveRoom.kickoutJoinAnchor (userId);
                }
            }
        });
        // The room must exist before the channel handler is set, because a Dart call can come in
        // as soon as the handler is registered.
        mLiveRoom = MLVBLiveRoom.sharedInstance (mContext);
        methodChannel = new MethodChannel (messenger,
                "plugins.norvifen.tech/tencentLivePushView_" + viewId);
        methodChannel.setMethodCallHandler (this);
        // The preview draws into mTXCloudVideoView; that view is destroyed again in dispose.
        mLiveRoom.startLocalPreview (true, mTXCloudVideoView);


        mPusherList = new ArrayList<> ();

        // The cast works because the frames sit inside a RelativeLayout. Top margin = 80dp +
        // status bar: at density 2.0 with a 48px status bar this gives 160 + 48 = 208px.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mFrameLayout1.getLayoutParams ();
        params1.topMargin = dp2px (80) + getStatusBarHeight ();
        mFrameLayout1.setLayoutParams (params1);

        // Each of the three frames sends the same tapLinkMic call with no arguments, so Dart
        // cannot tell which frame was tapped.
        mFrameLayout1.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View v) {
                    Log.e("点击", "mFrameLayout1 点击");
                    methodChannel.invokeMethod ("tapLinkMic", null);
                }
            });
        mFrameLayout2.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Log.e("点击", "mFrameLayout2 点击");
                methodChannel.invokeMethod ("tapLinkMic", null);
            }
        });
        mFrameLayout3.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Log.e("点击", "mFrameLayout3 点击");
                methodChannel.invokeMethod ("tapLinkMic", null);
            }
        });
    }

    /**
     * Routes each Dart call by name to one handler, and each handler completes the Result. Unknown
     * names get notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The handlers that read keys need Dart to send a map. switchCamera, stop and stopPlay
        // ignore it.
        Map<String, Object> arguments = (Map<String, Object>) call.arguments;
        // Several Dart names differ from the Java ones: setVoiceVolum goes to setVoiceVolume,
        // playBgm to playBGM, controlBgm to controlMusic, mute to setMute and groupMemberInfo to
        // getGroupMemberInfo.
        switch (call.method) {
            case "startLive":
                startLive (arguments, result);
                break;
            case "startLiveWithUrl":
                startLiveWithUrl (arguments, result);
                break;
            case "setFilter":
                setFilter (arguments, result);
                break;
            case "stopPlay":
                stopPlay (arguments, result);
                break;
            case "stop":
                stop (arguments, result);
                break;
            case "rotate":
                // 旋转直播推流
                rotate (arguments, result);
                break;
            case "setBeauty":
                setBeauty (arguments, result);
                break;
            case "setVoiceType":
                setVoiceType (arguments, result);
                break;
            case "setVoiceVolum":
                setVoiceVolume (arguments, result);
                break;
            case "playBgm":
                playBGM (arguments, result);
                break;
            case "controlBgm":
                controlMusic (arguments, result);
                break;
            case "switchCamera":
                //切换摄像头
                switchCamera (arguments, result);
                break;
            case "mute":
                //静音
                setMute (arguments, result);
                break;
            case "sendText":
                //发送文本消息
                sendText (arguments, result);
                break;
            case "customMsg":
                // 发送自定义消息,点赞等等
                customMsg (arguments, result);
                break;
            case "requestJoinAnchor":
                // 观众发起连麦请求
                requestJoinAnchor (arguments, result);
                break;
            case "handleJoinAnchor":
                // 主播处理连接
                handleJoinAnchor (arguments, result);
                break;
            case "kickoutJoinAnchor":
                //主播踢出连麦用户
                kickoutJoinAnchor (arguments, result);
                break;
            case "groupMemberInfo":
                //主播获取连接用户信息
                getGroupMemberInfo (arguments, result);
                break;
            default:
                result.notImplemented ();
                break;
        }
    }

    /**
     * Flutter places this wrapper in its widget tree, so all preview and remote views appear
     * through it.
     */
    @Override
    public View getView() {
        return mLiveWrapper;
    }

    /**
     * Tears the view down in a fixed order: no more Dart calls, then leave or stop the room, then
     * free the remote views and the local preview.
     */
    @Override
    public void dispose() {
        // Removing the handler first stops Dart calls from reaching handlers while the room and
        // views are being released.
        methodChannel.setMethodCallHandler (null);
        // A non-null anchor id takes the stopPublish path, which announces the exit and leaves the
        // room. Otherwise only stopAll runs.
        String anchorId = mLiveRoom.getAnchorId ();
        if (anchorId != null) {
            stopPublish ();
        } else {
            mLiveRoom.stopAll ();
        }
        // Recycles every remote view at once, then drops the manager, so this object cannot be
        // used again after dispose.
        mVideoViewMgr.recycleVideoView ();
        mVideoViewMgr = null;
        if (mTXCloudVideoView != null) {
            mTXCloudVideoView.onDestroy ();
            mTXCloudVideoView = null;
        }
    }

    /**
     * 开始直播
     */
    private void startLive(Map<String, Object> arguments, MethodChannel.Result result) {
        // Creates a room from groupId and roomName as the anchor. The Result completes only in the
        // room callback: null on success, or the error code as a string with the error text.
        String groupId = (String) arguments.get ("groupId");
        String roomName = (String) arguments.get ("roomName");
        Log.e (TAG, "startLive");
        // The listener is set before createRoom so that room events arriving during creation
        // already reach this view.
        mLiveRoom.setListener (this);
        mLiveRoom.createRoom (groupId, roomName, new CreateRoomCallback () {
            @Override
            public void onSuccess(String roomId) {
                Log.w (TAG, String.format ("创建直播间%s成功", roomId));
                // Custom command "2" is the one onRecvRoomCustomMsg turns into a liveEnter
                // message. It is sent without a callback, so its outcome is not checked.
                mLiveRoom.sendRoomCustomMsg ("2", "", null);
                result.success (null);
                // Group details are requested only after Dart has its reply, and they reach Dart
                // later as a separate onGetGroupInfo call.
                getGroupInfo ();
            }

            @Override
            public void onError(int errCode, String errInfo) {
                Log.w (TAG,
                        String.format ("创建直播间错误, code=%s,error=%s", errCode, errInfo));
                result.error ("" + errCode, errInfo, null);
            }
        });

    }

    /**
     * Pushes straight to the given URL instead of creating a room. Unlike startLive, it sends no
     * enter command and does not fetch group info; the Result follows the push callback.
     */
    private void startLiveWithUrl(Map<String, Object> arguments, MethodChannel.Result result) {
        String liveUrl = (String) arguments.get ("liveUrl");
        Log.e (TAG, "startLive");
        System.out.println ("\n" + "\n" + "\n" + "\n" + " 直播地址 ：" + liveUrl + "\n" + "\n" + "\n" + "\n" + "\n" + "\n");
        mLiveRoom.setListener (this);
        mLiveRoom.startPush (liveUrl, new CreateRoomCallback () {
            @Override
            public void onSuccess(String roomId) {
                Log.w (TAG, String.format ("创建直播间%s成功", roomId));
                result.success (null);
            }

            @Override
            public void onError(int errCode, String errInfo) {
                Log.w (TAG,
                        String.format ("创建直播间错误, code=%s,error=%s", errCode, errInfo));
                result.error ("" + errCode, errInfo, null);
            }
        });

    }

    // 旋转直播推流
    private void rotate(Map<String, Object> arguments, MethodChannel.Result result) {
        // Changes the home orientation only while a pusher exists and is pushing; in every other
        // case it still replies success and changes nothing.
        TXLivePusher pusher = mLiveRoom.getTXLivePusher ();
        String dirt = (String) arguments.get ("dirt");
        if (pusher != null && pusher.isPushing ()) {
            TXLivePushConfig config = pusher.getConfig ();
            // "landscape" selects 0. Any other value, null included, selects 1.
            if ("landscape".equals (dirt)) {
                config.setHomeOrientation (0);
            } else {
                config.setHomeOrientation (1);
            }
            pusher.setConfig (config);
        }
        result.success (null);
    }

    /**
     * 获取当前直播间信息
     */
    private void getGroupInfo() {
        // Has no Result to complete: a failure is only logged, and success reaches Dart only as an
        // onGetGroupInfo event.
        Log.e (TAG, "getGroupInfo");
        mLiveRoom.getGroupInfo (new GetGroupInfoCallback () {
            @Override
            public void onError(int errCode, String errInfo) {
                Log.e (TAG, "getGroupInfo error");
                Log.e (TAG, "onError: " + errCode + " errMsg " + errInfo);

            }

            @Override
            public void onSuccess(TIMGroupDetailInfo groupDetailInfo) {
                Log.e (TAG, "getGroupInfo success");
                // A null detail object sends nothing, so Dart gets no event at all in that case.
                if (groupDetailInfo != null) {
                    Map<String, Object> params = new HashMap<> ();
                    params.put ("groupId", groupDetailInfo.getGroupId ());
                    params.put ("groupName", groupDetailInfo.getGroupName ());
                    params.put ("memberNum", groupDetailInfo.getMemberNum ());
                    params.put ("maxMemberNum", groupDetailInfo.getMaxMemberNum ());
                    params.put ("onlineMemberNum", groupDetailInfo.getOnlineMemberNum ());
                    methodChannel.invokeMethod ("onGetGroupInfo", params);
                }
            }
        });
    }

    protected void stopPushStream() {
    }

    /**
     * Leaves the room as the anchor and waits for nothing: the exit outcome is only logged.
     */
    protected void stopPublish() {
        Log.e (TAG, "stopPublish");
        // Command "3" goes out before exitRoom while the anchor is still in the room; receivers
        // map it to liveExit.
        mLiveRoom.sendRoomCustomMsg ("3", "", null);
        mLiveRoom.exitRoom (new ExitRoomCallback () {
            @Override
            public void onSuccess() {
                Log.i (TAG, "exitRoom Success");
            }

            @Override
            public void onError(int errCode, String errInfo) {
                Log.e (TAG, "exitRoom failed, errorCode = " + errCode + " errMessage = " + errInfo);
            }
        });
        // The listener is cleared at once, before exitRoom reports back, so no further room events
        // reach this view.
        mLiveRoom.setListener (null);
    }

    /**
     * 停止直播
     */
    private void stopPlay(Map<String, Object> arguments, MethodChannel.Result result) {
        // Leaves the room and completes the Result from the exit callback.
        Log.e (TAG, "stopPlay");
        mLiveRoom.exitRoom (new ExitRoomCallback () {
            @Override
            public void onSuccess() {
                Log.i (TAG, "exitRoom Success");
                result.success (null);
                // The listener is cleared only on success; after a failed exit, room events keep
                // coming to this view.
                mLiveRoom.setListener (null);

            }

            @Override
            public void onError(int errCode, String errInfo) {
                Log.e (TAG, "exitRoom failed, errorCode = " + errCode + " errMessage = " + errInfo);
                result.error ("" + errCode, errInfo, null);
            }
        });
    }

    /**
     * Calls stopAll and replies at once. The listener stays set and no exit command is sent.
     */
    private void stop(Map<String, Object> arguments, MethodChannel.Result result) {
        Log.e (TAG, "stopPlay");
        mLiveRoom.stopAll ();
        result.success (null);

    }

    /**
     * 设置美颜滤镜
     */
    private void setFilter(Map<String, Object> arguments, MethodChannel.Result result) {
        // specialRatio must come from Dart as a double, such as 0.5, because the cast unboxes a
        // Double.
        Log.e (TAG, "setFilter");
        String filterName = (String) arguments.get ("filterName");
        double specialRatio = (double) arguments.get ("specialRatio");

        // A real name loads that filter and applies the ratio as its strength. A name
        // decodeFilterResource does not know gives null, and that null is passed to setFilter.
        if (!"none".equals (filterName) && !"".equals (filterName)) {
            mLiveRoom.getBeautyManager ().setFilter (decodeFilterResource (filterName));
            mLiveRoom.getBeautyManager ().setFilterStrength ((float) specialRatio);
        } else {
            // For "none" or an empty name only the strength drops to 0, so the filter bitmap set
            // earlier stays in place.
            mLiveRoom.getBeautyManager ().setFilterStrength (0.0f);
        }
        result.success (null);
    }

    /**
     * 设置美颜，磨皮
     */
    private void setBeauty(Map<String, Object> arguments, MethodChannel.Result result) {
        // Applies each group only when its key is present, so Dart can change one setting without
        // resending the others. The values go to the beauty manager unchanged.
        Log.e (TAG, "setBeauty");
        TXBeautyManager beautyManager = mLiveRoom.getBeautyManager ();
        // Style and level go together: whenever beautyStyle is sent, level must be sent too as an
        // int.
        if (arguments.get ("beautyStyle") != null) {
            int beautyStyle = (int) arguments.get ("beautyStyle");
            int level = (int) arguments.get ("level");
            beautyManager.setBeautyStyle (beautyStyle);
            beautyManager.setBeautyLevel (level);
        }

        if (arguments.get ("whitenessLevel") != null) {
            int whitenessLevel = (int) arguments.get ("whitenessLevel");
            beautyManager.setWhitenessLevel (whitenessLevel);
        }

        if (arguments.get ("ruddinessLevel") != null) {
            int ruddinessLevel = (int) arguments.get ("ruddinessLevel");
            beautyManager.setRuddyLevel (ruddinessLevel);
        }
        result.success (null);

    }

    /**
     * 设置音效
     * K歌  变声
     */
    private void setVoiceType(Map<String, Object> arguments, MethodChannel.Result result) {
        // type "Reverb" picks a reverb preset; any other type, null included, picks a
        // voice-changer preset. choice selects the numbered constant.
        Log.e (TAG, "setVoiceType");

        TXAudioEffectManager audioEffectManager = mLiveRoom.getAudioEffectManager ();
        String type = (String) arguments.get ("type");
        int choice = (int) arguments.get ("choice");
        if ("Reverb".equals (type)) {
            TXAudioEffectManager.TXVoiceReverbType ty = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0;
            // Only choices 1 to 7 map to a numbered reverb constant; any other number, such as 0,
            // 9 or -1, keeps constant 0.
            if (choice == 1) {
                ty = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_1;
            } else if (choice == 2) {
                ty = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_2;
            } else if (choice == 3) {
                ty = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_3;
            } else if (choice == 4) {
                ty = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_4;
            } else if (choice == 5) {
                ty = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_5;
            } else if (choice == 6) {
                ty = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_6;
            } else if (choice == 7) {
                ty = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_7;
            }
            audioEffectManager.setVoiceReverbType (ty);
        } else {
            // Voice changer accepts choices 1 to 11. Outside that range, for example 12, constant
            // 0 is used.
            TXAudioEffectManager.TXVoiceChangerType ty = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0;
            if (choice == 1) {
                ty = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_1;
            } else if (choice == 2) {
                ty = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_2;
            } else if (choice == 3) {
                ty = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_3;
            } else if (choice == 4) {
                ty = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_4;
            } else if (choice == 5) {
                ty = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_5;
            } else if (choice == 6) {
                ty = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_6;
            } else if (choice == 7) {
                ty = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_7;
            } else if (choice == 8) {
                ty = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_8;
            } else if (choice == 9) {
                ty = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_9;
            } else if (choice == 10) {
                ty = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_10;
            } else if (choice == 11) {
                ty = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_11;
            }
            audioEffectManager.setVoiceChangerType (ty);
        }
        result.success (null);

    }

    /**
     * 设置音量
     */
    private void setVoiceVolume(Map<String, Object> arguments, MethodChannel.Result result) {
        // "voice" sets the microphone capture volume; any other type sets the volume of all music.
        // The number is passed unchanged.
        Log.e (TAG, "setVoiceVolume");
        TXAudioEffectManager audioEffectManager = mLiveRoom.getAudioEffectManager ();
        String type = (String) arguments.get ("type");
        int volume = (int) arguments.get ("volume");
        if ("voice".equals (type)) {
            audioEffectManager.setVoiceCaptureVolume (volume);
        } else {
            audioEffectManager.setAllMusicVolume (volume);
        }
        result.success (null);

    }

    /**
     * 播放背景音乐
     */
    private void playBGM(Map<String, Object> arguments, MethodChannel.Result result) {
        // Starts background music under the id Dart chooses. Later controlMusic calls must use
        // that same id. The Result completes only through the observer, so if neither onStart nor
        // onComplete fires, the Dart call never returns.
        Log.e (TAG, "playBGM");
        TXAudioEffectManager audioEffectManager = mLiveRoom.getAudioEffectManager ();
        int id = (int) arguments.get ("id");
        String path = (String) arguments.get ("path");
        TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam (id, path);
        // publish is set so the music is mixed into the pushed stream and not only played back
        // locally.
        param.publish = true;
        audioEffectManager.startPlayMusic (param);
        // The observer is registered after startPlayMusic, so a very quick onStart could be
        // missed. A Flutter Result accepts only one reply, so only the first of onStart and
        // onComplete answers Dart.
        AtomicBoolean replied = new AtomicBoolean ();
        audioEffectManager.setMusicObserver (id, new TXAudioEffectManager.TXMusicPlayObserver () {
            @Override
            public void onStart(int id, int errCode) {
                // errCode is not checked, so a start that reports an error still answers "start".
                if (!replied.getAndSet (true)) result.success ("start");
            }

            @Override
            public void onPlayProgress(int id, long curPtsMS, long durationMS) {

            }

            @Override
            public void onComplete(int id, int errCode) {
                if (!replied.getAndSet (true)) result.success ("end");
            }
        });

    }

    /**
     * Pauses, resumes or stops the music with the given id. Any other control value changes
     * nothing.
     */
    private void controlMusic(Map<String, Object> arguments, MethodChannel.Result result) {
        Log.e (TAG, "controlMusic");
        TXAudioEffectManager audioEffectManager = mLiveRoom.getAudioEffectManager ();
        String control = (String) arguments.get ("control");
        int id = (int) arguments.get ("id");

        if ("pause".equals (control)) {
            audioEffectManager.pausePlayMusic (id);
        } else if ("resume".equals (control)) {
            audioEffectManager.resumePlayMusic (id);
        } else if ("stop".equals (control)) {
            audioEffectManager.stopPlayMusic (id);
        }
        // The reply is "end" for every control value, including unknown ones.
        result.success ("end");

    }


    /**
     * 切换摄像头
     */
    private void switchCamera(Map<String, Object> arguments, MethodChannel.Result result) {
        // Switches the camera through the room and replies success without waiting for any result.
        Log.e (TAG, "switchCamera");
        mLiveRoom.switchCamera ();
        result.success (null);
    }

    /**
     * 设置静音
     */
    private void setMute(Map<String, Object> arguments, MethodChannel.Result result) {
        // The value under "mute" must be a bool, because the cast unboxes a Boolean.
        Log.e (TAG, "setMute");
        boolean isMute = (boolean) arguments.get ("mute");
        // One flag mutes both the local microphone and all remote audio.
        mLiveRoom.muteLocalAudio (isMute);
        mLiveRoom.muteAllRemoteAudio (isMute);
        result.success (null);
    }

    /**
     * 发送消息
     */
    private void sendText(Map<String, Object> arguments, MethodChannel.Result result) {
        // Sends a room text message; the Result follows the send callback, so Dart sees real send
        // errors.
        Log.e (TAG, "sendText");
        String text = (String) arguments.get ("text");
        mLiveRoom.sendRoomTextMsg (text, new SendRoomTextMsgCallback () {
            @Override
            public void onError(int errCode, String errInfo) {
                result.error ("" + errCode, errInfo, null);
            }

            @Override
            public void onSuccess() {
                result.success (null);
            }
        });

    }

    /**
     * 定制化消息
     */
    private void customMsg(Map<String, Object> arguments, MethodChannel.Result result) {
        // Sends cmd and text as a room custom message without waiting for it, and replies success
        // at once.
        Log.e (TAG, "customMsg");
        String cmd = (String) arguments.get ("cmd");
        String text = (String) arguments.get ("text");
        // Every call adds 1 to the room's "praise" field, whatever cmd is, before the message goes
        // out.
        mLiveRoom.setCustomInfo (MLVBCommonDef.CustomFieldOp.INC, "praise", 1, null);
        mLiveRoom.sendRoomCustomMsg (cmd, text, null);
        result.success (null);
    }

    /**
     * 观众发起连麦请求
     */
    private void requestJoinAnchor(Map<String, Object> arguments, MethodChannel.Result result) {
        Log.e (TAG, "requestJoinAnchor");
        String reason = (String) arguments.get ("reason");
        String userId = (String) arguments.get ("userId");
        // The guard only trips once a join has succeeded. A second request sent after accept but
        // before joinAnchor finishes still gets through.
        if (mIsBeingLinkMic) {
            result.error ("0", "已经开始连麦了", null);
            return;
        }

        // Accept, reject and timeout complete the Result with null and report through events.
        mLiveRoom.requestJoinAnchor (reason, userId, new RequestJoinAnchorCallback () {
            @Override
            public void onAccept() {
                Log.e (TAG, "主播接受了您的连麦请求，开始连麦");
                result.success (null);
                // 主播接受请求，观众发送连麦互动消息
                mLiveRoom.joinAnchor (new JoinAnchorCallback () {
                    @Override
                    public void onSuccess() {
                        // Dart learns the join outcome only from linkMicCallBack codes: "0" join
                        // success, "-2" join failure, "-1" reject, "-3" timeout.
                        mIsBeingLinkMic = true;
                        Map<String, Object> params = new HashMap<> ();
                        params.put ("code", "0");
                        params.put ("msg", "连麦成功");
                        methodChannel.invokeMethod ("linkMicCallBack", params);
                    }

                    @Override
                    public void onError(int errCode, String errInfo) {
                        mIsBeingLinkMic = false;
                        Log.e (TAG, "连麦失败");
                        Map<String, Object> params = new HashMap<> ();
                        params.put ("code", "-2");
                        params.put ("msg", "连麦失败");
                        methodChannel.invokeMethod ("linkMicCallBack", params);
                    }
                });
            }

            @Override
            public void onReject(String reason) {
                Log.e (TAG, "主播拒绝了您的连麦请求");
                mIsBeingLinkMic = false;
                Log.e (TAG, "主播拒绝连麦 " + reason);
                result.success (null);
                Map<String, Object> params = new HashMap<> ();
                params.put ("code", "-1");
                params.put ("msg", "主播拒绝连麦");
                methodChannel.invokeMethod ("linkMicCallBack", params);
            }

            @Override
            public void onTimeOut() {

                Log.e (TAG, "连麦请求超时，主播没有做出回应");
                result.success (null);
                Map<String, Object> params = new HashMap<> ();
                params.put ("code", "-3");
                params.put ("msg", "连麦请求超时，主播没有做出回应");
                methodChannel.invokeMethod ("linkMicCallBack", params);
            }

            @Override
            public void onError(int errCode, String errInfo) {
                Log.e (TAG, "连麦请求发生错误 code " + errCode + " info " + errInfo);
                // Only a failure of the request itself reaches the Result as an error.
                result.error ("" + errCode, errInfo, null);
            }
        });
    }

    /**
     * 主播处理连麦请求
     */
    private void handleJoinAnchor(Map<String, Object> arguments, MethodChannel.Result result) {
        // The anchor's answer to a link-mic request that reached Dart as a responseJoinAnchor
        // event.
        Log.e (TAG, "handleJoinAnchor");

        String userId = (String) arguments.get ("userId");
        boolean accept = (boolean) arguments.get ("agree");
        String reason = (String) arguments.get ("reason");

        // "agree" must come as a bool. The Result completes right after responseJoinAnchor
        // returns, without waiting for a response from the room.
        mLiveRoom.responseJoinAnchor (userId, accept, reason);
        result.success (null);

    }

    /**
     * 踢出连麦用户
     */
    private void kickoutJoinAnchor(Map<String, Object> arguments, MethodChannel.Result result) {
        // Asks the room to kick userId and clears the link-mic flag right away, so this device can
        // request a link again.
        Log.e (TAG, "kickoutJoinAnchor");

        String userId = (String) arguments.get ("userId");
        mLiveRoom.kickoutJoinAnchor (userId);
        mIsBeingLinkMic = false;
        result.success (null);


    }


    /**
     * 获取当前群组的成员信息
     */
    private void getGroupMemberInfo(Map<String, Object> arguments, MethodChannel.Result result) {
        // Replies with a map whose "memberInfo" is a list of maps with userID, userName and
        // userAvatar; an empty audience gives an empty list.
        Log.e (TAG, "getGroupMemberInfo");


        mLiveRoom.getAudienceList (new GetAudienceListCallback () {
            @Override
            public void onSuccess(ArrayList<AudienceInfo> audiences) {
                List<Map<String, Object>> list = new ArrayList<> ();
                for (AudienceInfo audienceInfo : audiences) {
                    Map<String, Object> user = new HashMap<> ();
                    user.put ("userID", audienceInfo.userID);
                    user.put ("userName", audienceInfo.userName);
                    user.put ("userAvatar", audienceInfo.userAvatar);
                    list.add (user);
                }

                Map<String, Object> info = new HashMap<> ();
                info.put ("memberInfo", list);
                result.success (info);
            }

            @Override
            public void onError(int errCode, String errInfo) {
                result.error ("" + errCode, errInfo, null);
            }

        });
    }

    /**
     * 设置滤镜
     */
    private Bitmap decodeFilterResource(String filterName) {
        // Maps each known filter name to a drawable id. For an unknown name the id stays 0 and the
        // method returns null without decoding anything.
        Log.e (TAG, "decodeFilterResource");
        int resourceID = 0;
        switch (filterName) {
            case "normal":
                resourceID = R.drawable.beauty_filter_normal;
                break;
            case "baixi":
                resourceID = R.drawable.beauty_filter_baixi;
                break;
            case "yinghong":
                resourceID = R.drawable.beauty_filter_yinghong;
                break;
            case "yunshang":
                resourceID = R.drawable.beauty_filter_yunshang;
                break;
            case "chunzhen":
                resourceID = R.drawable.beauty_filter_chunzhen;
                break;
            case "bailan":
                resourceID = R.drawable.beauty_filter_bailan;
                break;
            case "yuanqi":
                resourceID = R.drawable.beauty_filter_yuanqi;
                break;
            case "chaotuo":
                resourceID = R.drawable.beauty_filter_chaotuo;
                break;
            case "xiangfen":
                resourceID = R.drawable.beauty_filter_xiangfen;
                break;
            case "white":
                resourceID = R.drawable.beauty_filter_white;
                break;
            case "langman":
                resourceID = R.drawable.beauty_filter_langman;
                break;
            case "qingxin":
                resourceID = R.drawable.beauty_filter_qingxin;
                break;
            case "weimei":
                resourceID = R.drawable.beauty_filter_weimei;
                break;
            case "fennen":
                resourceID = R.drawable.beauty_filter_fennen;
                break;
            case "huaijiu":
                resourceID = R.drawable.beauty_filter_huaijiu;
                break;
            case "landiao":
                resourceID = R.drawable.beauty_filter_landiao;
                break;
            case "qingliang":
                resourceID = R.drawable.beauty_filter_qingliang;
                break;
            case "rixi":
                resourceID = R.drawable.beauty_filter_rixi;
                break;
            default:
                break;
        }
        // 0 works as "not found" because generated resource ids are never 0.
        if (resourceID != 0) {
            return decodeResource (resourceID);
        } else {
            return null;
        }
    }

    /**
     * Decodes a drawable into a Bitmap at the density of the resource itself.
     */
    private Bitmap decodeResource(int resourceId) {
        Log.e (TAG, "decodeResource");
        TypedValue value = new TypedValue ();
        // The resource is opened only to read its density into value, then closed.
        try (InputStream stream = mContext.getResources ().openRawResource (resourceId, value)) {
        } catch (IOException e) {
            Log.e (TAG, "decodeResource " + e);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options ();
        // Target density equals the resource's own density, so the bitmap keeps its stored pixel
        // size instead of being scaled to the screen density.
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource (
                mContext.getResources (),
                resourceId, opts);
    }

    /**
     * Every room error goes to Dart as an onPlayEvent. extraInfo is not used.
     */
    @Override
    public void onError(int errCode, String errInfo, Bundle extraInfo) {
        Log.e (TAG, "onError");

        Map<String, Object> params = new HashMap<> ();
        // Code -7 is sent as type "offline"; every other code is sent as "playError".
        if (errCode == -7) {
            params.put ("type", "offline");
            params.put ("msg", "您的账号已在其他地方登录，您被迫下线。");
        } else {
            params.put ("type", "playError");
            params.put ("msg", "视频流播放失败");
        }
        methodChannel.invokeMethod ("onPlayEvent", params);
    }

    /**
     * Warnings are only logged and never reach Dart.
     */
    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
        Log.e (TAG, "onWarning");
    }

    @Override
    public void onDebugLog(String log) {
        Log.e (TAG, "onDebugLog " + log);
    }

    /**
     * Room destruction is only logged; Dart gets no event for it.
     */
    @Override
    public void onRoomDestroy(String roomId) {
        Log.e (TAG, "onRoomDestroy " + roomId);
    }

    // 成员变化：连麦用户进房，启动 RemoteView 加载他的画面
    @Override
    public void onAnchorEnter(final AnchorInfo pusherInfo) {
        // Shows a remote link-mic anchor: records it in mPusherList, shows a loading state on its
        // view, and starts remote playback into that view.
        Log.e (TAG, "onAnchorEnter");
        // An anchor without a userID is ignored, because the view and the list are both keyed by
        // it.
        if (pusherInfo == null || pusherInfo.userID == null) {
            return;
        }
        // With no free view the method returns before touching mPusherList, so that anchor is
        // neither tracked nor played.
        final TCVideoView videoView = mVideoViewMgr.applyVideoView (pusherInfo.userID);
        if (videoView == null) return;
        if (mPusherList != null) {
            boolean bFind = false;
            for (AnchorInfo item : mPusherList) {
                if (pusherInfo.userID.equalsIgnoreCase (item.userID)) {
                    bFind = true;
                    break;
                }
            }
            if (!bFind) {
                mPusherList.add (pusherInfo);
            }
        }

        // Loading shows until playback begins. On a play error it ends with false and the anchor
        // goes through the exit path.
        videoView.startLoading ();
        mLiveRoom.startRemoteView (pusherInfo, videoView.videoView, new PlayCallback () {
            @Override
            public void onBegin() {
                Log.e ("测试", "连麦开始推流");
                videoView.stopLoading (true);
            }

            @Override
            public void onError(int errCode, final String errInfo) {
                Log.e ("测试", "连麦播放错误 errCode " + errCode + " errInfo " + errInfo);
                // Calling onAnchorExit here removes the entry, stops the remote view, sends
                // cancelMergeStream to Dart and recycles the view.
                videoView.stopLoading (false);
                FlutterTXPushView.this.onAnchorExit (pusherInfo);
            }

            @Override
            public void onEvent(int iEventID, Bundle param) {

            }
        }, new MergeCallback () {
            /**
             * 处理混流信息
             * @param mainStreamId 主推流的 Id
             * @param playUrls 需要混流到主播画面的流列表
             */
            @Override
            public void onMerge(String mainStreamId, List<String> playUrls) {
                // Dart gets the main stream id and the list of URLs to merge as a mergeStream
                // call.
                Map<String, Object> params = new HashMap<> ();
                params.put ("mainId", mainStreamId);
                params.put ("streamArr", playUrls);
                methodChannel.invokeMethod ("mergeStream", params);
            }
        });

    }

    // 成员变化：连麦用户离房，停止 RemoteView 加载他的画面
    @Override
    public void onAnchorExit(AnchorInfo pusherInfo) {
        // Undoes onAnchorEnter for one anchor. pusherInfo.userID must be non-null, because it is
        // compared and used as the view key with no null check.
        Log.e (TAG, "onAnchorExit");
        if (mPusherList != null) {
            for (Iterator<AnchorInfo> iter = mPusherList.iterator (); iter.hasNext (); ) {
                AnchorInfo item = iter.next ();
                // Only the first match in any case is removed; the break keeps the iterator from
                // being used after the removal.
                if (pusherInfo.userID.equalsIgnoreCase (item.userID)) {
                    iter.remove ();
                    break;
                }
            }
        }
        mLiveRoom.stopRemoteView (pusherInfo);
        // cancelMergeStream goes to Dart on every exit, with no arguments, even when other anchors
        // are still linked.
        methodChannel.invokeMethod ("cancelMergeStream", null);
        mVideoViewMgr.recycleVideoView (pusherInfo.userID);
    }

    /**
     * Audience joins are only logged; Dart does not get them as events.
     */
    @Override
    public void onAudienceEnter(AudienceInfo audienceInfo) {
        Log.e (TAG, "onAudienceEnter");

    }

    /**
     * Audience exits are only logged as well.
     */
    @Override
    public void onAudienceExit(AudienceInfo audienceInfo) {
        Log.e (TAG, "onAudienceExit");

    }

    /**
     * A viewer's link-mic request reaches Dart as a "responseJoinAnchor" call carrying the user's
     * id, name and avatar. The request reason is not forwarded, and Dart answers through
     * handleJoinAnchor.
     */
    @Override
    public void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason) {
        Log.e (TAG, "onRequestJoinAnchor");
        Map<String, Object> params = new HashMap<> ();
        params.put ("userId", anchorInfo.userID);
        params.put ("userName", anchorInfo.userName);
        params.put ("userAvatar", anchorInfo.userAvatar);
        methodChannel.invokeMethod ("responseJoinAnchor", params);
    }

    /**
     * Being kicked by the anchor clears the flag, so requestJoinAnchor will accept a new request.
     */
    @Override
    public void onKickoutJoinAnchor() {
        Log.e (TAG, "onKickoutJoinAnchor");
        mIsBeingLinkMic = false;

    }

    /**
     * PK requests are only logged.
     */
    @Override
    public void onRequestRoomPK(AnchorInfo anchorInfo) {
        Log.e (TAG, "onRequestRoomPK");

    }

    /**
     * Leaving PK is only logged as well.
     */
    @Override
    public void onQuitRoomPK(AnchorInfo anchorInfo) {
        Log.e (TAG, "onQuitRoomPK");

    }

    /**
     * Room text messages go to Dart as onRoomMsg with type "text". The same type also comes from
     * custom command 5.
     */
    @Override
    public void onRecvRoomTextMsg(String roomId, String userId, String userName, String userAvatar, String message) {
        Log.e (TAG, "onRecvRoomTextMsg");

        Map<String, Object> params = new HashMap<> ();
        params.put ("type", "text");
        params.put ("userID", userId);
        params.put ("userName", userName);
        params.put ("avatar", userAvatar);
        params.put ("msg", message);

        methodChannel.invokeMethod ("onRoomMsg", params);
    }

    /**
     * Turns a numeric custom command into an onRoomMsg event whose "type" Dart can switch on;
     * userID, userName and avatar are always included.
     */
    @Override
    public void onRecvRoomCustomMsg(String roomId, String userId, String userName, String userAvatar, String cmd, String message) {
        Log.e (TAG, "onRecvRoomCustomMsg");

        Map<String, Object> params = new HashMap<> ();
        params.put ("userID", userId);
        params.put ("userName", userName);
        params.put ("avatar", userAvatar);
        int msgCmd;
        try {
            // A cmd that is not an integer, such as "like", is logged and dropped, and Dart gets
            // nothing.
            msgCmd = Integer.valueOf (cmd);
        } catch (NumberFormatException e) {
            Log.e (TAG, "onRecvRoomCustomMsg unknown cmd " + cmd);
            return;
        }
        // Commands 5, 7, 8, 9 and 10 carry the message text, while 2, 3, 4 and 6 send only the
        // type. A number with no case, such as 11, still goes to Dart, but without a "type" key.
        switch (msgCmd) {
            case 4:
                params.put ("type", "livePraise");
                break;
            case 2:
                params.put ("type", "liveEnter");
                break;
            case 3:
                params.put ("type", "liveExit");
                break;
            case 5:
                params.put ("type", "text");
                params.put ("msg", message);//标名是平台内部定制的文本聊天信息
                break;
            case 6:
                params.put ("type", "anchorExit");
                break;
            case 7:
                params.put ("type", "blackList");
                params.put ("msg", message);
                break;
            case 8:
                params.put ("type", "notice");
                params.put ("msg", message);
                break;
            case 9:
                params.put ("type", "forbidMsg");
                params.put ("msg", message);
                break;
            case 10:
                params.put ("type", "remove");
                params.put ("msg", message);
                break;
        }
        methodChannel.invokeMethod ("onRoomMsg", params);
    }

    /**
     * Reads the platform's "status_bar_height" dimension from the system resources and returns it
     * in pixels, as used for the first frame's top margin.
     */
    private int getStatusBarHeight() {
        Resources resources = Resources.getSystem ();
        int resourceId = resources.getIdentifier ("status_bar_height", "dimen",
                "android");
        //获取statusBar的高度，单位px
        return resources.getDimensionPixelSize (resourceId);
    }

    /**
     * Converts dp to whole pixels using the system display density.
     */
    private int dp2px(float dpValue) {
        final float scale = Resources.getSystem ().getDisplayMetrics ().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 80dp at density 1.5 is 120.5,
        // which becomes 120, and 15dp at 1.5 is 23.0, which becomes 23.
        return (int) (dpValue * scale + 0.5f);
    }


}
