/*
 * Routes SAX events of a device description to three sub-handlers (modules, pins, manager data)
 * and exposes what they collected through the getters. A "device" start tag creates a fresh
 * ParsingLock. Each later child tag is offered to the delegates in list order, and the first that
 * returns 1 holds the lock and receives every nested start and end event until the lock reports it
 * is free again. Character data goes to all delegates regardless of the lock, and end of document
 * is forwarded to each of them.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.ManagerElementHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DeviceHandler extends PCGBaseHandler {

	private ArrayList<PCGBaseHandler> delegates;
	private ModulesHandler modulesDelegate;
	private PinsHandler pinDelegate = new PinsHandler();
	private ParsingLock lock;
	private ManagerElementHandler managerDelegate;

	public DeviceHandler() {
		super();
		modulesDelegate = new ModulesHandler();
		delegates = new ArrayList<PCGBaseHandler>();
		managerDelegate = new ManagerElementHandler();
		// The order in which delegates are added is the order startElement offers tags to them.
		delegates.add(modulesDelegate);
		delegates.add(pinDelegate);
		delegates.add(managerDelegate);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (delegates != null)
			for (PCGBaseHandler h : delegates)
				h.characters(ch, start, length);
	}

	@Override
	public void cleanUp() {
		pinDelegate = null;
		modulesDelegate = null;
		managerDelegate = null;
	}

	@Override
	public void endDocument() throws SAXException {
		PCGBaseHandler hand;
		for (int i = 0; i < delegates.size(); i++) {
			hand = delegates.get(i);
			hand.endDocument();

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// End tags named "pluginConfiguration" are never forwarded, even while a delegate holds
		// the lock.
		if (!qName.equals("pluginConfiguration")) {
			if (lock != null && lock.isLocked()) {
				// The holder sees the end tag before the lock counts it, so it can finish its
				// element before the lock may release.
				lock.getHandler().endElementPCG(uri, localName, qName);
				lock.countEndTag(qName);
			}
		}

	}

	@Override
	public int endElementPCG(String uri, String localName, String qName)
			throws SAXException {
		// Accepts every tag, returning 1, which is the accept signal the delegating loops test
		// for.
		return 1;
	}

	public Map<String, ManagerData> getManagerData() {
		return managerDelegate.getManagerData();
	}

	public List<Module> getModules() {

		return modulesDelegate.getModules();
	}

	public Pin[] getPins() {
		return pinDelegate.getPins();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Matched case-insensitively; a second device tag replaces the lock and drops any held
		// delegate.
		if (qName.equalsIgnoreCase("device"))
			lock = new ParsingLock();
		else if (lock != null) {
			if (!lock.isLocked()) {
				// the first delegate that accepts the tag takes over until it closes
				for (PCGBaseHandler delegate : delegates) {
					int returnValue = delegate.startElementPCG(uri, localName,
							qName, attributes);
					if (returnValue == 1) {
						lock.lock(delegate, qName);
						break;
					}
				}
			} else {
				lock.getHandler().startElementPCG(uri, localName, qName,
						attributes);
				lock.countStartTag(qName);
			}

		} else {
			// Reached only before any device tag has been seen, since the lock stays set
			// afterwards.
			Logger.getLogger("MCCLog").log(Level.WARNING,
					"Tag {0} not supported as child element of tag device",
					qName);
		}
	}

	@Override
	public int startElementPCG(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		return 1;
	}
}
