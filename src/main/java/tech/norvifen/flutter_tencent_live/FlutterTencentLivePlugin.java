/*
 * Attaches the plug-in to a Flutter engine by registering, under VIEW_TYPE, a factory that builds
 * one FlutterTXPushView for each platform view id Dart creates, handing each view the engine's
 * messenger so it can answer on its own channel.
 */
package tech.norvifen.flutter_tencent_live;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import tech.norvifen.flutter_tencent_live.view.FlutterTXPushView;

/**
 * The plug-in's start: registers the factory of the push view with the Flutter host.
 */
public class FlutterTencentLivePlugin implements FlutterPlugin {
    /**
     * Dart must create its platform view with exactly this string, and FlutterHost.createView
     * looks the factory up by it too.
     */
    public static final String VIEW_TYPE = "plugins.norvifen.tech/tencentLivePushView";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Captured once here, so every view the factory builds later shares the engine's
        // messenger.
        final BinaryMessenger messenger = binding.getBinaryMessenger ();
        binding.getPlatformViewRegistry ().registerViewFactory (VIEW_TYPE, new PlatformViewFactory () {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                return new FlutterTXPushView (context, messenger, viewId);
            }
        });
    }
}
