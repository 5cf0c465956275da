/*
 * Checks that NamedThreadFactory gives each new thread the name it was built with, and that the
 * thread runs the task under that name.
 */
package app.thread;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NamedThreadFactoryTest {
    @Test
    public void namesEachThreadAndRunsTheTask() throws Exception {
        AtomicReference<String> ranIn = new AtomicReference<>();
        Thread thread = new NamedThreadFactory("bible-worker")
                .newThread(() -> ranIn.set(Thread.currentThread().getName()));
        assertEquals("bible-worker", thread.getName());
        thread.start();
        // join waits for the task to end, so ranIn is set before it is read.
        thread.join();
        assertEquals("bible-worker", ranIn.get());
    }
}
