/*
 * Reads the script directory, output directory and main site name from the "scrapper" resource
 * bundle, falling back to fixed relative defaults. It then drives a Scraper over one site file or
 * over every .site file in the script directory. Each run passes the current script and output
 * directories to Scraper.startScrapping, so setters only take effect for runs started after them.
 */
package privevia.scrapper;

import java.io.File;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ScrapperHelper
{
	private String m_scriptDir = null;
	private String m_outputDir = null;
	private String m_mainSite = null;
	private Scraper m_scrapper = null;
	private ILogger m_logger = null;

	public ScrapperHelper()
	{
		m_logger = new DefaultLogger();
		m_scrapper = new Scraper();
		// A single missing key also throws MissingResourceException, and then all three settings
		// are replaced by the defaults below, not only the missing one.
		try
		{
			ResourceBundle bundle = ResourceBundle.getBundle("scrapper");
			m_scriptDir = bundle.getString("script.dir");
			m_outputDir = bundle.getString("output.dir");
			m_mainSite = bundle.getString("main.site");
		} catch (MissingResourceException e)
		{
			m_logger.error("resource bundle not found.");
			m_scriptDir = "scripts";
			m_outputDir = "output";
			m_mainSite = "main.site";
		}
	}

	public void setLogger(ILogger m_logger)
	{
		this.m_logger = m_logger;
	}

	public Scraper getScraper()
	{
		return m_scrapper;
	}

	/**
	 * Set logger object for Scraper object.
	 * 
	 * @param logger
	 */
	public void setScrapperLogger(ILogger logger)
	{
		m_scrapper.setLogger(logger);
	}

	public void setScriptDir(String m_scriptDir)
	{
		this.m_scriptDir = m_scriptDir;
	}

	public void setOutputDir(String m_outputDir)
	{
		this.m_outputDir = m_outputDir;
	}

	public void scrapSite(String siteName) throws IOException
	{
		m_scrapper.startScrapping(m_scriptDir, siteName, m_outputDir);
	}

	/**
	 * Process all site files in script path.
	 * 
	 * @throws IOException
	 */
	public void scrapAllSite() throws IOException
	{
		String[] siteFileList = getSiteFileList();
		// File.list returns null when the script directory does not exist or cannot be read.
		if (siteFileList == null)
		{
			return;
		}
		// An IOException from one site ends the loop, so later sites are not processed.
		for (int i = 0; i < siteFileList.length; i++)
		{
			scrapSite(siteFileList[i]);
		}
	}

	/**
	 * One can add a site as a main site. Main site will processed with scrapMainSite().
	 * 
	 * @throws IOException
	 */
	public void scrapMainSite() throws IOException
	{
		scrapSite(m_mainSite);
	}

	/**
	 * Get site file list
	 * 
	 * @return site files in the path.
	 */
	public String[] getSiteFileList()
	{
		// Returns bare file names relative to m_scriptDir, in no guaranteed order.
		return new File(m_scriptDir).list(new SiteFileFilter());
	}

	public String getMainSite()
	{
		return m_mainSite;
	}

	public void setMainSite(String m_mainSite)
	{
		this.m_mainSite = m_mainSite;
	}

	public static void main(String[] args)
	{
		ScrapperHelper helper = new ScrapperHelper();
		// These calls override any directories the resource bundle supplied.
		helper.setScriptDir("scripts");
		helper.setOutputDir("output");
		try
		{
			helper.scrapAllSite();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
