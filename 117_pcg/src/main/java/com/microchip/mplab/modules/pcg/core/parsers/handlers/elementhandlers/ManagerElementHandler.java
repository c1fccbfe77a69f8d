/*
 * Builds ManagerData objects from manager elements, keyed by their name attribute, by routing
 * nested tags to five child handlers for properties, modules, additional properties, registers and
 * interrupts. A manager start tag creates fresh child handlers and a new ParsingLock. Later start
 * tags are offered to the children while the lock is free; once a child accepts, the lock sends
 * start and end tags to that child. The manager end tag gathers the children's results into a
 * ManagerDataImpl and stores it. cleanUp clears the children and the map, so getManagerData
 * returns null afterwards.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ManagerDataImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.ModulesHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import static java.util.logging.Level.WARNING;

/**
 * Parser for the Manager element in the PCG document.
 */
public class ManagerElementHandler extends PCGBaseHandler
{
	private Map<String, ManagerData> managersMap;
	private RegisterElementHandler registerHandler;
	private PropertyElementHandler propertiesHandler;
	private InterruptElementHandler interruptsHandler;
	private ModulesHandler modulesHandler;
	private AdditionalPropertiesHandler additionalPropertiesHandler;
	private String managerName;
	private List<PCGBaseHandler> delegates;

	/**
	 * Package-private and null until the first manager start tag; both element methods check it
	 * for null before use.
	 */
	ParsingLock lock;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler#cleanUp()
	 */
	@Override
	public void cleanUp()
	{
		if(delegates != null)
		{
			for(PCGBaseHandler delegate : delegates)
			{
				delegate.cleanUp();
			}
			delegates.clear();
			delegates = null;
		}
		managersMap = null;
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

		if(qName.equals("manager"))
		{
			final List<Module> modules = modulesHandler.getModules();
			final ManagerData module = new ManagerDataImpl(
				registerHandler.getRegisters(),
				interruptsHandler.getInterruptMap(),
				propertiesHandler.getPropertyMap(),
				additionalPropertiesHandler.getAdditionalProperties(),
				modules.toArray(new Module[modules.size()]));
			// Runs after getAdditionalProperties was passed to ManagerDataImpl above, so this
			// order must stay. The other child handlers are dropped instead, and the next manager
			// start replaces all five.
			additionalPropertiesHandler.cleanUp();
			// A later manager with the same name replaces the earlier entry in the map.
			managersMap.put(managerName, module);
			
			delegates.clear();
			registerHandler = null;
			propertiesHandler = null;
			interruptsHandler = null;
			managerName = null;
			returnValue = 1;
		}
		else
		{
			// While a child holds the lock, each end tag is counted on the lock and then passed
			// on, and the child's return value becomes this handler's. Without a lock, non-manager
			// end tags return -1.
			if(lock != null && lock.isLocked())
			{
				lock.countEndTag(qName);
				returnValue = lock.getHandler().endElementPCG(uri, localName, qName);
			}
		}
		return returnValue;
	}

	/**
	 * Getter on the internal map of Manager elements.
	 * 
	 * @return the internal map of Manager elements. This does not create a defensive
	 *         copy.
	 */
	public Map<String, ManagerData> getManagerData()
	{
		return managersMap;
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

		if(qName.equals("manager"))
		{
			if(managersMap == null)
			{
				managersMap = new HashMap<String, ManagerData>();
			}
			
			delegates = new ArrayList<PCGBaseHandler>();
			lock = new ParsingLock();

			managerName = attributes.getValue("name");
			registerHandler = new RegisterElementHandler();
			propertiesHandler = new PropertyElementHandler();
			modulesHandler = new ModulesHandler();
			additionalPropertiesHandler = new AdditionalPropertiesHandler();
			interruptsHandler = new InterruptElementHandler();
			
			delegates.add(propertiesHandler);
			delegates.add(modulesHandler);
			delegates.add(additionalPropertiesHandler);
			delegates.add(registerHandler);
			delegates.add(interruptsHandler);
			returnValue = 1;
		}
		else
		{
			if(lock != null)
			{
				if(!lock.isLocked())
				{
					if (!delegates.isEmpty())
					{
						// Every delegate is offered the tag in list order, not only the first one
						// to accept. Each delegate that returns 1 is passed to lock.lock.
						for(PCGBaseHandler handler : delegates)
						{
							if(handler.startElementPCG(uri, localName, qName, attributes) == 1)
							{
								lock.lock(handler, qName);
								returnValue = 1;
							}
						}
					}
				}
				else
				{
					lock.countStartTag(qName);
					returnValue = lock.getHandler().startElementPCG(uri, localName, qName, attributes);
				}
			}
		}

		// A warning is logged for any tag that no child accepted while the lock was free, and for
		// tags seen before any manager start. The manager tag itself sets returnValue to 1, so it
		// never triggers the warning.
		if(lock == null || (returnValue != 1 && !lock.isLocked()))
		{
			Logger.getLogger("MCCLog").log(WARNING, "Children of type {0} not supported as child of manager elements.", qName);
		}
		return returnValue;
	}
}
