/*
 * Collects the setting elements of one register into a map keyed by name, with the options of each
 * setting gathered by a fresh OptionElementHandler. A setting start tag records the setting's
 * attributes and opens that handler, and tags inside the setting are forwarded to it. The setting
 * end tag builds a SettingImpl from the recorded attributes and the parsed options, then stores
 * it.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SettingImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for setting elements contained by register elements in a PCG document.
 */
public class SettingElementHandler extends PCGBaseHandler
{
	private OptionElementHandler optionsHandler = null;
	private SettingImpl currentSetting;
	String settingName;
	String settingAlias;
	String settingDefault;
	String settingDescription;
	String settingMask;
	/**
	 * Created with the handler and returned as is by getSettingsMap. Any holder of this map, such
	 * as the RegisterImpl built in RegisterElementHandler, therefore sees settings added after it
	 * was handed out.
	 */
	private Map<String, Setting> settingsMap = new HashMap<String, Setting>();
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler#cleanUp()
	 */
	@Override
	public void cleanUp()
	{
		optionsHandler = null;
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
		if(qName.equals("setting")) 
		{
			currentSetting = new SettingImpl(
					settingName, 
					settingAlias, 
					settingDescription, 
					settingDefault, 
					optionsHandler.getOptions(), 
					settingMask);
			// A later setting with the same name replaces the earlier one in the map.
			settingsMap.put(settingName, currentSetting);
			optionsHandler = null;
		}
		else if(optionsHandler != null)
		{
			return optionsHandler.endElementPCG(uri, localName, qName);
		}
		
		// Any end tag outside an open setting also returns 1, including tags that no handler here
		// claimed.
		return 1;
	}
	
	/**
	 * Getter on the setting map.
	 * @return the Map containing all the Setting instances.
	 */
	public Map<String, Setting> getSettingsMap()
	{
		return settingsMap;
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
		if(qName.equals("setting"))
		{
			optionsHandler = new OptionElementHandler();
			settingName = attributes.getValue("name");
			settingAlias = attributes.getValue("alias");
			settingDefault = attributes.getValue("default");
			settingDescription = attributes.getValue("description");
			// These fields are overwritten at each setting start and read only when the matching
			// setting end tag builds the SettingImpl.
			settingMask = attributes.getValue("mask");
			return 1;
		}
		else if(optionsHandler != null)
		{
			return optionsHandler.startElementPCG(uri, localName, qName, attributes);
		}
		// Returns -1 only for a non-setting tag while no setting is open.
		return -1;
	}

}
