// Stands in for the host server's framework: looks up constants by their id.
package com.me.devicemanagement.framework.utility;

import com.me.devicemanagement.framework.utility.contains.ContainsId;

public class IFaceUtils {

    /**
     * Returns the first value whose id is the given one, or null when none has it.
     */
    public static <E extends ContainsId> E convert(E[] values, int id) {
        for (E value : values) {
            if (value.getId() != null && value.getId() == id) {
                return value;
            }
        }
        return null;
    }
}
