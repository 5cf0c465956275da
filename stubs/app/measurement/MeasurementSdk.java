// Stand-in for Firebase's AppMeasurementSdk (not served here): a local measurement store that keeps and logs what it is given.
package app.measurement;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MeasurementSdk {
    private static final String TAG = "MeasurementSdk";

    private final Map<String, Object> userProperties = new LinkedHashMap<>();
    private final List<LoggedEvent> events = new ArrayList<>();
    private final List<OnEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean measurementEnabled;

    public MeasurementSdk(boolean measurementEnabled) {
        this.measurementEnabled = measurementEnabled;
    }

    public void setMeasurementEnabled(boolean enabled) {
        measurementEnabled = enabled;
        Log.i(TAG, "measurement enabled: " + enabled);
    }

    public boolean isMeasurementEnabled() {
        return measurementEnabled;
    }

    public void setUserProperty(String origin, String name, Object value) {
        synchronized (userProperties) {
            userProperties.put(name, value);
        }
        Log.i(TAG, "user property (" + origin + ") " + name + " = " + value);
    }

    public Map<String, Object> getUserProperties() {
        synchronized (userProperties) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(userProperties));
        }
    }

    /** Keeps the event and tells the listeners, only while measurement is enabled. */
    public void logEvent(String origin, String name, Bundle params) {
        if (!measurementEnabled) {
            Log.i(TAG, "measurement disabled, dropped event (" + origin + ") " + name);
            return;
        }
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        synchronized (events) {
            events.add(new LoggedEvent(origin, name, copy));
        }
        Log.i(TAG, "event (" + origin + ") " + name + " " + copy);
        for (OnEventListener listener : listeners) {
            listener.onEvent(origin, name, new Bundle(copy));
        }
    }

    /**
     * Keeping every event for reading back is particular to this stub; Firebase's own measurement
     * SDK hands logged events on and offers no call that returns them.
     */
    public List<LoggedEvent> getLoggedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }

    public void registerOnEventListener(OnEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterOnEventListener(OnEventListener listener) {
        listeners.remove(listener);
    }

    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params);
    }

    /** One kept event. */
    public static final class LoggedEvent {
        public final String origin;
        public final String name;
        public final Bundle params;

        LoggedEvent(String origin, String name, Bundle params) {
            this.origin = origin;
            this.name = name;
            this.params = params;
        }
    }
}
