/*
 * Finds device modules that match a user's search text. It combines a keyword table read from the
 * map.txt resource with direct matching on module names, groups, subgroups and mode names or
 * hints. setModel stores the configuration model and rebuilds the table, and search then runs
 * populate against that state, so setModel must have run first. All state is static and shared:
 * the keyword map, the row table, the model, and a flag recording that a match was skipped because
 * it was already enabled.
 */
package com.microchip.mplab.modules.pcg.core.utils;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.models.DeviceConfigurationModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keyword search engine
 *
 */
public class ModuleKeywordSeachEngine {

	/**
	 * Maps each lowercased keyword from map.txt to the index of its row in modulesMap; several
	 * keywords can share one index.
	 */
	private static Map<String, Integer> map;
	private static DeviceConfigurationModel model;
	/**
	 * Row i holds the lowercased module-name fragments listed in the values part of the i-th
	 * accepted line of map.txt.
	 */
	private static String[][] modulesMap;
	/**
	 * Set by populate when a matching module is skipped because it is already enabled, and reset
	 * by search after each call.
	 */
	private static boolean isUsed;

	/**
	 * Release search engine objects
	 */
	public static void cleanUp(){
		if (map != null) {
			map.clear();
		}
		// After this, setModel must run again before search, since populate reads both model and
		// map.
		model = null;
		modulesMap = null;
	}
	
	/**
	 * Set the Configuration Model
	 * @param model
	 */
	public static void setModel(DeviceConfigurationModel model) {
		// A null model keeps the previously stored one, but the table is still reloaded.
		if (model != null) {
			ModuleKeywordSeachEngine.model = model;
		}
		loadMap();
	}

	/**
	 * Returns a list of matching modules based on the keyword parameter
	 * 
	 * @param keywords
	 * @return
	 */
	public static List<Module> search(String keywords){
		List<Module> modulesList = new ArrayList<Module>();
		modulesList = populate(modulesList,keywords);
		// Null means nothing matched at all; an empty list means matches exist but every one of
		// them is already enabled.
		if ( modulesList.isEmpty() && !isUsed ){
			modulesList = null;
		}
		// Cleared here so the next search does not start with a stale flag.
		isUsed = false;
		return modulesList;
	}
	
	/**
	 * Load the contents of map.txt into the search engine
	 */
	private static void loadMap(){
		String str, temp;
		
		// Both structures are rebuilt from scratch, discarding any earlier content.
		map = new HashMap<String, Integer> ( );
		modulesMap = new String[2][];
		
		InputStreamReader reader = null;
		BufferedReader br = null;
		
		try {
			reader = new InputStreamReader(ModuleKeywordSeachEngine.class.getResourceAsStream("map.txt"));
			br = new BufferedReader(reader);
			str = br.readLine();
			int modulesMapIndex = 0;
			while (str != null){
				String values[], keys[];
				// Lowercasing the whole line makes keys and values comparable with the lowercased
				// search text and module fields.
				str = str.toLowerCase(Locale.ENGLISH);

				// Keeps only the text inside values{...} and uses it as the comma-separated list
				// of module-name fragments.
				temp = str.replaceAll(".*values\\{(.+?)\\}.*", "$1");
				values = temp.split(",");

				// Keeps only the text inside keys{...} that comes before the "=", and uses it as
				// the comma-separated keywords.
				temp = str.replaceAll("keys\\{(.+?)\\}.*=.*", "$1");
				keys = temp.split(",");

				if (values != null && keys != null && keys.length > 0){
					modulesMap[modulesMapIndex] = values;
					for (String s : keys){
						// A keyword repeated on a later line is remapped to that later row.
						map.put(s, modulesMapIndex);
					}
					modulesMapIndex++;
					// The table starts with two rows and grows by ten when full. For example,
					// after the second row the index 2 reaches length 2 and the array becomes 12
					// long; it is trimmed to the real row count below.
					if (modulesMapIndex >= modulesMap.length) {
						modulesMap = Arrays.copyOf(modulesMap,modulesMap.length + 10);
					}	
				}
				str = br.readLine();
			}

			// Shorten the array to the real lenght
			if (modulesMapIndex != modulesMap.length) {
				modulesMap = Arrays.copyOf(modulesMap,modulesMapIndex);
			}
		} catch (IOException ex) {
			// A read failure is logged, and the rows read before it stay in use; the trim above is
			// skipped.
			Logger.getLogger("MCCLog").log(Level.SEVERE, null, ex);
		}
		finally { // Should always happenregardless of exceptions
			try {
				if (br != null){
					br.close();
				}
				if (reader != null){
					reader.close();
				}
			} catch (IOException ex) {
				Logger.getLogger("MCCLog").log(Level.SEVERE, null, ex);
			}
		}
	}


