// Stand-in for the log of the code maker's utility library, which is not fetched: writes through java.util.logging.
package org.ow2.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A logger whose messages take {0} placeholders, filled by java.text.MessageFormat.
 */
public class Log
{

    private final Logger logger;

    /**
     * @param logger where the messages go
     */
    Log(Logger logger)
    {
        this.logger = logger;
    }

    /**
     * @param message the message, with {0} placeholders
     * @param args the placeholders' values
     */
    public void debug(String message, Object... args)
    {
        logger.log(Level.FINE, message, args);
    }

    /**
     * @param message the message, with {0} placeholders
     * @param args the placeholders' values
     */
    public void info(String message, Object... args)
    {
        logger.log(Level.INFO, message, args);
    }

}
