/*
 * Command-line tool that loads the device named by the first argument as an xPIC and prints its
 * sections one after another through the inherited ShowPIC display methods. The region section
 * also prints the file register range and the instruction regions. Each expected failure becomes a
 * one-line message instead of a stack trace.
 */
package com.microchip.mplab.crownkingx;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.Stream;
import com.microchip.crownking.edc.ShowPIC;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class xShowPIC extends ShowPIC
{
	/*
	 * Display information about a device, including the MPLAB extensions.
	 *
	 * Usage: the first argument is the device name.
	 */

	public xShowPIC(String[] args){ }

	public void displayRegions(xPIC pic)
    {
    	super.displayRegions(pic);
    	
    	// The extra output appears only when the inherited showRegions flag is set.
    	if(!showRegions)
            return;

        Stream.println1("File Registers (MPLAB Extension):");
        System.out.println("  "+fmtRange(pic.getFileRange()));
        
        Stream.println1("Inst Regions (MPLAB Extension):");
        for(Node node : pic.getInstRegions())
            System.out.println(fmtRegion(node));
    }
    
	public static void main(String[] args)
	{
	    // Initialized because the catch block reads it and the compiler requires it to be
	    // definitely assigned there.
	    String strDevice = "?";
	    
	    try
	    {
	    	// With no arguments the tool exits without printing anything.
	    	if (args.length < 1)
	    		return;

			strDevice = args[0];
			xPIC pic = new xPIC(strDevice);
			xShowPIC dprintpic = new xShowPIC(args);

			dprintpic.displayBasics(pic);
			dprintpic.displayDebug(pic);
			dprintpic.displayClock(pic);
			dprintpic.displayPower(pic);
			dprintpic.displayRegions(pic);
			dprintpic.displaySFRs(pic);
			dprintpic.displayDCRs(pic);
			dprintpic.displayNMMRs(pic);
		}
        catch( Anomaly x )
        {
            System.out.println("Can't find device: "+strDevice);
        }
	    catch(ParserConfigurationException pce)
        {
            System.out.println("Can't configure the XML Parser.");
        }
        catch(IOException ioe)
        {
            System.out.println("Can't find the XML file.");
        }
        catch(SAXException se)
        {
            System.out.println("Can't parse the XML.");
        }
	}
}
