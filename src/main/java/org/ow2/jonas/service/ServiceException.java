package org.ow2.jonas.service;

/**
 * Thrown when a service of the server cannot be started or stopped.
 */
public class ServiceException extends Exception
{
}
