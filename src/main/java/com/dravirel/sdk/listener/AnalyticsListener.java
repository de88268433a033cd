/*
 * Result callback for Analytics.getExtraData: either a value or an error code, each flagged with
 * whether a plugin handled the key.
 */
package com.dravirel.sdk.listener;

/**
 * The answer to Analytics.getExtraData: exactly one of the two, hasPlugin telling whether a
 * plugin for the key exists.
 */
public interface AnalyticsListener {
    void success(boolean hasPlugin, String value);

    void fail(boolean hasPlugin, String code);
}
