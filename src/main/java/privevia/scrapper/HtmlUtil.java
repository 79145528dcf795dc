/*
 * Strips HTML tags from text by plain index scanning, not by a parser. removeTags keeps paragraph
 * and line-break tags and drops the others, removeTagsNew drops every tag from a trimmed copy, and
 * removeStr deletes each occurrence of a substring. removeTags traces its scan through debug,
 * which prints only when system property scrapper.debug is set.
 */
package privevia.scrapper;

/**
 * HTML Utility class. 
 */

public class HtmlUtil {

    /**
     * Walks forward from startPoint, finding the next '<' and '>' on each pass and appending kept
     * text to buff. Example: "Hi <b>there</b><br>x" gives "Hi there<br>x".
     */
    public static String removeTags(String src) {

        // The lowercase copy has the same indexes as src, so the tag searches below ignore case
        // yet stay comparable with idxS.
        String lowerSrc = src.toLowerCase();

        StringBuffer buff = new StringBuffer();

        int startPoint = 0;

        debug("-------remove ------");
        while (true) {
            int idxS = src.indexOf("<", startPoint);
            int idxE = src.indexOf(">", startPoint);
            int idxSP = lowerSrc.indexOf("<p>", startPoint);
            int idxEP = lowerSrc.indexOf("</p>", startPoint);
            int idxBr = lowerSrc.indexOf("<br>", startPoint);
            int idxBrSlash = lowerSrc.indexOf("<br />", startPoint);

            debug("--------");
            debug("startPoint=" + startPoint);
            debug("idxS=" + idxS);
            debug("idxE=" + idxE);
            debug("idxSP=" + idxSP);
            debug("idxEP=" + idxEP);

            if ((idxS == -1) && (idxE == -1)) {
                buff.append(src.substring(startPoint));
                debug("------------last--------------");
                debug("buffer=" + buff);
                break;
            }
            if ((idxS > -1) && (idxE > -1)) {
                // A '>' comes before any '<': the text up to and including it is dropped, and
                // scanning resumes after it.
                if (idxS > idxE) {
                    startPoint = idxE + 1;
                    continue;
                }
                // The whole tag is kept when the '<' starts <p>, </p>, <br> or <br />. An unfound
                // tag gives -1, which never equals a found idxS.
                if ((idxS == idxSP) || (idxS == idxEP) || (idxS == idxBr) || (idxS == idxBrSlash)) {
                    buff.append(src.substring(startPoint, idxE + 1));
                    debug("------------pppp--------------");
                    debug("buffer=" + buff);
                } else {
                    buff.append(src.substring(startPoint, idxS));
                    debug("------------1--------------");
                    debug("buffer=" + buff);
                }
                startPoint = idxE + 1;
                continue;
            }
            // A '<' has no closing '>': the text before it is kept and the rest is dropped.
            if ((idxS > -1) && (idxE == -1)) {
                buff.append(src.substring(startPoint, idxS));
                debug("------------2--------------");
                debug("buffer=" + buff);
                break;
            }
            // Only a '>' remains: it is kept along with the text before it.
            if ((idxS == -1) && (idxE > -1)) {
                buff.append(src.substring(startPoint, idxE + 1));
                debug("------------3--------------");
                debug("buffer=" + buff);
                startPoint = idxE + 1;
                continue;
            }
        }

        return buff.toString();
    }
    
    /**
     * Trims, then cuts the first tag-like span on each pass until no '<' or '>' is left. Each pass
     * shortens buff, so the loop ends. Example: " a<b>c " gives "ac".
     */
    public static String removeTagsNew(String src) {
        
        String buff = src.trim();
        
        while (true) {
            int idxS = buff.indexOf("<");
            int idxE = buff.indexOf(">");
            
            if ((buff.indexOf("<!--") > -1) && (buff.indexOf("-->") > -1)) {
                
            }
            
            if ((idxS == -1) && (idxE == -1)) {
                break;
            } else if ((idxS > -1) && (idxE == -1)) {
                buff = buff.substring(0, idxS);
            } else if ((idxS == -1) && (idxE > -1)) {
               buff = buff.substring(idxE + 1);
            } else if (idxS > idxE) {
               buff = buff.substring(idxS);
            } else {
                buff = buff.substring(0, idxS) + buff.substring(idxE + 1);
            }

        }
        
        return buff;
    }

    /**
     * Remove all occurrences of target string from original string.
     * 
     * @param original original string
     * @param target target string to be removed
     * @return string without target
     */
    public static String removeStr(String original, String target) {
        String buff = original;
        while (buff.indexOf(target) != -1) {
            buff = buff.substring(0, buff.indexOf(target)) + buff.substring(buff.indexOf(target) + target.length());
        }
        return buff;
    }

    public static void debug(String str) {
        if (System.getProperty("scrapper.debug") != null) {
            System.err.println("[DEBUG] HtilUtil: " + str);
        }
    }
}
