/*
 * Limits how many times a placement may be loaded within a time window. Each placement has an
 * AdLoadCapBean holding a load count and the window start time. The beans are kept in a
 * ConcurrentHashMap and persisted through SPUtil as the bean's string form. A bean is reloaded
 * with readCache the first time its placement is seen. recordLoad counts a load and saves the
 * bean, and isLoadCapped compares the same bean with the strategy's cap and duration.
 */
package com.anythink.core.frequency;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.strategy.PlacementStrategy;
import com.anythink.core.common.base.Const;
import com.anythink.core.common.entity.AdLoadCapBean;
import com.anythink.core.common.utils.CommonLogUtil;
import com.anythink.core.common.utils.SPUtil;

import java.util.concurrent.ConcurrentHashMap;

public class LoadCapManager {
    private static LoadCapManager instance;
    final String tag = LoadCapManager.class.getSimpleName();
    ConcurrentHashMap<String, AdLoadCapBean> loadCapBeans = new ConcurrentHashMap<>();

    public static synchronized LoadCapManager getInstance() {
        synchronized (LoadCapManager.class) {
            if (instance == null) {
                instance = new LoadCapManager();
            }
            return instance;
        }
    }

    public final boolean isLoadCapped(Context context, String placementId, PlacementStrategy strategy) {
        // A load cap of zero or less disables the limit.
        if (strategy.getLoadCap() <= 0) {
            return false;
        }
        AdLoadCapBean bean = this.loadCapBeans.get(placementId);
        if (bean == null) {
            String cache = SPUtil.getString(context, Const.SPU_PLACEMENT_LOAD_RECORD_NAME, placementId, "");
            bean = new AdLoadCapBean();
            if (!TextUtils.isEmpty(cache)) {
                bean.readCache(cache);
            }
            this.loadCapBeans.put(placementId, bean);
        }
        CommonLogUtil.i(this.tag, "Load Cap info:" + placementId + ":" + bean.toString());
        // The placement is capped only while the count has reached the cap and the window has not
        // ended. With a cap of 3 and a duration of 60000 ms, three loads within 30000 ms of
        // loadTime are capped; at 60001 ms the placement is open again.
        if (bean.number < strategy.getLoadCap() || System.currentTimeMillis() - bean.loadTime > strategy.getLoadCapDuration()) {
            return false;
        }
        return true;
    }

    public final void recordLoad(Context context, String placementId, PlacementStrategy strategy) {
        AdLoadCapBean bean = this.loadCapBeans.get(placementId);
        if (bean == null) {
            String cache = SPUtil.getString(context, Const.SPU_PLACEMENT_LOAD_RECORD_NAME, placementId, "");
            bean = new AdLoadCapBean();
            if (!TextUtils.isEmpty(cache)) {
                bean.readCache(cache);
            }
            this.loadCapBeans.put(placementId, bean);
        }
        // Once the window has run out, a new one starts now with the count cleared, so the first
        // load in it leaves number at 1.
        if (System.currentTimeMillis() - bean.loadTime > strategy.getLoadCapDuration()) {
            bean.loadTime = System.currentTimeMillis();
            bean.number = 0;
        }
        bean.number++;
        CommonLogUtil.i(this.tag, "After save load cap:" + placementId + ":" + bean.toString());
        // The bean is saved after every load, so the count survives a restart through readCache.
        SPUtil.putString(context, Const.SPU_PLACEMENT_LOAD_RECORD_NAME, placementId, bean.toString());
    }
}
