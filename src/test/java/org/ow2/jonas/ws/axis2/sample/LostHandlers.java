/*
 * Sample endpoint whose @HandlerChain file the tests expect not to be found, so its deployment
 * fails.
 */
package org.ow2.jonas.ws.axis2.sample;

import javax.jws.HandlerChain;
import javax.jws.WebService;

@WebService(wsdlLocation = "WEB-INF/wsdl/LostHandlers.wsdl")
@HandlerChain(file = "lost-handlers.xml")
public class LostHandlers
{
    public void ping()
    {
    }
}
