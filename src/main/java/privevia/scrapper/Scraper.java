package privevia.scrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Runs a line-based script against a web page and writes HTML to an output file. A script starts
 * with a version line and a description line, then holds one comma-separated command per line.
 */
public class Scraper {

    private final String ENGINE_VERSION = "1.42";
    private final String SCRIPT_VERSION = "1.4";

    /**
     * Footer written at the end of every page, here "Powered by Scraper (E:v1.42, S:v1.4)".
     */
    private final String TAIL_MESSAGE = "Powered by Scraper (E:v" + ENGINE_VERSION + ", S:v"
            + SCRIPT_VERSION + ")";

    private ILogger m_logger = null;

    /**
     * Constructor.
     */
    public Scraper() {
        m_logger = new DefaultLogger();
    }

    /**
     * Set logger
     * 
     * @param logger logger interface
     */
    public void setLogger(ILogger logger) {
        m_logger = logger;
    }

    /**
     * Handle link command action.
     * 
     * @param targetUrl target URL string.
     * @param script script
     * @param line current line
     * @param startPoint start point
     * @param srcDir source folder
     * @param reader buffered reader.
     * @param outDir output directory.
     * @param printStream stream to be written.
     * @return line count.
     * @throws IOException
     */
    public int handleLink(String targetUrl, String script, String line, int startPoint, String srcDir,
            BufferedReader reader, String outDir, PrintStream printStream) throws IOException {

        // Form: link,outputFile,scriptFile[,n]. StringTokenizer drops empty fields, so no field
        // may be blank or contain a comma.
        StringTokenizer st = new StringTokenizer(script, ",");
        String lnk = st.nextToken(); // skip the first command
        String outputFile = st.nextToken();
        String scriptFile = st.nextToken();
        int tokenCount = 0;

        if (st.hasMoreTokens()) {
            tokenCount = Integer.parseInt(st.nextToken());
        } else {
            tokenCount = 0;
        }

        while (line != null) {
            // An anchor with no href on this line is not followed.
            if ((line.toLowerCase().indexOf("<a") > -1) && (line.toLowerCase().indexOf("href") > -1)) {

                // With n > 1, the first n-1 anchors on this line are cut off, each up to its
                // "</a>".
                if (tokenCount > 1) {
                    for (int i = 1; i < tokenCount; i++) {
                        line = line.substring(line.toLowerCase().indexOf("</a>") + "</a>".length());
                    }
                }

                m_logger.debug("before select=" + line);
                // Takes the text from one character past "href" up to the next '>'. Quotes are
                // then removed and it is cut at the first space. Example: href="x/y.html" class=c
                // gives x/y.html. A tag going on past this line ends at the line's end.
                String buff = line.substring(line.toLowerCase().indexOf("href") + "href".length() + 1, (line + ">")
                        .toLowerCase().indexOf(">", line.toLowerCase().indexOf("href") + "href".length() + 1)).trim();
                buff = HtmlUtil.removeStr(buff, "\"");
                buff = HtmlUtil.removeStr(buff, "'");
                if (buff.indexOf(" ") > -1) {
                    buff = buff.substring(0, buff.indexOf(" "));
                }
                m_logger.debug("href=" + buff);

                String finalStr = HtmlUtil.removeTags(line).trim();
                if (!finalStr.equals("")) {
                    // Link text is the line with tags removed. A line with no text left writes no
                    // link.
                    printStream.println("<a href=" + outputFile + ">" + finalStr + "</a>");
                }

                String url = null;
                // check url type (absolute/relative).
                if (buff.startsWith("/")) {
                    // absolute
                    URL surl = new URL(targetUrl);

                    // The scheme, host and port of targetUrl are kept.
                    url = surl.getProtocol() + "://" + surl.getAuthority() + buff;
                } else {
                    // check if full url.
                    if (buff.startsWith("http://") || buff.startsWith("https://")) {
                        url = buff;
                    } else {
                        // relative
                        URL surl = new URL(targetUrl);
                        String path = surl.getPath();
                        int idxLast = -1;
                        int tempIdx = -1;
                        if (path.indexOf("/") > -1) {
                            idxLast = path.indexOf("/") + 1;
                            for (;;) {
                                tempIdx = path.indexOf("/", idxLast);
                                if (tempIdx == -1) {
                                    break;
                                } else {
                                    idxLast = tempIdx + 1;
                                }
                            }
                        }

                        url = surl.getProtocol() + "://" + surl.getAuthority() + path.substring(0, idxLast) + buff;
                    }
                }

                // Each link found scrapes the linked page with scriptFile into outputFile in
                // outDir before this page continues.
                readSite(url, srcDir, scriptFile, outDir, outputFile);
            }
            // Stops at the first line holding "</a>". Each further line read adds one to the count
            // returned.
            if (line.toLowerCase().indexOf("</a>") > -1) {
                m_logger.debug("=====break======");
                break;
            } else {
                line = reader.readLine();
                startPoint++;
            }
        }

        return startPoint;
    }

