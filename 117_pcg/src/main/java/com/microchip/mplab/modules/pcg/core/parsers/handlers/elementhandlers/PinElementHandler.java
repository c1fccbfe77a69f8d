/*
 * Parses one pin element and its nested pinNumber, pinAlias, constraint and constraintVariable
 * elements into a PinImpl. Boolean flags act as a small state machine that records which of these
 * elements are open. A start tag is accepted only when its parent is open and no element of the
 * same kind is, and the matching end tag closes it; both methods return 1 for accepted tags and -1
 * otherwise. Aliases are gathered in a list while their pinAlias is open and receive every
 * constraint that closes inside it. The pin receives them when the pinAlias ends.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elements.Constraint;
import com.microchip.mplab.modules.pcg.core.elements.PinAlias;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import static java.util.logging.Level.WARNING;

/**
 * Handler for the Pin sub document of a device file.
 */
public class PinElementHandler extends PCGBaseHandler
{
	private boolean foundAlias = false;
	private boolean foundPackage = false;
	private boolean foundRoot = false;
	private boolean foundConstraint = false;
	private boolean foundConstriantVariable = false;
	private PinImpl currentPin;
	/**
	 * Holds one entry per module named in the alias's module attribute, and is null outside an
	 * open pinAlias.
	 */
	private List<Pair<String, PinAlias>> aliasList;
	/**
	 * Holds only the most recent constraint; each accepted constraint start replaces it.
	 */
	private Constraint constraint;
	List<PCGBaseHandler> delegates;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler#cleanUp()
	 */
	@Override
	public void cleanUp()
	{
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
		int result = 1;
		// The checks run from the deepest element outward, so an end tag closes the innermost open
		// element of its name.
		if(foundRoot && foundAlias && foundConstraint && foundConstriantVariable && qName.equals("constraintVariable"))
		{
			foundConstriantVariable = false;
		}
		else if(foundRoot && foundAlias && foundConstraint && qName.equals("constraint"))
		{
			// The same Constraint instance is added to every alias in the list; for example, a
			// constraint inside a pinAlias with module "UART1/SPI1" is attached to both aliases.
			for(Pair<String, PinAlias> alias : aliasList)
			{
				PinAlias pinAlias = alias.getValue2();
				pinAlias.addConstraint(constraint);
			}

			foundConstraint = false;
		}
		else if(foundRoot && foundAlias && qName.equals("pinAlias"))
		{
			for(Pair<String, PinAlias> alias : aliasList)
			{
				currentPin.addPinAlias(alias.getValue1(), alias.getValue2());
			}
			aliasList.clear();
			// Set to null so that the next pinAlias start builds a fresh list.
			aliasList = null;
			foundAlias = false;
		}
		else if(foundRoot && foundPackage && qName.equals("pinNumber"))
		{
			foundPackage = false;
		}
		else if(foundRoot && qName.equals("pin"))
		{
			foundRoot = false;
		}
		else
		{
			result = -1;
		}
		return result;
	}

	/**
	 * Getter on the internal PinImpl instance compiled.
	 * 
	 * @return the pin parsed by the handler.
	 */
	public PinImpl getPin()
	{
		return currentPin;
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
		int result = 1;
		
		if(!foundRoot && qName.equals("pin"))
		{
			currentPin = new PinImpl(
				attributes.getValue("name"), 
				attributes.getValue("lat"), 
				attributes.getValue("tris"), 
				attributes.getValue("ansel"), 
				attributes.getValue("wpu"),
				attributes.getValue("pps"),
				attributes.getValue("ppsValue"),
				attributes.getValue("cn"));
			foundRoot = true;
		}
		else if(foundRoot && !foundPackage && qName.equals("pinNumber"))
		{
			final String packageName = attributes.getValue("package");
			currentPin.addPackageNumber(packageName, attributes.getValue("value"));
			// Besides being stored on this pin, the package name is passed to a static method of
			// PinImpl, so it is recorded at class level rather than per pin.
			PinImpl.addPackage(packageName);
			foundPackage = true;
		}
		else if(foundRoot && !foundAlias && qName.equals("pinAlias"))
		{
			final String alias = attributes.getValue("alias");
			final String module = attributes.getValue("module");

			// A missing or empty alias or module only logs a warning. When a module is present,
			// the alias is still recorded below, possibly with a null or empty alias name.
			if(alias == null || alias.equals("") || module == null || module.equals(""))
			{
				StringBuilder report = new StringBuilder();
				if(alias == null || alias.isEmpty())
				{
					report.append("ERROR! The pin ").append(currentPin.getName())
						.append(" has a pinAlias tag defined but no alias value or the alias value is empty");
				}
				if(module == null || module.isEmpty())
				{
					report.append("ERROR! The pin ").append(currentPin.getName())
						.append(" has a pinAlias tag defined but it is not referenced to any module (the module attribute is missing or empty)");
				}
				Logger.getLogger("MCCLog").log(WARNING, report.toString());
			}

			// A pinAlias with no module, or with module "Interrupt", creates no list and leaves
			// foundAlias false, so its constraint children return -1. The pinAlias start tag
			// itself still returns 1.
			if(module != null && !module.isEmpty() && !module.equals("Interrupt"))
			{

				if(module.contains("/"))
				{
					Logger.getLogger("MCCLog").log(WARNING, "Pin alias {0} declared for multiple modules: {1}",
						new Object[]{alias, module});
				}

				final String toLowerCase = module.toLowerCase(Locale.ENGLISH);
				String[] split = module.split("/");

				aliasList = new ArrayList<Pair<String, PinAlias>>();
				for (String name : split)
				{
					// The test uses the whole lowercased module string, not each part. "Reset"
					// yields one entry named "system", while "Reset/UART1" matches none of the
					// listed names and keeps both parts as they are.
					if (toLowerCase.equals("reset") || toLowerCase.equals("internal oscillator") || toLowerCase.equals("jtag") || toLowerCase.equals("icd") || toLowerCase.equals("clock"))
					{
						name = "system";
					}

					// Each part gets its own PinAlias with its own constraint list, so
					// "UART1/SPI1" yields two entries, "UART1" and "SPI1", which share only the
					// alias string.
					aliasList.add(new Pair<String, PinAlias>(name, new PinAlias(alias, new ArrayList<Constraint>())));
					foundAlias = true;
				}
			}
		}
		else if(foundRoot && foundAlias && qName.equals("constraint"))
		{
			constraint = new Constraint(attributes.getValue("name"), attributes.getValue("type"));
			foundConstraint = true;
		}
		else if(foundRoot && foundAlias && foundConstraint && qName.equals("constraintVariable"))
		{
			constraint.addVariable(attributes.getValue("name"), attributes.getValue("value"));
			foundConstriantVariable = true;
		}
		else
		{
			result = -1;
		}
		return result;
	}
}
