// Stands in for the host server's framework: home-page messages, kept in the host table HostMessage.
package com.me.devicemanagement.framework.webclient.message;

import com.adventnet.db.persistence.Database;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each HostMessage row (stubs/resources/host/schema.sql) names a message, its title and content i18n
 * keys and whether it is shown.
 */
public class MessageProvider {
    private static final MessageProvider INSTANCE = new MessageProvider();

    public static MessageProvider getInstance() {
        return INSTANCE;
    }

    /** title and content rendered from the row's i18n keys, and no message attributes yet. */
    public Map<String, Object> getI18NMessageMap(Row row) {
        Map<String, Object> map = new HashMap<>();
        map.put("title", I18N.getMsg((String) row.get("TITLE_KEY")));
        map.put("content", I18N.getMsg((String) row.get("CONTENT_KEY")));
        map.put("messageAttributes", new LinkedHashMap<String, Object>());
        return map;
    }

    /** A copy of attrs with one more link, keyed LINK_<n> (n = the number of attributes before it), as #{LINK_n} in the content. */
    public Map<String, Object> getMessageAttributeMap(Map<String, Object> attrs, String name, String type, String value, String target) {
        Map<String, Object> attr = new LinkedHashMap<>();
        attr.put("name", name);
        attr.put("type", type);
        attr.put("value", value);
        attr.put("target", target);
        Map<String, Object> result = new LinkedHashMap<>(attrs);
        result.put("LINK_" + attrs.size(), attr);
        return result;
    }

    public void unhideMessage(String msgName) {
        setShown(msgName, true);
    }

    public void hideMessage(String msgName) {
        setShown(msgName, false);
    }

    public boolean isMessageShown(String msgName) {
        try (Connection connection = Database.connect();
             PreparedStatement statement = connection.prepareStatement("SELECT IS_SHOWN FROM HostMessage WHERE MSG_NAME = ?")) {
            statement.setString(1, msgName);
            try (ResultSet result = statement.executeQuery()) {
                return result.next() && result.getBoolean(1);
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public List<Row> getShownMessages() {
        try (Connection connection = Database.connect();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM HostMessage WHERE IS_SHOWN = ? ORDER BY MSG_NAME")) {
            statement.setBoolean(1, true);
            List<Row> rows = new ArrayList<>();
            try (ResultSet result = statement.executeQuery()) {
                ResultSetMetaData meta = result.getMetaData();
                while (result.next()) {
                    Row row = new Row("HostMessage");
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        row.set(meta.getColumnLabel(i), result.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void setShown(String msgName, boolean isShown) {
        try (Connection connection = Database.connect();
             PreparedStatement statement = connection.prepareStatement("UPDATE HostMessage SET IS_SHOWN = ? WHERE MSG_NAME = ?")) {
            statement.setBoolean(1, isShown);
            statement.setString(2, msgName);
            if (statement.executeUpdate() == 0) {
                throw new IllegalArgumentException("No host message named " + msgName);
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
