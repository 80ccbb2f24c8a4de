/*
 * Counts references in an AtomicInteger for a OneVoiceSessionManager, starting from the value
 * given to the constructor.
 */
package app.algorithm;

import java.util.concurrent.atomic.AtomicInteger;

public class ReferenceCounter {
    public AtomicInteger refCount;
    public final OneVoiceSessionManager owner;

    public ReferenceCounter(OneVoiceSessionManager oneVoiceSessionManager, int i) {
        this.owner = oneVoiceSessionManager;
        refCount = new AtomicInteger(i);
    }

    public void release() {
        // Decrements only while the count is positive, so release alone never drives it below
        // zero.
        if (refCount.get() > 0) {
            this.refCount.getAndDecrement();
        }
    }

    public int getCount() {
        return this.refCount.get();
    }

    public void acquire() {
        this.refCount.getAndIncrement();
    }

    public boolean isSingleReference() {
        // True for both zero and one, so an unreferenced counter also reports as single.
        return this.refCount.get() <= 1;
    }
}
