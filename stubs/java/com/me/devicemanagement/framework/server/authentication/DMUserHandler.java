// Stands in for the host server's framework: users' roles, from host.conf (user.<id>.roles=role,role).
package com.me.devicemanagement.framework.server.authentication;

import com.me.devicemanagement.framework.server.util.HostConf;

import java.util.Arrays;

public class DMUserHandler {
    public static boolean isUserInRole(Long userId, String role) {
        String roles = HostConf.get("user." + userId + ".roles");
        return roles != null && Arrays.stream(roles.split(",")).map(String::trim).anyMatch(role::equals);
    }
}
