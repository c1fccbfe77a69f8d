/*
 * Builds a Module from a module element. The start tag supplies the identity attributes, and
 * register, property and interrupt children go to three child handlers through a ParsingLock. Once
 * a child accepts a start tag, the lock holds it, and later start and end tags are counted on the
 * lock and forwarded to that child. The module end tag turns the children's results into a
 * ModuleDataImpl wrapped in a Module, then resets all per-module state.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ModuleDataImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import static java.util.logging.Level.WARNING;

/**
 * Parser for the top level Module element in the PCG document.
 */
public class ModuleElementHandler extends PCGBaseHandler
{
	/**
	 * Replaced at each module end tag, so after several modules getModule returns only the last
	 * one, and it returns null before the first end tag.
	 */
	Module module;
	private String moduleName;
	private String moduleType;
	private String moduleGroup;
	private String moduleSubgroup;
	private String version;
	private String revision;
	private RegisterElementHandler registerHandler;
	private PropertyElementHandler propertiesHandler;
	private InterruptElementHandler interruptsHandler;
	/**
	 * Created once with the handler and cleared at each module end. After a module end, the next
	 * module start therefore leaves it holding only that module's three new handlers.
	 */
	private List<PCGBaseHandler> delegates = new ArrayList<PCGBaseHandler>();

	ParsingLock lock;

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

		if(qName.equals("module"))
		{
			module = new Module(new ModuleDataImpl(
				moduleName,
				moduleType,
				moduleGroup,
				moduleSubgroup,
				version,
				revision,
				registerHandler.getRegisters(),
				interruptsHandler.getInterruptMap(),
				propertiesHandler.getPropertyMap()));
			
			delegates.clear();
			registerHandler = null;
			propertiesHandler = null;
			interruptsHandler = null;
			moduleName = null;
			moduleType = null;
			moduleGroup = null;
			moduleSubgroup = null;
			version = null;
			revision = null;
			returnValue = 1;
		}
		else
		{
			if(lock.isLocked())
			{
				lock.countEndTag(qName);
				returnValue = lock.getHandler().endElementPCG(uri, localName, qName);
			}
		}

		return returnValue;
	}

	/**
	 * Getter on the internal compiled module object
	 * 
	 * @return the compiled module
	 */
	public Module getModule()
	{
		return module;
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

		if(qName.equals("module"))
		{
			lock = new ParsingLock();
			moduleType = attributes.getValue("type");
			final String name = attributes.getValue("name");
			// A missing name falls back to the type; for example, type "ADC" with no name gives
			// moduleName "ADC". A missing sub_version becomes an empty string, while a missing
			// version stays null.
			moduleName = (name == null) ? moduleType : name;
			moduleGroup = attributes.getValue("group");
			moduleSubgroup = attributes.getValue("subgroup");
			revision = attributes.getValue("sub_version");
			revision = (revision == null) ? "" : revision;
			version = attributes.getValue("version");
			registerHandler = new RegisterElementHandler();
			propertiesHandler = new PropertyElementHandler();
			interruptsHandler = new InterruptElementHandler();
			delegates.add(registerHandler);
			delegates.add(propertiesHandler);
			delegates.add(interruptsHandler);
			returnValue = 1;
		}
		else
		{
			// The lock is created only by the module start tag, so child tags must arrive inside a
			// module element.
			if(!lock.isLocked())
			{
				if (!delegates.isEmpty())
				{
					for(PCGBaseHandler handler : delegates)
					{
						// Every delegate is offered the tag in list order, and each one that
						// returns 1 is passed to lock.lock.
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

		// Logs a warning for a child tag that no delegate accepted while the lock was free. The
		// module tag itself sets returnValue to 1 and never triggers it.
		if(lock == null || (returnValue != 1 && !lock.isLocked()))
		{
			Logger.getLogger("MCCLog").log(WARNING, "Children of type {0} not supported as child of module elements.", qName);
		}
		return returnValue;
	}
}
