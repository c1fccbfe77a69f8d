/*
 * Help source for a fixed remote lookup URL. Pages open through OpenPage, and prepare succeeds
 * only when OpenPage.isAllowedOnline allows online use.
 */
package com.microchip.mplab.ipe.help.request;

import com.microchip.mplab.ipe.help.request.tools.OpenPage;

import java.net.URL;

public class OnlineHelpSource extends HelpSource {
    private final String lookupUrl;
    
    public OnlineHelpSource(String lookupUrl) {
        this.lookupUrl = lookupUrl;
    }

    @Override
    public String getLookupUrl() {
        return lookupUrl;
    } 
    
    @Override
    public boolean openPage(URL url) {
        return OpenPage.openPage(url);
    }
    
    @Override
    public boolean prepare() {
        return OpenPage.isAllowedOnline();
    }
    
}
