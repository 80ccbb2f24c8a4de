/*
 * Callback interfaces for link capacity estimation: one gives a success flag and reason, the other
 * a capacity with confidence, direction, timestamp and failure reason.
 */
package com.qualcomm.qti.qesdk.Modem;

public interface ILinkCapacityEstimateCBs {

    interface IasyncResult {

        void onValues(
                boolean success,
                String reason
        );
    }

    interface IestimationReport {

        void onValues(
                long capacity,
                LinkCapacityEstimateEnums.confidenceLevel confidenceLevel,
                LinkCapacityEstimateEnums.linkDirection linkDirection,
                long timestamp,
                String failureReason
        );
    }

}
