package org.ow2.jonas.ws.axis2.jaxws;

import java.util.ArrayList;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.engine.AxisConfiguration;
import org.ow2.jonas.ws.jaxws.WSException;

/**
 * An Axis2 container: the endpoints of one WSDL location, deployed in one Axis2 configuration.
 */
public class WebservicesContainer
{

    private final String wsdlLocation;

    private final AxisConfiguration configuration;

    /**
     * @param wsdlLocation the WSDL location of the container's endpoints
     * @throws WSException when the Axis2 configuration cannot be created
     */
    public WebservicesContainer(String wsdlLocation) throws WSException
    {
        this.wsdlLocation = wsdlLocation;
        try
        {
            // Each container gets its own empty configuration, so endpoints of different WSDL
            // locations never share one.
            configuration = ConfigurationContextFactory.createEmptyConfigurationContext().getAxisConfiguration();
        }
        catch (AxisFault e)
        {
            throw new WSException("Unable to create the Axis2 configuration for " + wsdlLocation, e);
        }
    }

    /**
     * @return the WSDL location of the container's endpoints
     */
    public String getWsdlLocation()
    {
        return wsdlLocation;
    }

    /**
     * Deploy the endpoint's Axis2 service.
     * @param endpoint an initialized endpoint
     * @throws WSException when Axis2 refuses the service
     */
    public void addEndpoint(Axis2WSEndpoint endpoint) throws WSException
    {
        try
        {
            // Axis2 refuses a service name already in the configuration, so deploying the same
            // service twice under one WSDL location fails here.
            configuration.addService(endpoint.getAxisService());
        }
        catch (AxisFault e)
        {
            throw new WSException("Unable to deploy " + endpoint.getAxisService().getName(), e);
        }
    }

    /**
     * Undeploy every Axis2 service of the container.
     */
    public void stop()
    {
        // The names are copied first because removeService changes the map being iterated.
        for (String serviceName : new ArrayList<String>(configuration.getServices().keySet()))
        {
            try
            {
                configuration.removeService(serviceName);
            }
            catch (AxisFault e)
            {
                // The first failure ends the loop, and the services after it stay deployed.
                throw new IllegalStateException("Unable to undeploy " + serviceName, e);
            }
        }
    }

}
