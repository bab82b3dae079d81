// Stands in for the host server's framework: i18n texts from the "ems_i18n" resource bundle.
package com.adventnet.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class I18N {
    /** The text of key, formatted with args by MessageFormat; a key with no text comes back as itself. */
    public static String getMsg(String key, Object... args) {
        ResourceBundle bundle = ResourceBundle.getBundle("ems_i18n");
        return MessageFormat.format(bundle.containsKey(key) ? bundle.getString(key) : key, args);
    }
}
