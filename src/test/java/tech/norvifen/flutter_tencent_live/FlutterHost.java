/*
 * Acts as the Flutter engine for the example and tests: the host is both the messenger and the
 * view registry, handed to the plug-in through a FlutterPluginBinding. Factories the plug-in
 * registers are kept by view type, and createView builds a view from them. Handlers each view sets
 * are kept by channel name, so call can deliver a MethodCall as Dart would. Anything a view sends
 * toward Dart is appended to events for the caller to read and clear.
 */
package tech.norvifen.flutter_tencent_live;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * The Flutter host's part, for the example and the tests: the messenger, the view registry, and
 * Dart's side of each view's channel.
 */
public class FlutterHost implements BinaryMessenger, PlatformViewRegistry {
    /** Calls from the views towards Dart, in order. */
    public final List<MethodCall> events = new ArrayList<> ();
    private final Map<String, PlatformViewFactory> mFactories = new HashMap<> ();
    private final Map<String, MethodChannel.MethodCallHandler> mHandlers = new HashMap<> ();

    public FlutterHost(FlutterPlugin plugin) {
        // Attaching in the constructor registers the plug-in's factory before createView can be
        // called.
        plugin.onAttachedToEngine (new FlutterPlugin.FlutterPluginBinding (this, this));
    }

    @Override
    public void send(String channel, MethodCall call) {
        // Only the call is recorded; the channel name is not kept.
        events.add (call);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        // A later handler for the same channel replaces the earlier one.
        mHandlers.put (channel, handler);
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        // Returns false when a factory for that type was already registered; the new one replaces
        // it.
        return mFactories.put (viewTypeId, factory) == null;
    }

    public PlatformView createView(Context context, int viewId) {
        // Always uses the plug-in's view type and passes null creation arguments.
        return mFactories.get (FlutterTencentLivePlugin.VIEW_TYPE).create (context, viewId, null);
    }

    /** Dart calls method on view viewId; a channel with no handler answers notImplemented. */
    public Reply call(int viewId, String method, Map<String, Object> arguments) {
        Reply reply = new Reply ();
        MethodChannel.MethodCallHandler handler = mHandlers.get (
                "plugins.norvifen.tech/tencentLivePushView_" + viewId);
        if (handler == null) {
            reply.notImplemented ();
        } else {
            // The Reply is returned as soon as the handler returns, so a handler that answers
            // later, or never, leaves text null at that point.
            handler.onMethodCall (new MethodCall (method, arguments), reply);
        }
        return reply;
    }

    /** Dart's future of a call: like Flutter, a second reply throws. */
    public static class Reply implements MethodChannel.Result {
        /**
         * Set by the first answer: "success " plus the result, "error " plus the code, or
         * "notImplemented"; success(null) gives "success null".
         */
        public String text;

        @Override
        public void success(Object result) {
            reply ("success " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Only the code is kept; the message and details are dropped.
            reply ("error " + errorCode);
        }

        @Override
        public void notImplemented() {
            reply ("notImplemented");
        }

        private void reply(String value) {
            // A second answer throws instead of overwriting, so a view that replies twice fails
            // the test.
            if (text != null) {
                throw new IllegalStateException ("Reply already submitted");
            }
            text = value;
        }
    }
}
