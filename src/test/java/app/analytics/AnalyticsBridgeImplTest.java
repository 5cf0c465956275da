/*
 * Checks, in one Robolectric test, that the process-wide analytics bridge passes only accepted
 * events, user properties and listener registrations to its measurement delegate, and that it
 * follows data-collection changes published on its EventSubscriber. getInstance returns the first
 * bridge even when it is given a new subscriber, so only the first publisher's events reach it.
 */
package app.analytics;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Bundle;

import app.datacollection.DataCollectionChange;
import app.events.EventSubscriber;
import app.measurement.MeasurementSdk;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Application and a working Bundle outside a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeImplTest {
    // The bridge is one per process, so its jobs are checked in one test.
    @Test
    public void oneBridgePassesOnlyAllowedCallsAndFollowsDataCollection() {
        Application app = RuntimeEnvironment.getApplication();
        EventSubscriber publisher = new EventSubscriber();
        // The cast to the implementation is needed to reach delegate, the MeasurementSdk that the
        // bridge writes to.
        AnalyticsBridgeImpl bridge = (AnalyticsBridgeImpl) AnalyticsBridgeImpl.getInstance(FirebaseApp.initializeApp(app), app, publisher);
        // A second call with a new FirebaseApp and subscriber must still return the same object.
        assertSame(bridge, AnalyticsBridgeImpl.getInstance(FirebaseApp.initializeApp(app), app, new EventSubscriber()));
        MeasurementSdk sdk = bridge.delegate;
        Bundle reserved = new Bundle();
        reserved.putString("google_id", "1");
        bridge.logEvent("app", "verse_read", null);
        bridge.logEvent("web", "verse_read", null);
        bridge.logEvent("app", "firebase_open", null);
        bridge.logEvent("app", "_cmp", null);
        bridge.logEvent("fcm", "share", reserved);
        bridge.logEvent("clx", "_ae", new Bundle());
        // Of the six calls, only app:verse_read and clx:_ae are expected to get through. The web
        // origin, app's firebase_open and _cmp, and the fcm event carrying a google_id parameter
        // are dropped.
        assertEquals(List.of("app:verse_read", "clx:_ae"), sdk.getLoggedEvents().stream().map(e -> e.origin + ":" + e.name).collect(Collectors.toList()));
        // The bridge is expected to add _r = 1 to the clx event, whose Bundle was passed in empty.
        assertEquals(1L, sdk.getLoggedEvents().get(1).params.getLong("_r"));
        bridge.setUserProperty("app", "plan", "free");
        bridge.setUserProperty("web", "theme", "dark");
        bridge.setUserProperty("fcm", "font", "big");
        bridge.setUserProperty("fcm", "_ln", "news");
        bridge.setUserProperty("app", "google_plan", "x");
        // Only plan from app and _ln from fcm are kept. The web property, fcm's font and app's
        // google_plan are not.
        assertEquals(List.of("plan", "_ln"), new ArrayList<>(sdk.getUserProperties().keySet()));

        List<Integer> heard = new ArrayList<>();
        AnalyticsBridge.AnalyticsListener listener = (type, params) -> heard.add(type);
        assertNotNull(bridge.registerListener("fiam", listener));
        // A second registration for the same origin returns null, and so do the app and web
        // origins.
        assertNull(bridge.registerListener("fiam", listener));
        assertNotNull(bridge.registerListener("clx", listener));
        assertNull(bridge.registerListener("app", listener));
        assertNull(bridge.registerListener("web", listener));
        bridge.logEvent("app", "chapter_read", null);
        // One logged event and two accepted registrations give two calls.
        assertEquals(2, heard.size());

        publisher.publish(new EventSubscriber.Event<>(DataCollectionChange.class, new DataCollectionChange(false)));
        assertFalse(sdk.isMeasurementEnabled());
        bridge.logEvent("app", "verse_read", null);
        // This is the running total of logged events since the first batch, not only the calls
        // made while collection is off.
        assertEquals(3, sdk.getLoggedEvents().size());
        publisher.publish(new EventSubscriber.Event<>(DataCollectionChange.class, new DataCollectionChange(true)));
        // Publishing true turns measurement back on at the delegate.
        assertTrue(sdk.isMeasurementEnabled());
    }
}
