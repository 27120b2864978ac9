package bratelix.portfolio4android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
