// Stands in for the host server's framework: an insert query run on the served database.
package com.me.devicemanagement.framework.server.util.query.insert;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.query.basics.EcQuery;
import com.me.devicemanagement.framework.utility.function.ThrowableConsumer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class EcInsertQuery
{
	private final String table;
	private final List<EcInsertAddRow<?, ?, ?>> rows = new ArrayList<>();
	
	private EcInsertQuery(String table)
	{
		this.table = table;
	}
	
	public static EcInsertQuery into(String table)
	{
		return new EcInsertQuery(table);
	}
	
	public EcInsertQuery newRow(Consumer<EcInsertAddRow<?, ?, ?>> rowFiller)
	{
		return newRowx(rowFiller::accept);
	}
	
	public <X extends Exception> EcInsertQuery newRowx(ThrowableConsumer<EcInsertAddRow<?, ?, ?>, X> rowFiller) throws X
	{
		EcInsertAddRow<?, ?, ?> row = new EcInsertAddRow<>();
		rowFiller.accept(row);
		rows.add(row);
		return this;
	}
	
	public EcInsertQuery build()
	{
		return this;
	}
	
	/** Inserts all rows in one transaction; returns them as stored, with generated ids and defaults. */
	public DataObject insertThroughPersistence() throws DataAccessException
	{
		return EcQuery.run(c ->
		{
			DataObject dataObject = new DataObject();
			c.setAutoCommit(false);
			for (EcInsertAddRow<?, ?, ?> row : rows)
			{
				String sql = "SELECT * FROM FINAL TABLE (INSERT INTO " + EcQuery.name(table) + " ("
						+ row.values.keySet().stream().map(EcQuery::name).collect(Collectors.joining(", "))
						+ ") VALUES (" + String.join(", ", Collections.nCopies(row.values.size(), "?")) + "))";
				try (PreparedStatement statement = EcQuery.prepare(c, sql, new ArrayList<>(row.values.values()));
					 ResultSet rs = statement.executeQuery())
				{
					EcQuery.read(rs, dataObject, table, false);
				}
			}
			c.commit();
			return dataObject;
		});
	}
}
