package org.ow2.jonas.ws.axis2.jaxws;

import org.apache.axis2.AxisFault;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.engine.AxisConfiguration;
import org.ow2.jonas.ws.jaxws.IWebServiceEndpoint;
import org.ow2.jonas.ws.jaxws.PortMetaData;

/**
 * An endpoint class, built into an Axis2 service.
 */
public class Axis2WSEndpoint implements IWebServiceEndpoint
{

    private final Class<?> klass;

    private final PortMetaData portMetaData;

    private AxisService axisService;

    /**
     * @param klass the endpoint class
     * @param type the kind of endpoint
     * @param portMetaData the port's metadata
     * @param context unused: null on the POJO path
     */
    public Axis2WSEndpoint(Class<?> klass, EndpointType type, PortMetaData portMetaData, Object context)
    {
        this.klass = klass;
        this.portMetaData = portMetaData;
    }

    /**
     * Build the Axis2 service of the class, through its own loader, named after the URL pattern.
     * @throws AxisFault when Axis2 cannot describe the class
     */
    public void init() throws AxisFault
    {
        // This configuration only serves to describe the class. WebservicesContainer.addEndpoint
        // deploys the service in its container's own configuration.
        AxisConfiguration configuration = new AxisConfiguration();
        // createService loads the class by name through the configuration's system loader, so it
        // must be the class's own loader.
        configuration.setSystemClassLoader(klass.getClassLoader());
        axisService = AxisService.createService(klass.getName(), configuration);
        // Drops the leading slash, so "/Calc" names the service "Calc". A null pattern throws, and
        // so does "", since substring(1) passes its end.
        axisService.setName(portMetaData.getUrlPattern().substring(1));
    }

    /**
     * @return the Axis2 service built by init()
     */
    public AxisService getAxisService()
    {
        // Null until init() has run.
        return axisService;
    }

    /**
     * @return the port's metadata
     */
    public PortMetaData getPortMetaData()
    {
        return portMetaData;
    }

}
