// Stands in for the host server's framework: a value with a numeric id.
package com.me.devicemanagement.framework.utility.contains;

public interface ContainsId {
    Integer getId();
}
