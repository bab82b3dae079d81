// Stands in for the host server's framework: the column choosing part of a select query.
package com.me.devicemanagement.framework.server.util.query.basics.select;

public interface SelectColumnOnly
{
	ColumnSelector<?> selectFrom(String table);
	
	interface ColumnSelector<Q>
	{
		/** No columns means all columns of the table. */
		Q columns(String... columns);
		
		default Q column(String column)
		{
			return columns(column);
		}
		
		default Q all()
		{
			return columns();
		}
	}
}
