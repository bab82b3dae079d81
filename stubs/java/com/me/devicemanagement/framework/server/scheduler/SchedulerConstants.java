// Stands in for the host server's framework: scheduler states.
package com.me.devicemanagement.framework.server.scheduler;

public class SchedulerConstants {
    public static final boolean ENABLE = true;
    public static final boolean DISABLE = false;
}
