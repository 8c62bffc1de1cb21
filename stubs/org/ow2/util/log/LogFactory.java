// Stand-in for the log factory of the code maker's utility library, which is not fetched.
package org.ow2.util.log;

import java.util.logging.Logger;

/**
 * Gives the log of a class.
 */
public final class LogFactory
{

    private LogFactory()
    {
    }

    /**
     * @param klass the class that logs
     * @return its log, named after the class
     */
    public static Log getLog(Class<?> klass)
    {
        return new Log(Logger.getLogger(klass.getName()));
    }

}
