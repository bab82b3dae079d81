// Stands in for the host server's framework: marks a field read from an XML attribute.
package com.me.devicemanagement.framework.utility.xml.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Attr {
    String value() default "";
}
