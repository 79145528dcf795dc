package privevia.scrapper;

/**
 * Logger interface.
 *
 */
public interface ILogger {

    /**
     * Debug message.
     * 
     * @param str
     */
    public void debug(String str);

    /**
     * Information message.
     * 
     * @param str
     */
    public void info(String str);

    /**
     * Error message.
     * 
     * @param str
     */
    public void error(String str);

    /**
     * Fatal message. 
     * 
     * @param str
     */
    public void fatal(String str);

}
