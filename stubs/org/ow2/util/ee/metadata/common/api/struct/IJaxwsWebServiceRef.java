// Stand-in for the service-ref metadata type of the code maker's utility library, which is not fetched.
package org.ow2.util.ee.metadata.common.api.struct;

/**
 * The metadata of a service-ref.
 */
public interface IJaxwsWebServiceRef
{
}
