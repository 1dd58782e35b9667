package io.flutter.plugin.platform;

/** Stand-in for Flutter's PlatformViewRegistry; the host implements it. */
public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
