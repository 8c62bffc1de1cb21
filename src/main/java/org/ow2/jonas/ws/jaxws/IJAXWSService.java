package org.ow2.jonas.ws.jaxws;

import javax.naming.Reference;
import javax.servlet.ServletContext;

import org.ow2.util.ee.metadata.common.api.struct.IJaxwsWebServiceRef;
import org.ow2.util.ee.metadata.war.api.IWarClassMetadata;

/**
 * What the web container asks of the JAX-WS service for each web application.
 */
public interface IJAXWSService
{

    /**
     * @param serviceRef the service-ref
     * @return the naming reference of the service-ref
     */
    Reference createNamingReference(IJaxwsWebServiceRef serviceRef);

    /**
     * Deploys a @WebService POJO of a web application.
     * @param classMetadata the class's metadata
     * @param classLoader the web application's loader
     * @param servletContext the web application's context
     * @return the deployed endpoint
     * @throws WSException when the endpoint cannot be deployed
     */
    IWebServiceEndpoint createPOJOWebServiceEndpoint(IWarClassMetadata classMetadata, ClassLoader classLoader,
            ServletContext servletContext) throws WSException;

    /**
     * Called once the POJOs of a web application are deployed.
     * @param servletContext the web application's context
     */
    void finalizePOJODeployment(ServletContext servletContext);

    /**
     * Undeploys the endpoints of a web application.
     * @param servletContext the web application's context
     */
    void undeployPOJOEndpoints(ServletContext servletContext);

}
