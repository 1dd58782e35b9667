/*
 * Assigns linked users to three link-mic windows, found in the root view by the ids frameLayout1
 * to frameLayout3. Each window's userID records who holds it: applyVideoView reuses or claims a
 * window, and recycleVideoView frees it and hides its video.
 */
package tech.norvifen.flutter_tencent_live.liveroom.video;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tech.norvifen.flutter_tencent_live.R;

/** Hands out the three link-mic windows frameLayout1..3 to linked users. */
public class TCVideoViewMgr {
    /**
     * Fixed at three windows in layout order, so applyVideoView fills the lowest free one first.
     */
    private final List<TCVideoView> mVideoViews = new ArrayList<> ();

    public TCVideoViewMgr(View root, TCVideoView.OnRoomViewListener listener) {
        for (int id : new int[] {R.id.frameLayout1, R.id.frameLayout2, R.id.frameLayout3}) {
            mVideoViews.add (new TCVideoView (root.findViewById (id), listener));
        }
    }

    /** The user's window, else the first free one, else null. */
    public TCVideoView applyVideoView(String userId) {
        // A user who already holds a window gets it back, so repeated calls never take a second
        // one; userId must not be null.
        for (TCVideoView view : mVideoViews) {
            if (userId.equals (view.userID)) {
                return view;
            }
        }
        for (TCVideoView view : mVideoViews) {
            if (view.userID == null) {
                view.setUser (userId);
                return view;
            }
        }
        // All three windows are held by other users.
        return null;
    }

    public void recycleVideoView(String userId) {
        for (TCVideoView view : mVideoViews) {
            // Frees every window the user holds, though applyVideoView never gives one user two.
            if (userId.equals (view.userID)) {
                view.setUser (null);
            }
        }
    }

    public void recycleVideoView() {
        for (TCVideoView view : mVideoViews) {
            view.setUser (null);
        }
    }
}
