// Stands in for the host server's framework: a value with a text.
package com.me.devicemanagement.framework.utility.contains;

public interface ContainsText {
    String getText();
}
