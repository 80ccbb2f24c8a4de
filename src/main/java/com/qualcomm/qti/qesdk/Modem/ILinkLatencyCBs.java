/*
 * Callback interfaces for link latency. One gives effective uplink and downlink levels, one gives
 * full filter details including per-direction levels, a minimum latency sample and a filter type,
 * and one gives only a filter's registration id, status and reason.
 */
package com.qualcomm.qti.qesdk.Modem;

public interface ILinkLatencyCBs {

    interface IeffectiveLevels {

        void onValues(
                LinkLatencyEnums.level uplinkLevel,
                LinkLatencyEnums.level downlinkLevel
        );
    }

    interface IfilterInfo {

        void onValues(
                long filterRegId,
                LinkLatencyEnums.filterStatusEnum filterStatus,
                String reason,
                LinkLatencyEnums.level upFilterLevel,
                LinkLatencyEnums.level downFilterLevel,
                long minLatencySample,
                LinkLatencyEnums.oodEnum filterType
        );
    }

    interface IfilterStatus {

        void onValues(
                long filterRegId,
                LinkLatencyEnums.filterStatusEnum status,
                String reason
        );
    }

}
