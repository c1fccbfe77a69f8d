/*
 * Answers lookup queries over a device's registers, interrupts and typed properties held in the
 * three structures given to the constructor. Register and setting queries scan the register array
 * in order and return the first match, so earlier registers win when names repeat. Settings are
 * found by asking each register whether it contains them. The contains methods report presence;
 * getRegister, getRegisterByAlias, getSetting, getSettingByAlias and getInterrupt throw on a miss,
 * while getRegisterForSetting, getRegisterForSettingByAlias and the iterator getters can return
 * null. The nested iterators expose registers, register names, interrupts and properties
 * read-only, each rejecting remove.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.elements.BasicData;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.Property;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.exceptions.NoSuchRegisterException;
import com.microchip.mplab.modules.pcg.core.exceptions.NoSuchSettingException;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class BasicDataImpl implements BasicData {

  /**
   * Outer key is the property type, inner key the property name; the outer map may be null, which
   * containsProperty, containsPropertyType and getPropertyTypeIterator tolerate.
   */
  protected Map<String, Map < String, Property>> properties;
  /**
   * Must be non-null for every register and setting method, since each reads registers.length
   * directly.
   */
  protected Register[] registers;

  final Map<String, Interrupt> interrupts;

  public BasicDataImpl(Register[] registers, Map<String, Interrupt> interrupts, Map<String, Map < String, Property>> properties) {
    this.registers = registers;
    this.properties = properties;
    this.interrupts = interrupts;
  }

  @Override
  public boolean containsInterrupt(String interruptName) {
    return interrupts != null && interrupts.containsKey(interruptName);
  }

  @Override
  public boolean containsProperty(String propertyName) {
    // Each non-null inner map overwrites found and the loop stops on the first hit; for maps
    // {A:{x}, B:{y}} searched for y, found is false after A, then true after B.
    boolean found = false;
    if (properties != null) {
      Set<String> keySet = properties.keySet();
      for (String s : keySet) {
        Map< String, Property> propertyMap = properties.get(s);
        if (propertyMap != null) {
          found = propertyMap.containsKey(propertyName);
          if (found) {
            break;
          }
        }
      }
    }
    return found;
  }

  @Override
  public boolean containsPropertyType(String propertyType) {
    if (properties != null) {
      return properties.containsKey(propertyType);
    }
    return false;
  }

  @Override
  public boolean containsRegister(String registerName) {
    // Exact, case-sensitive name comparison with String.equals, checked in array order.
    for (int i = 0; i < registers.length; i++) {
      Register register = registers[i];
      if (register.getName().equals(registerName)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean containsRegisterByAlias(String registerName) {
    for (int i = 0; i < registers.length; i++) {
      Register register = registers[i];
      String alias = register.getAlias();
      // Registers without an alias are skipped rather than compared, so a null registerName never
      // matches.
      if (alias != null && alias.equals(registerName)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean containsSetting(String settingName) {
    return searchForSetting(settingName) != null;
  }

  @Override
  public boolean containsSettingByAlias(String settingAlias) {
    return searchForSettingByAlias(settingAlias) != null;
  }

  @Override
  public Interrupt getInterrupt(String interruptName) {
    // A null interrupt map is treated like an empty one, so both a missing map and a missing name
    // end in NoSuchElementException.
    Interrupt inter = interrupts == null ? null : interrupts.get(interruptName);
    if (inter == null) {
      throw new NoSuchElementException("There is no interrupt with the name: " + interruptName);
    }
    return inter;
  }

  @Override
  public Iterator<Interrupt> getInterruptIterator() {
    // Returns null, not an empty iterator, when no interrupt map was supplied.
    return interrupts == null ? null : new InterruptIterator(interrupts);
  }

  @Override
  public int getNumberOfRegisters() {
    return registers.length;
  }

  @Override
  public Property getProperty(String propertyType, String propertyName) {
    // Expects propertyType to be a key of properties; getPropertyIterator is the variant that
    // returns null when the type is absent.
    return properties.get(propertyType).get(propertyName);
  }

  @Override
  public Iterator<Property> getPropertyIterator(String propertyType) {
    Map < String, Property> propertyMap = properties.get(propertyType);
    if (propertyMap != null) {
      return new PropertyIterator(propertyMap);
    }
    return null;
  }

  @Override
  public Iterator<String> getPropertyTypeIterator() {
    if (properties != null) {
      return properties.keySet().iterator();
    }
    return null;
  }

  @Override
  public Register getRegister(String registerName) {
    for (int i = 0; i < registers.length; i++) {
      Register register = registers[i];
      if (register.getName().equals(registerName)) {
        return register;
      }
    }
    // Throws instead of returning null; use containsRegister first to test for a name without an
    // exception.
    throw new NoSuchRegisterException(registerName);
  }

  @Override
  public Register getRegisterByAlias(String alias) {
    for (int i = 0; i < registers.length; i++) {
      Register candidate = registers[i];
      String candidateAlias = candidate.getAlias();
      if (candidateAlias != null && candidateAlias.equals(alias)) {
        return candidate;
      }
    }
    throw new NoSuchRegisterException(alias, true);
  }

  @Override
  public Register getRegisterForSetting(String settingName) {
    // Returns the first register that reports containing the setting, or null when none does,
    // unlike getSetting, which throws.
    for (int i = 0; i < registers.length; i++) {
      Register register = registers[i];
      if (register.containsSetting(settingName)) {
        return register;
      }
    }
    return null;
  }

  @Override
  public Register getRegisterForSettingByAlias(String settingAlias) {
    for (int i = 0; i < registers.length; i++) {
      Register register = registers[i];
      if (register.containsSettingByAlias(settingAlias)) {
        return register;
      }
    }
    return null;
  }

  @Override
  public Iterator<Register> getRegistersIterator() {
    return new RegisterIterator(registers);
  }

  @Override
  public Iterator<String> getRegistersNamesIterator() {
    return new RegisterNameIterator(registers);
  }

  @Override
  public Setting getSetting(String settingName) {
    // Uses the same search as containsSetting, so both agree on which register's setting is found.
    Setting searchForSetting = searchForSetting(settingName);
    if (searchForSetting == null) {
      throw new NoSuchSettingException(settingName);
    }
    return searchForSetting;
  }

  @Override
  public Setting getSettingByAlias(String settingAlias) {
    Setting searchForSetting = searchForSettingByAlias(settingAlias);
    if (searchForSetting == null) {
      throw new NoSuchSettingException(settingAlias);
    }
    return searchForSetting;
  }

  /**
   * Two calls per matching register: containsSetting to test, then getSetting to fetch; the first
   * register in array order wins.
   */
  private Setting searchForSetting(String settingName) {
    for (int i = 0; i < registers.length; i++) {
      Register register = registers[i];
      if (register.containsSetting(settingName)) {
        return register.getSetting(settingName);
      }
    }
    return null;
  }

  private Setting searchForSettingByAlias(String settingAlias) {
    for (int i = 0; i < registers.length; i++) {
      Register register = registers[i];
      if (register.containsSettingByAlias(settingAlias)) {
        return register.getSettingByAlias(settingAlias);
      }
    }
    return null;
  }

  /**
   * Walks the key set and fetches each value by key, so order follows the map's key order.
   */
  private static class InterruptIterator implements Iterator<Interrupt> {

    Map<String, Interrupt> interrupts;
    Iterator<String> keyIterator;

    InterruptIterator(Map<String, Interrupt> interrupts) {
      this.interrupts = interrupts;
      keyIterator = interrupts.keySet().iterator();
    }

    @Override
    public boolean hasNext() {
      return keyIterator.hasNext();
    }

    @Override
    public Interrupt next() {
      return interrupts.get(keyIterator.next());
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException("Not allowed to remove interrupts!");
    }
  }

  private static class PropertyIterator implements Iterator<Property> {

    Iterator<String> keyIterator;
    Map<String, Property> properties;

    PropertyIterator(Map<String, Property> properties) {
      this.properties = properties;
      keyIterator = properties.keySet().iterator();
    }

    @Override
    public boolean hasNext() {
      return keyIterator.hasNext();
    }

    @Override
    public Property next() {
      return properties.get(keyIterator.next());
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException("Not allowed to remove properties!");
    }
  }

  /**
   * This class provides an iterator for the register vector.
   *
   */
  private static class RegisterIterator implements Iterator<Register> {

    /**
     * Position of the next register to return; with three registers, next returns indexes 0, 1 and
     * 2, after which index is 3 and hasNext is false.
     */
    int index = 0;
    final Register[] registers;

    /**
     * Fails at construction on a null array rather than on the first hasNext call.
     */
    RegisterIterator(Register[] registers) {
      this.registers = registers;
      if (this.registers == null) {
        throw new NullPointerException("The register vector must not be null");
      }
    }

    @Override
    public boolean hasNext() {
      return index < registers.length ? true : false;
    }

    @Override
    public Register next() {
      if (index < registers.length) {
        return registers[index++];
      }
      throw new NoSuchElementException();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException("Not allowed to remove Registers");
    }
  }

  private static class RegisterNameIterator implements Iterator<String> {

    int index = 0;
    final Register[] registers;

    RegisterNameIterator(Register[] registers) {
      this.registers = registers;
      if (this.registers == null) {
        throw new NullPointerException("The register vector must not be null");
      }
    }

    @Override
    public boolean hasNext() {
      return index < registers.length ? true : false;
    }

    @Override
    public String next() {
      if (index < registers.length) {
        // Yields only names; use RegisterIterator or getRegister when the Register itself is
        // needed.
        return registers[index++].getName();
      }
      throw new NoSuchElementException();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException("Not allowed to remove Registers");
    }
  }
}
