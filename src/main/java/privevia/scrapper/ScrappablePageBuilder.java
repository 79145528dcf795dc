/*
 * Reads a whole page from a reader and writes it to a print stream, one piece per line. A piece is
 * a script element, a comment, any other tag, or the text between them. Each input line is also
 * echoed to standard output while reading. Separately, parse prints the opening part of each
 * complete tag in a line.
 */
package privevia.scrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;

public class ScrappablePageBuilder {

    private BufferedReader m_reader = null;
    private PrintStream m_print = null;

    private StringBuffer m_buffer = null;

    /**
     * Keeps the reader and stream as given and does not close them. build reads the reader to its
     * end.
     */
    public ScrappablePageBuilder(BufferedReader reader, PrintStream print) {
        m_reader = reader;
        m_print = print;

        m_buffer = new StringBuffer();
    }

    public void build() throws IOException {

        String line = m_reader.readLine();

        while (line != null) {
            System.out.println(line);
            // Lines are joined with no separator, so a tag split across lines becomes one string,
            // and words on adjacent lines may run together.
            m_buffer.append(line);

            line = m_reader.readLine();
        }

        String srcString = m_buffer.toString();
        // Each pass prints one piece and shortens srcString. Setting it to null after the last
        // plain text ends the loop. A script or comment is handled as such only when it starts at
        // the first '<'.
        while (srcString != null) {
            int idxScript = srcString.toLowerCase().indexOf("<script");
            int idxComment = srcString.indexOf("<!--");
            int idxTag = srcString.indexOf("<");
            if ((idxScript > -1) && (idxScript == idxTag)) {

                // Text before the tag goes out first as its own piece, so the next piece always
                // starts at index 0.
                if (idxScript > 0) {
                    m_print.println(srcString.substring(0, idxScript));
                    srcString = srcString.substring(idxScript);
                }

                int idxEndScript = srcString.toLowerCase().indexOf("</script>");
                if (idxEndScript == -1) {
                    // unclosed script: the rest of the page is one piece.
                    idxEndScript = srcString.length() - "</script>".length();
                }
                // Example: "a<script>x</script>b" prints "a", then "<script>x</script>", then "b"
                // on the final pass.
                m_print.println(srcString.substring(0, idxEndScript + "</script>".length()));
                srcString = srcString.substring(idxEndScript + "</script>".length());
            } else if ((idxComment > -1) && (idxComment == idxTag)) {
                if (idxComment > 0) {
                    m_print.println(srcString.substring(0, idxComment));
                    srcString = srcString.substring(idxComment);
                }

                int idxEndComment = srcString.indexOf("-->");
                if (idxEndComment == -1) {
                    // unclosed comment: the rest of the page is one piece.
                    idxEndComment = srcString.length() - "-->".length();
                }
                m_print.println(srcString.substring(0, idxEndComment + "-->".length()));
                srcString = srcString.substring(idxEndComment + "-->".length());
            } else if (idxTag > -1) {
                if (idxTag > 0) {
                    m_print.println(srcString.substring(0, idxTag));
                    srcString = srcString.substring(idxTag);
                }

                int idxEndTag = srcString.indexOf(">");
                if (idxEndTag == -1) {
                    // unclosed tag: the rest of the page is one piece.
                    idxEndTag = srcString.length() - 1;
                }
                m_print.println(srcString.substring(0, idxEndTag + 1));
                srcString = srcString.substring(idxEndTag + 1);
            } else {
                m_print.println(srcString);
                srcString = null;
            }
        }
    }

    /**
     * For each '<' that has a later '>', prints from the '<' up to but not including the '>'. So
     * "x<b>y<i>" prints "<b" and "<i". Text outside tags is skipped, and a trace goes to standard
     * output.
     */
    public void parse(String line, PrintStream print) {
        while (line.indexOf("<") > -1) {
            line = line.substring(line.indexOf("<"));
            if (line.indexOf(">") > -1) {
                System.out.println("src=" + line);
                System.out.println("<=" + line.indexOf("<"));
                System.out.println(">=" + line.indexOf(">"));
                print.println(line.substring(line.indexOf("<"), line.indexOf(">")));
                line = line.substring(line.indexOf(">") + 1);
            } else {
                // unclosed tag: nothing more to parse.
                break;
            }
        }
    }
}
