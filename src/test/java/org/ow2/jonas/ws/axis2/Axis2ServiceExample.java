package org.ow2.jonas.ws.axis2;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.engine.AxisConfiguration;
import org.ow2.jonas.ws.axis2.jaxws.Axis2WSEndpoint;
import org.ow2.jonas.ws.jaxws.PortMetaData;
import org.ow2.jonas.ws.jaxws.WSException;
import org.ow2.util.ee.metadata.war.api.IWarClassMetadata;
import org.ow2.util.ee.metadata.ws.api.struct.IWebServiceMarker;
import org.ow2.util.event.api.IEventService;

/**
 * Does the host's part: deploys the @WebService classes of a web application folder, then undeploys them.
 * Arguments: the folder, then the class names.
 */
public final class Axis2ServiceExample
{

    private Axis2ServiceExample()
    {
    }

    /**
     * @param realPath the web application's folder, or null for an unexploded archive
     * @param contextPath the web application's context path
     * @return a context whose getRealPath and getContextPath answer these
     */
    static ServletContext servletContext(String realPath, String contextPath)
    {
        // Every other method answers null, so one returning a primitive, such as getMajorVersion,
        // throws NullPointerException.
        return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
                new Class<?>[]{ServletContext.class}, (proxy, method, args) -> "getRealPath".equals(method.getName())
                        ? realPath : "getContextPath".equals(method.getName()) ? contextPath : null);
    }

    /**
     * @param className the class's name
     * @param markerWsdlLocation the marker's own WSDL location, or null
     * @return the class's metadata
     */
    static IWarClassMetadata metadata(String className, String markerWsdlLocation)
    {
        return new IWarClassMetadata()
        {
            public JClass getJClass()
            {
                // The metadata wants the slash-separated name, so "a.b.C" becomes "a/b/C".
                return () -> className.replace('.', '/');
            }

            public IWebServiceMarker getWebServiceMarker()
            {
                // A null location leaves the container choice to the class's own annotation, as
                // the test expects.
                return () -> markerWsdlLocation;
            }
        };
    }

    /**
     * @param endpoint a deployed endpoint
     * @return the names of its Axis2 operations
     */
    static List<String> operations(Axis2WSEndpoint endpoint)
    {
        List<String> names = new ArrayList<String>();
        for (Iterator<AxisOperation> it = endpoint.getAxisService().getOperations(); it.hasNext();)
        {
            names.add(it.next().getName().getLocalPart());
        }
        return names;
    }

    /**
     * Run the service as its host does.
     * @param args the web application folder, then the @WebService class names
     * @throws Exception when the service cannot start or stop
     */
    public static void main(String[] args) throws Exception
    {
        // Step 1. The web application's loader and context.
        File folder = new File(args[0]).getAbsoluteFile();
        // WEB-INF/classes is the only entry. The parent is this class's loader, so server and JDK
        // classes resolve through it.
        ClassLoader loader = new URLClassLoader(new URL[]{new File(folder, "WEB-INF/classes").toURI().toURL()},
                Axis2ServiceExample.class.getClassLoader());
        // The real path is the folder, and the context path is "/" plus its name, e.g. "/shop" for
        // webapps/shop.
        ServletContext context = servletContext(folder.getPath(), "/" + folder.getName());
        // Step 2. Bind the event service and start.
        IEventService eventService = new IEventService()
        {
        };
        Axis2Service service = new Axis2Service();
        service.bindEventService(eventService);
        service.start();
        // Step 3. Deploy each class.
        List<AxisConfiguration> configurations = new ArrayList<AxisConfiguration>();
        // Starts at 1 because args[0] is the folder.
        for (int i = 1; i < args.length; i++)
        {
            try
            {
                Axis2WSEndpoint endpoint = (Axis2WSEndpoint) service.createPOJOWebServiceEndpoint(
                        metadata(args[i], null), loader, context);
                PortMetaData port = endpoint.getPortMetaData();
                String handlers = port.getHandlerXML() == null ? "none" : port.getHandlerXML();
                System.out.println(args[i] + " at " + port.getUrlPattern() + ", WSDL " + port.getWSDLLocation()
                        + ", handlers " + handlers + ", operations " + operations(endpoint));
                // Kept so the configuration can be listed after undeploy, when its services should
                // be gone.
                configurations.add(endpoint.getAxisService().getAxisConfiguration());
            }
            catch (WSException e)
            {
                // A failed class is only reported; the remaining classes still deploy.
                System.out.println(args[i] + ": " + e.getMessage());
            }
        }
        // Step 4. Finalize, undeploy, unbind and stop.
        service.finalizePOJODeployment(context);
        // Undeploy finds the module by context, so it takes the same context used to deploy.
        service.undeployPOJOEndpoints(context);
        for (AxisConfiguration configuration : configurations)
        {
            System.out.println("Axis2 services left: " + configuration.getServices().keySet());
        }
        // Unbinding before stop reverses the bind-then-start order of step 2.
        service.unbindEventService(eventService);
        service.stop();
    }

}
