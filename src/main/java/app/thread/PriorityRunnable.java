package app.thread;

/**
 * Sets the default thread priority before running the wrapped runnable.
 */
final class PriorityRunnable implements Runnable {
    private final Runnable delegate;

    public PriorityRunnable(Runnable runnable, int priority) {
        delegate = runnable;
    }

    @Override
    public final void run() {
        // setThreadPriority without a thread id affects the calling thread, so it has to run
        // inside the new thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        delegate.run();
    }
}
