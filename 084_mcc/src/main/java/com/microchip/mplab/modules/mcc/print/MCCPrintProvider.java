/*
 * Supplies a print job named "Pin Manager" from a single Printable. getPages always returns a 1x1
 * grid holding one page sized to the caller's width and height.
 */
package com.microchip.mplab.modules.mcc.print;

import java.awt.print.Printable;
import java.util.Date;

import org.netbeans.spi.print.PrintPage;
import org.netbeans.spi.print.PrintProvider;

public class MCCPrintProvider implements PrintProvider{
    
    Printable printable;

    public MCCPrintProvider(Printable printable) {
        this.printable = printable;
    }

    @Override
    public String getName() {
        return "Pin Manager";
    }

    @Override
    public PrintPage[][] getPages(int width, int height, double ratio) {
            // One row and one column regardless of size.
            PrintPage[][] ret = new PrintPage[1][1];
            ret[0][0] = new MCCPrintPage(printable, width, height, ratio);
            return ret;
    }

    @Override
    public Date lastModified() {
        // Returns the current time on every call, so the content always appears freshly modified.
        return new Date();
    }
    
}
