package com.lanvivia;

/**
 * 网络相关配置
 *
 */
public final class NetworkConfig {

    /**
     * These are public, non-final statics, so any code can change them at run time for the whole
     * process.
     */
    public static boolean enabled = false;
    public static int timeoutSeconds = 60;
    public static int retryCount = 3;
    public static int maxRetries = 5;
    public static String extraValue = "";
    public static String sdkUrl = "https://sdk.gamesdk.example";
    public static String sdkBackUrl = "https://sdkback.gamesdk.example";
    public static String trackingUrl = "https://tracking.gamesdk.example";
}
