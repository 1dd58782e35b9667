/*
 * Tests link mic between alice's view, which is driven through Dart calls, and peers. Each peer is
 * a second MLVBLiveRoom on its own IM client and is driven through its room API, with Peer
 * callbacks. IM messages and play events are posted to the main looper. The tests step it with
 * idle, runOneTask or idleFor, so each state can be checked in order. Results of alice's requests
 * are read as codes from linkMicCallBack events.
 */
package tech.norvifen.flutter_tencent_live.liveroom;

import android.os.Looper;
import android.view.View;

import com.tencent.rtmp.TXLivePlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import tech.norvifen.flutter_tencent_live.R;
import tech.norvifen.flutter_tencent_live.ViewTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Link mic between alice's view and peers, each a second room on its own IM client. */
public class LinkMicTest extends ViewTestBase {
    private static final String ALICE_URL = "rtmp://push.example.com/live/alice";

    private MLVBLiveRoom peer(String userId) {
        // The room is built directly, not as the shared instance, so each peer has its own IM
        // client and room.
        return new MLVBLiveRoom (RuntimeEnvironment.getApplication (), login (userId));
    }

    /** userId asks alice to link and she agrees; its accept and join are still to run. */
    private MLVBLiveRoom link(String userId) {
        MLVBLiveRoom peer = peer (userId);
        peer.requestJoinAnchor ("hi", "alice", new Peer (peer));
        // Delivers the peer's request to alice before she answers it.
        idle ();
        call ("handleJoinAnchor", "userId", userId, "agree", true, "reason", "");
        return peer;
    }

    private static void runOneTask() {
        // Runs only the next queued task, so a test can look at the state between two steps.
        shadowOf (Looper.getMainLooper ()).runOneTask ();
    }

    private String linkMicCode() {
        idle ();
        // Throws if no linkMicCallBack came. Clearing the events afterwards makes a later check
        // fail rather than read this code again.
        Object code = event ("linkMicCallBack").get ("code");
        host.events.clear ();
        return (String) code;
    }

    @Test
    public void audienceLinksWhenAcceptedAndIsKicked() {
        MLVBLiveRoom bob = peer ("bob");
        // Bob must be pushing, or alice has no link stream to push to.
        bob.startPush ("rtmp://push.example.com/live/bob", new Peer (null));
        call ("startLiveWithUrl", "liveUrl", ALICE_URL);
        call ("requestJoinAnchor", "reason", "hi", "userId", "bob");
        idle ();
        bob.responseJoinAnchor ("alice", true, "");
        assertEquals ("0", linkMicCode ());
        // Once linked, alice pushes to bob's address plus "_alice".
        assertEquals ("rtmp://push.example.com/live/bob_alice", room.getTXLivePusher ().getPushUrl ());
        // Asking again while linked is answered with "error 0".
        assertEquals ("error 0", call ("requestJoinAnchor", "reason", "again", "userId", "bob"));

        bob.kickoutJoinAnchor ("alice");
        idle ();
        // Bob's kick stops alice's push.
        assertFalse (room.getTXLivePusher ().isPushing ());
        // once kicked, alice may ask again
        assertNull (call ("requestJoinAnchor", "reason", "again", "userId", "bob"));
    }

    @Test
    public void audienceRequestRejectedTimedOutFailedOrUndelivered() {
        MLVBLiveRoom bob = peer ("bob");
        // A user who is not online makes the IM stub's one-to-one send fail with 20003.
        assertEquals ("error 20003", call ("requestJoinAnchor", "reason", "hi", "userId", "nobody"));
        call ("requestJoinAnchor", "reason", "hi", "userId", "bob");
        bob.responseJoinAnchor ("alice", false, "busy");
        // A rejection gives code "-1".
        assertEquals ("-1", linkMicCode ());
        call ("requestJoinAnchor", "reason", "hi", "userId", "bob");
        // The timeout fires within 10 seconds and gives "-3".
        shadowOf (Looper.getMainLooper ()).idleFor (Duration.ofSeconds (10));
        assertEquals ("-3", linkMicCode ());
        // bob accepts but pushes nothing, so there is no link stream to push to
        call ("requestJoinAnchor", "reason", "hi", "userId", "bob");
        bob.responseJoinAnchor ("alice", true, "");
        assertEquals ("-2", linkMicCode ());
    }

