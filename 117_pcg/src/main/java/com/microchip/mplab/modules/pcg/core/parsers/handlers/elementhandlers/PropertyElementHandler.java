/*
 * Collects property elements into a two-level map from the type attribute to the property name to
 * Property, and files any property without a type under "general". A start tag is claimed by
 * returning 1. The foundProperty flag lets the end tag be claimed only after a matching start.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elements.Property;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for property elements in a PCG document.
 */
public class PropertyElementHandler extends PCGBaseHandler
{
	/**
	 * Created on the first property, so getPropertyMap returns null when no property was seen and
	 * after cleanUp.
	 */
	private Map<String, Map<String, Property>> propertyMap;
	boolean foundProperty = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler#cleanUp()
	 */
	@Override
	public void cleanUp()
	{
		propertyMap = null;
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
		if(foundProperty == true && qName.equals("property"))
		{
			foundProperty = false;
			returnValue = 1;
		}
		return returnValue;
	}

	/**
	 * Getter on the map containing Property objects.
	 * 
	 * @return the internal Map instance
	 */
	public Map<String, Map<String, Property>> getPropertyMap()
	{
		return propertyMap;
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

		if(qName.equals("property"))
		{
			if(propertyMap == null)
			{
				propertyMap = new HashMap<String, Map<String, Property>>();
			}
			
			final String type = attributes.getValue("type");
			final Property prop = new Property(
				attributes.getValue("name"),
				attributes.getValue("alias"),
				attributes.getValue("value"));
			
			if(type != null)
			{
				// Within one type, a later property with the same getName() value replaces the
				// earlier one.
				Map<String, Property> typeMap = propertyMap.get(type);
				if(typeMap != null)
				{
					typeMap.put(prop.getName(), prop);
				}
				else
				{
					typeMap = new HashMap<String, Property>();
					typeMap.put(prop.getName(), prop);
					propertyMap.put(type, typeMap);
				}
			}
			// Properties without type are added to the general category
			else
			{
				// A property whose type attribute is "general" lands in the same inner map as
				// untyped ones, so the two can replace each other by name.
				Map<String, Property> typeMap = propertyMap.get("general");
				if(typeMap != null)
				{
					typeMap.put(prop.getName(), prop);
				}
				else
				{
					typeMap = new HashMap<String, Property>();
					typeMap.put(prop.getName(), prop);
					propertyMap.put("general", typeMap);
				}
			}

			// Marks the property as open so that the next property end tag returns 1; any other
			// end tag still returns -1.
			foundProperty = true;
			returnValue = 1;
		}

		return returnValue;
	}

}
