// Stands in for the host server's framework: turns an object's public fields into properties.
package com.me.devicemanagement.framework.utility.properties;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

public class PropertiesUtil {

    /**
     * The reverse of Propertiex.map: one key per mapped field, enums by name. Null fields and
     * empty Optionals are left out.
     */
    public static Propertiex mapToProperty(Object source) throws InvocationTargetException, IllegalAccessException {
        Propertiex properties = new Propertiex();
        for (Field field : Propertiex.fields(source)) {
            Object value = field.get(source);
            if (value instanceof Optional) {
                value = ((Optional<?>) value).orElse(null);
            }
            if (value != null) {
                properties.setProperty(field.getName(), value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
            }
        }
        return properties;
    }
}
