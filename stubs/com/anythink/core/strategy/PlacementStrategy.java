/* Stand-in for the AnyThink ad SDK's placement strategy, which no registry serves: the placement's caps and pacing (-1 = no rule; a load cap of 0 = none). */
package com.anythink.core.strategy;

public class PlacementStrategy {
    public int dayShowCap = -1;
    public int hourShowCap = -1;
    public long showPacing = -1;
    public int loadCap;
    public long loadCapDuration;

    public int getDayShowCap() {
        return dayShowCap;
    }

    public int getHourShowCap() {
        return hourShowCap;
    }

    public long getShowPacing() {
        return showPacing;
    }

    public int getLoadCap() {
        return loadCap;
    }

    public long getLoadCapDuration() {
        return loadCapDuration;
    }

    /** One ad source (unit group) of the placement. */
    public static class UnitStrategy {
        public String unitId;
        public int dayShowCap = -1;
        public int hourShowCap = -1;
        public long showPacing = -1;
    }
}
