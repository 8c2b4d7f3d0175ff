package com.taptap.sdk.login.impl.data.model;

import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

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

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Unknown codes fall back to LANDSCAPE instead of failing. For example, from(0) gives
         * PORTRAIT, while from(1), from(2) and from(-1) all give LANDSCAPE.
         */
        public final Orientation from(int code) {
            int capacity = MapsKt.mapCapacity(Orientation.values().length);
            Map map = new LinkedHashMap(capacity < 16 ? 16 : capacity);
            for (Orientation entry : Orientation.values()) {
                map.put(Integer.valueOf(entry.getCode()), entry);
            }
            Orientation orientation = (Orientation) map.get(Integer.valueOf(code));
            return orientation == null ? Orientation.LANDSCAPE : orientation;
        }
    }
}
