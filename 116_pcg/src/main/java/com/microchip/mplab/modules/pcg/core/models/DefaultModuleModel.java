/*
 * Holds per-module configuration state: a mode name, an optional instance number kept both as an
 * int and as a string, an upper-cased function prefix, and a lazily created list of the interrupts
 * the module uses. That list stays null until the first addUsedInterrupt, so every reader here
 * treats null as empty. cleanUp chains to the parent class before clearing the interrupts.
 */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Interrupt;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultModuleModel extends InitializerModel implements ModuleConfigurationModel {

    public static final int DEFAULT_BUFFER_SIZE = 0x08;

    private String functionPrefix = "";
    private int instanceNumber;
    private String instanceNumberString = "";
    protected ArrayList<Interrupt> usedInterrupts;
    private final String jarVersion = "1.0";
    private String modeName = null;

    public DefaultModuleModel(String modeName) {
        this(modeName, null);
    }

    public DefaultModuleModel(String modeName, String instanceNumberString) {
        this(modeName, instanceNumberString, "");
    }

    /**
     * Instance-number cases traced: null gives -1 and ""; "3" gives 3 and "3"; "-1" gives -1 with
     * the string reset to ""; "-2" throws NumberFormatException, as does non-numeric text through
     * parseInt. With "", the int keeps its default 0 and the string stays empty. A null prefix
     * becomes "" before upper-casing.
     */
    public DefaultModuleModel(String modeName, String instanceNumberString, String prefix) {
        this.instanceNumberString = instanceNumberString;
        this.functionPrefix = Objects.requireNonNullElse(prefix, "");
        this.functionPrefix = functionPrefix.toUpperCase(Locale.ENGLISH);
        if (instanceNumberString == null) {
            this.instanceNumberString = "";
            instanceNumber = -1;
        } else if (!instanceNumberString.isEmpty()) {
            instanceNumber =  Integer.parseInt(instanceNumberString);
            if (instanceNumber < 0) {
                if (instanceNumber != -1) {
                    throw new NumberFormatException("The instance number needs to be a positive integer or -1");
                } else {
                    this.instanceNumberString = "";
                }
            }
        }
        this.modeName = modeName;
    }

    /**
     * Duplicates, as judged by the list's contains check, are skipped, so each interrupt is kept
     * once in insertion order.
     */
    public void addUsedInterrupt(Interrupt interrupt) {
        if(usedInterrupts == null) {
            usedInterrupts = new ArrayList<>();
        }
        if (!usedInterrupts.contains(interrupt)) {
            usedInterrupts.add(interrupt);
        }
    }

    @Override
    public void cleanUp() {
        super.cleanUp();

        if(usedInterrupts != null) {
            usedInterrupts.clear();
        }
    }

    /**
     * Returns the prefix lower-cased, e.g. "ADC1_" gives "adc1_", or "" when the prefix is null or
     * empty.
     */
    public String getFilePrefix() {
        if (functionPrefix != null) {
            return functionPrefix.toLowerCase(Locale.ENGLISH).isEmpty() ? "" :
                    functionPrefix.toLowerCase(Locale.ENGLISH);
        } else {
            return "";
        }
    }

    public String getFunctionPrefix() {
        return functionPrefix;
    }

    /**
     * Stored as given, without the upper-casing the constructor applies, and null is accepted
     * here.
     */
    public void setFunctionPrefix(String functionPrefix) {
        this.functionPrefix = functionPrefix;
    }

    public String getInstanceNumber() {
            return instanceNumberString;
    }

    /**
     * Keeps both forms in step. For example, 2 sets the string to "2", and -1 sets it to "-1"
     * rather than the empty string the constructor would store.
     */
    public void setInstanceNumber(int instanceNumber) {
        this.instanceNumber = instanceNumber;
        instanceNumberString = Integer.toString(instanceNumber);
    }

    /**
     * The text must be non-null. Non-numeric text is logged and leaves both fields unchanged, and
     * an empty string sets the int to -1 but keeps the previous string. Negative numbers pass
     * without the constructor's range check.
     */
    public void setInstanceNumber(String instanceNumberString) {
        try {
            if (!instanceNumberString.isEmpty()) {
                int no =  Integer.parseInt(instanceNumberString);
                instanceNumber = no;
                this.instanceNumberString = instanceNumberString;
            } else {
                instanceNumber = -1;
            }
        } catch (NumberFormatException e) {
            Logger.getLogger("MCCLog").log(Level.SEVERE,
                    "Trying to set an improper instance number: {0}",
                    instanceNumberString);
        }
    }

    public int getInstanceNumberInt() {
        return instanceNumber;
    }

    /**
     * Linear search that returns the first interrupt whose name equals the argument exactly. It
     * returns null when none matches or none were added.
     */
    public Interrupt getInterrupt(String interruptName) {

        if(usedInterrupts != null) {
            for (int i = 0; i < usedInterrupts.size(); i++) {
                if(usedInterrupts.get(i).getName().equals(interruptName)) {
                    return usedInterrupts.get(i);
                }
            }
        } 
        return null;
    }

    /**
     * When nothing was ever added, this returns a new empty list that is not stored, so adding to
     * it registers no interrupt. Otherwise the live internal list is returned.
     */
    public ArrayList<Interrupt> getInterruptList() {
        if(usedInterrupts == null) {
            return new ArrayList<>();
        } else {
            return usedInterrupts;
        }
    }

    public String getJarVersion() {
        return jarVersion;
    }

    @Override
    public String getModeName() {
        return modeName;
    }

    public boolean getUseInterrupt() {
        return usedInterrupts != null && !usedInterrupts.isEmpty();
    }

    public void removeAllInterrupts() {
        if (usedInterrupts != null) {
            usedInterrupts.clear();
        }
    }

    public void removeUsedInterrupt(Interrupt interrupt) {
        if (usedInterrupts != null) {
            usedInterrupts.remove(interrupt);
        }
    }

    public boolean usesInterrupt(String interruptName) {
        if(usedInterrupts != null ) {
            for (int i = 0; i < usedInterrupts.size(); i++) {
                if(usedInterrupts.get(i).getName().equals(interruptName)) {
                    return true;
                }
            }
        } 
        return false;
    }

}
