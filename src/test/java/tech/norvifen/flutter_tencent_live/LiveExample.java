package tech.norvifen.flutter_tencent_live;

import android.os.Looper;

import com.tencent.imsdk.TIMManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: does the Flutter host's part. Logs a user in to the IM stand-in, attaches the
 * plug-in, opens view 0, sends each Dart call in the file -Dcalls names (one "method {json
 * arguments}" a line) and prints every reply and event; then disposes the view.
 * Run: mvn test -Dtest=LiveExample -Dcalls=example/calls.txt
 */
@RunWith (RobolectricTestRunner.class)
public class LiveExample {
    @Test
    public void run() throws Exception {
        // Logged in before the plug-in attaches, so the room's user is alice.
        TIMManager.getInstance ().login ("alice", "Alice", "https://example.com/alice.png");
        FlutterHost host = new FlutterHost (new FlutterTencentLivePlugin ());
        PlatformView view = host.createView (RuntimeEnvironment.getApplication (), 0);
        for (String line : Files.readAllLines (Paths.get (System.getProperty ("calls")))) {
            // Splitting at the first space only lets the JSON contain spaces; blank lines are
            // skipped.
            String[] call = line.trim ().split (" ", 2);
            if (call[0].isEmpty ()) continue;
            FlutterHost.Reply reply = host.call (0, call[0], call.length > 1 ? map (new JSONObject (call[1])) : null);
            // Events are printed before the reply line of the call that caused them.
            print (host);
            // "no reply" means the handler had not answered when the call returned.
            System.out.println (call[0] + " -> " + (reply.text == null ? "no reply" : reply.text));
        }
        view.dispose ();
        print (host);
    }

    private static void print(FlutterHost host) {
        // Runs what is queued on the main looper, so events posted there are printed too.
        shadowOf (Looper.getMainLooper ()).idle ();
        for (MethodCall event : host.events) {
            System.out.println ("event " + event.method + " " + event.arguments);
        }
        host.events.clear ();
    }

    private static Map<String, Object> map(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<> ();
        for (Iterator<String> keys = json.keys (); keys.hasNext (); ) {
            String key = keys.next ();
            // A JSON null becomes a Java null rather than JSONObject.NULL.
            map.put (key, json.isNull (key) ? null : json.get (key));
        }
        return map;
    }
}
