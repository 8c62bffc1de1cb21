// Stand-in for the @WebService metadata type of the code maker's utility library, which is not fetched.
package org.ow2.util.ee.metadata.ws.api.struct;

/**
 * The @WebService metadata of a class.
 */
public interface IWebServiceMarker
{

    /**
     * @return the WSDL location, null when none is given
     */
    String getWsdlLocation();

}
