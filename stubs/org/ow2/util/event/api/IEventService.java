// Stand-in for the event service type of the code maker's utility library, which is not fetched.
package org.ow2.util.event.api;

/**
 * The server's event service.
 */
public interface IEventService
{
}
