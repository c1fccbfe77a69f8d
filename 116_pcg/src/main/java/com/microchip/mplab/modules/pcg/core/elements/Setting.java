/*
 * Describes one named setting with an optional alias, a field width, an optional register
 * displacement, a default value and options looked up by key or index.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;

public interface Setting {

  boolean containsOption(String optionKey);

  int getFieldWidth();

  String getName();
  
  String getAlias();
  
  Option getOption(String optionKey);

  Option getOption(int index);
  
  Option[] getOptionsAsArray();

  Iterator<Option> getOptionsIterator();

  int getRegisterDisplacement();
  
  boolean hasDisplacement();
  
  String getDefaultValue();
  
  int size();
}
