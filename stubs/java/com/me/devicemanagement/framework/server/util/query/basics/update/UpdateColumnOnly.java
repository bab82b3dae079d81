// Stands in for the host server's framework: the column setting part of an update query.
package com.me.devicemanagement.framework.server.util.query.basics.update;

public interface UpdateColumnOnly<Q>
{
	Q set(String column, Object value);
}
