package com.microchip.mplab.ipe.ui.opt;

/**
 * Callbacks that OptionChangeNotifier delivers to each registered listener when options change or
 * fail validation.
 */
public interface OptionChangeListener {

   void optionChanged(String[] optCategoryAndOptionItself);
   void optionChanged();
   void optionValidationFailure(String optID, String optName, String msg);
}
