// Stand-in for Firebase's event Subscriber/Publisher (not served here): typed events handed to subscribed handlers on their executors.
package app.events;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class EventSubscriber {
    private final List<Subscription> subscriptions = new ArrayList<>();

    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        subscriptions.add(new Subscription(type, executor, handler));
    }

    /** Runs every handler subscribed to the event's type, each on its own executor. */
    @SuppressWarnings("unchecked")
    public <T> void publish(Event<T> event) {
        List<Subscription> matching = new ArrayList<>();
        synchronized (this) {
            for (Subscription s : subscriptions) {
                if (s.type == event.getType()) {
                    matching.add(s);
                }
            }
        }
        for (Subscription s : matching) {
            EventHandler<T> handler = (EventHandler<T>) s.handler;
            s.executor.execute(() -> handler.handle(event));
        }
    }

    public static final class Event<T> {
        private final Class<T> type;
        private final T payload;

        public Event(Class<T> type, T payload) {
            this.type = type;
            this.payload = payload;
        }

        public Class<T> getType() {
            return type;
        }

        public T getPayload() {
            return payload;
        }
    }

    public interface EventHandler<T> {
        void handle(Event<T> event);
    }

    private static final class Subscription {
        final Class<?> type;
        final Executor executor;
        final EventHandler<?> handler;

        Subscription(Class<?> type, Executor executor, EventHandler<?> handler) {
            this.type = type;
            this.executor = executor;
            this.handler = handler;
        }
    }
}
