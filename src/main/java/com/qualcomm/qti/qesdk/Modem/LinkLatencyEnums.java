package com.qualcomm.qti.qesdk.Modem;

/**
 * The enums LinkLatencyManager packs by getValue() and unpacks by matching values(). No code names a
 * constant, so none is declared here; a code from the service matches nothing and unpacks to null.
 */
public final class LinkLatencyEnums {

    public enum filterStatusEnum {
        ;

        private int val;

        private filterStatusEnum(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    public enum level {
        ;

        private int val;

        private level(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    public enum oodEnum {
        ;

        private int val;

        private oodEnum(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    public enum protocolEnum {
        ;

        private int val;

        private protocolEnum(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    public enum slotId {
        ;

        private int val;

        private slotId(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }
}
