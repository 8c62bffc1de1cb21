// Stand-in for the class metadata type of the code maker's utility library, which is not fetched.
package org.ow2.util.ee.metadata.war.api;

import org.ow2.util.ee.metadata.ws.api.struct.IWebServiceMarker;

/**
 * The metadata of a class of a web application.
 */
public interface IWarClassMetadata
{

    /**
     * The scanned class.
     */
    interface JClass
    {
        /**
         * @return the class's internal, slash-separated name
         */
        String getName();
    }

    /**
     * @return the scanned class
     */
    JClass getJClass();

    /**
     * @return the class's @WebService metadata
     */
    IWebServiceMarker getWebServiceMarker();

}
