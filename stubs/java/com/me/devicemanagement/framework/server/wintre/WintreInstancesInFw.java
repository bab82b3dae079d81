// Stands in for the host server's framework: the base of the Wintre instances the host loads.
package com.me.devicemanagement.framework.server.wintre;

public class WintreInstancesInFw {
    public static class AppServerInstance {
    }
}
