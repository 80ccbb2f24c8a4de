/*
 * Four enums whose constants each carry a fixed int code, read with getValue().
 * DataPathPriorityManager sends direction, protocol and app type as these codes in request
 * Bundles, and turns received status codes back into flowStatusEnum constants.
 */
package com.qualcomm.qti.qesdk.Modem;

public final class DataPathPriorityEnums {

    public enum protocolEnum {
        TCP_FLOW(0),
        UDP_FLOW(1),
        TCPUDP_FLOW(2);

        private int val;

        private protocolEnum(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    public enum directionEnum {
        UPLINK(0),
        DOWNLINK(1),
        BOTH(2);

        private int val;

        private directionEnum(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    public enum appTypeEnum {
        APP_UNSPECIFIED(0),
        APP_PRIORITY(1),
        APP_VOICE(2),
        APP_GAMING(3),
        APP_VIDEO(4);

        private int val;

        private appTypeEnum(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    /**
     * Received codes are turned back into constants by scanning values() for an equal getValue(),
     * so each code must stay unique or the first match wins.
     */
    public enum flowStatusEnum {
        FLOW_PENDING(0),
        FLOW_ACTIVE(1),
        FLOW_INACTIVITY_TIMEOUT(2),
        FLOW_DELETED(3),
        ERROR_DUPLICATE_FLOW(4),
        ERROR_FLOW_LIMIT_REACHED(5),
        ERROR_INVALID_FLOW_ARGS(6),
        ERROR_FLOW_INTERNAL(7);

        private int val;

        private flowStatusEnum(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

}
