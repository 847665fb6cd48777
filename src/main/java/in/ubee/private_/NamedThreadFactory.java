package in.ubee.private_;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates daemon threads named "prefix #n", so SDK threads are easy to spot and never keep the
 * process alive.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String prefix;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Numbers start at 1 for each factory; the counter is atomic because threads may be
        // created from several threads at once.
        Thread thread = new Thread(runnable, prefix + " #" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