    /**
     * Handle print command action.
     * 
     * @param script script
     * @param printStream output stream
     */
    public void handlePrint(String script, PrintStream printStream) {
        // Everything after the first comma is printed as is, so "print,Hello, world" prints
        // "Hello, world". Without a comma the whole line is printed.
        printStream.println(script.substring(script.indexOf(",") + 1));
    }

    /**
     * Handle time command action.
     * 
     * @param script script
     * @param printStream stream
     */
    public void handleTime(String script, PrintStream printStream) {
        Date currDate = new Date();
        SimpleDateFormat dateFormat = null;
        // "time,HH:mm" uses the given pattern; a bare "time" uses yyyy/MM/dd HH:mm:ss.
        int idx = script.indexOf(",");
        if (idx > -1) {
            dateFormat = new SimpleDateFormat(script.substring(idx + 1));
        } else {
            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
        printStream.println(dateFormat.format(currDate));
    }

    /**
     * Handle text command.
     * 
     * @param script
     *            command line.
     * @param line
     *            site line.
     * @param startPoint
     *            scan start point.
     * @param reader
     *            site reader.
     * @param printStream
     *            output stream.
     * @return total line count read.
     * @throws IOException
     */
    public int handleText(String script, String line, int startPoint, BufferedReader reader, PrintStream printStream)
            throws IOException {

        // Form: text,start[,end]. With one token, that token is the end token and printing begins
        // with the current line.
        StringTokenizer st = new StringTokenizer(script, ",");
        String text = st.nextToken(); // skip the first command
        String startToken = st.nextToken();
        String endToken = null;
        boolean startFound = false;

        if (st.hasMoreTokens()) {
            endToken = st.nextToken();
        } else {
            endToken = startToken;
            startFound = true; // this means no start token. just use end
            // token.
        }

        while (line != null) {

            // Check the start token.

            if ((line.indexOf(startToken) > -1) || (startFound == true)) {

                if (startFound == false) {
                    // Output starts at the start token, not at the beginning of the line.
                    line = line.substring(line.indexOf(startToken));
                }

                String finalStr = HtmlUtil.removeTags(line);

                if (!finalStr.equals("")) {
                    printStream.println(finalStr);
                }

                startFound = true;
            }
            // The end token is checked even before the start token is found, so a line with the
            // end token first stops the scan with nothing printed.
            if (line.indexOf(endToken) > -1) {
                break;
            } else {
                line = reader.readLine();
                startPoint++;
            }
        }

        return startPoint;
    }

    /**
     * Handle skip command.
     * 
     * @param script
     *            command line.
     * @param line
     *            file line.
     * @param startPoint
     *            line read count.
     * @param reader
     *            site reader.
     * @return line read count.
     * @throws IOException
     * @throws NullPointerException
     */
    public int handleSkip(String script, String line, int startPoint, BufferedReader reader) throws IOException,
            NullPointerException {

        StringTokenizer st = new StringTokenizer(script, ",");
        String skp = st.nextToken(); // skip the first command
        String command = st.nextToken();

        m_logger.debug("handleSkip: initial line=" + line);
        m_logger.debug("handleSkip: reader=" + reader);

        // skip,curr,n reads n more lines. skip,start,n reads until the count reaches line n.
        // skip,until,s reads until a line contains s. Lines read are discarded. Example: at count
        // 5, skip,curr,3 gives 8, while skip,start,3 stays at 5.
        if (command.equals("curr")) {
            String num = st.nextToken();
            // A non-numeric n throws NumberFormatException.
            int n = Integer.parseInt(num);
            for (int i = 0; i < n; i++) {
                reader.readLine();
                startPoint++;
            }
            return startPoint;
        } else if (command.equals("start")) {
            String num = st.nextToken();
            int n = Integer.parseInt(num);
            while (startPoint < n) {
                reader.readLine();
                startPoint++;
            }
            return startPoint;
        } else if (command.equals("until")) {
            String str = st.nextToken();

            m_logger.debug("until str=" + str);

            do {
                m_logger.debug("until line=[" + line + "]");
                // The current line is tested before any read, so a match there reads nothing. A
                // null line on entry throws NullPointerException.
                if (line.indexOf(str) > -1) {
                    break;
                } else {
                    line = reader.readLine();
                    m_logger.debug("until line=[" + line + "]");
                    m_logger.debug("count=[" + startPoint + "]");
                    startPoint++;
                }
            } while (line != null);

            // not found.
            if (line == null) {
                m_logger.error("cannot found until string[" + str + "]");
            }

            return startPoint;
        } else {
            m_logger.error("unknown command: " + command);
            return startPoint;
        }
    }

    /**
     * Handle 'run' command.
     * 
     * @param script command line.
     * @param startPoint current line count.
     * @param srcDir source directory.
     * @param reader reader.
     * @param outDir output directory.
     * @param printStream printstream.
     * @throws IOException
     */
    public void handleRun(String script, int startPoint, String srcDir, BufferedReader reader, String outDir,
            PrintStream printStream) throws IOException {

        // Form: run,scriptFile[,title]. Writes a link to the sub-script's output file, titled by
        // title or by its description, then scrapes it in full. reader and startPoint are not
        // used.
        StringTokenizer st = new StringTokenizer(script, ",");
        String skp = st.nextToken(); // skip the first command
        String scriptFile = st.nextToken();
        String title = null;
        if (st.hasMoreTokens()) {
            title = st.nextToken();
        }

        SiteFile sf = new SiteFile();
        sf.loadFromFile(srcDir + "/" + scriptFile);

        if (title != null) {
            printStream.println("<a href=" + sf.getOutputFilename() + ">" + title + "</a>");
        } else {
            printStream.println("<a href=" + sf.getOutputFilename() + ">" + sf.getDescription() + "</a>");
        }

        startScrapping(srcDir, scriptFile, outDir);

        return;
    }

    /**
     * Read site and start scrapping.
     * 
     * @param url
     *            url string to read
     * @param srcDir
     *            source directory
     * @param scriptFile
     *            script file
     * @param outDir
     *            output directory
     * @param outFile
     *            output file.
     * @throws IOException
     */
    public void readSite(String url, String srcDir, String scriptFile, String outDir, String outFile)
            throws IOException {

        m_logger.debug("========< START >==========================");
        m_logger.info("read url=[" + url + "]");
        m_logger.info("read file=[" + scriptFile + "]");

        PrintStream writer = null;
        try {
            // An open failure is logged and rethrown.
            writer = new PrintStream(new FileOutputStream(new File(outDir + "/" + outFile)));
        } catch (IOException e0) {
            m_logger.error("can't open output file[" + outDir + "/" + outFile + "]");
            e0.printStackTrace();
            throw e0;
        }
        BufferedReader fileReader = null;
        try {
            fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(srcDir + "/" + scriptFile))));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            writer.close();
            throw e1;
        }
        URL surl = null;
        try {
            surl = new URL(url);
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
            writer.close();
            fileReader.close();
            throw e2;
        }

        // header info
        String version = null;
        String description = null;

        // The page line that the last command stopped on, where the next command starts.
        final String[] current = new String[1];
        BufferedReader siteReader = null;
        try {
            // The page stream is opened before the header is read. A URL that is not found is
            // logged and rethrown, leaving the script header unread.
            InputStream in = surl.openStream();
            siteReader = new BufferedReader(new InputStreamReader(in)) {
                public String readLine() throws IOException {
                    current[0] = super.readLine();
                    return current[0];
                }
            };

            // The first two script lines are the header, not commands.
            version = fileReader.readLine();
            m_logger.info("version=" + version);
            description = fileReader.readLine();
            m_logger.info("site title=" + description);
        } catch (FileNotFoundException fnfe) {
            m_logger.error("url not found. url=[" + surl + "]");
            fnfe.printStackTrace();
            writer.close();
            fileReader.close();
            throw fnfe;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            writer.close();
            fileReader.close();
            throw ioe;
        }

        try {
            String scriptLine = fileReader.readLine();
            String line = siteReader.readLine();

            m_logger.debug("readSite: first line=" + line);

            if (line == null) {
                m_logger.debug("readSite: first line is NULL");
            } else if (line.equals("")) {
                m_logger.debug("readSite: first line is empty");
            }
            // Site lines are counted from 1. skip,start,n compares against this count.
            int startPoint = 1;
            while (scriptLine != null) {
                m_logger.debug("script=" + scriptLine);
                m_logger.debug("count=" + startPoint);
                // Commands match by prefix, so any line starting with a command name runs that
                // command.
                if (scriptLine.startsWith("skip")) {
                    // An IOException from one command is printed and the next script line still
                    // runs.
                    try {
                        startPoint = handleSkip(scriptLine, line, startPoint, siteReader);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else if (scriptLine.startsWith("link")) {
                    try {
                        startPoint = handleLink(url, scriptLine, line, startPoint, srcDir, siteReader, outDir, writer);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else if (scriptLine.startsWith("text")) {
                    try {
                        startPoint = handleText(scriptLine, line, startPoint, siteReader, writer);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else if (scriptLine.startsWith("print")) {
                    handlePrint(scriptLine, writer);
                } else if (scriptLine.startsWith("run")) {
                    try {
                        handleRun(scriptLine, startPoint, srcDir, siteReader, outDir, writer);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else if (scriptLine.startsWith("time")) {
                    handleTime(scriptLine, writer);
                } else if (scriptLine.trim().equals("")) {
                    // blank line.
                } else if (scriptLine.startsWith("#")) {
                    // comment.
                } else {
                    System.err.println("unknown command: " + scriptLine);
                }
                line = current[0];
                try {
                    scriptLine = fileReader.readLine();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // The footer and the reader closes happen only if no exception reached the outer
            // catches.
            writer.println("<p>" + TAIL_MESSAGE + "</p>");
            if (siteReader != null) {
                siteReader.close();
            }
            if (fileReader != null) {
                fileReader.close();
            }
        } catch (NullPointerException ex) {
            m_logger.error("NullPointerException");
            ex.printStackTrace();
        } catch (IOException ex1) {
            m_logger.error("can't read.");
            ex1.printStackTrace();
        }

        // Placed outside the try so it also runs after a caught exception.
        writer.close();

        m_logger.debug("------------< END >------------");
    }

    /**
     * Start scrapping.
     * 
     * @param srcDir source directory.
     * @param scriptFile script file name.
     * @param outDir output directory.
     * @throws IOException
     */
    public void startScrapping(String srcDir, String scriptFile, String outDir) throws IOException {

        m_logger.info("start scrapping...");

        // The site file supplies the URL, the script file name and the output file name.
        SiteFile sf = new SiteFile();
        sf.loadFromFile(srcDir + "/" + scriptFile);

        m_logger.debug("Version=" + sf.getVersion());
        m_logger.debug("Site Description=" + sf.getDescription());

        readSite(sf.getUrl(), srcDir, sf.getScriptFilename(), outDir, sf.getOutputFilename());

        m_logger.info("scrapping finished.");
    }

    /**
     * Get scrapper engine version.
     * 
     * @return engine version string.
     */
    public String getEngineVersion() {
        return ENGINE_VERSION;
    }

    /**
     * Get script version.
     * 
     * @return script version string.
     */
    public String getScriptVersion() {
        return SCRIPT_VERSION;
    }

    /**
     * Main scrapper.
     * 
     * @param prm
     */
    public static void main(String[] prm) {
        // Needs exactly srcDir, scriptFile and outDir. Any other argument count does nothing.
        if (prm.length == 3) {
            Scraper app = new Scraper();
            try {
                app.startScrapping(prm[0], prm[1], prm[2]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
