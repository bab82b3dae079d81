// Stands in for the host server's framework: connections to the served H2 database.
package com.adventnet.db.persistence;

import org.h2.tools.RunScript;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Database
{
	/**
	 * URL from the system property wintre.db.url, else a file database under <server.home>/db that a second
	 * process can share (AUTO_SERVER), kept open until the JVM exits.
	 */
	public static Connection connect() throws SQLException
	{
		String url = System.getProperty("wintre.db.url");
		if (url == null)
			url = "jdbc:h2:file:" + new File(System.getProperty("server.home"), "db/wintre").getAbsolutePath()
					+ ";AUTO_SERVER=TRUE;DB_CLOSE_DELAY=-1";
		return DriverManager.getConnection(url);
	}
	
	/** Runs an SQL script from the classpath, e.g. "wintre/schema.sql". */
	public static void runScript(String classpathResource) throws SQLException, IOException
	{
		InputStream in = Database.class.getResourceAsStream("/" + classpathResource.replaceFirst("^/", ""));
		if (in == null)
			throw new FileNotFoundException("classpath:" + classpathResource);
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8); Connection c = connect())
		{
			RunScript.execute(c, reader);
		}
	}
}
