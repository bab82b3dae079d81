// Stands in for the host server's framework: a delete query run on the served database.
package com.me.devicemanagement.framework.server.util.query.delete;

import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.util.query.basics.EcQuery;

import java.sql.PreparedStatement;

public class EcDeleteQuery extends EcQuery<EcDeleteQuery>
{
	private EcDeleteQuery(String table)
	{
		super(table);
	}
	
	public static EcDeleteQuery from(String table)
	{
		return new EcDeleteQuery(table);
	}
	
	public EcDeleteQuery build()
	{
		return this;
	}
	
	/** Returns the number of deleted rows. */
	public int deleteThroughPersistence() throws DataAccessException
	{
		return run(c ->
		{
			try (PreparedStatement statement = prepare(c, "DELETE FROM " + name(table) + where, whereValues))
			{
				return statement.executeUpdate();
			}
		});
	}
}
