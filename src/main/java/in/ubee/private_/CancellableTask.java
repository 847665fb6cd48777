/*
 * A Runnable that can be cancelled before it starts and that records when it has finished. run
 * checks the cancelled flag under the object's monitor and then holds a ReentrantLock while
 * execute runs. completed is set after a normal return or a skipped run, but not when execute
 * throws. getElapsedTime measures from construction, not from the start of run.
 */
package in.ubee.private_;

import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantLock;

public abstract class CancellableTask implements Runnable {

    private long startTime;
    private boolean cancelled;
    private boolean running;
    private boolean completed;

    private ReentrantLock lock;

    public CancellableTask() {
        lock = new ReentrantLock();
        startTime = SystemClock.elapsedRealtime();
    }

    public abstract void execute();

    @Override
    public void run() {
        try {
            synchronized (this) {
                if(!cancelled) {
                    running = true;
                }
            }
            lock.lock();
            if(running) {
                execute();
            }
            synchronized (this) {
                running = false;
                completed = true;
            }
        } finally {
            if(lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    public long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * Cancelling only stops a run that has not yet reached the cancelled check; a task that is
     * already executing is not interrupted.
     */
    public synchronized void cancel() {
        cancelled = true;
    }

    public boolean isCompleted() {
        return completed;
    }

}
