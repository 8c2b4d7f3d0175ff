/*
 * Maps each region type to the intent action string used for that region, with one enum constant
 * per region supplying both values. The companion's from method builds a region-to-constant lookup
 * from all constants and returns the match for the given region.
 */
package com.taptap.sdk.login.impl.data.model;

import com.taptap.sdk.initializer.api.model.RegionType;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public enum Actions {

    CN {
        @Override
        public RegionType getRegionType() {
            return RegionType.CN;
        }
        @Override
        public String getAction() {
            return  "com.taptap.sdk.action";
        }
    },

    GLOBAL {
        @Override
        public RegionType getRegionType() {
            return RegionType.GLOBAL;
        }

        @Override
        public String getAction() {
            return "com.taptap.global.sdk.action";
        }
    };

    public abstract RegionType getRegionType();

    public abstract String getAction();

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Rebuilds the lookup on every call and throws IllegalStateException when no constant has
         * the given region; for example, RegionType.GLOBAL resolves to GLOBAL, whose action is
         * "com.taptap.global.sdk.action".
         */
        public final Actions from(RegionType regionType) {
            Intrinsics.checkNotNullParameter(regionType, "regionType");
            Actions[] actions = Actions.values();
            Map<RegionType, Actions> map = new LinkedHashMap<>();
            for (Actions action : actions) {
                map.put(action.getRegionType(), action);
            }
            Actions action = map.get(regionType);
            if (action == null) {
                throw new IllegalStateException("No matching action for region type: " + regionType);
            }
            return action;
        }
    }
}
