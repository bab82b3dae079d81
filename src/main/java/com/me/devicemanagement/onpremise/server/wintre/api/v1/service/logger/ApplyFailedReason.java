/*
 * Shortens an exception into a reason text: its message, then "==" and the simple class, method
 * and line of the first wintre stack frame, or nothing after "==" if no such frame exists.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger;

import com.me.devicemanagement.framework.utility.contains.ContainsText;

import java.util.Arrays;

public class ApplyFailedReason implements ContainsText {
    private final String text;
    public ApplyFailedReason(Exception ex) {
        this.text = shortException(ex);
    }
    public String getText() {
        return text;
    }
    private static String shortException(Exception ex){
        String text = String.valueOf(ex.getMessage());
        String wintreClass = Arrays.stream(ex.getStackTrace()).filter(stack -> stack.getClassName().startsWith("com.me.devicemanagement.onpremise.server.wintre.")).findFirst().map(stack -> stack.getClassName().substring(stack.getClassName().lastIndexOf(".") + 1) + "." +stack.getMethodName()+"#"+stack.getLineNumber()).orElse("");
        // The message is cut to 190 minus the tag length. For example, the 10-character tag
        // Foo.bar#42 leaves 180 message characters, at most 192 in total.
        text = text.substring(0,Math.min(text.length(),190 - wintreClass.length()));
        text = text + "=="+wintreClass;
        return text;
    }
}
