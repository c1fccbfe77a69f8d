package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.logger.MPLABLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton wrapper around UsbHid that adds retries to every report write and read, and forwards
 * notifications to the parent.
 */
public class Com implements PK2Notify {

    private static int WRITE_TIMEOUT = 500;                    //  Number of milliseconds for a write to timeout
    private static int RETRIES = 3;                            //  Number of retries for writes and reads
    private static int RETRY_SLEEP = 100;                      //  Number of milliseconds to sleep between retries
    private static Com theOne = null;
    private UsbHid driver = null;
    private int retries = RETRIES;                             //  Number of retries for writes and reads
    private int retrySleep = RETRY_SLEEP;                      //  Number of milliseconds to sleep between retries
    private boolean attemptingWrite = false;
    private boolean writeTimeOut = false;
    private static Helper helper = null;
    private static Logger logger = null;
    private boolean showData = false;

    MPLABCommTool tool;

    private PK2Notify parent = null;

    public static Com getInstance() {
        if ( theOne == null ) {
            theOne = new Com();
        }
        return theOne;
    }

    public void init( MPLABCommTool tool, PK2Notify parent ) {

        retries = RETRIES;
        retrySleep = RETRY_SLEEP;
        attemptingWrite = false;
        writeTimeOut = false;
        helper = Helper.getInstance();
        logger = MPLABLogger.mplog;

        this.parent = parent;
        // Each init builds a new driver; callers should deInit first so an open driver is closed.
        driver = new UsbHid( tool, parent );
        this.tool = tool;
    }

    void deInit() {
        helper = null;
        logger = null;
        if ( driver != null && driver.isConnected() ) {
            driver.close();
        }
        driver = null;
    }

    public MPLABCommTool getTool() {
        return(tool);
    }

    /**
     * @return the show data flag
     */
    public boolean isShowData() {
        return(
          showData );
    }

    /**
     * @param showData the show data flag to set
     */
    public void setShowData( boolean showData ) {
        this.showData = showData;
    }

    public void setRetryParameters() {
        retries = RETRIES;
        retrySleep = RETRY_SLEEP;
    }

    /**
     * Zero or negative retries makes write and read fail at once with no attempt.
     */
    public void setRetryParameters( int retries, int retrySleep ) {
        this.retries = retries;
        this.retrySleep = retrySleep;
    }

    /**
     * Write data to the device.
     * @param data the data to be written.
     * @throws PKException 
     */
    public void write( byte data[] ) throws PKException {
        boolean ret = false;
        int retry = 0;

        if ( showData ) {
        }

        // Tries at most retries times, sleeping between failures; only after every attempt fails
        // does it throw WriteFailed.
        for ( ; ( ret == false ) && ( retry < retries ); retry++ ) {

            ret = driver.writeReport( data );

            if ( ret == true ) {
                break;
            }

            logger.log( Level.WARNING, "Com::write, failed writeReport. Retry #{0}", retry );
            helper.sleep( retrySleep );
        }

        if ( ret == false ) {
            throw new PKException( PKException.PKExceptionType.WriteFailed );
        }
    }

    /**
     * Reads data from the device.
     * @param data the packet of data to read into
     * @throws PKException 
     */
    public void read( byte data[] ) throws PKException {

        boolean ret = false;
        int retry = 0;

        while ( ( ret == false ) && ( retry < retries ) ) {

            // Only a failed readReport is retried; a successful read ends the loop unless it
            // matches the timeout pattern.
            ret = driver.readReport( data );

            if ( ret == false ) {
                logger.log( Level.WARNING, "Com::read, failed readReport. Retry #{0}", retry );
                helper.sleep( retrySleep );
                retry++;
            }
            else if (
              data [ 0 ] == 0x09 &&
              data [ 1 ] == 0x22 &&
              data [ 2 ] == 0x63 &&
              data [ 3 ] == 0x02 &&
              data [ 4 ] == 0x29 &&
              data [ 5 ] == (byte) 0x95
              ) {
                // This reply pattern signals a read timeout
                throw new PKException( PKException.PKExceptionType.ReadIOTimeOut );
            } else {
                break;
            }
        }

        if ( ret == false ) {
            throw new PKException( PKException.PKExceptionType.ReadFailed );
        }
        if ( showData ) {
        }
    }

    public boolean connect() {
        boolean res = false;

        // Closes an open link before reconnecting, so connect always starts from a fresh
        // connection.
        if ( driver.isConnected() == true ) {
            driver.close();
        }

        res = driver.connect();

        return res;
    }

    @Override
    public void Notify( Object what ) {
        parent.Notify(what);
    }
}
