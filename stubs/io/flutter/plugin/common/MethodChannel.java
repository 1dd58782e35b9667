package io.flutter.plugin.common;

/** Stand-in for Flutter's MethodChannel: a named channel over the host's messenger. */
public class MethodChannel {
    private final BinaryMessenger mMessenger;
    private final String mName;

    public MethodChannel(BinaryMessenger messenger, String name) {
        mMessenger = messenger;
        mName = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        mMessenger.setMessageHandler (mName, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        // Flutter encodes the call through a codec; this stub passes the MethodCall object
        // unencoded.
        mMessenger.send (mName, new MethodCall (method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
