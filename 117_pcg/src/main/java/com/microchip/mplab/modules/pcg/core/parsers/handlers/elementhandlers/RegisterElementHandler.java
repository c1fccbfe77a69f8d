package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.elementsimpl.RegisterImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SettingImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for Register elements and its children in a PCG document.
 */
public class RegisterElementHandler extends PCGBaseHandler
{
	/**
	 * Register being filled; its settings map is the live map of the current
	 * SettingElementHandler, so settings added later still appear in it.
	 */
	private Register currentRegister;
	
	private SettingElementHandler settings = null;

	private List<Register> registerList;
	/**
	 * Constructor for the RegisterElementHandler class.
	 */
	public RegisterElementHandler()
	{
		// Registers keep document order, and duplicate names are all kept.
		registerList = new ArrayList<Register>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler#cleanUp()
	 */
	@Override
	public void cleanUp()
	{
		currentRegister = null;
	}

	/**
	 * Getter on the internal list of registers.
	 * 
	 * @return an array with the register objects compiled so far.
	 */
	public Register[] getRegisters()
	{
		final Register[] array = new Register[registerList.size()];
		for(int i = 0; i < registerList.size(); ++i)
		{
			array[i] = registerList.get(i);
		}
		return array;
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
		if(qName.equals("register"))
		{
			settings = new SettingElementHandler();
			currentRegister = new RegisterImpl(
					attributes.getValue("name"), 
					attributes.getValue("alias"), 
					settings.getSettingsMap());
			registerList.add(currentRegister);
			return 1;
		}
		else if(settings != null)
		{
			// While inside a register, other tags go to its setting handler; outside one they are
			// declined.
			return settings.startElementPCG(uri, localName, qName, attributes);
		}
		
		return -1;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler#endElementPCG
	 * (java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public int endElementPCG(String uri, String localName, String qName) throws SAXException
	{
		if(qName.equals("register"))
		{
			// Whenever we encounter a register with no children, we
			// still want to have a single setting for that register
			Map<String, Setting> settingMap = settings.getSettingsMap();
			// A register with no settings gets one default setting named by the register alias, so
			// consumers always see at least one.
			if(settingMap.isEmpty())
			{
				Setting se = new SettingImpl(currentRegister.getAlias(), currentRegister.getAlias(), null, null, null, null);
				settingMap.put(se.getName(), se);
			}
			settings = null;
		}
		else if(settings != null)
		{
			return settings.endElementPCG(uri, localName, qName);
		}
		// Unmatched end tags are reported as handled, unlike the -1 used by the leaf handlers.
		return 1;
	}
}
