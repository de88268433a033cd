/*
 * Tracks how often ads are shown per placement and per ad source, and answers whether daily or
 * hourly show caps are reached. Counts are stored through PlacementImpressionDao. Every read and
 * write keys them by a day string and an hour string, both formatted from one clock reading.
 * recordAdSourceImpression reads the stored counters, resets or increments them against the
 * current keys and writes them back. isPlacementCapped and isAdSourceCapped read the same counters
 * and compare them with strategy caps, where -1 means no cap.
 */
package com.anythink.core.frequency;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.strategy.PlacementStrategy;
import com.anythink.core.strategy.PlacementStrategy.UnitStrategy;
import com.anythink.core.common.db.CommonSDKDBHelper;
import com.anythink.core.common.db.PlacementImpressionDao;
import com.anythink.core.common.entity.PlacementImpressionInfo;
import com.anythink.core.common.entity.PlacementImpressionInfo.AdSourceImpressionInfo;
import com.anythink.core.common.utils.task.TaskManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public final class ImpressionManager {
    private static ImpressionManager instance;
    Context context;
    SimpleDateFormat dayFormat;
    /**
     * These formatters are shared by every method below except the cleanup task. SimpleDateFormat
     * keeps mutable state between calls.
     */
    SimpleDateFormat hourFormat;
    PlacementImpressionDao impressionDao;

    /**
     * The instance is created on the first call. Later calls ignore their context argument and
     * return that first instance.
     */
    public static ImpressionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImpressionManager(context);
        }
        return instance;
    }

    private ImpressionManager(Context context) {
        this.impressionDao = PlacementImpressionDao.getInstance(CommonSDKDBHelper.getInstance(context));
        this.context = context;
        this.dayFormat = new SimpleDateFormat("yyyyMMdd");
        this.hourFormat = new SimpleDateFormat("yyyyMMddHH");
    }

    public final AdSourceImpressionInfo getAdSourceImpressionInfo(String placementId, String unitId) {
        // One timestamp feeds both formats, so the day and hour keys cannot straddle midnight or
        // an hour boundary.
        long now = System.currentTimeMillis();
        String dayFormatStr = this.dayFormat.format(new Date(now));
        String hourFormatStr = this.hourFormat.format(new Date(now));
        return this.impressionDao.queryAdsourceImpressionInfo(placementId, unitId, dayFormatStr, hourFormatStr);
    }

    public final PlacementImpressionInfo getPlacementImpressionInfo(String placementId) {
        long now = System.currentTimeMillis();
        String dayFormatStr = this.dayFormat.format(new Date(now));
        String hourFormatStr = this.hourFormat.format(new Date(now));
        return this.impressionDao.queryPlacementImpressionInfo(placementId, dayFormatStr, hourFormatStr);
    }

    public final Map<String, PlacementImpressionInfo> getImpressionsByFormat(int format) {
        long now = System.currentTimeMillis();
        String dayFormatStr = this.dayFormat.format(new Date(now));
        String hourFormatStr = this.hourFormat.format(new Date(now));
        return this.impressionDao.queryImpressionByFormat(format, dayFormatStr, hourFormatStr);
    }

    public final void cleanExpiredImpressions() {
        TaskManager.getInstance().run_proxy(new Runnable() {
            @Override
            public final void run() {
                // Runs on a background task. Passes today's day key as the reference for what
                // counts as expired, from a formatter of its own, as the shared one is not
                // thread-safe.
                ImpressionManager.this.impressionDao.clean(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));
            }
        });
    }

    public final void recordAdSourceImpression(String format, String placementId, String unitId) {
        long now = System.currentTimeMillis();
        String dayFormatStr = this.dayFormat.format(new Date(now));
        String hourFormatStr = this.hourFormat.format(new Date(now));
        // The format is parsed before any lookup. A non-numeric format throws
        // NumberFormatException, and nothing is recorded.
        int formatInt = Integer.parseInt(format);
        AdSourceImpressionInfo info = getAdSourceImpressionInfo(placementId, unitId);
        if (info == null) {
            // A unit with no stored record gets a new info carrying only its unit id. It then goes
            // through the same day and hour checks as a stored one.
            info = new AdSourceImpressionInfo();
            info.unitId = unitId;
        }
        // A stored day key that differs from today's restarts the count at 1 and moves the key to
        // today. A matching key increments the count, so 4 becomes 5.
        if (!TextUtils.equals(dayFormatStr, info.dateTimeFormat)) {
            info.dayShowCount = 1;
            info.dateTimeFormat = dayFormatStr;
        } else {
            info.dayShowCount++;
        }
        // The hour is handled on its own. A new hour resets hourShowCount to 1 while dayShowCount
        // keeps growing within the day.
        if (!TextUtils.equals(hourFormatStr, info.hourTimeFormat)) {
            info.hourShowCount = 1;
            info.hourTimeFormat = hourFormatStr;
        } else {
            info.hourShowCount++;
        }
        info.showTime = now;
        // The info is written back under the parsed format and placement, with showTime holding
        // the last show in millis.
        this.impressionDao.insertOrUpdate(formatInt, placementId, info);
    }

    public final boolean isPlacementCapped(PlacementStrategy strategy, String pid) {
        // When both caps are -1 there is no limit, so the database is not read.
        if (strategy.getDayShowCap() == -1 && strategy.getHourShowCap() == -1) {
            return false;
        }
        long now = System.currentTimeMillis();
        String dayFormatStr = this.dayFormat.format(new Date(now));
        String hourFormatStr = this.hourFormat.format(new Date(now));
        PlacementImpressionInfo impressionInfo = this.impressionDao.queryPlacementImpressionInfo(pid, dayFormatStr, hourFormatStr);
        int hourShowCount = 0;
        // A placement with no record counts as zero shows in both windows.
        int dayShowCount = impressionInfo != null ? impressionInfo.dayShowCount : 0;
        if (impressionInfo != null) {
            hourShowCount = impressionInfo.hourShowCount;
        }
        // A placement is uncapped only if each cap is -1 or still above its count. With a day cap
        // of 10, an hour cap of 3, and counts of 5 and 3, the hour test fails and the placement is
        // capped.
        if ((strategy.getDayShowCap() == -1 || dayShowCount < strategy.getDayShowCap()) && (strategy.getHourShowCap() == -1 || hourShowCount < strategy.getHourShowCap())) {
            return false;
        }
        return true;
    }

    public final boolean isAdSourceCapped(String pid, UnitStrategy unitStrategy) {
        if (unitStrategy.hourShowCap == -1 && unitStrategy.dayShowCap == -1) {
            return false;
        }
        long now = System.currentTimeMillis();
        String dayFormatStr = this.dayFormat.format(new Date(now));
        String hourFormatStr = this.hourFormat.format(new Date(now));
        AdSourceImpressionInfo info = this.impressionDao.queryAdsourceImpressionInfo(pid, unitStrategy.unitId, dayFormatStr, hourFormatStr);
        // An empty info stands in for a unit that has no record for the current keys.
        if (info == null) {
            info = new AdSourceImpressionInfo();
        }
        // Same rule as for placements, applied per unit with its own hour and day caps.
        if ((unitStrategy.hourShowCap == -1 || info.hourShowCount < unitStrategy.hourShowCap) && (unitStrategy.dayShowCap == -1 || info.dayShowCount < unitStrategy.dayShowCap)) {
            return false;
        }
        return true;
    }
}
