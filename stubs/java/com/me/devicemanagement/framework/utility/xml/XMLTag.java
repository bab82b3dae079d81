// Stands in for the host server's framework: base of the models XMLMapper fills.
package com.me.devicemanagement.framework.utility.xml;

public abstract class XMLTag {

    /**
     * Runs after the tag and its children are filled.
     */
    public Validation validate() {
        return Validation.pass();
    }
}
