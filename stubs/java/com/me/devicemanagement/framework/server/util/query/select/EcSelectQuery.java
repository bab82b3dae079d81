// Stands in for the host server's framework: a select query run on the served database.
package com.me.devicemanagement.framework.server.util.query.select;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.query.basics.EcQuery;
import com.me.devicemanagement.framework.server.util.query.basics.select.SelectColumnOnly;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.function.Consumer;

public class EcSelectQuery extends EcQuery<EcSelectQuery> implements SelectColumnOnly
{
	private final List<String> selects = new ArrayList<>();
	private final StringBuilder joins = new StringBuilder();
	private final List<String> order = new ArrayList<>();
	private int offset = 0;
	private Integer count;
	
	private EcSelectQuery(String table)
	{
		super(table);
	}
	
	public static EcSelectQuery from(String table)
	{
		return new EcSelectQuery(table);
	}
	
	@Override
	public ColumnSelector<EcSelectQuery> selectFrom(String table)
	{
		return columns ->
		{
			if (columns.length == 0)
				selects.add(name(table) + ".*");
			for (String column : columns)
				selects.add(name(table) + "." + name(column));
			return this;
		};
	}
	
	public EcSelectQuery acceptColumnsSelector(Consumer<SelectColumnOnly> columnsSelector)
	{
		columnsSelector.accept(this);
		return this;
	}
	
	public Join leftJoin(String table)
	{
		return new Join(table);
	}
	
	public class Join
	{
		private final String joined;
		private String[] joinedColumns;
		
		private Join(String joined)
		{
			this.joined = joined;
		}
		
		public Join on(String... columns)
		{
			joinedColumns = columns;
			return this;
		}
		
		/** Pairs the on(..) columns of the joined table, in order, with these columns of the given table. */
		public EcSelectQuery equals(String table, String... columns)
		{
			joins.append(" LEFT JOIN ").append(name(joined)).append(" ON ");
			for (int i = 0; i < columns.length; i++)
				joins.append(i == 0 ? "" : " AND ").append(name(joined)).append('.').append(name(joinedColumns[i]))
						.append(" = ").append(name(table)).append('.').append(name(columns[i]));
			return EcSelectQuery.this;
		}
	}
	
	public EcSelectQuery limitOne()
	{
		return limit(1);
	}
	
	public EcSelectQuery limit(int count)
	{
		return range(0, count);
	}
	
	/** Skips from rows, then reads at most count. */
	public EcSelectQuery range(int from, int count)
	{
		this.offset = from;
		this.count = count;
		return this;
	}
	
	public EcSelectQuery sort(String table, String column)
	{
		order.add(name(table) + "." + name(column));
		return this;
	}
	
	/** Makes the last sort descending. */
	public EcSelectQuery desc()
	{
		order.set(order.size() - 1, order.get(order.size() - 1) + " DESC");
		return this;
	}
	
	/** Sorts by the primary key of the query's table. */
	public EcSelectQuery autoSort() throws MetaDataException
	{
		TreeMap<Short, String> keys = new TreeMap<>();
		try
		{
			run(c ->
			{
				try (ResultSet rs = c.getMetaData().getPrimaryKeys(null, null, table.toUpperCase(Locale.ROOT)))
				{
					while (rs.next())
						keys.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
				}
				return null;
			});
		}
		catch (DataAccessException e)
		{
			throw new MetaDataException("Cannot read the primary key of " + table, e);
		}
		if (keys.isEmpty())
			throw new MetaDataException("No primary key for " + table, null);
		keys.values().forEach(column -> sort(table, column));
		return this;
	}
	
	public EcSelectQuery build()
	{
		return this;
	}
	
	public DataObject getThroughPersistence() throws DataAccessException
	{
		StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", selects))
				.append(" FROM ").append(name(table)).append(joins).append(where);
		if (!order.isEmpty())
			sql.append(" ORDER BY ").append(String.join(", ", order));
		List<Object> values = new ArrayList<>(whereValues);
		if (count != null)
		{
			sql.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
			values.add(offset);
			values.add(count);
		}
		return run(c ->
		{
			DataObject dataObject = new DataObject();
			try (PreparedStatement statement = prepare(c, sql.toString(), values); ResultSet rs = statement.executeQuery())
			{
				read(rs, dataObject, table, joins.length() > 0);
			}
			return dataObject;
		});
	}
	
	public DataObject getThroughCachedPersistence() throws DataAccessException
	{
		return getThroughPersistence();
	}
}
