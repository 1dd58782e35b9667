package io.flutter.embedding.engine.plugins;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

/** Stand-in for Flutter's FlutterPlugin: the host attaches a plug-in to its engine. */
public interface FlutterPlugin {
    /**
     * Unlike Flutter's interface, which also requires onDetachedFromEngine, this stub declares
     * attaching only.
     */
    void onAttachedToEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final BinaryMessenger mMessenger;
        private final PlatformViewRegistry mRegistry;

        public FlutterPluginBinding(BinaryMessenger messenger, PlatformViewRegistry registry) {
            mMessenger = messenger;
            mRegistry = registry;
        }

        public BinaryMessenger getBinaryMessenger() {
            return mMessenger;
        }

        public PlatformViewRegistry getPlatformViewRegistry() {
            return mRegistry;
        }
    }
}
