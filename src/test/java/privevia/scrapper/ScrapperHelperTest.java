/*
 * Fills a temporary scripts folder with two site files, a shared script and a site-formatted file
 * with another extension, then runs ScrapperHelper.scrapAllSite against a local server. The test
 * expects a page for each .site file and none for the .txt one.
 */
package privevia.scrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScrapperHelperTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void testScrapAllSiteTakesOnlySiteFiles() throws IOException {
        Map<String, String> pages = new HashMap<String, String>();
        pages.put("/a.html", "<h1>Page A</h1>\n");
        pages.put("/b.html", "<h1>Page B</h1>\n");
        TestSite site = new TestSite(pages);
        File scripts = m_folder.newFolder("scripts");
        File output = m_folder.newFolder("output");
        TestSite.write(scripts, "page.script", "1.4", "Page", "text,<h1>,</h1>");
        TestSite.write(scripts, "a.site", "1.4", "A", site.url("/a.html"), "page.script", "a.html");
        TestSite.write(scripts, "b.site", "1.4", "B", site.url("/b.html"), "page.script", "b.html");
        // Same content as a site file; only its extension differs.
        TestSite.write(scripts, "c.txt", "1.4", "C", site.url("/a.html"), "page.script", "c.html");

        ScrapperHelper helper = new ScrapperHelper();
        helper.setScriptDir(scripts.getPath());
        helper.setOutputDir(output.getPath());
        try {
            helper.scrapAllSite();
        } finally {
            // Stopped in finally so a failed scrape does not leave the server running for later
            // tests.
            site.stop();
        }

        assertEquals("Page A\n" + ScraperTest.FOOTER, TestSite.read(output, "a.html"));
        assertEquals("Page B\n" + ScraperTest.FOOTER, TestSite.read(output, "b.html"));
        assertFalse(new File(output, "c.html").exists());
    }
}
