/*
 * Prints level-prefixed log lines: info to standard output, and error, fatal and debug to standard
 * error, debug only when system property scrapper.debug is set.
 */
package privevia.scrapper;

/**
 * Default Logger console log.
 * 
 */
public class DefaultLogger implements ILogger {

    public void debug(String str) {

        if (System.getProperty("scrapper.debug") != null) {
            System.err.println("[DEBUG] " + str);
        }
    }

    public void info(String str) {
        System.out.println("[INFO] " + str);
    }

    public void error(String str) {
        System.err.println("[ERROR] " + str);
    }

    public void fatal(String str) {
        System.err.println("[FATAL] " + str);
    }

}
