package com.microchip.mplab.mdbcore.pm5.service;

import java.util.List;

/**
 * Interface for managing connection to the Com Service for use by 
 * communicating with PICkit5, MPLAB Snap, etc. services.
 * The path to the service is passed in when constructed and the 
 * necessary ip address, sockets, etc. are configured
 */
public interface ServiceCom
{
    
    /**
     * Connect this Com Provider to a running and configured service
     * @param ipAddress
     * @param port
     * @param refNum
     * @return the reference number of the connection
     * @throws Pm5ServiceException Throws a PICkit5 Exception on failure  with required error number (e.g. not responding event)
     */
    public int connect(String ipAddress, int port, int refNum) throws Pm5ServiceException;
    
    /** 
     * If connected to a service, disconnect
     * @param refNum The check for whether to disconnect should be done in the child class
     * @throws Pm5ServiceException Throws a PICkit5 Exception on failure  with required error number (e.g. not responding event)
     */
    public void disconnect(int refNum) throws Pm5ServiceException; 

    /**
     * Sends the passed in data over the comm provider
     * @param data - data to be sent by the provider
     * @param timeOut
     * @return returns the response data if supported by the provider
     * @throws Pm5ServiceException Throws a PICkit5 Exception on failure  with required error number (e.g. not responding event)
     */
    public String sendAndReceiveData(String data, int timeOut) throws Pm5ServiceException;

    /**
     * Set up the list of command line entries to use for the specific service instance
     * @param port
     * @return the command line entries
     */
    public List<String> getServiceCommandLine(int port);
}
