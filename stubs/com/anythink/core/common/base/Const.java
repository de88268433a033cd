/* Stand-in for the AnyThink ad SDK's constants, which no registry serves: preference file names and the cache folder prefix. */
package com.anythink.core.common.base;

public class Const {
    public static final String RESOURCE_HEAD = "anythink";
    public static final String SPU_NAME = "anythink_sdk";
    public static final String SPU_PLACEMENT_LOAD_RECORD_NAME = "anythink_placement_load";
}
