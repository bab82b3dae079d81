// Stands in for the host server's framework: product settings, read from host.conf.
package com.me.devicemanagement.framework.webclient.common;

import com.me.devicemanagement.framework.server.util.HostConf;

public class ProductUrlLoader {
    private static final ProductUrlLoader INSTANCE = new ProductUrlLoader();

    public static ProductUrlLoader getInstance() {
        return INSTANCE;
    }

    public String getValue(String key) {
        return HostConf.get(key);
    }
}
