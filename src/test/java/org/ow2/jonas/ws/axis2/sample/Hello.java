/*
 * Sample endpoint with no serviceName, so tests expect the pattern /HelloService, and a
 * handlers.xml handler chain.
 */
package org.ow2.jonas.ws.axis2.sample;

import javax.jws.HandlerChain;
import javax.jws.WebService;

@WebService(wsdlLocation = "WEB-INF/wsdl/Hello.wsdl")
@HandlerChain(file = "handlers.xml")
public class Hello
{
    public String hello(String name)
    {
        return "Hello " + name;
    }
}
