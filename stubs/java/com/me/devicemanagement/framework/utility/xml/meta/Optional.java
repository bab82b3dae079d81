// Stands in for the host server's framework: marks an XML attribute or element that may be absent.
package com.me.devicemanagement.framework.utility.xml.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface Optional {
}
