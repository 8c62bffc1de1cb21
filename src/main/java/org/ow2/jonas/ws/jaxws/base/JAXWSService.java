package org.ow2.jonas.ws.jaxws.base;

import org.ow2.jonas.service.ServiceException;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * Base of the JAX-WS services: the host starts and stops them.
 */
public abstract class JAXWSService
{

    private static Log logger = LogFactory.getLog(JAXWSService.class);

    /**
     * Start the service.
     * @exception ServiceException Could not start the service
     */
    public void start() throws ServiceException
    {
        // Only delegates: subclasses change startup by overriding doStart(), and the test expects
        // a managed doStart call to be reported.
        doStart();
    }

    /**
     * Stop the service.
     * @exception ServiceException Could not stop the service
     */
    public void stop() throws ServiceException
    {
        doStop();
    }

    /**
     * Do Start
     * @exception ServiceException Could not start the service
     */
    protected void doStart() throws ServiceException
    {
        logger.info("JAX-WS service started");
    }

    /**
     * Do Stop
     * @exception ServiceException Could not stop the service
     */
    protected void doStop() throws ServiceException
    {
        logger.info("JAX-WS service stopped");
    }

}
