package org.ow2.jonas.ws.axis2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.jws.HandlerChain;
import javax.naming.Reference;
import javax.servlet.ServletContext;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.ow2.jonas.service.ServiceException;
import org.ow2.jonas.ws.axis2.jaxws.Axis2WSEndpoint;
import org.ow2.jonas.ws.axis2.jaxws.WebservicesContainer;
import org.ow2.jonas.ws.axis2.jaxws.WebservicesModule;
import org.ow2.jonas.ws.jaxws.IJAXWSService;
import org.ow2.jonas.ws.jaxws.IWebServiceEndpoint;
import org.ow2.jonas.ws.jaxws.PortMetaData;
import org.ow2.jonas.ws.jaxws.WSException;
import org.ow2.jonas.ws.jaxws.base.JAXWSService;
import org.ow2.jonas.ws.jaxws.util.JAXWSClassUtils;
import org.ow2.util.ee.metadata.common.api.struct.IJaxwsWebServiceRef;
import org.ow2.util.ee.metadata.war.api.IWarClassMetadata;
import org.ow2.util.ee.metadata.ws.api.struct.IWebServiceMarker;
import org.ow2.util.event.api.IEventService;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * JAX-WS service that deploys annotated POJO endpoints into Axis2 containers. It keeps one
 * WebservicesModule per webapp, keyed by the webapp's real path (or its context path). Each
 * public or overridden method is a thin wrapper that reports to the iPOJO InstanceManager only
 * when its intercept flag is set, then delegates to a private ...Impl method that holds the
 * actual logic.
 */
public class Axis2Service extends JAXWSService implements IJAXWSService, Pojo
{

    private static Log logger = LogFactory.getLog(Axis2Service.class);

    /*
     * iPOJO Field : webservicesModules
     */
    private boolean interceptWebservicesModules;

    /**
     * Always read and write this map through getWebservicesModules and setWebservicesModules. When
     * the field is intercepted, the value lives in the InstanceManager, and direct access would
     * see a different map.
     */
    Map<String, WebservicesModule> webservicesModules;

    Map<String, WebservicesModule> getWebservicesModules()
    {
        if (!interceptWebservicesModules)
        {
            return webservicesModules;
        }
        // The cast is unchecked. The manager returns whatever was last passed to onSet for this
        // field.
        return (Map<String, WebservicesModule>) instanceManager.onGet(this, "webservicesModules");
    }

    void setWebservicesModules(Map<String, WebservicesModule> webservicesModules)
    {
        if (!interceptWebservicesModules)
        {
            this.webservicesModules = webservicesModules;
        }
        else
        {
            instanceManager.onSet(this, "webservicesModules", webservicesModules);
        }
    }

    /*
     * iPOJO Field : eventService
     */
    private boolean interceptEventService;

    /**
     * Only touched through getEventService and setEventService, for the same reason as
     * webservicesModules.
     */
    private IEventService eventService;

    IEventService getEventService()
    {
        if (!interceptEventService)
        {
            return eventService;
        }
        return (IEventService) instanceManager.onGet(this, "eventService");
    }

    void setEventService(IEventService eventService)
    {
        if (!interceptEventService)
        {
            this.eventService = eventService;
        }
        else
        {
            instanceManager.onSet(this, "eventService", eventService);
        }
    }

    // Implementation class (modified by iPOJO)
    /*
     * (non-Javadoc)
     * @see org.ow2.jonas.ws.jaxws.base.JAXWSService#doStart()
     */
    @Override
    protected void doStart() throws ServiceException
    {
        if (!interceptDoStart)
        {
            doStartImpl();
        }
        else
        {
            try
            {
                // Order matters: onEntry, then the body, then onExit with the result. A failure
                // skips onExit and goes to onError instead. Every wrapper below follows this
                // shape.
                instanceManager.onEntry(this, "doStart", new Object[]{});
                doStartImpl();
                instanceManager.onExit(this, "doStart", null);
            }
            catch (Throwable e)
            {
                instanceManager.onError(this, "doStart", e);
                // Rethrowing a Throwable compiles because the caught variable is effectively
                // final. The try block can only throw ServiceException or unchecked exceptions, so
                // nothing new escapes the method signature.
                throw e;
            }
        }
    }

    /**
     * Do Start
     * @exception ServiceException Could not start the service
     */
    private void doStartImpl() throws ServiceException
    {
        super.doStart();
    }

