/*
 * Atomic count of how many tasks borrow the shared platform UV algorithm, kept at zero or above.
 */
package app.algorithm;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 简单的引用计数器，维护一个大于或等于零的计数值。
 */
public class ReferenceCounter2 {
    // 当前引用计数
    public AtomicInteger count;

    // 拥有该计数器的 OneVoiceAlgorithmManager
    public final OneVoiceAlgorithmManager owner;

    /**
     * 创建计数器，并指定初始计数值。
     */
    public ReferenceCounter2(OneVoiceAlgorithmManager owner, int initialValue) {
        this.owner = owner;
        count = new AtomicInteger(initialValue);
    }

    /**
     * A decrement at zero is ignored, so extra decrements leave the count at 0.
     */
    public void decrement() {
        if (count.get() > 0) {
            count.getAndDecrement();
        }
    }

    public int getCount() {
        return count.get();
    }

    public void increment() {
        count.getAndIncrement();
    }

    /**
     * True for counts 0 and 1, meaning no other holder remains.
     */
    public boolean isLastReference() {
        return count.get() <= 1;
    }
}
