/*
 * Holds a named register as a map from setting name to Setting, and hands out
 * RegisterInterfaceImpl objects that record a chosen option per setting and combine those choices
 * into one hex register value. The constructor stores the given map itself, and putSetting and
 * removeSetting change it in place. Lookups by name go through the map, while lookups by alias
 * scan every setting. Each interface starts from the settings' default values and keeps its own
 * selections. It reads option values and bit positions from the register when getValue or
 * getSettingValue is called.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.configuration.ConfigurationMigrator;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.RegisterInterface;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.exceptions.NoSuchSettingException;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class RegisterImpl implements Register {
	private Map<String,Setting> settings;
	private String name, alias;


	public RegisterImpl(String name, String alias,
			Map<String, Setting> settings) {
		this.name = name;
		this.settings= settings;
		this.alias=alias;
	}


	public boolean containsSetting(String settingName) {
		return settings.containsKey(settingName);
	}
	
	/**
	 * Linear scan in iteration order. Settings with a null alias never match, so a null
	 * settingAlias always returns false.
	 */
	public boolean containsSettingByAlias(String settingAlias) {

		String nextAlias;
		Iterator<Setting> settingsIterator = getSettingsIterator();
		while(settingsIterator.hasNext()){
			Setting next = settingsIterator.next();			
			nextAlias=next.getAlias();
			if (nextAlias!=null&&nextAlias.equals(settingAlias))
				return true;			
		}		
		return false;
	}

	/**
	 * Falls back to the name when no alias was given, so the result is null only if both are null.
	 */
	public String getAlias() {
		if (alias!=null) return alias;
		return name;		
	}

	public String getName() {
		return name;
	}

	public int getNumberOfSettings() {
		return settings.size();
	}

	public RegisterInterfaceImpl getRegisterInterface() {
		return new RegisterInterfaceImpl(this);
	}
	
	/**
	 * Unlike a plain map lookup, a missing name, or a name mapped to null, raises
	 * NoSuchSettingException carrying the register name.
	 */
	public Setting getSetting(String settingName) {
		Setting s=settings.get(settingName);
		if (s==null)
			throw new NoSuchSettingException(name, settingName);
		return s;
	}

	public void putSetting(String key, Setting value) {
		settings.put(key, value);
	}
	public void removeSetting(String key) {
		settings.remove(key);
	}
	/**
	 * Returns the first setting, in key-set order, whose alias equals settingAlias. When none
	 * matches, the exception is built with its alias flag set to true.
	 */
	public Setting getSettingByAlias(String settingAlias) {
		Set<String> keySet = settings.keySet();

		Iterator<String> iterator = keySet.iterator();

		Setting setting=null;
		while(iterator.hasNext()){
			setting =settings.get(iterator.next());
			if (setting.getAlias()!=null && setting.getAlias().equals(settingAlias)) 
				return setting;
		}
		
		throw new NoSuchSettingException(name, settingAlias,true);
	}

	public Iterator<Setting> getSettingsIterator() {
		return new SettingsIterator(settings.keySet().iterator(),this);
	}
	/**
	 * Returns the live map rather than a copy, so callers in this package see the register's
	 * settings and can change them.
	 */
	Map<String, ? extends Setting> getSettings() {
		return settings;
	}
	/**
	 * Per-use view of a register. currentSettings maps each setting name to the selected option
	 * name, modeName steers the SSPxADD choice in getValue, and additionalComment prefixes
	 * getComment.
	 */
	public static class RegisterInterfaceImpl implements RegisterInterface{
		String additionalComment;
		Map<String,String> currentSettings;
		RegisterImpl register;
		String modeName;

		/**
		 * Seeds every setting with its default value, so a fresh interface reports the defaults
		 * until setOption is called.
		 */
		protected RegisterInterfaceImpl(RegisterImpl register) {
			currentSettings=new java.util.HashMap<String, String>();
			this.register = register;
			Iterator<Setting> settingsIterator = register.getSettingsIterator();
			while (settingsIterator.hasNext()) {
				Setting next = settingsIterator.next();
				currentSettings.put(next.getName(),next.getDefaultValue());

			}
		}
		/**
		 * Checks the selections map, which also holds names added through setOption even if the
		 * register has no such setting.
		 */
		public boolean containsSetting(String settingName) {
			return currentSettings.containsKey(settingName);
		}

		public boolean containsSettingByAlias(String settingAlias) {
			return register.containsSettingByAlias(settingAlias);
		}

		public void setAdditionalComment(String comment) {
			this.additionalComment=comment;
		}


		public String getAlias() {
			return register.getAlias();
		}

		/**
		 * For comment "note" and selections A=on, B=off this yields "note; A on; B off; ". Every
		 * part ends with "; ", and the pair order follows the HashMap key order.
		 */
		public String getComment() {
			Set<String> keySet = currentSettings.keySet();
			StringBuilder builder = new StringBuilder(additionalComment ==null ? "" :  additionalComment +"; ") ;
			for (String key : keySet) {
				builder.append(key).append(" ").append(currentSettings.get(key)).append("; ");
			}
			return  builder.toString();
		}


		public String getName() {
			return register.name;
		}


		public String getSelectedOption(String setting) {
			return currentSettings.get(setting);
		}


		public String getSelectedOption(Setting setting) {
			return currentSettings.get(setting.getName());
		}


		public String getSelectedOptionByAlias(String settingAlias) {
			Setting setting = register.getSettingByAlias(settingAlias);
			return currentSettings.get(setting.getName());

		}
		public Setting getSetting(String settingName) {
			return register.getSetting(settingName);
		}
		public Setting getSettingByAlias(String aliasName) {
			return register.getSettingByAlias(aliasName);
		}


		/**
		 * Resolves the selected option name to its Option and formats the option's numeric value
		 * with PCGManager.INT_FORMAT after a literal 0x prefix.
		 */
		public String getSettingValue(String settingName) {
			String optionName = currentSettings.get(settingName);
			Setting s = register.getSetting(settingName);
			if (s==null)
				throw new NoSuchSettingException(this.getName(), settingName);
			else{
				Option option = s.getOption(optionName);
				int value = option.getValue();
				StringBuilder stringBuilder = new StringBuilder("0x".intern());
				Formatter formatter=new Formatter(stringBuilder);
				return formatter.format(PCGManager.INT_FORMAT, value).toString();
			}
		}


		public String getSettingValueByAlias(String settingAlias) {
			Setting setting = register.getSettingByAlias(settingAlias);
			String settingName = setting.getName();
			String optionName = currentSettings.get(settingName);

			Option option = setting.getOption(optionName);
			int value = option.getValue();

			StringBuilder stringBuilder = new StringBuilder("0x".intern());
			Formatter formatter=new Formatter(stringBuilder);
			return formatter.format(PCGManager.INT_FORMAT, value).toString();
		}



		/**
		 * Iterates the register's own setting keys, not currentSettings, so names added only
		 * through setOption are skipped.
		 */
		public Iterator<Setting> getSettingsIterator() {
			return new SettingsIterator(register.settings.keySet().iterator(),this.register);
		}
		public Iterator<String> getSettingsNameIterator() {
			return register.settings.keySet().iterator();
		}

		/**
		 * ORs together the contribution of every setting. A multi-option setting adds the selected
		 * Option's value unchanged. A single-option setting adds its selection parsed as a number
		 * and placed in its field. The result is masked and returned as 0x plus INT_FORMAT.
		 */
		public String getValue() {
			
			
			int retVal=0;
			Setting nextSetting;
			String settingValue,optionName;
			long number;
			Iterator<Setting> settingsIterator = register.getSettingsIterator();
			while(settingsIterator.hasNext()){
				nextSetting=settingsIterator.next();
				// With more than one option, the selection names an enumerated option whose value
				// is ORed in directly.
				if (nextSetting.size()>1){
					optionName=currentSettings.get(nextSetting.getName());
					Option nextOption = nextSetting.getOption(optionName);
					// Several options can share an SSPxADD name and differ only by mode. When the
					// mode name contains spi, the one whose mode is closest to modeName is chosen.
					if (nextOption!=null && modeName!=null && modeName.toLowerCase(Locale.ENGLISH).contains("spi") && nextOption.hasMode()&&nextOption.getName().equals(optionName)&&nextOption.getName().contains("SSPxADD")){	
						
						Option[] optionsAsArray = nextSetting.getOptionsAsArray();
						List<Option> options=new ArrayList<Option>();
						for(Option o:optionsAsArray){
							if (optionName.equals(o.getName())){
								options.add(o);
							}
						}
						// Keeps the smallest Levenshtein distance. On ties the first option in
						// array order wins, because the comparison is strict.
						if (options.size()>1){
							int min=Integer.MAX_VALUE, min2;
							Option optionMinus=null;
							for(Option o:options){
								min2=ConfigurationMigrator.levenshteinDistance(modeName, o.getMode());
								if (min2<min){
									min=min2;
									optionMinus=o;
								}
							}
							options.clear();
							nextOption=optionMinus;
						}						
					}
					
					
					if (nextOption!=null){
						retVal= retVal | nextOption.getValue();
					}
				}else{			
				// A single-option setting holds a free numeric value. Text containing 0X in any
				// case is parsed as hex after dropping its first two characters; other text is
				// parsed as decimal. Missing or unparsable text leaves number at -1, and the
				// setting then adds nothing.
				settingValue=currentSettings.get(nextSetting.getName());
//				parse the string into number
				number=-1;
				if (settingValue!=null)
						try{
						if (settingValue.toUpperCase().contains("0X"))			
							number=Long.parseLong(settingValue.substring(2), 16);
						else
							number=Long.parseLong(settingValue);
						}catch(NumberFormatException nfe){
						}
				if (number!=-1)
					if(nextSetting.hasDisplacement()){
						// Truncates the value to the field width, then shifts it into place. For
						// example, width 3 gives mask 7, so value 0x0A becomes 2, and with
						// displacement 4 it adds 0x20.
						int mask = (1<<nextSetting.getFieldWidth())-1;
						retVal|=(mask&number)<<nextSetting.getRegisterDisplacement();
					}
					else
						retVal|=number;
				}
			}
			// Clears any bits outside PCGManager.INT_MASK before formatting.
			retVal&=PCGManager.INT_MASK;
			StringBuilder stringBuilderValue= new StringBuilder("0x");
			Formatter formatter2=new Formatter(stringBuilderValue);
			return formatter2.format(PCGManager.INT_FORMAT, retVal).toString();
		}

		/**
		 * Read only by getValue, to choose among same-named SSPxADD options. A null mode name
		 * skips that choice.
		 */
		public void setMode(String modeName){
			this.modeName=modeName;
		}
		/**
		 * Stores the option name without checking that the setting or the option exists in the
		 * register.
		 */
		public void setOption(String setting, String option) {
			currentSettings.put(setting,option);
		}
		public void setOption(Setting setting, String option) {
			currentSettings.put(setting.getName(),option);
		}


		public void setOptionByAlias(String settingAlias, String option) {
			Setting setting = register.getSettingByAlias(settingAlias);
			setOption(setting.getName(),option);
		}
	}
	/**
	 * Walks setting names and looks each one up in the register's map when next() is called.
	 * Removal is refused so the register's map is never changed through an iterator.
	 */
	private static class SettingsIterator implements Iterator<Setting>{
		final Iterator<String> hashMapIterator;
		final RegisterImpl register;
		/**
		 * @param hashMapIterator iterator over the setting names
		 * @param register the register that owns the settings
		 */
		SettingsIterator(Iterator<String> hashMapIterator, RegisterImpl register) {
			// Only a null iterator paired with a non-null register is rejected here.
			if (hashMapIterator == null && register!=null)
				throw new NullPointerException("The hashmap iterator must not be null");
			this.register=register;
			this.hashMapIterator = hashMapIterator;
		}

		public boolean hasNext() {
			return this.hashMapIterator.hasNext();
		}
		public Setting next() {
			if (hashMapIterator.hasNext()){
				return register.settings.get(hashMapIterator.next());
			}else
				throw new NoSuchElementException();
		}
		public void remove() {
			throw new UnsupportedOperationException("Not allowed to remove Settings");
		}

	}

}
