package org.ow2.jonas.ws.jaxws;

/**
 * Metadata of an endpoint's port: URL pattern, WSDL location and handler XML.
 */
public class PortMetaData
{

    /**
     * Every field starts null. Axis2WSEndpoint.init() needs the pattern set beforehand, with a
     * leading slash.
     */
    private String urlPattern;

    private String wsdlLocation;

    /**
     * Null means the port has no handler chain; otherwise it holds the chain file's text.
     */
    private String handlerXML;

    /**
     * @return the URL pattern at which the endpoint is mapped
     */
    public String getUrlPattern()
    {
        return urlPattern;
    }

    /**
     * @param urlPattern the URL pattern at which the endpoint is mapped
     */
    public void setUrlPattern(String urlPattern)
    {
        this.urlPattern = urlPattern;
    }

    /**
     * @return the WSDL location
     */
    public String getWSDLLocation()
    {
        return wsdlLocation;
    }

    /**
     * @param wsdlLocation the WSDL location
     */
    public void setWSDLLocation(String wsdlLocation)
    {
        this.wsdlLocation = wsdlLocation;
    }

    /**
     * @return the handler chain's XML, null when the port has none
     */
    public String getHandlerXML()
    {
        return handlerXML;
    }

    /**
     * @param handlerXML the handler chain's XML
     */
    public void setHandlerXML(String handlerXML)
    {
        this.handlerXML = handlerXML;
    }

}
