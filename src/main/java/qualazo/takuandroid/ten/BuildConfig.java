package qualazo.takuandroid.ten;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
