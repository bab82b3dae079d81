// Stands in for the host server's framework: marks a field that is not read from or written to properties.
package com.me.devicemanagement.framework.utility.properties;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PropertiesIgnore {
}
