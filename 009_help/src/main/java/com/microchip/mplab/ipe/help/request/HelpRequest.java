/*
 * Base type for a help query that renders itself as a lookup-service URL.
 */
package com.microchip.mplab.ipe.help.request;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class HelpRequest {

    public abstract URL getURL(String baseUrl, boolean redirect) throws MalformedURLException;

}
