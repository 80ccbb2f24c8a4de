package com.qualcomm.qti.qesdk;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;

/**
 * What a waiting Perform call shares with the result handler: the bundle to fill, the latch to
 * release and the timeout flag. The flag starts true and only the result handler clears it, so a
 * wait that ends without an answer reads as a timeout.
 */
final class QesdkTaskAck {
    private final Bundle bundle;
    private final CountDownLatch cSignal;
    private volatile boolean isTimedOut = true;

    QesdkTaskAck(Bundle bundle, CountDownLatch cSignal) {
        this.bundle = bundle;
        this.cSignal = cSignal;
    }

    Bundle getBundle() {
        return bundle;
    }

    CountDownLatch getLatch() {
        return cSignal;
    }

    boolean isTimedOut() {
        return isTimedOut;
    }

    void setIsTimedOut(boolean timedOut) {
        isTimedOut = timedOut;
    }
}
