package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter engine's messenger, which no registry here serves. The host implements
 * it; calls travel as Java objects, with no codec.
 */
public interface BinaryMessenger {
    /** Sends a call from a channel towards Dart. */
    void send(String channel, MethodCall call);

    /** Routes Dart's calls on this channel to the handler; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
