/*
 * Gives simulator peripherals a base that keeps a data store, a peripheral descriptor and an
 * observer list, plus helpers that turn keys or name patterns into SFRs, SFR fields, NMMRs, pins
 * and config entries. Key-based getters ask periphDesc for a key's patterns, ask dataStore for
 * matching descriptors, and take the first match. The retrieve* helpers take patterns directly and
 * return null unless exactly one descriptor matches. init must run before any lookup, since
 * dataStore and periphDesc start null; deInit clears them again.
 */
package com.microchip.mplab.mdbcore.simulator;

import java.util.ArrayList;
import java.util.Vector;

// Barebones implementation of the Peripheral interface.
public class PeripheralDefault implements Peripheral {

	@Override
	public void reset() {
	}

	@Override
	public void systemEnable() {
	}

	@Override
	public void systemDisable() {
	}

	/**
	 * Returns true whatever systemEnable or systemDisable were called with, since both are empty
	 * here.
	 */
	@Override
	public boolean isSystemEnabled() {
		return true;
	}

	/**
	 * Holds the match list from the last two-argument getSFRFieldDesc call; that call sets it to
	 * null before each lookup, so a stale list never survives an unknown key.
	 */
	private ArrayList<SimulatorDataStore.SFRFieldDesc> tempSFRFieldDesc;

	public PeripheralDefault(String name) {
		this.name = name;
	}

