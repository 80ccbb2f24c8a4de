/*
 * Listener types that SensorsManager calls with decoded async error and event replies.
 */
package com.qualcomm.qti.qesdk.QSH;

public interface ISensorsCBs {

    interface Ierror_callback_type {
        void onValues(int index, int error_code);
    }

    interface Ievent_callback_type {
        void onValues(byte data[], int data_len);
    }
}
