// Stands in for the host server's framework: marks the method that rebuilds a tracked value.
package com.me.devicemanagement.framework.utility.track.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TrackerCreator {
}
