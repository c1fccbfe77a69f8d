/*
 * Collects interrupt elements from a SAX parse into a map keyed by their name attribute, building
 * one InterruptImpl from the attributes of each start tag. startElementPCG and endElementPCG
 * return 1 for tags they accept and -1 otherwise, so a parent handler can tell whether this
 * handler claimed a tag.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elementsimpl.InterruptImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for Interrupt elements in a PCG document.
 */
public class InterruptElementHandler extends PCGBaseHandler
{
	/**
	 * Created on the first interrupt, so it stays null, and getInterruptMap returns null, when no
	 * interrupt element was seen or after cleanUp.
	 */
	private Map<String, Interrupt> interruptMap;
	private boolean foundInterrupt = false;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler#cleanUp()
	 */
	@Override
	public void cleanUp()
	{
		interruptMap = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler#endElementPCG(
	 * java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public int endElementPCG(String uri, String localName, String qName) throws SAXException
	{
		int returnValue = -1;
		// Only an interrupt end tag that follows an accepted start is claimed; any other end tag
		// returns -1 and leaves the flag as it is.
		if(foundInterrupt == true && qName.equals("interrupt"))
		{
			foundInterrupt = false;
			returnValue = 1;
		}
		return returnValue;
	}

	/**
	 * Getter on the interrupt map
	 * 
	 * @return the internal interrupt Map instance
	 */
	public Map<String, Interrupt> getInterruptMap()
	{
		return interruptMap;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler#startElementPCG
	 * (java.lang.String, java.lang.String, java.lang.String,
	 * org.xml.sax.Attributes)
	 */
	@Override
	public int startElementPCG(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		int returnValue = -1;
		if(qName.equals("interrupt"))
		{
			if(interruptMap == null)
			{
				interruptMap = new HashMap<String, Interrupt>();
			}

			final String name = attributes.getValue("name");
			final String vectorString = attributes.getValue("vector");
			// A missing vector or irq attribute becomes -1; a present but non-numeric value makes
			// Integer.parseInt throw NumberFormatException, which ends this call.
			final int vector = (vectorString == null) ? -1 : Integer.parseInt(vectorString);
			final String irqString = attributes.getValue("irq");
			final int irq = (irqString == null) ? -1 : Integer.parseInt(irqString);

			// A second interrupt with the same name replaces the first, and a missing name is
			// stored under a null key, which HashMap allows.
			interruptMap.put(name, new InterruptImpl(
				name,
				attributes.getValue("flag"),
				attributes.getValue("enable"),
				attributes.getValue("priority"),
				attributes.getValue("priority_range"),
				attributes.getValue("handler_name"),
				attributes.getValue("description"),
				vector,
				irq));
			
			foundInterrupt = true;
			returnValue = 1;
		}

		return returnValue;
	}

}
