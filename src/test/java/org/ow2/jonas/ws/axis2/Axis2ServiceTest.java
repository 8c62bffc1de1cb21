/*
 * Drives Axis2Service the way its host would: each test deploys sample @WebService classes of one
 * web application through createPOJOWebServiceEndpoint, using the metadata and proxy
 * ServletContext built by Axis2ServiceExample. It then checks the resulting port metadata, Axis2
 * services and Axis2 configurations. Endpoints sharing a WSDL location are expected to share one
 * container's configuration, and undeploying a context is expected to remove its module and
 * services. The last two tests build the service through its InstanceManager constructor with a
 * mocked manager, to check which calls report to the manager and where registered fields are kept.
 */
package org.ow2.jonas.ws.axis2;

import static java.util.Collections.emptySet;
import static java.util.Collections.singleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.ow2.jonas.ws.axis2.Axis2ServiceExample.metadata;
import static org.ow2.jonas.ws.axis2.Axis2ServiceExample.operations;
import static org.ow2.jonas.ws.axis2.Axis2ServiceExample.servletContext;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.axis2.engine.AxisConfiguration;
import org.apache.felix.ipojo.InstanceManager;
import org.junit.Test;
import org.ow2.jonas.ws.axis2.jaxws.Axis2WSEndpoint;
import org.ow2.jonas.ws.axis2.sample.Calc;
import org.ow2.jonas.ws.axis2.sample.Hello;
import org.ow2.jonas.ws.axis2.sample.LostHandlers;
import org.ow2.jonas.ws.axis2.sample.NoWsdl;
import org.ow2.jonas.ws.jaxws.IWebServiceEndpoint;
import org.ow2.jonas.ws.jaxws.WSException;
import org.ow2.util.ee.metadata.war.api.IWarClassMetadata;
import org.ow2.util.event.api.IEventService;

public class Axis2ServiceTest
{

    /**
     * The id of createPOJOWebServiceEndpoint as the manager sees it: the method name followed by
     * each parameter type, dots turned to underscores, joined by $; registering it in
     * managedByIPojo makes that method report to the manager.
     */
    private static final String DEPLOY =
            "createPOJOWebServiceEndpoint$org_ow2_util_ee_metadata_war_api_IWarClassMetadata$java_lang_ClassLoader$javax_servlet_ServletContext";

    private final ClassLoader loader = getClass().getClassLoader();

    /**
     * Real path /webapps/shop and context path /shop; the undeploy test passes other contexts to
     * show that only the matching module is removed.
     */
    private final ServletContext context = servletContext("/webapps/shop", "/shop");

    /**
     * JUnit builds a fresh test instance for each test method, so every test starts with its own
     * service and no modules deployed.
     */
    private final Axis2Service service = new Axis2Service();

    /**
     * Deploy a class of the web application through the service.
     */
    private Axis2WSEndpoint deploy(Class<?> klass, String markerWsdlLocation) throws WSException
    {
        // The class name is given dotted, and metadata() turns it into the slash-separated
        // internal name the metadata reports.
        return (Axis2WSEndpoint) service.createPOJOWebServiceEndpoint(metadata(klass.getName(), markerWsdlLocation),
                loader, context);
    }

    /**
     * The Axis2 configuration of the endpoint's container.
     */
    private static AxisConfiguration configuration(Axis2WSEndpoint endpoint)
    {
        // Each endpoint's Axis2 service belongs to its container's configuration, so comparing
        // configurations shows whether two endpoints share a container.
        return endpoint.getAxisService().getAxisConfiguration();
    }

    /**
     * Build the service through its private constructor, as iPOJO does, with a manager that keeps the fields.
     */
    private static Axis2Service managed(InstanceManager manager, Set<String> fields, Set<String> methods)
            throws Exception
    {
        // Stands in for the manager's field storage: onSet stores a value under the field name,
        // its argument 1, and onGet returns it, so a registered field reads back whatever was last
        // written to it.
        Map<String, Object> values = new HashMap<String, Object>();
        when(manager.getRegistredFields()).thenReturn(fields);
        when(manager.getRegistredMethods()).thenReturn(methods);
        doAnswer(i -> values.put(i.getArgument(1), i.getArgument(2))).when(manager).onSet(any(), anyString(), any());
        when(manager.onGet(any(), anyString())).thenAnswer(i -> values.get(i.getArgument(1)));
        // The constructor taking an InstanceManager is private, so reflection with setAccessible
        // is needed to call it.
        Constructor<Axis2Service> constructor = Axis2Service.class.getDeclaredConstructor(InstanceManager.class);
        constructor.setAccessible(true);
        return constructor.newInstance(manager);
    }

