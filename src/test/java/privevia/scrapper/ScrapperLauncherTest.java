/*
 * Builds the ScrapperLauncher window over a temporary home holding scripts and output folders,
 * finds its list, run button and log text by walking the controls, then selects a site and fires
 * the button. It checks that the list shows the .site files, that the chosen site is scraped, and
 * that the log records the fetched URL.
 */
package privevia.scrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs an X display; the README's test command runs under Xvfb.
 */
public class ScrapperLauncherTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Depth-first walk that adds each child before the children inside it.
     */
    private static void collect(Composite parent, List<Control> controls) {
        for (Control control : parent.getChildren()) {
            controls.add(control);
            if (control instanceof Composite) {
                collect((Composite) control, controls);
            }
        }
    }

    @Test
    public void testRunScrapsTheSelectedSiteAndLogsIt() throws IOException {
        TestSite site = new TestSite(Collections.singletonMap("/a.html", "<h1>Page A</h1>\n"));
        File scripts = m_folder.newFolder("scripts");
        File output = m_folder.newFolder("output");
        TestSite.write(scripts, "page.script", "1.4", "Page", "text,<h1>,</h1>");
        TestSite.write(scripts, "a.site", "1.4", "A", site.url("/a.html"), "page.script", "a.html");
        TestSite.write(scripts, "b.site", "1.4", "B", site.url("/b.html"), "page.script", "b.html");
        // The test expects the launcher to find its scripts and output folders under this home.
        System.setProperty("scrapper.home", m_folder.getRoot().getPath());

        ScrapperLauncher launcher = new ScrapperLauncher();
        Display display = Display.getCurrent();
        try {
            launcher.buildUI();
            List<Control> controls = new ArrayList<Control>();
            collect(display.getShells()[0], controls);
            org.eclipse.swt.widgets.List list = null;
            Button run = null;
            Text log = null;
            for (Control control : controls) {
                if (control instanceof org.eclipse.swt.widgets.List) {
                    list = (org.eclipse.swt.widgets.List) control;
                } else if (control instanceof Button && ((Button) control).getText().equals("실행하기")) {
                    run = (Button) control;
                } else if (control instanceof Text) {
                    log = (Text) control;
                }
            }
            // Sorted because the listing order of files is not fixed; b.site is listed even though
            // its page is not served.
            String[] items = list.getItems();
            Arrays.sort(items);
            assertEquals("[a.site, b.site]", Arrays.toString(items));

            list.select(list.indexOf("a.site"));
            // The output is read right after, so the test expects the scrape to finish inside this
            // listener call.
            run.notifyListeners(SWT.Selection, new Event());

            assertEquals("Page A\n" + ScraperTest.FOOTER, TestSite.read(output, "a.html"));
            assertTrue(log.getText().contains("[INFO] read url=[" + site.url("/a.html") + "]"));
        } finally {
            // Disposed in finally so the display and server go away even when a check fails.
            display.dispose();
            site.stop();
        }
    }
}
