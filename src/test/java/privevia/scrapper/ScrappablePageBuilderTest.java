/*
 * Checks that ScrappablePageBuilder writes a page one piece per line: text runs, tags, and whole
 * script blocks and comments, where a '<' inside does not split them. An unclosed script, comment
 * or tag runs to the page end, followed by an empty line; the timeout fails the test if build
 * never returns.
 */
package privevia.scrapper;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Test;

public class ScrappablePageBuilderTest {

    @Test(timeout = 10000)
    public void testBuildSplitsTextTagsScriptAndComment() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String page = "a<b>c\n<SCRIPT>x<y</Script><!-- k<l -->d";

        new ScrappablePageBuilder(new BufferedReader(new StringReader(page)), new PrintStream(out, true)).build();

        assertEquals("a\n<b>\nc\n<SCRIPT>x<y</Script>\n<!-- k<l -->\nd\n", out.toString());

        // An unclosed script, comment or tag is the rest of the page.
        for (String rest : new String[] { "<script>x<y", "<!-- k<l", "<y" }) {
            out.reset();
            new ScrappablePageBuilder(new BufferedReader(new StringReader("a" + rest)), new PrintStream(out, true)).build();
            assertEquals("a\n" + rest + "\n\n", out.toString());
        }
    }
}