	/**
	 * Search the module list for keywords
	 * @param modulesList
	 * @param keywords
	 * @return
	 */
	private static List<Module> populate(List<Module> modulesList, String keywords) {
		if (modulesList != null) {
			Integer moduleNamesInteger;
			keywords = keywords.toLowerCase(Locale.ENGLISH);
			// An exact keyword match is tried first.
			moduleNamesInteger = map.get(keywords);
			Module [] modules = model.getDeviceModules();
			List<Module> usedModules = model.getEnabledModules();
			if ( moduleNamesInteger == null ){
				Set<String> keySet = map.keySet();
				// Otherwise any keyword containing the search text is taken. If several keys
				// contain it, the one iterated last wins, and HashMap iteration order is
				// unspecified.
				for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext(); ) {
					String kw = iterator.next();
					if ( kw.contains(keywords) ){
						moduleNamesInteger = map.get(kw);
					}
				}
			}
			
			// Adds modules whose type, group or subgroup contains any fragment of the chosen row.
			if (moduleNamesInteger != null) {
				String [] moduleNames = modulesMap[moduleNamesInteger];
				if (moduleNames != null) {
					for (int i = 0; i < moduleNames.length; i++) {
						for (int j = 0; j < modules.length; j++) {
							Module module = modules[j];
							if ((module.getModuleType().toLowerCase(Locale.ENGLISH).contains(moduleNames[i])) || 
								 ((module.getModuleGroup() != null) && (module.getModuleGroup().toLowerCase(Locale.ENGLISH).contains(moduleNames[i]))) ||
								 ((module.getModuleSubGroup() != null) && (module.getModuleSubGroup().toLowerCase(Locale.ENGLISH).contains(moduleNames[i])))){
								// A module already in the result is not added twice; an enabled
								// one is left out but recorded through isUsed.
								if (!modulesList.contains(module)){
									if (!usedModules.contains(module)){
										modulesList.add(module);
									} else {
										isUsed = true;
									}
								}
							}
						}
					}
				}
			}

			// The second pass matches the search text directly against each module's name, then
			// its group, then its subgroup. Only if none of these match does it check the module's
			// mode names and hints.
			for (int j = 0; j < modules.length; j++) {
				Module module = modules[j];
				if (module.getModuleName().toLowerCase(Locale.ENGLISH).contains(keywords)){
					if (!modulesList.contains(module)){
						if ( !usedModules.contains(module) ){
							modulesList.add(module);
						} else {
							isUsed = true;
						}
					}
				} else if (module.getModuleGroup() != null && (module.getModuleGroup().toLowerCase(Locale.ENGLISH).contains(keywords))) {
					if (!modulesList.contains(module)){
						if ( !usedModules.contains(module) ){
							modulesList.add(module);
						} else {
							isUsed = true;
						}
					}
				} else if (module.getModuleSubGroup() != null && (module.getModuleSubGroup().toLowerCase(Locale.ENGLISH).contains(keywords))) {
					if (!modulesList.contains(module)){
						if (!usedModules.contains(module)){
							modulesList.add(module);
						} else {
							isUsed = true;
						}
					}
				} else {
					List<ModuleMode> moduleModes = module.getModuleModes();
					for (int q = 0; q < moduleModes.size(); q++) {
						ModuleMode mode = moduleModes.get(q);
						String hint = mode.getHint();
						if ((mode.getModeName().toLowerCase(Locale.ENGLISH).contains(keywords)) || (hint != null && hint.toLowerCase(Locale.ENGLISH).contains(keywords))) {
							if (!modulesList.contains(module)){
								if ( !usedModules.contains(module) ){
									modulesList.add(module);
								} else {
									isUsed = true;
								}
							}
						}
					}
				}
			}
		}
		return modulesList;
	}
        
    private ModuleKeywordSeachEngine() {
		//Should never instantiate
    }    
}
