// Stands in for the host server's framework: the values of one row of an insert query.
package com.me.devicemanagement.framework.server.util.query.insert;

import java.util.LinkedHashMap;
import java.util.Map;

/** The three type parameters only mirror the host's declaration; callers use EcInsertAddRow<?, ?, ?>. */
public class EcInsertAddRow<A, B, C>
{
	final Map<String, Object> values = new LinkedHashMap<>();
	private boolean skipNext = false;
	
	public EcInsertAddRow<A, B, C> set(String column, Object value)
	{
		if (!skipNext)
			values.put(column, value);
		skipNext = false;
		return this;
	}
	
	/** With a false condition the next set is skipped. */
	public EcInsertAddRow<A, B, C> if_(boolean condition)
	{
		skipNext = !condition;
		return this;
	}
}
