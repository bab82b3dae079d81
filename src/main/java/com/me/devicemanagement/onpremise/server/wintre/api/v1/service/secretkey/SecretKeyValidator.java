/*
 * Validates 13-character secret keys by decoding a window of UTC days of the year from their
 * digits and counting how often each key has been verified. isValid checks the length and the
 * window, and verifyKey adds a per-key use counter kept in the shared usedKeys map. getOffset
 * turns the first two characters into the position of the six day digits within the last nine.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.secretkey;

import com.me.devicemanagement.framework.utility.datatype.auto.AutoIncrement;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class SecretKeyValidator {
    /**
     * Use counters per key, kept until a later successful verifyKey finds the key expired; guarded
     * by the synchronized Decoder methods.
     */
    private static final Map<String, AutoIncrement> usedKeys = new HashMap<>();

    public static class Decoder {

        public synchronized static boolean isValid(String secretKey) {
            return secretKey != null && secretKey.length() == 13 && !isExpired(secretKey);
        }

        public synchronized static boolean verifyKey(String secretKey) {
            if(!isValid(secretKey)) {return false;}

            if(!usedKeys.containsKey(secretKey)) {
                usedKeys.put(secretKey, AutoIncrement.from(1));
            }

            // A key is refused once its counter, created from 1 and advanced on each acceptance,
            // reaches 3.
            if(usedKeys.get(secretKey).get() >= 3) { return false; }
            usedKeys.get(secretKey).next();

            usedKeys.keySet().stream().filter(Decoder::isExpired).collect(Collectors.toSet())
                    .forEach(usedKeys::remove);

            return true;
        }

        public static boolean isExpired(String secretKey) {
            int offset = getOffset(secretKey.substring(0, 2));

            int randFrom = Integer.parseInt(secretKey.substring(2,3));
            int randTo = Integer.parseInt(secretKey.substring(3,4));

            // Example: offset 2 takes digits 2–4 and 5–7 of the nine-digit block. Two letters give
            // offsets 0 to 3, so the six digits always fit.
            Integer fromDay = decodeDay(secretKey.substring(4, 13).substring(offset, offset+3), randFrom);
            Integer toDay = decodeDay(secretKey.substring(4, 13).substring(offset+3, offset+6), randTo);

            if(fromDay == null || toDay == null) {return true;}

            int currentDay = ZonedDateTime.now(ZoneOffset.UTC).getDayOfYear();
            // The window is inclusive; when fromDay is after toDay, no day falls inside it.
            return !(currentDay >= fromDay && currentDay <= toDay);
        }

        private static Integer decodeDay(String dayStr, int extraVal) {
            int currentDate = Integer.parseInt(dayStr) - extraVal;

            dayStr = (currentDate < 100 ? "0" : "") + (currentDate < 10 ? "0" : "") + currentDate;

            if(currentDate <= 0 || currentDate > 935) {
                return null;
            }

            // Moves the first digit to the end: 123 becomes 231, and 5, padded to 005, becomes
            // 050, i.e. 50.
            return Integer.parseInt(new StringBuilder(dayStr).deleteCharAt(0).append(dayStr.charAt(0)).toString());
        }
    }

    public static class Encoder {}

    private static int getOffset(String str) {
        int offset = 0;
        for (int i=0; i<str.length(); i++) {
            char c = str.charAt(i);
            // Example: for "bA", 'b' - 97 = 1 is odd and adds 1, and 'A' - 64 = 1 is odd and adds
            // 2, giving offset 3.
            offset += (c - (c >= 'a' ? 97 : 64)) % 2 * (1<<i);
        }

        return offset;
    }
}
