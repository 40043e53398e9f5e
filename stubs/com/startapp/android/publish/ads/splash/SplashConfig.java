// Stand-in for StartApp's SplashConfig: takes the settings the app gives; no splash is shown.
package com.startapp.android.publish.ads.splash;

public final class SplashConfig {
    public enum Theme { GLOOMY }

    public enum Orientation { PORTRAIT }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setAppName(String appName) {
        return this;
    }

    public SplashConfig setLogo(int logo) {
        return this;
    }

    public SplashConfig setOrientation(Orientation orientation) {
        return this;
    }
}
