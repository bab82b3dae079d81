// Stands in for the host server's framework: a versioned tracking payload.
package com.me.devicemanagement.framework.utility.track;

import org.json.JSONObject;

public abstract class TrackerData {

    public abstract int getVersion();

    public abstract JSONObject toJSON();
}
