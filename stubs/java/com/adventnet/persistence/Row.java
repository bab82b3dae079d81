// Stands in for the host server's framework: one row of a table, columns named case-insensitively.
package com.adventnet.persistence;

import java.util.Map;
import java.util.TreeMap;

public class Row
{
	private final String tableName;
	private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	
	public Row(String tableName)
	{
		this.tableName = tableName;
	}
	
	public String getTableName()
	{
		return tableName;
	}
	
	public Object get(String column)
	{
		return values.get(column);
	}
	
	public void set(String column, Object value)
	{
		values.put(column, value);
	}
	
	public Long getLong(String column)
	{
		Object v = get(column);
		return v == null ? null : ((Number) v).longValue();
	}
	
	public Integer getInt(String column)
	{
		Object v = get(column);
		return v == null ? null : ((Number) v).intValue();
	}
	
	public Boolean getBoolean(String column)
	{
		return (Boolean) get(column);
	}
	
	public String getString(String column)
	{
		Object v = get(column);
		return v == null ? null : v.toString();
	}
}
