/*
 * Forwards user properties, event logs and listener registrations to one MeasurementSdk delegate,
 * built lazily by getInstance under double-checked locking on the class. Each public call first
 * runs static checks in b_2 and returns early, or returns null, when one fails, so the delegate
 * sees only calls that pass them. When app.r() is true, creation also subscribes to
 * DataCollectionChange events, so later changes turn measurement on or off on the shared instance.
 * Listener wrappers are kept by origin in a concurrent map, with at most one per origin.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import app.datacollection.DataCollectionChange;
import app.events.EventSubscriber;
import app.measurement.MeasurementSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.x2_2;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.b_2;
import com.google.firebase.analytics.connector.internal.d_2;
import com.google.firebase.analytics.connector.internal.f_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsBridgeImpl implements AnalyticsBridge {

    /**
     * Shared instance of the analytics bridge.
     */
    private static volatile AnalyticsBridge instance = null;

    /**
     * The app measurement that calls are forwarded to.
     */
    final MeasurementSdk delegate;

    /**
     * A map to track AnalyticsListeners' registrations.
     */
    final Map<String, Object> listeners;

    AnalyticsBridgeImpl(MeasurementSdk measurement) {
        Preconditions.checkNotNull(measurement);
        this.delegate = measurement;
        this.listeners = new ConcurrentHashMap<>();
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static AnalyticsBridge getInstance(FirebaseApp app, Context context,
                                              EventSubscriber publisher) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(publisher);
        Preconditions.checkNotNull(context.getApplicationContext());

        // The first read is unsynchronized and skips the lock once the volatile field is set. The
        // second read inside the lock stops two threads that both saw null from building two
        // instances.
        if (instance == null) {
            synchronized (AnalyticsBridgeImpl.class) {
                if (instance == null) {
                    Bundle params = new Bundle(1);
                    // Only when app.r() returns true does the bundle get the
                    // dataCollectionDefaultEnabled flag and the change subscription; otherwise the
                    // delegate is built from an empty one-slot bundle.
                    if (app.r()) {
                        // Keeps measurement in sync with later data collection changes.
                        publisher.subscribe(DataCollectionChange.class, Runnable::run, event -> {
                            // The handler runs on the publishing thread (Runnable::run executor)
                            // and takes the same class lock as creation. A handler on another
                            // thread therefore waits until instance has been assigned before
                            // reading it.
                            boolean enabled = ((DataCollectionChange) event.getPayload()).enabled;
                            synchronized (AnalyticsBridgeImpl.class) {
                                ((AnalyticsBridgeImpl) Preconditions.checkNotNull(instance)).delegate.setMeasurementEnabled(enabled);
                            }
                        });
                        params.putBoolean(
                                "dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    instance =
                            new AnalyticsBridgeImpl(x2_2.u(context, null,
                                    null, null, params).r());
                }
            }
        }

        return instance;
    }

    private boolean hasListener(String origin) {
        return !origin.isEmpty() && this.listeners.containsKey(origin) && this.listeners.get(origin) != null;
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (!b_2.f(origin)) {
            return;
        }
        if (!b_2.g(origin, name)) {
            return;
        }

        this.delegate.setUserProperty(origin, name, value);
    }

    @Override
    public Registration registerListener(String origin, AnalyticsListener listener) {
        Preconditions.checkNotNull(listener);

        if (!b_2.f(origin)) {
            return null;
        }

        // A second registration for an origin that already has a wrapper returns null and leaves
        // the first one in place.
        if (hasListener(origin)) {
            return null;
        }

        MeasurementSdk appMeasurement = this.delegate;

        Object wrapper = null;
        // Picks the listener wrapper that matches the origin.
        if ("fiam".equals(origin)) {
            wrapper = new d_2(appMeasurement, listener);
        } else if ("crash".equals(origin) || "clx".equals(origin)) {
            wrapper = new f_2(appMeasurement, listener);
        }

        if (wrapper != null) {
            this.listeners.put(origin, wrapper);
            return new Registration() {
            };
        }
        return null;
    }

    @Override
    public void logEvent(String origin, String name, Bundle parameters) {
        if (parameters == null) {
            parameters = new Bundle();
        }

        // Checks run in a fixed order: the origin, then the name with the parameters, then all
        // three together. The first failure drops the event without any error.
        if (!b_2.f(origin)) {
            return;
        }

        if (!b_2.d(name, parameters)) {
            return;
        }

        if (!b_2.c(origin, name, parameters)) {
            return;
        }

        b_2.b(origin, name, parameters);

        this.delegate.logEvent(origin, name, parameters);
    }
}
