package com.qualcomm.qti.qesdk.Modem;

/**
 * The enums LinkCapacityEstimateManager packs by getValue() and unpacks by matching values(). No code names a
 * constant, so none is declared here; a code from the service matches nothing and unpacks to null.
 */
public final class LinkCapacityEstimateEnums {

    public enum accessNetworkType {
        ;

        private int val;

        private accessNetworkType(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    public enum confidenceLevel {
        ;

        private int val;

        private confidenceLevel(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    public enum linkDirection {
        ;

        private int val;

        private linkDirection(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    public enum reportingAction {
        ;

        private int val;

        private reportingAction(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }
}
