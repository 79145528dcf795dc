/*
 * Drives Scraper against a local HTTP server holding a few fixed pages, both through
 * startScrapping on site and script files in a temporary folder and through its single-command
 * handlers called directly. Each scraper gets a logger that collects errors into a list, so tests
 * can check which errors were logged, and handler output goes to an in-memory stream. The served
 * pages start once for the class and stop after all tests.
 */
package privevia.scrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScraperTest {

    /**
     * Every output page ends with this line, so expected page texts add it; the other test classes
     * reuse it.
     */
    static final String FOOTER = "<p>Powered by Scraper (E:v1.42, S:v1.4)</p>\n";

    private static TestSite s_site = null;

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Filled by the logger from newScraper; JUnit makes a new instance per test, so the list
     * starts empty in each test.
     */
    private final List<String> m_errors = new ArrayList<String>();
    private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
    private final PrintStream m_print = new PrintStream(m_out, true);

    @BeforeClass
    public static void startSite() throws IOException {
        Map<String, String> pages = new HashMap<String, String>();
        pages.put("/index.html", "<html>\n<body>\n<div>menu</div>\n<h1>Headline</h1>\n<p>First</p>\n<p>Second</p>\n</body>\n</html>\n");
        pages.put("/sub.html", "<h1>Sub page</h1>\n");
        // The list page links one story by a relative href and one by an absolute path, to test
        // how links resolve.
        pages.put("/news/list.html", "<html>\n<li><a href=\"a.html\">Story A</a></li>\n<li><a href=\"/news/b.html\">Story B</a></li>\n</html>\n");
        pages.put("/news/a.html", "<h1>Story A text</h1>\n");
        pages.put("/news/b.html", "<h1>Story B text</h1>\n");
        s_site = new TestSite(pages);
    }

    @AfterClass
    public static void stopSite() {
        s_site.stop();
    }

    private Scraper newScraper() {
        Scraper scraper = new Scraper();
        scraper.setLogger(new DefaultLogger() {
            public void error(String str) {
                m_errors.add(str);
            }
        });
        return scraper;
    }

    private static BufferedReader lines(String text) {
        return new BufferedReader(new StringReader(text));
    }

    @Test
    public void testStartScrappingRunsScriptAndSubSite() throws IOException {
        File dir = m_folder.getRoot();
        TestSite.write(dir, "index.site", "1.4", "Index", s_site.url("/index.html"), "index.script", "index.html");
        // Traced on index.html: print writes the h2, skip until moves to the h1 line, text yields
        // Headline, skip curr 1 moves to the First paragraph, text until </p> copies that line,
        // time writes the year, and run scrapes sub.site and writes a link to it.
        TestSite.write(dir, "index.script", "1.4", "Index", "# comment", "print,<h2>News</h2>", "skip,until,<h1>",
                "text,<h1>,</h1>", "skip,curr,1", "text,</p>", "time,yyyy", "run,sub.site,Sub");
        TestSite.write(dir, "sub.site", "1.4", "Sub", s_site.url("/sub.html"), "sub.script", "sub.html");
        TestSite.write(dir, "sub.script", "1.4", "Sub", "text,<h1>,</h1>");

        newScraper().startScrapping(dir.getPath(), "index.site", dir.getPath());

        String year = new SimpleDateFormat("yyyy").format(new Date());
        // The menu div and the Second paragraph never reach the output, and the comment line
        // writes nothing.
        assertEquals("<h2>News</h2>\nHeadline\n<p>First</p>\n" + year + "\n<a href=sub.html>Sub</a>\n" + FOOTER,
                TestSite.read(dir, "index.html"));
        assertEquals("Sub page\n" + FOOTER, TestSite.read(dir, "sub.html"));
    }

    @Test
    public void testLinksKeepThePagePort() throws IOException {
        File dir = m_folder.getRoot();
        TestSite.write(dir, "list.site", "1.4", "List", s_site.url("/news/list.html"), "list.script", "list.html");
        TestSite.write(dir, "list.script", "1.4", "List", "link,a.html,story.script", "skip,curr,1",
                "link,b.html,story.script");
        TestSite.write(dir, "story.script", "1.4", "Story", "text,<h1>,</h1>");

        newScraper().startScrapping(dir.getPath(), "list.site", dir.getPath());

        // Each link line gives an anchor to the file named in the command with the anchor text,
        // and fetches its target from the same host and port as the list page.
        assertEquals("<a href=a.html>Story A</a>\n<a href=b.html>Story B</a>\n" + FOOTER, TestSite.read(dir, "list.html"));
        assertEquals("Story A text\n" + FOOTER, TestSite.read(dir, "a.html"));
        assertEquals("Story B text\n" + FOOTER, TestSite.read(dir, "b.html"));
    }

    @Test
    public void testLinkWithNFollowsTheNthAnchor() throws IOException {
        File dir = m_folder.getRoot();
        TestSite.write(dir, "story.script", "1.4", "Story", "text,<h1>,</h1>");

        // The trailing 2 picks the second anchor on the line, the single-quoted B one, and its
        // page is saved as n.html.
        int count = newScraper().handleLink(s_site.url("/news/list.html"), "link,n.html,story.script,2",
                "<li><a href=\"a.html\">A</a> <a href='/news/b.html' class=x>B</a></li>", 1, dir.getPath(), lines(""),
                dir.getPath(), m_print);

        // The count stays 1 because the whole anchor sits on the current line, so no reader line
        // is used.
        assertEquals(1, count);
        assertEquals("<a href=n.html>B</a>\n", m_out.toString());
        assertEquals("Story B text\n" + FOOTER, TestSite.read(dir, "n.html"));
    }

    @Test
    public void testLinkHrefForms() throws IOException {
        File dir = m_folder.getRoot();
        TestSite.write(dir, "story.script", "1.4", "Story", "text,<h1>,</h1>");
        Scraper scraper = newScraper();

        // An anchor with no href is passed over; a tag going on past its line ends there.
        assertEquals(3, scraper.handleLink(s_site.url("/news/list.html"), "link,n.html,story.script", "<a id=top",
                1, dir.getPath(), lines("<a href=\"/news/b.html\"\nclass=x>B</a>"), dir.getPath(), m_print));
        assertEquals("Story B text\n" + FOOTER, TestSite.read(dir, "n.html"));

        // An https link is followed as it is.
        try {
            scraper.handleLink(s_site.url("/news/list.html"), "link,s.html,story.script",
                    "<a href=\"https://localhost:1/s.html\">S</a>", 1, dir.getPath(), lines(""), dir.getPath(), m_print);
        } catch (IOException expected) {
            // nothing serves https here.
        }
        // The https target may fail with an IOException, but no error may be logged for it.
        assertEquals("[]", m_errors.toString());
    }

    @Test
    public void testMissingOutputDirOrScriptThrows() throws IOException {
        File dir = m_folder.getRoot();
        TestSite.write(dir, "x.site", "1.4", "X", s_site.url("/index.html"), "none.script", "x.html");
        // First a missing output folder, then an existing one where the site names a script that
        // does not exist; each must throw.
        for (String outDir : new String[] { dir.getPath() + "/none", dir.getPath() }) {
            try {
                newScraper().startScrapping(dir.getPath(), "x.site", outDir);
                fail("no IOException for " + outDir);
            } catch (IOException expected) {
                // the site is not scraped.
            }
        }
    }

    @Test
    public void testSkipCurrStartUntilAndUnknown() throws IOException {
        Scraper scraper = newScraper();
        BufferedReader reader = lines("l2\nl3\nl4\nl5\nl6\n");
        assertEquals(3, scraper.handleSkip("skip,curr,2", "l1", 1, reader));
        assertEquals(4, scraper.handleSkip("skip,start,4", "l1", 3, reader));
        assertEquals(4, scraper.handleSkip("skip,start,2", "l1", 4, reader));
        assertEquals(4, scraper.handleSkip("skip,foo,1", "l1", 4, reader));
        assertEquals(4, scraper.handleSkip("skip,until,l1", "l1", 4, reader));
        assertEquals(5, scraper.handleSkip("skip,until,l5", "l1", 4, reader));
        assertEquals("l6", reader.readLine());
        assertEquals("[unknown command: foo]", m_errors.toString());
    }

    @Test
    public void testTextWithStartAndEndOrEndOnly() throws IOException {
        Scraper scraper = newScraper();
        assertEquals(1, scraper.handleText("text,<h1>,</h1>", "x<h1>T</h1>", 1, lines("next"), m_print));
        assertEquals(3, scraper.handleText("text,</p>", "<p>a", 1, lines("<b>b</b>\nc</p>\nd"), m_print));
        assertEquals("T\n<p>a\nb\nc</p>\n", m_out.toString());
    }

    @Test
    public void testRemoveTagsKeepsParagraphsAndBreaks() {
        assertEquals("Hix<BR>y<br />z<p>w</p>", HtmlUtil.removeTags("Hi<b>x</b><BR>y<br />z<p>w</p>"));
    }

    @Test
    public void testUnknownCommandAndMissingUntilStringGoOn() throws IOException {
        File dir = m_folder.getRoot();
        TestSite.write(dir, "e.site", "1.4", "Errors", s_site.url("/index.html"), "e.script", "e.html");
        TestSite.write(dir, "e.script", "1.4", "Errors", "bogus,1", "skip,until,nowhere", "print,after");

        newScraper().startScrapping(dir.getPath(), "e.site", dir.getPath());

        // A bad command and a failed skip until are logged, and the script still goes on to print.
        assertEquals("after\n" + FOOTER, TestSite.read(dir, "e.html"));
        assertTrue(m_errors.contains("cannot found until string[nowhere]"));
    }
}
