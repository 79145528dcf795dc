/*
 * Holds the five fields of a site file, read one per line in a fixed order: version, description,
 * URL, script file name and output file name. loadFromFile overwrites all five, and the setters
 * let a caller fill or change fields without a file.
 */
package privevia.scrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SiteFile
{
	private String m_version = null;
	private String m_description = null;
	private String m_url = null;
	private String m_scriptFilename = null;
	private String m_outputFilename = null;

	public void loadFromFile(String path) throws IOException
	{
		// Decodes with the platform default charset; a file with fewer than five lines leaves the
		// remaining fields null, because readLine returns null at end of file.
		BufferedReader breader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path))));
		m_version = breader.readLine();
		m_description = breader.readLine();
		m_url = breader.readLine();
		m_scriptFilename = breader.readLine();
		m_outputFilename = breader.readLine();
		breader.close();
	}

	public String getOutputFilename()
	{
		return m_outputFilename;
	}

	public String getScriptFilename()
	{
		return m_scriptFilename;
	}

	public String getUrl()
	{
		return m_url;
	}

	public String getVersion()
	{
		return m_version;
	}

	public void setOutputFilename(String outputFilename)
	{
		m_outputFilename = outputFilename;
	}

	public void setScriptFilename(String scriptFilename)
	{
		m_scriptFilename = scriptFilename;
	}

	public void setUrl(String url)
	{
		m_url = url;
	}

	public void setVersion(String version)
	{
		m_version = version;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}
}
