package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elementsimpl.OptionImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser component for option elements contained by setting elements in a PCG
 * document.
 */
public class OptionElementHandler extends PCGBaseHandler
{
	/**
	 * Options keep document order and duplicates are all kept.
	 */
	private List<Option> currentOptionList;
	private boolean foundOption = false;

	/**
	 * Constructor for the OptionElementHandler class.
	 */
	public OptionElementHandler()
	{
		currentOptionList = new ArrayList<Option>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler#cleanUp()
	 */
	@Override
	public void cleanUp()
	{
		currentOptionList = null;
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
		if(foundOption == true && qName.equals("option"))
		{
			foundOption = false;
			returnValue = 1;
		}
		return returnValue;
	}

	/**
	 * Getter on the internal list of options.
	 * 
	 * @return an array with the Option objects parsed so far
	 */
	public Option[] getOptions()
	{
		// Returns a new array holding each option parsed so far; fails if called after cleanUp.
		return currentOptionList.toArray(new Option[currentOptionList.size()]);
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

		if(qName.equals("option"))
		{
			int value;
			final String name = attributes.getValue("name");
			String valueString = attributes.getValue("value");
			// A missing value is read as "0", which takes the binary path and gives 0.
			valueString = (valueString == null) ? "0" : valueString;
			
			// Values with a 0x prefix are hex and kept to 16 bits, e.g. "0x1FFFF" becomes 0xFFFF.
			if(valueString.startsWith("0x"))
			{
				value = Integer.parseInt(valueString.replaceFirst("0x", ""), 16);
				value &= 0xFFFF;
			}
			else
			{
				// Otherwise the value is binary with whitespace allowed and kept to 8 bits, e.g.
				// "0000 0101" becomes 5.
				valueString = valueString.replaceAll("\\s", "");
				
				value = Integer.parseInt(valueString, 2);
				value &= 0xFF;
			}
			
			currentOptionList.add(new OptionImpl(
				name,
				value,
				attributes.getValue("description"),
				attributes.getValue("mode")));
			
			returnValue = 1;
			foundOption = true;
		}

		return returnValue;
	}
}
