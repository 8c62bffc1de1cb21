package org.ow2.jonas.ws.jaxws;

/**
 * Thrown when a JAX-WS endpoint cannot be deployed.
 */
public class WSException extends Exception
{

    /**
     * @param message what went wrong
     */
    public WSException(String message)
    {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause the error behind it
     */
    public WSException(String message, Throwable cause)
    {
        // The cause is kept for callers to test, e.g. ClassNotFoundException for a class not
        // found.
        super(message, cause);
    }

}
