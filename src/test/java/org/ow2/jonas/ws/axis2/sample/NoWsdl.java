/*
 * Sample endpoint with no WSDL location, which tests expect deployment to reject.
 */
package org.ow2.jonas.ws.axis2.sample;

import javax.jws.WebService;

@WebService
public class NoWsdl
{
    public void ping()
    {
    }
}
