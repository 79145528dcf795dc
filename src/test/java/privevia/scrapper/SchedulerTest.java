/*
 * Starts a Scheduler on a daemon thread with its value set to the current year under a yyyy
 * format, so it should fire at once, and checks that it scrapes a locally served page into the
 * output folder. The test polls the output file, then clears the value and stops the site.
 */
package privevia.scrapper;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class SchedulerTest {

    @Test
    public void testFiresAndScrapsTheMainSite() throws Exception {
        // The folders are those that src/test/resources/scrapper.properties names.
        File scripts = new File("target/scheduler/scripts");
        File output = new File("target/scheduler/output");
        scripts.mkdirs();
        output.mkdirs();
        // Removes any main.html left in target by an earlier run, since that file alone could pass
        // the check.
        new File(output, "main.html").delete();
        TestSite site = new TestSite(Collections.singletonMap("/main.html", "<h1>Main page</h1>\n"));
        TestSite.write(scripts, "main.script", "1.4", "Main", "text,<h1>,</h1>");
        TestSite.write(scripts, "main.site", "1.4", "Main", site.url("/main.html"), "main.script", "main.html");

        Scheduler scheduler = new Scheduler();
        scheduler.setFormat("yyyy");
        scheduler.setValue(new SimpleDateFormat("yyyy").format(new Date()));
        Thread thread = new Thread(scheduler);
        thread.setDaemon(true);
        thread.start();

        String expected = "Main page\n" + ScraperTest.FOOTER;
        String content = "";
        try {
            // Polls up to 100 times at 100 ms, about 10 seconds in all.
            for (int i = 0; i < 100 && !content.equals(expected); i++) {
                Thread.sleep(100);
                content = new File(output, "main.html").exists() ? TestSite.read(output, "main.html") : "";
            }
        } finally {
            scheduler.setValue("");
            site.stop();
        }
        assertEquals(expected, content);
    }
}
