/*
 * Enforces a minimum gap between shows for a placement and for each unit within it. Show times are
 * stored in millis through SPUtil, keyed by "pacing_" plus the placement id, and for units also
 * "_" plus the unit id. The paced checks read those times back and compare the elapsed time with
 * the strategy's showPacing. The placement methods are static, while the unit methods go through
 * the lazily created instance.
 */
package com.anythink.core.frequency;

import com.anythink.core.strategy.PlacementStrategy;
import com.anythink.core.strategy.PlacementStrategy.UnitStrategy;
import com.anythink.core.common.base.Const;
import com.anythink.core.common.base.SDKContext;
import com.anythink.core.common.utils.CommonLogUtil;
import com.anythink.core.common.utils.SPUtil;
import com.anythink.core.common.utils.task.TaskManager;

public final class PacingManager {
    private static PacingManager instance = null;
    private final String pacingKeyPrefix = "pacing_";

    public static PacingManager getInstance() {
        if (instance == null) {
            instance = new PacingManager();
        }
        return instance;
    }

    public static void saveShowTime(String placementId) {
        try {
            SPUtil.putLong(SDKContext.getInstance().getContext(), Const.SPU_NAME, "pacing_" + placementId, System.currentTimeMillis());
        } catch (Exception e) {
        }
    }

    public static boolean isPlacementPaced(String placementId, PlacementStrategy strategy) {
        // A missing strategy is treated as paced, so the show is blocked.
        if (strategy == null) {
            return true;
        }
        // A pacing of -1 turns pacing off.
        if (strategy.getShowPacing() == -1) {
            return false;
        }
        // A placement never shown reads 0, so the elapsed time is the full epoch millis value and
        // blocks only an equally large pacing.
        long startTime = SPUtil.getLong(SDKContext.getInstance().getContext(), Const.SPU_NAME, "pacing_" + placementId, 0);
        // Negative elapsed time means the stored time lies in the future, for example after the
        // clock moved back. It is reset to now and the show is allowed.
        if (System.currentTimeMillis() - startTime < 0) {
            saveShowTime(placementId);
            return false;
        } else if (System.currentTimeMillis() - startTime < strategy.getShowPacing()) {
            return true;
        } else {
            return false;
        }
    }

    public final void saveUnitGroupShowTime(final String placementId, final String unitGroupId) {
        CommonLogUtil.i("anything", "~~saveUnitGropuShowTime placementId=" + placementId + " unitGroupId=" + unitGroupId);
        // The write is handed to TaskManager as a Runnable, and any exception it throws is
        // ignored.
        TaskManager.getInstance().run_proxy(new Runnable() {
            @Override
            public final void run() {
                try {
                    SPUtil.putLong(SDKContext.getInstance().getContext(), Const.SPU_NAME, "pacing_" + placementId + "_" + unitGroupId, System.currentTimeMillis());
                } catch (Exception e) {
                }
            }
        });
    }

    public final boolean isUnitGroupPaced(String placementId, UnitStrategy unitStrategy) {
        if (unitStrategy == null) {
            return true;
        }
        if (unitStrategy.showPacing == -1) {
            return false;
        }
        // The same rules apply per unit, keyed with the unit id so each unit is paced separately
        // from its placement.
        long startTime = SPUtil.getLong(SDKContext.getInstance().getContext(), Const.SPU_NAME, "pacing_" + placementId + "_" + unitStrategy.unitId, 0);
        if (System.currentTimeMillis() - startTime < 0) {
            saveUnitGroupShowTime(placementId, unitStrategy.unitId);
            return false;
        } else if (System.currentTimeMillis() - startTime < unitStrategy.showPacing) {
            return true;
        } else {
            return false;
        }
    }
}
