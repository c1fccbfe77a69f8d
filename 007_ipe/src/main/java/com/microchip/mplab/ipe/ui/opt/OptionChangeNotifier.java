/*
 * A singleton, created on first use, that passes option-change and validation-failure calls on to
 * every listener added through setListener, in the order they were added.
 */
package com.microchip.mplab.ipe.ui.opt;

import java.util.ArrayList;
import java.util.List;

public class OptionChangeNotifier {

    private static OptionChangeNotifier inst;
    /**
     * Listeners are appended without a duplicate check, so one added twice is called twice; this
     * class offers no way to remove them.
     */
    private List<OptionChangeListener> changeListeners = new ArrayList<>();

    private OptionChangeNotifier() {
    }

    public static OptionChangeNotifier getInstance() {
        if (inst == null) {
            inst = new OptionChangeNotifier(); 
        }
        return inst;
    }

    public void notifyChange(String[] optCategoryAndOptionItself) {
        for (OptionChangeListener obj : changeListeners) {
            obj.optionChanged(optCategoryAndOptionItself); 
        }
    }
    
    public void notifyChange() { 
        for (OptionChangeListener obj : changeListeners) {
            obj.optionChanged();
        }
    }

    public void setListener(OptionChangeListener obj) {
        changeListeners.add(obj);
    }
    
    public void notifyValidationResult(String optID, String optName, String msg) {
        for (OptionChangeListener obj : changeListeners) {
            obj.optionValidationFailure(optID, optName, msg); 
        }
    }
}