    /**
     * Two POJOs of one web application: their patterns, WSDL location and operations, deployed in one module.
     */
    @Test
    public void deploysThePOJOsOfOneWebApplication() throws Exception
    {
        // Calc names its service in @WebService, while Hello does not, and the test expects
        // Hello's pattern to be /HelloService.
        Axis2WSEndpoint calc = deploy(Calc.class, null);
        Axis2WSEndpoint hello = deploy(Hello.class, null);
        assertEquals("/Calc", calc.getPortMetaData().getUrlPattern());
        assertEquals("WEB-INF/wsdl/Calc.wsdl", calc.getPortMetaData().getWSDLLocation());
        assertEquals(Arrays.asList("add"), operations(calc));
        // The Axis2 service name is the URL pattern without its leading slash, so /Calc becomes
        // Calc.
        assertSame(calc.getAxisService(), configuration(calc).getService("Calc"));
        assertEquals("/HelloService", hello.getPortMetaData().getUrlPattern());
        assertEquals(Arrays.asList("hello"), operations(hello));
        assertSame(hello.getAxisService(), configuration(hello).getService("HelloService"));
        // The two classes declare different WSDL locations and so land in two containers, yet one
        // context still gives only one module.
        assertNotSame(configuration(calc), configuration(hello));
        assertEquals(1, service.getWebservicesModules().size());
    }

    /**
     * The marker's WSDL location wins: both POJOs share one container.
     */
    @Test
    public void theMarkerWsdlLocationChoosesTheContainer() throws Exception
    {
        Axis2WSEndpoint calc = deploy(Calc.class, null);
        // Hello's marker gives Calc's WSDL location, which wins over Hello's own, so Hello joins
        // Calc's container and that configuration holds both services.
        Axis2WSEndpoint hello = deploy(Hello.class, "WEB-INF/wsdl/Calc.wsdl");
        assertSame(configuration(calc), configuration(hello));
        assertEquals(2, configuration(calc).getServices().size());
    }

    /**
     * The @HandlerChain file, its lines joined, is the port's handler XML; without it there is none.
     */
    @Test
    public void theHandlerChainFileBecomesTheHandlerXML() throws Exception
    {
        // Hello names handlers.xml in @HandlerChain; the expected text has no line breaks because
        // the file's lines are joined as they are read.
        assertEquals("<handler-chains xmlns=\"http://java.sun.com/xml/ns/javaee\">"
                + "<handler-chain><handler><handler-class>org.example.LogHandler</handler-class></handler></handler-chain>"
                + "</handler-chains>", deploy(Hello.class, null).getPortMetaData().getHandlerXML());
        // Calc has no @HandlerChain.
        assertNull(deploy(Calc.class, null).getPortMetaData().getHandlerXML());
    }

    /**
     * A class not found, a POJO without WSDL location, a handler file not found and a service deployed twice give
     * a WSException.
     */
    @Test
    public void deploymentErrorsAreWSExceptions() throws Exception
    {
        // The class is loaded by name through the loader, and the ClassNotFoundException is kept
        // as the cause.
        WSException missing = assertThrows(WSException.class,
                () -> service.createPOJOWebServiceEndpoint(metadata("org.example.Missing", null), loader, context));
        assertTrue(missing.getCause() instanceof ClassNotFoundException);
        WSException noWsdl = assertThrows(WSException.class, () -> deploy(NoWsdl.class, null));
        // NoWsdl's @WebService has no wsdlLocation and its marker gives null, so neither source
        // yields a location.
        assertEquals("The wsdl location must be specified for " + NoWsdl.class.getName() + "!", noWsdl.getMessage());
        // LostHandlers names a handler file that the loader is expected not to find.
        assertThrows(WSException.class, () -> deploy(LostHandlers.class, null));
        // The first Calc deploy succeeds; the second goes to the same container, where Axis2
        // refuses a second service named Calc.
        deploy(Calc.class, null);
        assertThrows(WSException.class, () -> deploy(Calc.class, null));
    }

