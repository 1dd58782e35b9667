package io.flutter.plugin.platform;

import android.view.View;

/** Stand-in for Flutter's PlatformView: an Android view embedded in a Flutter app. */
public interface PlatformView {
    View getView();

    void dispose();
}
