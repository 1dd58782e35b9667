/*
 * Base class for the Robolectric view tests. Before each test it resets the static state of the
 * room singleton, the IM stub server and the stub pusher's push set. It then logs alice in on the
 * default IM client, wraps a new plug-in in a FlutterHost and creates platform view 0. It keeps
 * the shared room for the tests to check. Its helpers send calls, read events, run the main looper
 * and log in further IM clients.
 */
package tech.norvifen.flutter_tencent_live;

import android.os.Looper;

import com.tencent.imsdk.TIMManager;
import com.tencent.rtmp.TXLivePusher;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;
import tech.norvifen.flutter_tencent_live.liveroom.MLVBLiveRoom;

import static org.robolectric.Shadows.shadowOf;

/** Opens view 0 through the plug-in's start, as user alice, on a fresh IM server and room. */
@RunWith (RobolectricTestRunner.class)
public abstract class ViewTestBase {
    protected FlutterHost host;
    protected PlatformView view;
    protected MLVBLiveRoom room;

    @Before
    public void openView() throws Exception {
        // The resets must come before the login, because they clear sOnline and sProfiles and
        // would undo it.
        reset (MLVBLiveRoom.class, "sInstance");
        reset (TIMManager.class, "sInstance", "sGroups", "sOnline", "sProfiles");
        reset (TXLivePusher.class, "sPushing");
        TIMManager.getInstance ().login ("alice", "Alice", "alice.png");
        host = new FlutterHost (new FlutterTencentLivePlugin ());
        view = host.createView (RuntimeEnvironment.getApplication (), 0);
        // Tests expect this to be the room that the view took, because the singleton was reset and
        // rebuilt for this test.
        room = MLVBLiveRoom.sharedInstance (RuntimeEnvironment.getApplication ());
    }

    /** Dart calls method with these keys and values; returns the reply so far. */
    protected String call(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<> ();
        // keysAndValues is read in pairs, so call("mute", "mute", true) sends {mute: true}. An odd
        // count throws at i + 1, and a key that is not a String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put ((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The text is null while the reply has not yet come.
        return host.call (0, method, arguments).text;
    }

    /** The arguments of the last event of that name (empty for none), or null if none came. */
    protected Map<?, ?> event(String method) {
        Map<?, ?> arguments = null;
        // Every event is scanned, so the last match wins. The list is not cleared here, so events
        // from earlier steps still count.
        for (MethodCall event : host.events) {
            if (method.equals (event.method)) {
                // Null arguments become an empty map, so a caller can tell an event that came
                // without arguments from one that never came.
                arguments = event.arguments == null ? new HashMap<> () : (Map<?, ?>) event.arguments;
            }
        }
        return arguments;
    }

    protected static void idle() {
        // Runs every task queued on the paused main looper, which delivers the callbacks the stubs
        // have posted.
        shadowOf (Looper.getMainLooper ()).idle ();
    }

    protected static TIMManager login(String userId) {
        // A separate IM client, not the default one, so a peer can be online beside alice.
        TIMManager im = new TIMManager ();
        // "bob" gets the nickname "BOB" and the avatar "bob.png", which the link-mic tests expect
        // in events.
        im.login (userId, userId.toUpperCase (), userId + ".png");
        return im;
    }

    private static void reset(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField (name);
            field.setAccessible (true);
            Object value = field.get (null);
            // Final static maps and sets cannot be replaced through reflection, so they are
            // emptied in place. Any other value, such as sInstance, is set to null; a primitive
            // field would throw here.
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear ();
            } else if (value instanceof Collection) {
                ((Collection<?>) value).clear ();
            } else {
                field.set (null, null);
            }
        }
    }
}
