package app.thread;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Provides a ThreadFactory which gives every created thread the same custom name and runs it at default priority.
 */
public class NamedThreadFactory implements ThreadFactory {

    /**
     * The default ThreadFactory associated with this ThreadFactory.
     */
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    /**
     * The thread name
     */
    private final String name;

    /**
     * Instantiates a new Named thread factory.
     *
     * @param name the thread name to assign to new created threads
     */
    public NamedThreadFactory(String name) {
        // A null name fails at construction rather than when the first thread is made.
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Every thread from this factory gets the same name, so names do not tell them apart. The
        // wrapper sets the priority once the thread starts.
        Thread thread = defaultFactory.newThread(new PriorityRunnable(runnable, android.os.Process.THREAD_PRIORITY_DEFAULT));
        thread.setName(name);
        return thread;
    }
}
