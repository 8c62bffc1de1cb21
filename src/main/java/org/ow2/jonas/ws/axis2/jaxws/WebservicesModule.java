package org.ow2.jonas.ws.axis2.jaxws;

import java.util.HashMap;
import java.util.Map;

import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * The web services of one web application: one container per WSDL location.
 */
public class WebservicesModule
{

    private static Log logger = LogFactory.getLog(WebservicesModule.class);

    private final String name;

    /**
     * Keyed by WSDL location. A second container with the same location replaces the first in the
     * map, and stop() then reaches only the second.
     */
    private final Map<String, WebservicesContainer> containers = new HashMap<String, WebservicesContainer>();

    /**
     * @param name the module's name, the web application's real path or context path
     */
    public WebservicesModule(String name)
    {
        this.name = name;
    }

    /**
     * @param wsdlLocation a WSDL location
     * @return the container of that WSDL location, null when there is none
     */
    public WebservicesContainer findContainer(String wsdlLocation)
    {
        return containers.get(wsdlLocation);
    }

    /**
     * @param container the container to add, under its WSDL location
     */
    public void addContainer(WebservicesContainer container)
    {
        containers.put(container.getWsdlLocation(), container);
    }

    /**
     * Stop each container, undeploying its endpoints.
     */
    public void stop()
    {
        logger.debug("Stopping the web services of {0}", name);
        // Containers stay in the map after stop().
        for (WebservicesContainer container : containers.values())
        {
            container.stop();
        }
    }

}
