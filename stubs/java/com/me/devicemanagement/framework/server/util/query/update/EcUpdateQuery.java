// Stands in for the host server's framework: an update query run on the served database.
package com.me.devicemanagement.framework.server.util.query.update;

import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.util.query.basics.EcQuery;
import com.me.devicemanagement.framework.server.util.query.basics.update.UpdateColumnOnly;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class EcUpdateQuery extends EcQuery<EcUpdateQuery> implements UpdateColumnOnly<EcUpdateQuery>
{
	private final Map<String, Object> sets = new LinkedHashMap<>();
	
	private EcUpdateQuery(String table)
	{
		super(table);
	}
	
	public static EcUpdateQuery into(String table)
	{
		return new EcUpdateQuery(table);
	}
	
	@Override
	public EcUpdateQuery set(String column, Object value)
	{
		sets.put(column, value);
		return this;
	}
	
	public EcUpdateQuery acceptColumnUpdater(Consumer<UpdateColumnOnly<EcUpdateQuery>> columnUpdater)
	{
		columnUpdater.accept(this);
		return this;
	}
	
	public EcUpdateQuery build()
	{
		return this;
	}
	
	/** Returns the number of updated rows. */
	public int updateThroughPersistence() throws DataAccessException
	{
		String sql = "UPDATE " + name(table) + " SET "
				+ sets.keySet().stream().map(column -> name(column) + " = ?").collect(Collectors.joining(", ")) + where;
		List<Object> values = new ArrayList<>(sets.values());
		values.addAll(whereValues);
		return run(c ->
		{
			try (PreparedStatement statement = prepare(c, sql, values))
			{
				return statement.executeUpdate();
			}
		});
	}
}
