/*
 * Hands out the process-wide default EventBus, so all callers share one bus.
 */
package com.common;

import org.greenrobot.eventbus.EventBus;

public class EventBusHolder {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
