package com.microchip.mplab.modules.pcg.core.utils;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers for ordering and looking up modules and modes; not instantiable.
 */
public final class ModuleUtils {

	/**
	 * Sort the module list in the required reload order
	 * @param modules
	 * @return
	 */
	public static List<Module> reorderModules(List<Module> modules){
		List<Module> reorderedModules;
		int reloadOrder;
		reorderedModules = null;
		reloadOrder = 0;
		Module module;

		if (modules != null){
			// The caller's list is copied and never changed; the loop walks the original order
			// while the copy is rearranged.
			reorderedModules = new ArrayList<Module>(modules);
			Iterator<Module> iterator;
			for (iterator = modules.iterator(); iterator.hasNext();){
				module = iterator.next();
				reloadOrder = reorderModules(reorderedModules, module, reloadOrder);
				// Once every position is filled, later modules need no more moving.
				if ( reloadOrder >= modules.size() ){
					break;
				}
			}
		}
		return reorderedModules;
	}
	
	/**
	 * Sort the module list in the display order
	 * @param modules
	 * @param reloadedModules
	 */
	public static void reorderModulesByDisplayOrder(List<Module> modules, List<ReloadModuleData> reloadedModules){
		Module module;
		List<ReloadModuleData> orderedList = new ArrayList<ReloadModuleData>(reloadedModules);
		
		Collections.sort(orderedList, new Comparator<ReloadModuleData>() {
			
			@Override
			public int compare(ReloadModuleData o1, ReloadModuleData o2) {
				// The subtraction could overflow only for display orders far apart near the int
				// limits.
				return o1.getDisplayOrder() - o2.getDisplayOrder();
			}
		});
		
		for (int i = 0; i < orderedList.size(); i++) {
			ReloadModuleData data = orderedList.get(i);
			module = getModule(modules,data.getName());
			// Entries are placed at the front in display order; names not found in modules are
			// skipped without taking a slot.
			if ( (module != null) && (i < modules.size()) ){
				modules.remove(module);
				modules.add(i,module);
			}
		}
	}

	/**
	 * Find a module from a list of modules
	 * @param modules
	 * @param moduleName
	 * @return
	 */
	public static Module getModule(List<Module> modules, String moduleName){
		// Matching ignores case and returns the first hit; the list must not be null, unlike the
		// mode lookups.
		for (Iterator<Module> iterator = modules.iterator(); iterator.hasNext();){
			Module module = iterator.next();
			if (module.getModuleName().equalsIgnoreCase(moduleName)) {
				return module;
			}
		}
		return null;
	}

	/**
	 * Find a module from a list of modules
	 * @param modules
	 * @param moduleName
	 * @return
	 */
	public static Module getModule(Module[] modules, String moduleName){
		for (Module module : modules) {
			if (module.getModuleName().equalsIgnoreCase(moduleName)) {
				return module;
			}
		}
		return null;
	}

	/**
	 * Find a module mode from a list of modules modes
	 * @param modules
	 * @param moduleName
	 * @return
	 */
	public static ModuleMode getModuleMode(List<ModuleMode> modules, String moduleName){

		if (modules != null){
			for (Iterator<ModuleMode> iterator = modules.iterator(); iterator.hasNext();){
				ModuleMode module = iterator.next();
				if (module.getModeName().equalsIgnoreCase(moduleName)) {
					return module;
				}
			}
		}
		return null;
	}

	/**
	 * Find a module mode from a list of modules modes
	 * @param modules
	 * @param moduleName
	 * @return
	 */
	public static ModuleMode getModuleMode(ModuleMode[] modules, String moduleName){

		if (modules != null){
			for (ModuleMode module : modules) {
				if (module.getModeName().equalsIgnoreCase(moduleName)) {
					return module;
				}
			}
		}
		return null;
	}
	
	/**
	 * Reverse the list of modules
	 * @param modules
	 * @return
	 */
	public static List<Module> reorderModulesReversed(List<Module> modules){
		List<Module> reorderModules = reorderModules(modules);
		if (reorderModules != null){
			Collections.reverse(reorderModules);
		}
		return reorderModules;
	}
	
	/**
	 * Reorder modules
	 * @param reorderedModules
	 * @param module
	 * @param reloadOrder
	 * @return
	 */
	private static int reorderModules(List<Module> reorderedModules, Module module, int reloadOrder){
		// Puts module at the first free slot, after the modules it uses, and returns the next free
		// slot. Example: if A uses B, B is moved to slot 0 and A to slot 1, and 2 is returned.
		int x, i, indexOf;
		List<Module> usedModules;
		x = reloadOrder;
		Module usedModule;
		// A module already placed before slot x keeps its place.
		if (reorderedModules.indexOf(module) < x){
			return x;
		}
		if (module.isUsing()) {
			usedModules = module.getUsedModules();
			for (i = 0; i < usedModules.size(); i++) {
				usedModule = usedModules.get(i);
				// Only used modules not yet placed before slot x are moved; recursion places their
				// own dependencies first.
				if (reorderedModules.indexOf(usedModule) > x){
					x = reorderModules(reorderedModules, usedModule, x);
				}
			}
			reorderedModules.remove(module);
			reorderedModules.add(x, module);
			x++;
		}else {
			indexOf = reorderedModules.indexOf(module);
			if (indexOf > reloadOrder){
				reorderedModules.remove(module);
				reorderedModules.add(reloadOrder, module);
			}
			reloadOrder++;
			x = reloadOrder;
		}
		return x;
	}
        
        	private ModuleUtils() {
		//Should never instantiate
    }
}