    /*
     * (non-Javadoc)
     * @see org.ow2.jonas.ws.jaxws.base.JAXWSService#doStop()
     */
    @Override
    protected void doStop() throws ServiceException
    {
        if (!interceptDoStop)
        {
            doStopImpl();
        }
        else
        {
            try
            {
                instanceManager.onEntry(this, "doStop", new Object[]{});
                doStopImpl();
                instanceManager.onExit(this, "doStop", null);
            }
            catch (Throwable e)
            {
                instanceManager.onError(this, "doStop", e);
                throw e;
            }
        }
    }

    /**
     * Do Stop
     * @exception ServiceException Could not stop the service
     */
    private void doStopImpl() throws ServiceException
    {
        super.doStop();
    }

    /*
     * (non-Javadoc)
     * @see
     * org.ow2.jonas.ws.jaxws.IJAXWSService#createNamingReference(org.ow2.util.ee
     * .metadata.common.api.struct.IJaxwsWebServiceRef)
     */
    public Reference createNamingReference(
            IJaxwsWebServiceRef ref)
    {
        if (!interceptCreateNamingReference)
        {
            return createNamingReferenceImpl(ref);
        }
        else
        {
            try
            {
                // The method id is the method name plus each parameter type, joined by '$' with
                // dots replaced by '_'. It must match the string checked in setInstanceManager
                // exactly, or this method is never intercepted.
                instanceManager.onEntry(this,
                        "createNamingReference$org_ow2_util_ee_metadata_common_api_struct_IJaxwsWebServiceRef",
                        new Object[]{ref});
                Reference result =
                        createNamingReferenceImpl(ref);
                instanceManager.onExit(this,
                        "createNamingReference$org_ow2_util_ee_metadata_common_api_struct_IJaxwsWebServiceRef",
                        result);
                return result;
            }
            catch (Throwable e)
            {
                instanceManager.onError(this,
                        "createNamingReference$org_ow2_util_ee_metadata_common_api_struct_IJaxwsWebServiceRef",
                        e);
                throw e;
            }
        }
    }

    /**
     * Naming references for service-refs are not created by this service.
     * @param serviceRef The instance of the service-ref object
     * @return always null
     */
    private Reference createNamingReferenceImpl(IJaxwsWebServiceRef serviceRef)
    {
        // Always returns null, whatever the argument.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.ow2.jonas.ws.jaxws.IJAXWSService#createPOJOWebServiceEndpoint(org.ow2
     * .util.ee.metadata.war.api.IWarClassMetadata, java.lang.ClassLoader,
     * javax.servlet.ServletContext)
     */
    public IWebServiceEndpoint createPOJOWebServiceEndpoint(IWarClassMetadata classMetadata, ClassLoader classLoader,
            ServletContext servletContext) throws WSException
    {
        if (!interceptCreatePOJOWebServiceEndpoint)
        {
            return createPOJOWebServiceEndpointImpl(classMetadata, classLoader, servletContext);
        }
        else
        {
            try
            {
                instanceManager
                        .onEntry(this,
                                "createPOJOWebServiceEndpoint$org_ow2_util_ee_metadata_war_api_IWarClassMetadata$java_lang_ClassLoader$javax_servlet_ServletContext",
                                new Object[]{classMetadata, classLoader, servletContext});
                IWebServiceEndpoint result =
                        createPOJOWebServiceEndpointImpl(classMetadata, classLoader, servletContext);
                instanceManager
                        .onExit(this,
                                "createPOJOWebServiceEndpoint$org_ow2_util_ee_metadata_war_api_IWarClassMetadata$java_lang_ClassLoader$javax_servlet_ServletContext",
                                result);
                return result;
            }
            catch (Throwable e)
            {
                instanceManager
                        .onError(this,
                                "createPOJOWebServiceEndpoint$org_ow2_util_ee_metadata_war_api_IWarClassMetadata$java_lang_ClassLoader$javax_servlet_ServletContext",
                                e);
                throw e;
            }
        }
    }

