/*
 * Tests the plug-in's push view while no room is involved. ViewTestBase opens view 0, and each
 * test sends Dart-style method calls through call(...). The tests then check the replies as text,
 * such as "success null", "error -5" or "notImplemented". They also check the stub objects that
 * the shared room owns: its pusher, beauty manager and audio effect manager. Each test starts from
 * the fresh state that openView sets up.
 */
package tech.norvifen.flutter_tencent_live;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.TXLivePusher;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The view without a room: open, push, camera, beauty, audio, stop and dispose. */
public class PushViewTest extends ViewTestBase {
    /**
     * An rtmp push address; startLiveWithUrlPushesOrReportsRefusal expects an http address to be
     * refused.
     */
    private static final String URL = "rtmp://push.example.com/live/alice";

    @Test
    public void openShowsPreviewAndWindowsThatSendTaps() {
        View root = view.getView ();
        // The preview's tag must be the very pusher object of the shared room, which shows that
        // the view and this test use the same room.
        assertSame (room.getTXLivePusher (), root.findViewById (R.id.anchor_video_view).getTag ());
        View window = root.findViewById (R.id.frameLayout1);
        // 80dp at density 1, and the status bar's 24px
        assertEquals (104, ((RelativeLayout.LayoutParams) window.getLayoutParams ()).topMargin);
        // A tap on the third window is expected to reach Dart as a tapLinkMic event; event(...)
        // gives non-null once at least one such event came.
        root.findViewById (R.id.frameLayout3).performClick ();
        assertNotNull (event ("tapLinkMic"));
        // A method name the view does not handle is answered with notImplemented, not an error.
        assertEquals ("notImplemented", call ("nothing"));
    }

    @Test
    public void startLiveWithUrlPushesOrReportsRefusal() {
        // The http address is refused with error -5, and the pusher must stay idle.
        assertEquals ("error -5", call ("startLiveWithUrl", "liveUrl", "http://push.example.com/live/alice"));
        assertFalse (room.getTXLivePusher ().isPushing ());
        assertEquals ("success null", call ("startLiveWithUrl", "liveUrl", URL));
        assertEquals (URL, room.getTXLivePusher ().getPushUrl ());
    }

    @Test
    public void rotateSwitchCameraAndMute() {
        TXLivePusher pusher = room.getTXLivePusher ();
        // Rotating before any push still answers success but leaves homeOrientation unset, so
        // rotation takes effect only once pushing has started.
        assertEquals ("success null", call ("rotate", "dirt", "landscape"));
        assertNull (pusher.getConfig ().getSetting ("homeOrientation"));
        call ("startLiveWithUrl", "liveUrl", URL);
        call ("rotate", "dirt", "landscape");
        // With "dirt" set to landscape the stored orientation is 0, and portrait gives 1.
        assertEquals (0, pusher.getConfig ().getSetting ("homeOrientation"));
        call ("rotate", "dirt", "portrait");
        assertEquals (1, pusher.getConfig ().getSetting ("homeOrientation"));

        call ("switchCamera");
        // After one switch the stub config records frontCamera as false.
        assertEquals (false, pusher.getConfig ().getSetting ("frontCamera"));
        call ("mute", "mute", true);
        assertTrue (pusher.isMute ());
    }

    @Test
    public void beautyAndFilter() {
        TXBeautyManager beauty = room.getBeautyManager ();
        // The Dart keys differ from the setting names: "level" feeds beautyLevel and
        // "ruddinessLevel" feeds ruddyLevel.
        call ("setBeauty", "beautyStyle", 1, "level", 5, "whitenessLevel", 3, "ruddinessLevel", 2);
        assertEquals (1, beauty.getSetting ("beautyStyle"));
        assertEquals (5, beauty.getSetting ("beautyLevel"));
        assertEquals (3, beauty.getSetting ("whitenessLevel"));
        assertEquals (2, beauty.getSetting ("ruddyLevel"));

        assertEquals ("success null", call ("setFilter", "filterName", "langman", "specialRatio", 0.5));
        Bitmap langman = BitmapFactory.decodeResource (RuntimeEnvironment.getApplication ().getResources (),
                R.drawable.beauty_filter_langman);
        // Comparing one pixel checks that the langman drawable was decoded and passed on, without
        // needing the same Bitmap instance.
        assertEquals (langman.getPixel (0, 0), ((Bitmap) beauty.getSetting ("filter")).getPixel (0, 0));
        // The Dart double 0.5 from specialRatio is expected to arrive as the float strength 0.5f.
        assertEquals (0.5f, beauty.getSetting ("filterStrength"));
        call ("setFilter", "filterName", "none", "specialRatio", 0.5);
        // The name "none" clears the filter strength to 0 even though a ratio of 0.5 is passed.
        assertEquals (0f, beauty.getSetting ("filterStrength"));
    }

    @Test
    public void voiceEffectsAndBackgroundMusic() {
        TXAudioEffectManager audio = room.getAudioEffectManager ();
        call ("setVoiceType", "type", "Reverb", "choice", 7);
        // With type Reverb, choice 7 gives TXLiveVoiceReverbType_7; with type Changer, choice 11
        // gives TXLiveVoiceChangerType_11.
        assertEquals (TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_7, audio.getSetting ("voiceReverbType"));
        call ("setVoiceType", "type", "Changer", "choice", 11);
        assertEquals (TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_11, audio.getSetting ("voiceChangerType"));
        call ("setVoiceVolum", "type", "voice", "volume", 80);
        call ("setVoiceVolum", "type", "music", "volume", 30);
        // Type "voice" sets the capture volume and type "music" sets the volume of all music.
        assertEquals (80, audio.getSetting ("voiceCaptureVolume"));
        assertEquals (30, audio.getSetting ("allMusicVolume"));

        // host.call is used directly because the reply must be checked both before and after the
        // main looper runs.
        FlutterHost.Reply reply = host.call (0, "playBgm", java.util.Map.of ("id", 2, "path", "/bgm.mp3"));
        // No reply exists until the stub's posted onStart runs, so the text is still null here.
        assertNull (reply.text);
        idle ();
        assertEquals ("success start", reply.text);
        // The music must be mixed into the pushed stream.
        assertTrue (((TXAudioEffectManager.AudioMusicParam) audio.getSetting ("musicParam2")).publish);
        call ("controlBgm", "control", "pause", "id", 2);
        assertEquals ("paused", audio.getSetting ("music2"));
        call ("controlBgm", "control", "resume", "id", 2);
        assertEquals ("playing", audio.getSetting ("music2"));
        assertEquals ("success end", call ("controlBgm", "control", "stop", "id", 2));
        assertEquals ("stopped", audio.getSetting ("music2"));
    }

    @Test
    public void stopAndDisposeStopTheStreams() {
        call ("startLiveWithUrl", "liveUrl", URL);
        // Stopping unbinds the pusher from the preview, so the preview's tag becomes null.
        assertEquals ("success null", call ("stop"));
        assertFalse (room.getTXLivePusher ().isPushing ());
        assertNull (view.getView ().findViewById (R.id.anchor_video_view).getTag ());

        call ("startLiveWithUrl", "liveUrl", URL);
        // Disposing must stop a running push. Afterwards, calls for view 0 are no longer handled
        // and answer notImplemented.
        view.dispose ();
        assertFalse (room.getTXLivePusher ().isPushing ());
        assertEquals ("notImplemented", call ("stop"));
    }
}
