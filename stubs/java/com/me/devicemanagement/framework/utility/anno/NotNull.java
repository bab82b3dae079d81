// Stands in for the host server's framework: marks a value that is never null.
package com.me.devicemanagement.framework.utility.anno;

import java.lang.annotation.Documented;

@Documented
public @interface NotNull {
}
