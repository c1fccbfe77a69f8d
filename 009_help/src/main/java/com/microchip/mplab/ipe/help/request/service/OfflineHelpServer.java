/*
 * Declares a startable service that reports separate app, lookup and viewer ports.
 */
package com.microchip.mplab.ipe.help.request.service;

public interface OfflineHelpServer {

    boolean start();

    int getAppPort();

    int getLookupPort();

    int getViewerPort();

}