	/**
	 * Only stores the references; every lookup helper below depends on both being set here first.
	 */
	@Override
	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
		this.dataStore = DS;
		this.periphDesc = PD;
	}

	/**
	 * After this, addObserver and removeObserver do nothing because they test the list for null.
	 */
	@Override
	public void deInit() {
		observers.clear();
		observers = null;
		dataStore = null;
		name = null;
		periphDesc = null;	
	}

	@Override
	public void addObserver(PeripheralObserver observer) {
		if(observers != null) {
			observers.add(observer);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void removeObserver(PeripheralObserver observer) {
		if(observers != null) {
			observers.remove(observer);
		}
	}

	/**
	 * Observers are called in the Vector's insertion order, each given this peripheral as the
	 * event source.
	 */
	public void notifyAllObservers(PeripheralObserver.PeripheralEvent event, Object eventObject) {	
		for (PeripheralObserver po : observers) {
			po.notify(this, event, eventObject);
		}
	}

	@Override
	public void update() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Resolves the key to a CFG descriptor, matches its word and field patterns in the data store,
	 * and wraps the first match in a Config; returns null for an unknown key or no match.
	 */
	protected Config getConfig(String configKey) {
		Config retConfig = null;

		SimulatorDataStore.PeriphCFGDesc sfrPeriphCFGDesc = periphDesc.getCFGWithKey(configKey);

		if (sfrPeriphCFGDesc != null) {
			Vector<SimulatorDataStore.ConfigFieldDesc> configDesc = dataStore.getConfigFieldMatchingPattern(sfrPeriphCFGDesc.getPattern(), sfrPeriphCFGDesc.getFieldPattern());

			if (configDesc != null && !configDesc.isEmpty()) {
				retConfig = new Config(dataStore, configDesc.get(0));
			}
		}

		return retConfig;
	}

	/**
	 * The first matching SFR descriptor supplies only a name; the live SFR object comes from the
	 * processor's SFR set under that name.
	 */
	@Override
	public SFR getSFR(String sfrKey) {
		SFR retVal = null;

		SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = periphDesc.getSFRWithKey(sfrKey);

		if (sfrPeriphSFRDesc != null) {
			ArrayList<SimulatorDataStore.SFRDesc> sfrDescs = dataStore.getSFRsMatchingPattern(sfrPeriphSFRDesc.getPattern(), sfrPeriphSFRDesc.getFieldPattern());
			SimulatorDataStore.SFRDesc sfrDesc = (sfrDescs != null && !sfrDescs.isEmpty()) ? sfrDescs.get(0) : null;

			if(sfrDesc != null) {
				retVal = dataStore.getProcessor().getSFRSet().getSFR(sfrDesc.getName());
			}
		}

		return retVal;
	}
	
	/**
	 * Uses both patterns stored in the key's descriptor, so the key alone picks the register and
	 * the field.
	 */
	protected SimulatorDataStore.SFRFieldDesc getSFRFieldDesc(String sfrKey) {
		SimulatorDataStore.SFRFieldDesc retDesc = null;

		SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = periphDesc.getSFRWithKey(sfrKey);

		if (sfrPeriphSFRDesc != null) {
			ArrayList<SimulatorDataStore.SFRFieldDesc> fieldDescs = dataStore.getSFRFieldsMatchingPattern(sfrPeriphSFRDesc.getPattern(), sfrPeriphSFRDesc.getFieldPattern());
			retDesc = (fieldDescs != null && !fieldDescs.isEmpty()) ? fieldDescs.get(0) : null;
		}

		return retDesc;
	}

	/**
	 * Takes the register pattern from the descriptor but uses the caller's fieldKey as the field
	 * pattern in place of the descriptor's own.
	 */
	protected SimulatorDataStore.SFRFieldDesc getSFRFieldDesc(String sfrKey, String fieldKey) {
		SimulatorDataStore.SFRFieldDesc retVal = null;

		SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = periphDesc.getSFRWithKey(sfrKey);

		tempSFRFieldDesc = null;
		if (sfrPeriphSFRDesc != null) {
			tempSFRFieldDesc = dataStore.getSFRFieldsMatchingPattern(sfrPeriphSFRDesc.getPattern(), fieldKey);
		}

		if(tempSFRFieldDesc != null && tempSFRFieldDesc.isEmpty() == false) {
			retVal = tempSFRFieldDesc.get(0);
		}

		return retVal;
	}

    /**
     * The descriptor is looked up by fieldKey rather than sfrKey, and that descriptor's own two
     * patterns select the field.
     */
    protected SimulatorDataStore.SFRFieldDesc getSFRFieldDescUsingField(String sfrKey, String fieldKey) {
        SimulatorDataStore.SFRFieldDesc retVal = null;

        SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = periphDesc.getSFRWithKey(fieldKey);
        if (sfrPeriphSFRDesc != null) {
            ArrayList<SimulatorDataStore.SFRFieldDesc> sfrFieldDescs = dataStore.getSFRFieldsMatchingPattern(sfrPeriphSFRDesc.getPattern(), sfrPeriphSFRDesc.getFieldPattern());
            if (!sfrFieldDescs.isEmpty()) {
                retVal = sfrFieldDescs.get(0);
            }
        }

        return retVal;
    }

	/**
	 * Chains key to pin pattern, pattern to real pin name, and name to the processor's Pin object.
	 */
	protected Pin getPin(String pinKey) {
		SimulatorDataStore.PeriphPinDesc pinPeriphPinDesc = periphDesc.getPinWithKey(pinKey);

		return dataStore.getProcessor().getPinSet().getPin(dataStore.getPinNameMatchingPattern(pinPeriphPinDesc.getPattern()));
	}

	public String getRealPinNameFromKeyValue(String pinKey) {
		String pinName = null;

		SimulatorDataStore.PeriphPinDesc pinPeriphPinDesc = periphDesc.getPinWithKey(pinKey);

		pinName = dataStore.getPinNameMatchingPattern(pinPeriphPinDesc.getPattern());

		return pinName;
	}

	public SimulatorDataStore.PeriphDesc getPeriphDesc() {
		return periphDesc;
	}

	/**
	 * Yields the resolved field name for a key, or null when the key or its match is absent.
	 */
	protected String getFieldString(String key) {
		String retVal = null;
		SimulatorDataStore.SFRFieldDesc desc = getSFRFieldDesc(key);
		
		if(desc != null) {
			retVal = desc.getName();
		}
		
		return retVal;
	}
	
	/**
	 * A null or empty pin name gives null rather than a lookup in the pin set.
	 */
	protected Pin retrievePin(String pattern) {
		Pin retVal = null;
		String pinName = dataStore.getPinNameMatchingPattern(pattern);
		if (pinName != null && pinName.isEmpty() == false) {
			retVal = dataStore.getProcessor().getPinSet().getPin(pinName);
		}
		return retVal;
	}

	/**
	 * Requires exactly one match: zero or several matches both give null, unlike the key-based
	 * getters, which take the first.
	 */
	protected SFR retrieveSFR(String pattern) {
		SFR retVal = null;
		ArrayList<SimulatorDataStore.SFRDesc> sfrDescs = dataStore.getSFRsMatchingPattern(pattern, null);
		if(sfrDescs != null && sfrDescs.size() == 1) {
			retVal = dataStore.getProcessor().getSFRSet().getSFR(sfrDescs.get(0).getName());
		}
		return retVal;
	}

    /**
     * Same single-match rule as retrieveSFR, but against the NMMR descriptors and the processor's
     * NMMR set.
     */
    protected NMMR retrieveNMMR(String pattern) {
        NMMR retVal = null;
        ArrayList<SimulatorDataStore.SFRDesc> nmmrDescs = dataStore.getNMMRsMatchingPattern(pattern, null);
        if(nmmrDescs != null && nmmrDescs.size() == 1) {
            retVal = dataStore.getProcessor().getNMMRSet().getNMMR(nmmrDescs.get(0).getName());
        }
        return retVal;
    }

	protected SFR retrieveSFR(String pattern, String field) {
		SFR retVal = null;
		ArrayList<SimulatorDataStore.SFRDesc> sfrDescs = dataStore.getSFRsMatchingPattern(pattern, field);
		if(sfrDescs != null && sfrDescs.size() == 1) {
			retVal = dataStore.getProcessor().getSFRSet().getSFR(sfrDescs.get(0).getName());
		}
		return retVal;
	}

	/**
	 * Returns the resolved field name, not a descriptor, and null unless the match is unique.
	 */
	protected String retrieveSFRField(String pattern, String field) {
		String fieldStr = null;
		ArrayList<SimulatorDataStore.SFRFieldDesc> sfrFieldDescs = dataStore.getSFRFieldsMatchingPattern(pattern, field);
		if(sfrFieldDescs != null && sfrFieldDescs.size() == 1) {
			fieldStr = sfrFieldDescs.get(0).getName();
		}
		return fieldStr;
	}

    protected String retrieveNMMRField(String pattern, String field) {
        String fieldStr = null;
        ArrayList<SimulatorDataStore.SFRFieldDesc> nmmrFieldDescs = dataStore.getNMMRFieldsMatchingPattern(pattern, field);
        if(nmmrFieldDescs != null && nmmrFieldDescs.size() == 1) {
            fieldStr = nmmrFieldDescs.get(0).getName();
        }
        return fieldStr;
    }

	/**
	 * Fills the caller's array in place, index by index, so fieldPatterns must be at least as long
	 * as fields; unresolved entries become null.
	 */
	protected void retrieveSFRFields(String[] fields, String sfrPattern, String[] fieldPatterns) {
		for(int f = 0; f < fields.length; f++) {
			fields[f] = retrieveSFRField(sfrPattern, fieldPatterns[f]);
		}
	}

	/**
	 * Builds a new Config only for a unique match, so a pattern matching several config fields
	 * gives null.
	 */
	protected Config retrieveConfig(String word, String field) {
		Config retVal = null;
		Vector<SimulatorDataStore.ConfigFieldDesc> configDescs = dataStore.getConfigFieldMatchingPattern(word, field);
		if(configDescs != null && configDescs.size() == 1) {
			retVal = new Config(dataStore, configDescs.get(0));
		}
		return retVal;
	}

	/**
	 * Sub-fields take priority when at least one entry is non-null; otherwise the whole field is
	 * read, and with neither the result is 0. For example, subFields {"A", null, "C"} with A and C
	 * reading 1 gives 1 | (1 << 2) = 5. The final cast keeps only the low 32 bits.
	 */
	protected int readField(SFR sfr, String field, String[] subFields) {
		long curField = 0;
		boolean subFieldValid = false;
		if(subFields != null) {
			for(int s = 0; s < subFields.length; s++) {
				if(subFields[s] != null) {
					subFieldValid = true;
					break;
				}
			}
		}

		if(subFields != null && subFieldValid) {
			// each sub-field supplies the bit at its own index
			for(int s = 0; s < subFields.length; s++) {
				if(subFields[s] != null) {
					curField |= sfr.getFieldValue(subFields[s]) << s;
				}
			}
		} else if(field != null) {
			curField = sfr.getFieldValue(field);
		}
		return (int) curField;
	}

	/**
	 * True when the whole field is known or any sub-field name in fieldX is non-null; a null or
	 * all-null array with a null field gives false.
	 */
	protected boolean hasField(String field, String[] fieldX) {
		boolean retVal = (field != null) ? true : false;
		if(retVal == false && fieldX != null) {
			for(int f = 0; f < fieldX.length; f++) {
				if(fieldX[f] != null) {
					retVal = true;
					break;
				}	
			}
		}
		return retVal;
	}
	
	/**
	 * This and the three helpers below never return; each throws the SIM006 peripheral-init
	 * failure with the missing name in the message.
	 */
	protected void missingSFR(String sfrName) {
		throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr" + sfrName);
	}
	
	protected void missingSFRField(String sfrName, String fieldName) {
		throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + sfrName + "." + fieldName);
	}
	
	protected void missingPin(String pinName) {
		throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin" + pinName);
	}
	
	protected void missingConfig(String configName, String fieldName) {
		throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing config field" + configName + "." + fieldName);
	}
	
	
	/**
	 * Set by init and cleared by deInit; null outside that window.
	 */
	protected SimulatorDataStore dataStore = null;
	/**
	 * Replaced by the constructor argument and set to null by deInit.
	 */
	protected String name = "";
	/**
	 * Created with the object so observers can be added before init; deInit sets it to null.
	 */
	protected Vector<PeripheralObserver> observers = new Vector<>();
	protected SimulatorDataStore.PeriphDesc periphDesc = null;
}
