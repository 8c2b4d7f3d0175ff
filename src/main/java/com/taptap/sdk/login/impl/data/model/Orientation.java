/*
 * Pairs each screen orientation with an integer code and a string value, and turns a code back
 * into a constant, defaulting to landscape.
 */
package com.taptap.sdk.login.impl.data.model;

import java.util.LinkedHashMap;
import java.util.Map;


public enum Orientation {

    PORTRAIT {
        @Override
        public int getCode() {
            return 0;
        }

        @Override
        public String getValue() {
            return "vertical";
        }
    },

    LANDSCAPE {
        @Override
        public int getCode() {
            return 1;
        }

        @Override
        public String getValue() {
            return "horizontal";
        }
    };

    public abstract int getCode();

    public abstract String getValue();

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        public final Orientation from(int code) {
            Map<Integer, Orientation> map = new LinkedHashMap<>();
            for (Orientation entry : Orientation.values()) {
                map.put(entry.getCode(), entry);
            }
            // Only codes 0 and 1 are in the map, so for example from(5) or from(-1) returns
            // LANDSCAPE rather than null.
            Orientation orientation = map.get(code);
            return orientation == null ? Orientation.LANDSCAPE : orientation;
        }
    }
}
