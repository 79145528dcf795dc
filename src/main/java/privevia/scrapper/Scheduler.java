package privevia.scrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Time scheduler for scrapping.
 * 
 */

public class Scheduler extends Thread {

    private String m_format = null;
    private String m_value = null;
    private boolean isActive = true;

    private ILogger m_logger = null;

    /**
     * Settings come from the scrapper resource bundle keys scheduler.format and scheduler.value.
     * If the bundle is missing, the defaults below apply.
     */
    public Scheduler() {

        super();

        // Created before the try so the catch block can log.
        m_logger = new DefaultLogger();

        try {
            ResourceBundle bundle = ResourceBundle.getBundle("scrapper");
            m_format = bundle.getString("scheduler.format");
            m_value = bundle.getString("scheduler.value");
        } catch (MissingResourceException ex) {
            m_logger.error("resource bundle not found.");
            // hh is the 12-hour field, so the default value matches at both 08:30:00 and 20:30:00.
            m_format = "hh:mm:ss";
            m_value = "08:30:00";
        }

        m_logger.info("format=" + m_format);
        m_logger.info("value=" + m_value);
    }

    /**
     * Overridden to do nothing, so run only executes when the scheduler is wrapped in another
     * Thread, as main does.
     */
    public void start() {

    }

    public void run() {

        while (isActive) {
            Date currDate = new Date();
            SimpleDateFormat printFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            SimpleDateFormat dateFormat = new SimpleDateFormat(m_format);
            String str2print = printFormat.format(currDate);
            String str = dateFormat.format(currDate);

            // print time for every hour.
            if ((new SimpleDateFormat("mm:ss").format(currDate)).equals("00:00")) {
                m_logger.info(str2print + ", format=" + str + ", value=" + m_value);
            }

            // Fires on each second whose text equals m_value. The value must be written in
            // m_format exactly, e.g. "08:30:00" for "hh:mm:ss".
            if (str.equals(m_value)) {

                isActive = false;

                m_logger.info("DING!!!");
                ScrapperHelper helper = new ScrapperHelper();
                try {
                    helper.scrapMainSite();
                } catch (Exception ex) {
                    // Failures are printed and the loop keeps polling.
                    ex.printStackTrace();
                }
                isActive = true;
            }

            try {
                // Sleeps to the start of the next second, so no second is passed over.
                Thread.sleep(1000 - System.currentTimeMillis() % 1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Other logger can be added later.
     * @param logger
     */
    public void setLogger(ILogger logger) {
        m_logger = logger;
    }

    /**
     * Get time format.
     * 
     * @return format
     * @see java.text.SimpleDateFormat
     */
    public String getFormat() {
        return m_format;
    }

    /**
     * Get time value string. The string format is following the time format string. 
     * 
     * @return time value string.
     */
    public String getValue() {
        return m_value;
    }

    /**
     * Set time format.
     * 
     * @see java.text.SimpleDateFormat 
     * 
     * @param format
     */
    public void setFormat(String format) {
        m_format = format;
    }

    /**
     * Set time value string. The string format is following the time format string. 
     * 
     * @param value time value string.
     */
    public void setValue(String value) {
        m_value = value;
    }

    /**
     * Scheduler main function. 
     * 
     * @param args
     */
    public static void main(String[] args) {

        new Thread(new Scheduler()).start();
    }
}
