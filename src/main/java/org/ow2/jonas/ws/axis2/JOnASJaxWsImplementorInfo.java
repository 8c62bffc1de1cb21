package org.ow2.jonas.ws.axis2;

import org.ow2.jonas.ws.jaxws.util.JAXWSClassUtils;
import org.ow2.util.ee.metadata.ws.api.struct.IWebServiceMarker;

/**
 * What is known of an endpoint class: its metadata marker first, then its own @WebService.
 */
public class JOnASJaxWsImplementorInfo
{

    private final Class<?> klass;

    private final IWebServiceMarker marker;

    /**
     * @param klass the endpoint class
     * @param marker the @WebService metadata read by the deployer
     */
    public JOnASJaxWsImplementorInfo(Class<?> klass, IWebServiceMarker marker)
    {
        this.klass = klass;
        this.marker = marker;
    }

    /**
     * @return the marker's WSDL location when it gives one, else the class's @WebService one
     */
    public String getWsdlLocation()
    {
        String wsdlLocation = marker.getWsdlLocation();
        // Null and "" both mean the marker gives none. The fallback still returns null when the
        // class has no @WebService.
        if (wsdlLocation == null || "".equals(wsdlLocation))
        {
            wsdlLocation = JAXWSClassUtils.getWsdlLocation(klass);
        }
        return wsdlLocation;
    }

}
