/*
 * Each test opens a live room through the push view's method calls as alice, then checks the
 * outcome from the side of a second IM user, bob, or from the events the view sends toward Dart.
 * The main looper is run with idle before any asynchronous result is read.
 */
package tech.norvifen.flutter_tencent_live;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The room over the IM stand-in: go live, chat, audience, leave, logged in elsewhere. */
public class LiveRoomTest extends ViewTestBase {
    /**
     * Every message bob's listener receives, in arrival order.
     */
    private final List<TIMMessage> mReceived = new ArrayList<> ();

    /** bob, a member of alice's room g1, who keeps what he receives. */
    private TIMManager startLiveWithBob() {
        // startLive answers with a success carrying a null result once the room exists.
        assertEquals ("success null", call ("startLive", "groupId", "g1", "roomName", "Alice's room"));
        TIMManager bob = login ("bob");
        bob.joinGroup ("g1");
        // The listener is set after joining, so mReceived holds only what arrives afterwards.
        bob.setMessageListener (mReceived::add);
        return bob;
    }

    @Test
    public void startLiveCreatesTheRoomAndReportsItsGroup() {
        TIMManager bob = startLiveWithBob ();
        TIMGroupDetailInfo group = bob.getGroupDetailInfo ("g1");
        // Group ownership and the room's anchor both come from the creator, alice.
        assertEquals ("alice", group.getGroupOwner ());
        assertEquals ("alice", room.getAnchorId ());
        // Right after creation, the group info event counts alice as the only member.
        assertEquals (Map.of ("groupId", "g1", "groupName", "Alice's room", "memberNum", 1L,
                "maxMemberNum", 6000L, "onlineMemberNum", 1L), event ("onGetGroupInfo"));
        // Starting again with a group id that is already taken is refused with the IM client's
        // error code.
        assertEquals ("error 10025", call ("startLive", "groupId", "g1", "roomName", "Again"));
    }

    @Test
    public void textAndCustomMessagesReachTheMembers() {
        // Sending before any room exists returns an error instead of a success.
        assertEquals ("error 10010", call ("sendText", "text", "nobody here"));
        TIMManager bob = startLiveWithBob ();
        assertEquals ("success null", call ("sendText", "text", "hi"));
        // Two custom messages with cmd 4 and empty text; the assertions below show each also adds
        // one to the praise field, leaving it at 2.
        call ("customMsg", "cmd", "4", "text", "");
        call ("customMsg", "cmd", "4", "text", "");
        idle ();
        assertEquals ("hi", mReceived.get (0).getText ());
        assertEquals ("alice", mReceived.get (0).getSenderProfile ().getIdentifier ());
        // Index 0 is the text message, so index 2 is the second custom message.
        assertEquals ("4", mReceived.get (2).getCustomData ().get ("cmd"));
        assertEquals (2, bob.getGroupDetailInfo ("g1").getCustomInfo ().get ("praise"));
    }

    @Test
    public void receivedMessagesBecomeOnRoomMsg() {
        TIMManager bob = startLiveWithBob ();
        bob.sendGroupMessage ("g1", new TIMMessage ("hello", null));
        idle ();
        // Plain text arrives as type text, carrying the sender's profile fields.
        assertEquals (Map.of ("type", "text", "userID", "bob", "userName", "BOB", "avatar", "bob.png",
                "msg", "hello"), event ("onRoomMsg"));
        bob.sendGroupMessage ("g1", new TIMMessage (null, Map.of ("cmd", "9", "msg", "quiet")));
        idle ();
        // cmd 9 is reported as type forbidMsg, with its msg carried through.
        assertEquals ("forbidMsg", event ("onRoomMsg").get ("type"));
        assertEquals ("quiet", event ("onRoomMsg").get ("msg"));
        // Events are cleared so that the null check below sees only what the praise message
        // produced.
        host.events.clear ();
        bob.sendGroupMessage ("g1", new TIMMessage (null, Map.of ("cmd", "praise", "msg", "")));
        idle ();
        // A praise custom message raises no onRoomMsg event.
        assertNull (event ("onRoomMsg"));
    }

    @Test
    public void groupMemberInfoListsTheAudience() {
        startLiveWithBob ();
        // alice is left out of her own member list, so only bob appears.
        assertEquals ("success {memberInfo=[{userAvatar=bob.png, userName=BOB, userID=bob}]}",
                call ("groupMemberInfo"));
    }

    @Test
    public void stopPlayLeavesTheRoom() {
        // Pushing first means stopPlay must also stop the pusher.
        call ("startLiveWithUrl", "liveUrl", "rtmp://push.example.com/live/alice");
        TIMManager bob = startLiveWithBob ();
        assertEquals ("success null", call ("stopPlay"));
        assertFalse (room.getTXLivePusher ().isPushing ());
        // stopPlay deletes the group, so bob no longer sees it.
        assertNull (bob.getGroupDetailInfo ("g1"));

        call ("startLive", "groupId", "g2", "roomName", "Again");
        // Deleting g2 outside the view makes the group delete in the next stopPlay fail, and that
        // failure comes back as an error.
        TIMManager.getInstance ().deleteGroup ("g2");
        assertEquals ("error 10010", call ("stopPlay"));
    }

    @Test
    public void disposeByTheOwnerAnnouncesExitAndLeaves() {
        TIMManager bob = startLiveWithBob ();
        // Disposing as the room's owner announces the exit to the room with a custom message
        // before the group is deleted.
        view.dispose ();
        idle ();
        // The announcement with cmd 3 is the first thing bob receives.
        assertEquals ("3", mReceived.get (0).getCustomData ().get ("cmd"));
        assertNull (bob.getGroupDetailInfo ("g1"));
        assertNull (room.getAnchorId ());
        // Messages to the deleted group raise no event on alice's side.
        bob.sendGroupMessage ("g1", new TIMMessage ("still there?", null));
        idle ();
        assertNull (event ("onRoomMsg"));
    }

    @Test
    public void loginElsewhereSendsOffline() {
        call ("startLiveWithUrl", "liveUrl", "rtmp://push.example.com/live/alice");
        // A second login as alice must reach the view as an onPlayEvent of type offline.
        login ("alice");
        idle ();
        assertEquals ("offline", event ("onPlayEvent").get ("type"));
    }
}
