/*
 * Collects the modes of layer elements, keyed by name, and attaches the layer's pin patterns to
 * them. A "layer" start tag builds a new lock, a pin-mask handler, a module handler, the delegate
 * list and the mode map. Later child tags go to the first delegate that accepts them, and through
 * the lock that delegate then gets all nested events. Each time the module handler's lock
 * releases, its modes are merged into the map, and the closing "layer" tag adds the pin patterns
 * to every merged mode.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers;

import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.parsers.ModeXMLData;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.layer.LayerModuleElementHandler;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.layer.PinMaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LayerHandler extends PCGBaseHandler {

	ArrayList<PCGBaseHandler> delegates;
	private LayerModuleElementHandler moduleDelegate;
	ParsingLock lock;
	HashMap<String, List<ModeXMLData>> map;
	private PinMaskHandler pinMaskHandler;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Delegates exist only after the first layer tag, so text before it is dropped.
		if (delegates != null)
			for (PCGBaseHandler h : delegates)
				h.characters(ch, start, length);
	}

	@Override
	public int endElementPCG(String uri, String localName, String qName)
			throws SAXException {
		int returnValue = 1;
		if (lock != null && qName.equals("layer")) {
			this.lock = null;
			// apply the layer's pin patterns to every collected mode
			Set<String> key = map.keySet();
			Iterator<String> iterator = key.iterator();
			while (iterator.hasNext()) {
				List<ModeXMLData> get = map.get(iterator.next());
				if (get != null) {
					ArrayList<PinPattern> pinPatterns = pinMaskHandler
							.getPinPatterns();
					if (pinPatterns != null) {
						Iterator<ModeXMLData> iterator2 = get.iterator();
						while (iterator2.hasNext()) {
							ModeXMLData modeXMLData = iterator2.next();
							modeXMLData.addPinPatterns(pinPatterns);
						}
					}
				}
			}
			// The map and delegates remain, so getModes still works after the layer closes; a new
			// layer tag rebuilds them.
			pinMaskHandler = null;
		} else {
			if (lock != null) {
				if (lock.isLocked()) {
					returnValue = lock.getHandler().endElementPCG(uri,
							localName, qName);
					lock.countEndTag(qName);
					// Merging happens only when the module delegate has just released the lock,
					// never after pin-mask elements.
					if (!lock.isLocked()
							&& lock.getHandler() == moduleDelegate) {
						Map<String, List<ModeXMLData>> modes = moduleDelegate
								.getModes();
						if (modes != null) {
							Set<Map.Entry<String, List<ModeXMLData>>> entrySet = modes
									.entrySet();
							if (entrySet != null) {
								Iterator<Map.Entry<String, List<ModeXMLData>>> iterator = entrySet
										.iterator();
								while (iterator.hasNext()) {
									Map.Entry<String, List<ModeXMLData>> next = iterator
											.next();
									// A new key stores the delegate's list object itself; for an
									// existing key the modes are appended, e.g. 2 modes under one
									// name followed by 3 more under the same name leave 5.
									if (map.get(next.getKey()) == null) {
										map.put(next.getKey(), next.getValue());
									} else {
										List<ModeXMLData> hashMap = map
												.get(next.getKey());
										hashMap.addAll(next.getValue());
									}
								}
							}
						}
					}
				} else
					returnValue = -1;
			} else
				returnValue = -1;
		}
		return returnValue;
	}

	public Map<String, List<ModeXMLData>> getModes() {
		return map;
	}

	@Override
	public int startElementPCG(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		int returnValue = 1;
		// A "layer" tag arriving while a layer is open does not restart anything; it falls through
		// to the delegates.
		if (lock == null && qName.equals("layer")) {
			this.lock = new ParsingLock();
			pinMaskHandler = new PinMaskHandler();
			moduleDelegate = new LayerModuleElementHandler();
			delegates = new ArrayList<PCGBaseHandler>();
			delegates.add(pinMaskHandler);
			delegates.add(moduleDelegate);
			map = new HashMap<String, List<ModeXMLData>>();
		} else {
			if (lock != null)
				if (!lock.isLocked()) {
					for (PCGBaseHandler delegate : delegates) {
						returnValue = delegate.startElementPCG(uri, localName,
								qName, attributes);
						// If no delegate accepts, the value returned is that of the last delegate
						// tried.
						if (returnValue == 1) {
							lock.lock(delegate, qName);
							break;
						}
					}
				} else {
					returnValue = lock.getHandler().startElementPCG(uri,
							localName, qName, attributes);
					lock.countStartTag(qName);
				}
			else
				returnValue = -1;
		}
		return returnValue;

	}
}
