// Stands in for the host server's framework: a module's hook into the home-page messages.
package com.me.devicemanagement.framework.webclient.message;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;

public interface MsgHandler {
    Properties modifyMsgProperty(Properties props, Properties properties, HttpServletRequest request);

    /** @return the message map (title, content, messageAttributes) to show to the user */
    Map modifyMessageContent(Row row, Long userId, ArrayList<Long> arrayList, MultivaluedMap<String, String> params);
}