    /**
     * Undeploy stops and removes the context's module; a context with nothing deployed is left alone, and archives
     * without a real path are told apart by their context paths.
     */
    @Test
    public void undeployRemovesTheModuleAndItsServices() throws Exception
    {
        AxisConfiguration configuration = configuration(deploy(Calc.class, null));
        // Nothing is deployed for /webapps/other, so Calc's service stays.
        service.undeployPOJOEndpoints(servletContext("/webapps/other", "/other"));
        assertEquals(1, configuration.getServices().size());
        // With a null real path the module is keyed by the context path /archive, so undeploying
        // another null-path context, /other, leaves it in place.
        AxisConfiguration archive = configuration((Axis2WSEndpoint) service.createPOJOWebServiceEndpoint(
                metadata(Hello.class.getName(), null), loader, servletContext(null, "/archive")));
        service.undeployPOJOEndpoints(servletContext(null, "/other"));
        assertEquals(1, archive.getServices().size());
        service.undeployPOJOEndpoints(context);
        service.undeployPOJOEndpoints(servletContext(null, "/archive"));
        // Both modules are stopped and removed, and each container's stop undeploys every one of
        // its services.
        assertTrue(service.getWebservicesModules().isEmpty());
        assertTrue(configuration.getServices().isEmpty());
    }

    /**
     * start() and stop() run the registered doStart() and doStop(); the other methods report nothing unregistered.
     */
    @Test
    public void lifecycleAndTheSimpleMethods() throws Exception
    {
        InstanceManager manager = mock(InstanceManager.class);
        // No fields are registered, and only doStart and doStop are registered as methods.
        Axis2Service managed = managed(manager, emptySet(), new HashSet<String>(Arrays.asList("doStart", "doStop")));
        IEventService events = new IEventService()
        {
        };
        managed.start();
        // doStart takes no arguments, so onEntry receives an empty array.
        verify(manager).onEntry(managed, "doStart", new Object[]{});
        managed.bindEventService(events);
        assertSame(events, managed.getEventService());
        assertNull(managed.createNamingReference(null));
        managed.finalizePOJODeployment(context);
        managed.unbindEventService(events);
        assertNull(managed.getEventService());
        managed.stop();
        // doStop is void, so onExit reports null as its result.
        verify(manager).onExit(managed, "doStop", null);
        // Exactly two onEntry calls: bind, unbind, createNamingReference and
        // finalizePOJODeployment are not registered and report nothing.
        verify(manager, times(2)).onEntry(any(), anyString(), any());
        // With no field registered, the event service is held in a plain field and never passed to
        // onSet.
        verify(manager, never()).onSet(any(), anyString(), any());
    }

    /**
     * A registered deploy reports onEntry, onExit and onError; the modules map lives in the manager.
     */
    @Test
    public void managedByIPojo() throws Exception
    {
        InstanceManager manager = mock(InstanceManager.class);
        // Registers the modules field and the deploy method.
        Axis2Service managed = managed(manager, singleton("webservicesModules"), singleton(DEPLOY));
        assertSame(manager, managed.getComponentInstance());
        IWarClassMetadata calc = metadata(Calc.class.getName(), null);
        IWebServiceEndpoint endpoint = managed.createPOJOWebServiceEndpoint(calc, loader, context);
        // onEntry receives the three arguments in order, and onExit receives the returned
        // endpoint.
        verify(manager).onEntry(managed, DEPLOY, new Object[]{calc, loader, context});
        verify(manager).onExit(managed, DEPLOY, endpoint);
        assertEquals(1, ((Map<?, ?>) manager.onGet(managed, "webservicesModules")).size());
        // The plain field stays null because a registered field's value lives only in the manager.
        assertNull(managed.webservicesModules);
        IWarClassMetadata missing = metadata("org.example.Missing", null);
        WSException e = assertThrows(WSException.class,
                () -> managed.createPOJOWebServiceEndpoint(missing, loader, context));
        // onError receives the very exception that the caller gets.
        verify(manager).onError(managed, DEPLOY, e);
    }

}
