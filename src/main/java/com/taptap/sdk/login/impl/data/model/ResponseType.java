/*
 * Lists the kinds of response messages by their string value and maps a received value back to its
 * constant.
 */
package com.taptap.sdk.login.impl.data.model;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public enum ResponseType {

    LOGIN {
        @Override
        public String getValue() {
            return "login_taptap_finish";
        }
    },

    RECEIPT_MESSAGE {
        @Override
        public String getValue() {
            return "message_result";
        }
    },

    INIT_MESSAGE {
        @Override
        public String getValue() {
            return "initialize_finish";
        }
    },

    MIDDLE_LAYER_INIT_FINISH {
        @Override
        public String getValue() {
            return "middle_layer_init_finish";
        }
    };

    public abstract String getValue();

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Unlike the other lookups in this package, there is no fallback: a value that matches no
         * constant, such as "login_finish", returns null. The parameter is checked for null, but
         * the result may still be null, so callers must handle it.
         */
        public final ResponseType from(String value) {
            Intrinsics.checkNotNullParameter(value, "value");

            Map<String, ResponseType> map = new LinkedHashMap<>();
            for (ResponseType responseType : ResponseType.values()) {
                map.put(responseType.getValue(), responseType);
            }
            return map.get(value);
        }
    }
}
