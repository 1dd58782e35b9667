package tech.norvifen.flutter_tencent_live.liveroom.video;

import android.view.View;

import com.tencent.rtmp.ui.TXCloudVideoView;

import tech.norvifen.flutter_tencent_live.R;

/**
 * One link-mic window: the linked user's video, a loading sign while play starts, and a kick
 * button once it plays.
 */
public class TCVideoView {
    public TXCloudVideoView videoView;
    /** The user shown here; null while the window is free. */
    String userID;
    private final View mLoading;
    private final View mKickButton;

    TCVideoView(View root, final OnRoomViewListener listener) {
        videoView = root.findViewById (R.id.video_player);
        mLoading = root.findViewById (R.id.loading_background);
        mKickButton = root.findViewById (R.id.btn_kick_out);
        mKickButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // userID is read at click time, so the button kicks whoever is shown then.
                listener.onKickUser (userID);
            }
        });
    }

    public void startLoading() {
        mKickButton.setVisibility (View.GONE);
        mLoading.setVisibility (View.VISIBLE);
    }

    public void stopLoading(boolean success) {
        mLoading.setVisibility (View.GONE);
        // The kick button shows only once play has started successfully.
        mKickButton.setVisibility (success ? View.VISIBLE : View.GONE);
    }

    void setUser(String userId) {
        userID = userId;
        // Freeing hides the video, the loading sign and the kick button. Assigning a user only
        // shows the video and leaves loading to startLoading.
        videoView.setVisibility (userId != null ? View.VISIBLE : View.GONE);
        if (userId == null) {
            stopLoading (false);
        }
    }

    public interface OnRoomViewListener {
        void onKickUser(String userId);
    }
}
