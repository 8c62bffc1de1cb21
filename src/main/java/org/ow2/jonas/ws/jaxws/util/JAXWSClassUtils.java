package org.ow2.jonas.ws.jaxws.util;

import javax.jws.WebService;

/**
 * Reads the @WebService annotation of an endpoint class.
 */
public final class JAXWSClassUtils
{

    private JAXWSClassUtils()
    {
    }

    /**
     * @param klass the endpoint class
     * @return the annotation's WSDL location, null when the class has no @WebService
     */
    public static String getWsdlLocation(Class<?> klass)
    {
        WebService ws = klass.getAnnotation(WebService.class);
        // Null only without the annotation. With it, an unset wsdlLocation gives the annotation's
        // default "".
        return ws == null ? null : ws.wsdlLocation();
    }

    /**
     * @param klass the endpoint class
     * @return the annotation's service name, "" when the class has no @WebService
     */
    public static String getServiceName(Class<?> klass)
    {
        WebService ws = klass.getAnnotation(WebService.class);
        // Unlike getWsdlLocation, a missing annotation gives "" here.
        return ws == null ? "" : ws.serviceName();
    }

}