    /**
     * Deploying a POJO WebService(annotated with JWS)
     * @param classMetadata a struct
     * @param classLoader the context classloader
     * @param servletContext the Servlet Context
     * @return the resulting endpoint or exception
     */
    private IWebServiceEndpoint createPOJOWebServiceEndpointImpl(
            IWarClassMetadata classMetadata, ClassLoader classLoader,
            ServletContext servletContext)
            throws WSException
    {

        // Step 1. Find out webapp root directory
        String cname = findUniqueContextName(servletContext);
        // One module per webapp path, created on first use. Later POJOs from the same webapp reuse
        // it.
        WebservicesModule module = getWebservicesModules().get(cname);
        if (module == null)
        {
            module = new WebservicesModule(cname);
            getWebservicesModules().put(cname, module);
        }
        // Step 2. Retrieve metadata information
        String classname = classMetadata.getJClass().getName().replace('/', '.');
        Class<?> klass = null;
        try
        {
            klass = classLoader.loadClass(classname);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new WSException("Impossible to load the WebService class: " + classname, cnfe);
        }

        // Step 3. Create implInfo
        // read the annotations
        IWebServiceMarker ws = classMetadata.getWebServiceMarker();
        JOnASJaxWsImplementorInfo jaxWsImplementorInfo = new JOnASJaxWsImplementorInfo(klass, ws);
        // Step 4, First check if the container has already been created
        WebservicesContainer container = module.findContainer(jaxWsImplementorInfo.getWsdlLocation());

        // Otherwise create and initialize one
        if (container == null)
        {
            container = new WebservicesContainer(jaxWsImplementorInfo.getWsdlLocation());
            // Add this container to the module
            module.addContainer(container);
        }
        String wsdlLocation = JAXWSClassUtils.getWsdlLocation(klass);
        // Step 5. WSDL location must be specified for POJOs in the current
        // implementation
        if (wsdlLocation == null || "".equals(wsdlLocation))
        {
            throw new WSException("The wsdl location must be specified for " + klass.getName() + "!");
        }
        // Step 6. Create endpoint
        String serviceName = JAXWSClassUtils.getServiceName(klass);
        // compute the pattern of the endpoint from the service name
        String pattern = null;
        // A non-empty service name gives "/Calc" for "Calc". An empty one falls back to the class
        // name, e.g. Foo gives "/FooService".
        if (!("".equals(serviceName)))
        {
            pattern = "/" + serviceName;
        }
        else
        // compute one from the class name
        {
            pattern = "/" + klass.getSimpleName() + "Service";
        }
        PortMetaData pmd = new PortMetaData();
        pmd.setUrlPattern(pattern);
        pmd.setWSDLLocation(wsdlLocation);
        // create a string buffer to receive the XML source
        StringBuffer handlerXML = new StringBuffer();
        try
        {
            HandlerChain hc = klass.getAnnotation(HandlerChain.class);
            if (hc != null)
            {
                // The handler file is resolved as a resource of the endpoint class's own loader,
                // not the classLoader argument.
                URL handlerURL = klass.getClassLoader().getResource(hc.file());
                if (handlerURL == null)
                {
                    throw new FileNotFoundException(hc.file());
                }
                // The stream is read with the platform default charset.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(handlerURL.openStream())))
                {
                    for (String line = br.readLine(); line != null; line = br.readLine())
                    {
                        // Lines are appended without separators, so the stored XML carries no line
                        // breaks.
                        handlerXML.append(line);
                    }
                }
                // Only set when @HandlerChain is present. Otherwise the port metadata has no
                // handler XML.
                pmd.setHandlerXML(handlerXML.toString());
            }
        }
        catch (IOException ioe)
        {
            throw new WSException("Unable to Get the handler description file for" + serviceName + "!", ioe);
        }
        finally
        {
            // Let's make debug easier!
            if (pmd.getHandlerXML() != null)
            {
                // Runs even when reading the handler file failed.
                logger.debug("Found handlers in this package!");
            }
        }
        // And Now create the Endpoint object
        Axis2WSEndpoint endpoint = new Axis2WSEndpoint(klass, IWebServiceEndpoint.EndpointType.POJO, pmd, null);
        // init must succeed before the endpoint is added. A failed endpoint is never registered in
        // the container.
        try
        {
            // Initialize the endpoint(i.e Axis2WSEndpoint)
            endpoint.init();
        }
        catch (Exception e)
        {
            throw new WSException("Exception occurs when creating POJO endpoint for" + serviceName + "!", e);
        }
        // Step 7. Finally add the endpoint to the container
        logger.info("Endpoint {0} inited", serviceName);
        container.addEndpoint(endpoint);
        return endpoint;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.ow2.jonas.ws.jaxws.IJAXWSService#finalizePOJODeployment(javax.servlet
     * .ServletContext)
     */
    public void finalizePOJODeployment(ServletContext servletContext)
    {
        if (!interceptFinalizePOJODeployment)
        {
            finalizePOJODeploymentImpl(servletContext);
        }
        else
        {
            try
            {
                instanceManager.onEntry(this, "finalizePOJODeployment$javax_servlet_ServletContext",
                        new Object[]{servletContext});
                finalizePOJODeploymentImpl(servletContext);
                instanceManager.onExit(this, "finalizePOJODeployment$javax_servlet_ServletContext", null);
            }
            catch (Throwable e)
            {
                instanceManager.onError(this, "finalizePOJODeployment$javax_servlet_ServletContext", e);
                throw e;
            }
        }
    }

