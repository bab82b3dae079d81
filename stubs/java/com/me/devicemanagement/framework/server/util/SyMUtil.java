// Stands in for the host server's framework: the email addresses each module notifies, kept in host.conf.
package com.me.devicemanagement.framework.server.util;

public class SyMUtil {
    /** The stand-in sends no mail, so the send flag is not kept. */
    public static void addOrUpdateEmailAddr(String module, boolean sendMail, String emailAddresses) {
        HostConf.set("email." + module, emailAddresses);
    }

    public static String getEMailAddress(String module) {
        return HostConf.get("email." + module);
    }
}
