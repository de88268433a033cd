/*
 * Holds public, non-final static network settings (timer lengths and service base URLs) that any
 * code may read or overwrite at runtime; baseUrl starts empty.
 */
package com.lanvivia;

/**
 * 网络相关配置
 *
 */
public final class NetworkConfig {

    public static boolean debug = false;
    public static int codeCountdownSeconds = 60;
    public static int autoLoginSeconds = 3;
    public static int bindTipSeconds = 5;
    public static String baseUrl = "";
    public static String sdkUrl = "https://sdk.gamesdk.example";
    public static String sdkBackUrl = "https://sdkback.gamesdk.example";
    public static String trackingUrl = "https://tracking.gamesdk.example";
}