    /**
     * Intermediate step used when some vendor specific actions
     * must be performed after the deployment of a Servlet
     * @param servletContext
     */
    private void finalizePOJODeploymentImpl(ServletContext servletContext)
    {
    // Nothing special to do
    }

    /*
     * (non-Javadoc)
     * @see
     * org.ow2.jonas.ws.jaxws.IJAXWSService#undeployPOJOEndpoints(javax.servlet
     * .ServletContext)
     */
    public void undeployPOJOEndpoints(ServletContext servletContext)
    {
        if (!interceptUndeployPOJOEndpoints)
        {
            undeployPOJOEndpointsImpl(servletContext);
        }
        else
        {
            try
            {
                instanceManager.onEntry(this, "undeployPOJOEndpoints$javax_servlet_ServletContext",
                        new Object[]{servletContext});
                undeployPOJOEndpointsImpl(servletContext);
                instanceManager.onExit(this, "undeployPOJOEndpoints$javax_servlet_ServletContext", null);
            }
            catch (Throwable e)
            {
                instanceManager.onError(this, "undeployPOJOEndpoints$javax_servlet_ServletContext", e);
                throw e;
            }
        }
    }

    /**
     * Undeploy endpoints
     * First find out the webapp root directory
     * Then check if we have an axis2 module related to this directory
     * @param servletContext The servlet context
     */
    private void undeployPOJOEndpointsImpl(ServletContext servletContext)
    {
        // Must produce the same key used at deployment, or the module is not found and nothing is
        // undeployed.
        String cname = findUniqueContextName(servletContext);
        WebservicesModule module = getWebservicesModules().get(cname);
        // No module for this context means nothing was deployed there, so this is a no-op.
        if (module != null)
        {
            // The module is stopped before it leaves the map, so its endpoints are shut down while
            // it is still reachable.
            module.stop();
            getWebservicesModules().remove(cname); // remove the Module from the Pool
        }
    }

    public void bindEventService(
            IEventService service)
    {
        if (!interceptBindEventService)
        {
            bindEventServiceImpl(service);
        }
        else
        {
            try
            {
                instanceManager.onEntry(this, "bindEventService$org_ow2_util_event_api_IEventService",
                        new Object[]{service});
                bindEventServiceImpl(service);
                instanceManager.onExit(this, "bindEventService$org_ow2_util_event_api_IEventService", null);
            }
            catch (Throwable e)
            {
                instanceManager.onError(this, "bindEventService$org_ow2_util_event_api_IEventService", e);
                throw e;
            }
        }
    }

    /**
     * Set the EventService
     * @param eventService the EventService to set
     */
    private void bindEventServiceImpl(IEventService eventService)
    {
        logger.info("EventService instance {0}", eventService);
        // Goes through the setter so the value reaches the InstanceManager when the field is
        // intercepted.
        this.setEventService(eventService);
    }

    public void unbindEventService(IEventService service)
    {
        if (!interceptUnbindEventService)
        {
            unbindEventServiceImpl(service);
        }
        else
        {
            try
            {
                instanceManager.onEntry(this, "unbindEventService$org_ow2_util_event_api_IEventService",
                        new Object[]{service});
                unbindEventServiceImpl(service);
                instanceManager.onExit(this, "unbindEventService$org_ow2_util_event_api_IEventService", null);
            }
            catch (Throwable e)
            {
                instanceManager.onError(this, "unbindEventService$org_ow2_util_event_api_IEventService", e);
                throw e;
            }
        }
    }

    /**
     * Set null the EventService
     * @param eventService the EventService to set (not used)
     */
    private void unbindEventServiceImpl(IEventService eventService)
    {
        // The argument is ignored. Any unbind clears the current service.
        this.setEventService(null);
    }

