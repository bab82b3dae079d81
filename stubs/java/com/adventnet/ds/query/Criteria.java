// Stands in for the host server's framework: a condition on a column, used to pick rows of a DataObject.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.math.BigDecimal;
import java.util.Objects;

public class Criteria
{
	public static final int EQUAL = 0;
	
	private final Column column;
	private final Object value;
	
	/** Only EQUAL (0) is known to this stand-in. */
	public Criteria(Column column, Object value, int comparator)
	{
		if (comparator != EQUAL)
			throw new IllegalArgumentException("Unsupported comparator " + comparator);
		this.column = column;
		this.value = value;
	}
	
	/** Numbers are equal by value whatever their boxed type. */
	public boolean matches(Row row)
	{
		if (!row.getTableName().equalsIgnoreCase(column.tableName))
			return false;
		Object v = row.get(column.columnName);
		if (v instanceof Number && value instanceof Number)
			return new BigDecimal(v.toString()).compareTo(new BigDecimal(value.toString())) == 0;
		return Objects.equals(v, value);
	}
}
