/*
 * Accepts only names ending in ".site", matched case-sensitively in any directory.
 */
package privevia.scrapper;

import java.io.File;
import java.io.FilenameFilter;

public class SiteFileFilter implements FilenameFilter
{
	public boolean accept(File dir, String name)
	{
		if (name.endsWith(".site"))
			return true;
		return false;
	}
}
