/* Stand-in for the AnyThink ad SDK's impression store, which no registry serves: counts per ad source in SQLite; a count
   whose stored day or hour key is not the asked one reads as 0; a placement's counts are the sums over its sources. */
package com.anythink.core.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.anythink.core.common.entity.PlacementImpressionInfo;
import com.anythink.core.common.entity.PlacementImpressionInfo.AdSourceImpressionInfo;

import java.util.HashMap;
import java.util.Map;

public class PlacementImpressionDao {
    private static final String TABLE = CommonSDKDBHelper.TABLE_IMPRESSION;
    private static final String SUMS = "SELECT placement_id, SUM(CASE WHEN day_key = ? THEN day_count ELSE 0 END),"
            + " SUM(CASE WHEN hour_key = ? THEN hour_count ELSE 0 END) FROM " + TABLE;
    private static PlacementImpressionDao instance;
    private final CommonSDKDBHelper helper;

    public static synchronized PlacementImpressionDao getInstance(CommonSDKDBHelper helper) {
        if (instance == null) {
            instance = new PlacementImpressionDao(helper);
        }
        return instance;
    }

    private PlacementImpressionDao(CommonSDKDBHelper helper) {
        this.helper = helper;
    }

    public synchronized AdSourceImpressionInfo queryAdsourceImpressionInfo(String placementId, String unitId, String day, String hour) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT day_key, hour_key, day_count, hour_count, show_time FROM "
                + TABLE + " WHERE placement_id = ? AND unit_id = ?", new String[]{placementId, unitId})) {
            if (!c.moveToFirst()) {
                return null;
            }
            AdSourceImpressionInfo info = new AdSourceImpressionInfo();
            info.unitId = unitId;
            info.dateTimeFormat = c.getString(0);
            info.hourTimeFormat = c.getString(1);
            info.dayShowCount = day.equals(info.dateTimeFormat) ? c.getInt(2) : 0;
            info.hourShowCount = hour.equals(info.hourTimeFormat) ? c.getInt(3) : 0;
            info.showTime = c.getLong(4);
            return info;
        }
    }

    public synchronized PlacementImpressionInfo queryPlacementImpressionInfo(String placementId, String day, String hour) {
        Map<String, PlacementImpressionInfo> sums = querySums(" WHERE placement_id = ? GROUP BY placement_id", day, hour, placementId);
        return sums.get(placementId);
    }

    public synchronized Map<String, PlacementImpressionInfo> queryImpressionByFormat(int format, String day, String hour) {
        return querySums(" WHERE format = ? GROUP BY placement_id", day, hour, String.valueOf(format));
    }

    private Map<String, PlacementImpressionInfo> querySums(String where, String day, String hour, String arg) {
        Map<String, PlacementImpressionInfo> result = new HashMap<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery(SUMS + where, new String[]{day, hour, arg})) {
            while (c.moveToNext()) {
                PlacementImpressionInfo info = new PlacementImpressionInfo();
                info.dayShowCount = c.getInt(1);
                info.hourShowCount = c.getInt(2);
                result.put(c.getString(0), info);
            }
        }
        return result;
    }

    /** Drops the rows of any day other than the given one: none of their counts is current. */
    public synchronized void clean(String day) {
        helper.getWritableDatabase().delete(TABLE, "day_key <> ?", new String[]{day});
    }

    public synchronized void insertOrUpdate(int format, String placementId, AdSourceImpressionInfo info) {
        ContentValues values = new ContentValues();
        values.put("format", format);
        values.put("placement_id", placementId);
        values.put("unit_id", info.unitId);
        values.put("day_key", info.dateTimeFormat);
        values.put("hour_key", info.hourTimeFormat);
        values.put("day_count", info.dayShowCount);
        values.put("hour_count", info.hourShowCount);
        values.put("show_time", info.showTime);
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
