// Stands in for the host server's framework: rows of one or more tables, kept per table in result order.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataObject
{
	private final Map<String, List<Row>> rows = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	
	public void addRow(Row row)
	{
		rows.computeIfAbsent(row.getTableName(), t -> new ArrayList<>()).add(row);
	}
	
	public boolean isEmpty()
	{
		return rows.isEmpty();
	}
	
	/** The first row of the table, null when there is none. */
	public Row getRow(String table)
	{
		return rows.containsKey(table) ? rows.get(table).get(0) : null;
	}
	
	public Iterator<Row> getRows(String table)
	{
		return rows.getOrDefault(table, List.of()).iterator();
	}
	
	public Iterator<Row> getRows(String table, Criteria criteria)
	{
		return rows.getOrDefault(table, List.of()).stream().filter(criteria::matches).iterator();
	}
	
	public int size(String table)
	{
		return rows.getOrDefault(table, List.of()).size();
	}
}
