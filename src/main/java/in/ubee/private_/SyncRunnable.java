/*
 * A one-shot Runnable whose awaitDone blocks other threads until run has finished, whether execute
 * returned or threw.
 */
package in.ubee.private_;

public abstract class SyncRunnable implements Runnable {

    private boolean done;

    public SyncRunnable() {
    }

    public abstract void execute();

    @Override
    public final void run() {
        // A second call to run throws before execute runs again.
        if (done) {
            throw new RuntimeException("SyncRunnable should be used only once");
        }
        try {
            execute();
        } finally {
            // done is set under the monitor in finally, so waiters wake even when execute throws.
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }

    public void awaitDone() {
        synchronized (this) {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

}
