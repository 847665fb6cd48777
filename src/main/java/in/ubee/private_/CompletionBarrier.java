package in.ubee.private_;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Calls onComplete once, when countDown has been called as many times as the count set.
 */
public abstract class CompletionBarrier {

    private final AtomicInteger count = new AtomicInteger();

    public void setCount(int count) {
        this.count.set(count);
    }

    public void countDown() {
        // Only the call that reaches exactly 0 fires; later calls go negative and fire nothing, so
        // setCount(0) never fires.
        if (count.decrementAndGet() == 0) {
            onComplete();
        }
    }

    protected abstract void onComplete();
}
