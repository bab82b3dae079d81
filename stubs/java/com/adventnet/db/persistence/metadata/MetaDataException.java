// Stands in for the host server's framework: a table's metadata could not be had.
package com.adventnet.db.persistence.metadata;

public class MetaDataException extends Exception
{
	public MetaDataException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
