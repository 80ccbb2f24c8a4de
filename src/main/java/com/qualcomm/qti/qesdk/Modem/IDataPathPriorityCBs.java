/*
 * Callback interface that delivers a flow's id, decoded status and reason from asynchronous
 * DataPathPriorityManager requests.
 */
package com.qualcomm.qti.qesdk.Modem;

public interface IDataPathPriorityCBs {

    interface IflowStatus {

        void onValues(
                long flowId,
                DataPathPriorityEnums.flowStatusEnum flowStatus,
                String reason
        );
    }

}
