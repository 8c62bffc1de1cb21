package org.ow2.jonas.ws.jaxws;

/**
 * A deployed web service endpoint.
 */
public interface IWebServiceEndpoint
{

    /**
     * The kinds of endpoint.
     */
    enum EndpointType
    {
        /**
         * The only kind an endpoint can be given.
         */
        POJO
    }

    /**
     * @return the port's metadata, by which the host maps the endpoint at its URL pattern
     */
    PortMetaData getPortMetaData();

}
