/*
 * Parses a "pluginConfiguration" element into simple properties, family properties and supported
 * devices. Inside the root, each child tag is offered to the property, family and device handlers
 * in that order. The first to return 1 becomes lockHandler for that tag name, and all nested start
 * and end events then go only to it. getConfigurationMap and getSupportedDevice read the collected
 * results afterwards.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers;

import com.microchip.mplab.modules.pcg.core.elements.Property;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.FamilyElementHandler;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.PropertyElementHandler;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.SupportedDeviceHandler;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PluginConfigurationHandler extends PCGBaseHandler {

	private boolean foundRoot;
	private ArrayList<PCGBaseHandler> delegates;
	private PCGBaseHandler lockHandler;
	/**
	 * Nesting depth of lockTag inside the held element; the lock ends when it returns to zero.
	 */
	private int lockCounter = 0;
	private String lockTag;
	private SupportedDeviceHandler devicesHandler;
	private FamilyElementHandler familyHandler;
	private PropertyElementHandler simplePropertyHandler = new PropertyElementHandler();

	public PluginConfigurationHandler() {

		familyHandler = new FamilyElementHandler();
		this.devicesHandler = new SupportedDeviceHandler();
		this.delegates = new ArrayList<>();
		this.delegates.add(simplePropertyHandler);
		this.delegates.add(familyHandler);
		this.delegates.add(devicesHandler);
	}

	@Override
	public void cleanUp() {

	}

	@Override
	public int endElementPCG(String uri, String localName, String qName)
			throws SAXException {
		int returnValue = 1;
		if (foundRoot && qName.equals("pluginConfiguration")) {
			foundRoot = false;
		} else if (foundRoot) {
			if (lockHandler != null) {
				returnValue = lockHandler.endElementPCG(uri, localName, qName);
				// Only end tags named like lockTag count down. E.g. with the lock on "family", a
				// nested "family" raises the count to 2, and two "family" end tags bring it to 0
				// and release the handler.
				if (qName.equals(this.lockTag)) {
					this.lockCounter--;
					if (this.lockCounter == 0) {
						this.lockHandler = null;
						this.lockTag = null;
					}
				}
			} else {
				// Inside the root but with no handler holding the lock, end tags are refused.
				returnValue = -1;
			}
		} else {
			returnValue = -1;
		}
		return returnValue;
	}

	public Map<String, Map<String, Property>> getConfigurationMap() {
		Map<String, Map<String, Property>> propertyMap = simplePropertyHandler
				.getPropertyMap();
		if (propertyMap != null)
			propertyMap.putAll(familyHandler.getFamilyProperties());
		else
			propertyMap = familyHandler.getFamilyProperties();
		return propertyMap;
	}

	public ArrayList<Pair<String, String>> getSupportedDevice() {
		return devicesHandler.getSupportedDevices();
	}

	@Override
	public int startElementPCG(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		int returnValue = 1;
		// Until this tag is seen, and again after it closes, every tag is refused with -1.
		if (!foundRoot && qName.equals("pluginConfiguration")) {
			foundRoot = true;
		} else if (foundRoot) {
			if (lockHandler == null) {
				for (PCGBaseHandler delegate : this.delegates) {
					returnValue = delegate.startElementPCG(uri, localName,
							qName, attributes);
					// If no delegate accepts, no lock is taken and the last delegate's return
					// value is passed back.
					if (returnValue == 1) {
						this.lockHandler = delegate;
						this.lockTag = qName;
						this.lockCounter++;
						break;
					}
				}
			} else {
				returnValue = lockHandler.startElementPCG(uri, localName,
						qName, attributes);

				// nested tags with the lock tag's name keep the lock held
				if (returnValue == 1) {
					if (qName.equals(this.lockTag)) {
						this.lockCounter++;
					}
				}
			}

		} else
			returnValue = -1;

		return returnValue;
	}

}
