// Stands in for the host server's framework: shared where clause and SQL running of the query stand-ins.
package com.me.devicemanagement.framework.server.util.query.basics;

import com.adventnet.db.persistence.Database;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class EcQuery<Q extends EcQuery<Q>>
{
	protected final String table;
	protected final StringBuilder where = new StringBuilder();
	protected final List<Object> whereValues = new ArrayList<>();
	
	protected EcQuery(String table)
	{
		this.table = table;
	}
	
	/** A column of this query's table. */
	public Condition where(String column)
	{
		return where(table, column);
	}
	
	public Condition where(String table, String column)
	{
		return new Condition(name(table) + "." + name(column));
	}
	
	public Condition and(String column)
	{
		return where(column);
	}
	
	public class Condition
	{
		private final String column;
		
		private Condition(String column)
		{
			this.column = column;
		}
		
		public Q equal(Object value)
		{
			return add("=", value);
		}
		
		public Q notEqual(Object value)
		{
			return add("<>", value);
		}
		
		public Q lessThan(Object value)
		{
			return add("<", value);
		}
		
		public Q greaterThanOrEqual(Object value)
		{
			return add(">=", value);
		}
		
		@SuppressWarnings("unchecked")
		private Q add(String operator, Object value)
		{
			where.append(where.length() == 0 ? " WHERE " : " AND ").append(column).append(' ').append(operator).append(" ?");
			whereValues.add(value);
			return (Q) EcQuery.this;
		}
	}
	
	/** Identifiers are quoted upper-case, matching unquoted names of the schema. */
	public static String name(String identifier)
	{
		return '"' + identifier.toUpperCase(Locale.ROOT) + '"';
	}
	
	public interface Work<T>
	{
		T run(Connection connection) throws SQLException;
	}
	
	public static <T> T run(Work<T> work) throws DataAccessException
	{
		try (Connection connection = Database.connect())
		{
			return work.run(connection);
		}
		catch (SQLException e)
		{
			throw new DataAccessException(e.getMessage(), e);
		}
	}
	
	public static PreparedStatement prepare(Connection connection, String sql, List<Object> values) throws SQLException
	{
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < values.size(); i++)
			statement.setObject(i + 1, values.get(i));
		return statement;
	}
	
	/**
	 * Adds the result rows to dataObject. Unsplit, every column belongs to table. Split (a join), each
	 * record is cut into one row per table; a joined table's all-null part (no match) is dropped and rows
	 * repeated by the join are kept once.
	 */
	public static void read(ResultSet rs, DataObject dataObject, String table, boolean split) throws SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		Set<List<Object>> seen = new HashSet<>();
		while (rs.next())
		{
			Map<String, Row> rows = new LinkedHashMap<>();
			Map<String, List<Object>> keys = new HashMap<>();
			for (int i = 1; i <= md.getColumnCount(); i++)
			{
				String t = split ? md.getTableName(i) : table;
				Object value = rs.getObject(i);
				rows.computeIfAbsent(t, Row::new).set(md.getColumnLabel(i), value);
				keys.computeIfAbsent(t, k -> new ArrayList<>(List.of(k))).add(value);
			}
			for (Row row : rows.values())
			{
				List<Object> key = keys.get(row.getTableName());
				boolean noMatch = !row.getTableName().equalsIgnoreCase(table) && key.stream().skip(1).allMatch(Objects::isNull);
				if (!split || !noMatch && seen.add(key))
					dataObject.addRow(row);
			}
		}
	}
}
