/*
 * Forwards an event string to Logger under the fixed EventLogger tag.
 */
package com.common;

public class EventLogger {

    public static void record(String event) {
        Logger.log("EventLogger", event);
    }
}
