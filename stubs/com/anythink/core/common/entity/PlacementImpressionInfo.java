/* Stand-in for the AnyThink ad SDK's impression counts, which no registry serves: a placement's counts and those of one ad source. */
package com.anythink.core.common.entity;

public class PlacementImpressionInfo {
    public int dayShowCount;
    public int hourShowCount;

    public static class AdSourceImpressionInfo {
        public String unitId;
        public String dateTimeFormat;
        public String hourTimeFormat;
        public int dayShowCount;
        public int hourShowCount;
        public long showTime;
    }
}
