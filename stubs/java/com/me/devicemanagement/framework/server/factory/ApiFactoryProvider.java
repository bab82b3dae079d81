// Stands in for the host server's framework: hands out the host's APIs.
package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.scheduler.SchedulerAPI;

public class ApiFactoryProvider {
    private static final SchedulerAPI SCHEDULER = new SchedulerAPI();

    public static SchedulerAPI getSchedulerAPI() {
        return SCHEDULER;
    }
}
