/*
 * Implements ILogger by appending each message to an SWT Text widget, prefixed with its level and
 * ended with CRLF; debug lines appear only when the scrapper.debug system property is set to any
 * value.
 */
package privevia.scrapper;

import org.eclipse.swt.widgets.Text;

public class ScrapperLauncherLogger implements ILogger
{
	private Text m_text = null;
	
	public ScrapperLauncherLogger(Text text)
	{
		m_text = text;
	}

	public void debug(String msg)
	{
		// for debugging
		if (System.getProperty("scrapper.debug") != null)
		{
			m_text.append("[DEBUG] " + msg + "\r\n");
		}
	}

	public void info(String msg)
	{
        m_text.append("[INFO] " + msg + "\r\n");
	}

	public void error(String msg)
	{
        m_text.append("[ERROR] " + msg + "\r\n");
	}

	public void fatal(String msg)
	{
        m_text.append("[FATAL] " + msg + "\r\n");
	}

}
