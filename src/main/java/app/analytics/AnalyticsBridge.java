package app.analytics;

import android.os.Bundle;

/**
 * Forwards user properties and events, each tagged with an origin string, and lets a listener
 * receive messages for an origin. A rejected call is dropped without an error. Only
 * registerListener reports rejection, by returning null.
 */
public interface AnalyticsBridge {

    /**
     * Sets a user property to the given value.
     *
     * @param origin The origin of this user property
     * @param name   The userProperty's name
     * @param value  The value to set for the User Property
     */
    void setUserProperty(String origin, String name, Object value);

    /**
     * Registers the given listener for the given origin.
     *
     * @param origin   The origin of the messages listened to.
     * @param listener The listener to be registered.
     * @return A Registration for the listener, or null if it was not registered.
     */
    Registration registerListener(String origin, AnalyticsListener listener);

    /**
     * Logs an event with the given name and parameters.
     *
     * @param origin     The origin of this event
     * @param name       The name of the event to log
     * @param parameters Parameters of the event to log
     */
    void logEvent(String origin, String name, Bundle parameters);

    /**
     * Receives messages passed back for a registered origin.
     */
    interface AnalyticsListener {
        /**
         * Called when a message is passed back.
         *
         * @param eventType Identifies the nature of the message
         * @param params    A Bundle containing the parameters of the message
         */
        void onEvent(int eventType, Bundle params);
    }

    /**
     * Handle returned for a registered AnalyticsListener.
     */
    interface Registration {
    }
}