    @Test
    public void anchorPlaysLinkedUsersInFreeWindowsAndKicksThem() {
        call ("startLiveWithUrl", "liveUrl", ALICE_URL);
        MLVBLiveRoom bob = link ("bob");
        // The event carries the profile that login gave bob.
        assertEquals (Map.of ("userId", "bob", "userName", "BOB", "userAvatar", "bob.png"), event ("responseJoinAnchor"));
        // Alice mutes before bob's stream plays; the player is later expected to be muted too.
        call ("mute", "mute", true);
        // The first two tasks run bob's accept and join. The play event stays queued, so the
        // loading background is still shown below.
        runOneTask ();
        runOneTask ();
        View window = view.getView ().findViewById (R.id.frameLayout1);
        assertEquals (View.VISIBLE, window.findViewById (R.id.loading_background).getVisibility ());
        // The merge names alice as the main stream and lists her address plus "_bob".
        assertEquals (Map.of ("mainId", "alice", "streamArr", List.of (ALICE_URL + "_bob")), event ("mergeStream"));
        // Runs the play event; bob is pushing that address, so play begins and the window shows
        // the kick button.
        idle ();
        assertEquals (View.GONE, window.findViewById (R.id.loading_background).getVisibility ());
        assertEquals (View.VISIBLE, window.findViewById (R.id.btn_kick_out).getVisibility ());
        assertTrue (((TXLivePlayer) window.findViewById (R.id.video_player).getTag ()).isMute ());

        // The kick button hides the player at once and sends cancelMergeStream without arguments.
        // Bob's push stops once the looper runs.
        window.findViewById (R.id.btn_kick_out).performClick ();
        assertEquals (View.GONE, window.findViewById (R.id.video_player).getVisibility ());
        assertTrue (event ("cancelMergeStream").isEmpty ());
        idle ();
        assertFalse (bob.getTXLivePusher ().isPushing ());
    }

    @Test
    public void anchorKicksByCallAndFreesWindowsThatFailToPlay() {
        call ("startLiveWithUrl", "liveUrl", ALICE_URL);
        MLVBLiveRoom carol = link ("carol");
        // Carol, dave and erin fill the windows, so frank's link is expected to bring no
        // mergeStream.
        link ("dave");
        link ("erin");
        idle ();
        host.events.clear ();
        link ("frank");
        idle ();
        assertNull (event ("mergeStream"));

        // Kicking carol by call frees the first window, which was hers.
        call ("kickoutJoinAnchor", "userId", "carol");
        View player = view.getView ().findViewById (R.id.frameLayout1).findViewById (R.id.video_player);
        assertEquals (View.GONE, player.getVisibility ());
        assertNotNull (event ("cancelMergeStream"));
        idle ();
        assertFalse (carol.getTXLivePusher ().isPushing ());

        host.events.clear ();
        MLVBLiveRoom gina = link ("gina");
        // Runs gina's accept and join, but her push is stopped before her play event runs. The
        // stub player then reports a failure, and the window is freed again with
        // cancelMergeStream.
        runOneTask ();
        gina.getTXLivePusher ().stopPusher ();
        idle ();
        assertNotNull (event ("mergeStream"));
        assertNotNull (event ("cancelMergeStream"));
        assertEquals (View.GONE, player.getVisibility ());
    }

    /** A peer's callbacks: an accepted peer joins at once. */
    private static class Peer implements IMLVBLiveRoomListener.CreateRoomCallback,
            IMLVBLiveRoomListener.RequestJoinAnchorCallback, IMLVBLiveRoomListener.JoinAnchorCallback {
        private final MLVBLiveRoom mRoom;

        Peer(MLVBLiveRoom room) {
            mRoom = room;
        }

        @Override
        public void onAccept() {
            // The accept callback joins at once and passes this same object as the
            // JoinAnchorCallback.
            mRoom.joinAnchor (this);
        }

        @Override
        public void onReject(String reason) {
        }

        @Override
        public void onTimeOut() {
        }

        @Override
        public void onError(int errCode, String errInfo) {
        }

        @Override
        public void onSuccess(String roomId) {
        }

        @Override
        public void onSuccess() {
        }
    }
}