    /**
     * Find out the webapp root directory name from the servletContext
     * @param servletContext the servletcontext
     * @return the name of the directory
     */
    private String findUniqueContextName(ServletContext servletContext)
    {
        if (!interceptFindUniqueContextName)
        {
            return findUniqueContextNameImpl(servletContext);
        }
        else
        {
            try
            {
                instanceManager.onEntry(this, "findUniqueContextName$javax_servlet_ServletContext",
                        new Object[]{servletContext});
                String result =
                        findUniqueContextNameImpl(servletContext);
                instanceManager.onExit(this, "findUniqueContextName$javax_servlet_ServletContext", result);
                return result;
            }
            catch (Throwable e)
            {
                instanceManager.onError(this, "findUniqueContextName$javax_servlet_ServletContext", e);
                throw e;
            }
        }
    }

    /**
     * Find out the webapp root directory name from the servletContext
     * @param servletContext the servletcontext
     * @return the name of the directory
     */
    private String findUniqueContextNameImpl(ServletContext servletContext)
    {
        // ServletContext.getRealPath returns null when the context cannot be mapped to a local
        // directory. The context path, unique within the host, is the key then.
        String result = servletContext.getRealPath("/");
        if (result == null)
        {
            result = servletContext.getContextPath();
        }
        return result;
    }

    // iPOJO Extension

    /*
     * iPOJO Boolean fields for intercepted methods
     */
    private boolean interceptDoStart;

    private boolean interceptDoStop;

    private boolean interceptCreateNamingReference;

    private boolean interceptCreatePOJOWebServiceEndpoint;

    private boolean interceptFinalizePOJODeployment;

    private boolean interceptUndeployPOJOEndpoints;

    private boolean interceptBindEventService;

    private boolean interceptUnbindEventService;

    private boolean interceptFindUniqueContextName;

    /*
     * iPOJO fields initialization
     */
    private InstanceManager instanceManager;

    /*
     * Constructors
     */
    public Axis2Service()
    {
        // Without an InstanceManager, every intercept flag stays false and all fields are used
        // directly.
        this(null);
    }

    private Axis2Service(InstanceManager im)
    {
        // The manager must be installed before the map is set. That way an intercepted
        // webservicesModules field receives its initial map through onSet.
        setInstanceManager(im);
        setWebservicesModules(new HashMap<String, WebservicesModule>());
    }

    /**
     * Set iPOJO InstanceManager (if any)
     * @param im iPOJO InstanceManager to set
     */
    private void setInstanceManager(InstanceManager im)
    {
        // A null manager leaves instanceManager null and every intercept flag false.
        if (im == null)
        {
            return;
        }
        instanceManager = im;
        // Intercept flags are decided once, here. Adding, renaming or changing the parameters of a
        // wrapped method needs a matching id string below and in its wrapper.
        Set registredFields = instanceManager.getRegistredFields();
        if (registredFields != null)
        {
            if (registredFields.contains("eventService"))
            {
                interceptEventService = true;
            }
            if (registredFields.contains("webservicesModules"))
            {
                interceptWebservicesModules = true;
            }
        }
        Set registredMethods = instanceManager.getRegistredMethods();
        if (registredMethods != null)
        {
            if (registredMethods.contains("doStart"))
            {
                interceptDoStart = true;
            }
            if (registredMethods.contains("doStop"))
            {
                interceptDoStop = true;
            }
            if (registredMethods.contains("createNamingReference$org_ow2_util_ee_metadata_common_api_struct_IJaxwsWebServiceRef"))
            {
                interceptCreateNamingReference = true;
            }
            if (registredMethods.contains("createPOJOWebServiceEndpoint$org_ow2_util_ee_metadata_war_api_IWarClassMetadata$java_lang_ClassLoader$javax_servlet_ServletContext"))
            {
                interceptCreatePOJOWebServiceEndpoint = true;
            }
            if (registredMethods.contains("finalizePOJODeployment$javax_servlet_ServletContext"))
            {
                interceptFinalizePOJODeployment = true;
            }
            if (registredMethods.contains("undeployPOJOEndpoints$javax_servlet_ServletContext"))
            {
                interceptUndeployPOJOEndpoints = true;
            }
            if (registredMethods.contains("bindEventService$org_ow2_util_event_api_IEventService"))
            {
                interceptBindEventService = true;
            }
            if (registredMethods.contains("unbindEventService$org_ow2_util_event_api_IEventService"))
            {
                interceptUnbindEventService = true;
            }
            if (registredMethods.contains("findUniqueContextName$javax_servlet_ServletContext"))
            {
                interceptFindUniqueContextName = true;
            }
        }
    }

    public ComponentInstance getComponentInstance()
    {
        // Null when the service was built with the public constructor.
        return instanceManager;
    }

}
