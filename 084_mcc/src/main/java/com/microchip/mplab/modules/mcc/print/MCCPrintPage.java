/*
 * Wraps a Printable as one NetBeans print page whose paper exactly matches the requested width and
 * height. print hands the Printable that page format and page index 0, and logs any
 * PrinterException.
 */
package com.microchip.mplab.modules.mcc.print;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import org.netbeans.spi.print.PrintPage;
import org.openide.util.Exceptions;

public class MCCPrintPage implements PrintPage{
    
    int width;
    int height;
    Printable printable;
    PageFormat pageFormat;
    double ratio;

    public MCCPrintPage(Printable printable, int width, int height, double ratio) {
        super();
        this.printable = printable;
        this.width = width;
        this.height = height;
        this.ratio = ratio;
        pageFormat = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(width, height);
        // The imageable area covers the whole paper, so the Printable draws with zero margins from
        // the top-left corner.
        paper.setImageableArea(0, 0, width, height);
        pageFormat.setPaper(paper);
    }

    @Override
    public void print(Graphics graphics) {
        try {
            // Only page index 0 is ever requested.
            printable.print(graphics, pageFormat, 0);
        } catch (PrinterException ex) {
            // The exception is reported through the platform handler and not rethrown, so the
            // caller sees a normal return.
            Exceptions.printStackTrace(ex);
        }
    }
}
