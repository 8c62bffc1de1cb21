/*
 * Sample endpoint named Calc, with a WSDL location, no handler chain and one operation.
 */
package org.ow2.jonas.ws.axis2.sample;

import javax.jws.WebService;

@WebService(serviceName = "Calc", wsdlLocation = "WEB-INF/wsdl/Calc.wsdl")
public class Calc
{
    public int add(int a, int b)
    {
        return a + b;
    }
}
