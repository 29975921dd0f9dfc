package app.config;

public class AppConfig {
    /**
     * DebugLog writes only while this is set.
     */
    public static boolean isDebug = false;
}
