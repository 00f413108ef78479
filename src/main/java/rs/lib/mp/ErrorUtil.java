/*
 * Turns a throwable's printed stack trace, as printStackTrace writes it, into one string.
 */
package rs.lib.mp;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorUtil {
    public static String getStackTrace(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString();
    }
}
