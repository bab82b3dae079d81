// Stands in for the host server's framework: a database access failed.
package com.adventnet.persistence;

public class DataAccessException extends Exception
{
	public DataAccessException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
