// Stands in for the host server's framework: the users each module pushes notifications to, kept in host.conf.
package com.me.devicemanagement.framework.server.pushnotification;

import com.me.devicemanagement.framework.server.util.HostConf;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class PushNotificationExtendedUtil {
    private static final PushNotificationExtendedUtil INSTANCE = new PushNotificationExtendedUtil();

    public static PushNotificationExtendedUtil getInstance() {
        return INSTANCE;
    }

    /** @param userIds comma-separated user ids */
    public void updatePushNotifyUsersByModuleName(String userIds, String module) {
        HostConf.set("push." + module, userIds);
    }

    public String getPushNotifyUsersByModuleName(String module) {
        return HostConf.get("push." + module);
    }

    /** The given ids of users the host knows (those with a user.<id>.roles entry). */
    public List<String> getExistingUsers(String[] userIds) {
        return Arrays.stream(userIds).map(String::trim)
                .filter(id -> HostConf.get("user." + id + ".roles") != null)
                .collect(Collectors.toList());
    }
}
