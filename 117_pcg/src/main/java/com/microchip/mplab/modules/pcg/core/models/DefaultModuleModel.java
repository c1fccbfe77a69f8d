/*
 * Holds one module's generation settings on top of the initializer list it inherits: a mode name,
 * an instance number kept both as an int and as text, a function prefix and the interrupts the
 * module uses. The interrupt list starts as null and is created on the first addUsedInterrupt, so
 * every reader checks for null and treats it as no interrupts. cleanUp clears the inherited
 * initializers and global settings first, then the interrupts.
 */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Interrupt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultModuleModel extends InitializerModel implements ModuleConfigurationModel {

    public static final int DEFAULT_BUFFER_SIZE = 8;
    protected List<Interrupt> usedInterrupts;
    private String functionPrefix = "";
    private int instanceNumber;
    private String instanceNumberString = "";
    private final String jarVersion = "1.0";
    private String modeName = null;

    public DefaultModuleModel(String modeName) {
        this(modeName, null);
    }

    public DefaultModuleModel(String modeName, String instanceNumberString) {
        this(modeName, instanceNumberString, "");
    }

    /**
     * Null instance text means no instance (int -1, empty text), and text "-1" also becomes empty
     * text; "2" gives 2, while any other negative or non-numeric text throws
     * NumberFormatException. Empty text leaves the int at 0. The prefix is stored upper-cased,
     * with null stored as empty.
     */
    public DefaultModuleModel(String modeName, String instanceNumberString, String prefix) {
        this.instanceNumberString = instanceNumberString;
        functionPrefix = (prefix == null) ? "" : prefix;
        functionPrefix = functionPrefix.toUpperCase(Locale.ENGLISH);
        if (instanceNumberString == null) {
            this.instanceNumberString = "";
            instanceNumber = -1;
        }
        else if (!instanceNumberString.isEmpty()) {
            instanceNumber = Integer.parseInt(instanceNumberString);
            if (instanceNumber < 0) {
                if (instanceNumber == -1) {
                    this.instanceNumberString = "";
                }
                else {
                    throw new NumberFormatException("The instance number needs to be a positive integer or -1");
                }
            }
        }
        this.modeName = modeName;
    }

    @Override
    public void addUsedInterrupt(Interrupt interrupt) {
        if (usedInterrupts == null) {
            usedInterrupts = new ArrayList<Interrupt>();
        }
        // Duplicates are detected with equals, so adding the same interrupt twice keeps only one
        // entry.
        if (!usedInterrupts.contains(interrupt)) {
            usedInterrupts.add(interrupt);
        }
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        if (usedInterrupts != null) {
            usedInterrupts.clear();
        }
    }

    @Override
    public String getFilePrefix() {
        if (functionPrefix != null) {
            // Returns the stored prefix lower-cased, e.g. "UART1" gives "uart1", and returns an
            // empty string when the prefix is null or empty.
            return functionPrefix.toLowerCase(Locale.ENGLISH).isEmpty() ? "" : functionPrefix.toLowerCase(Locale.ENGLISH);
        }
        return "";
    }

    @Override
    public String getFunctionPrefix() {
        return functionPrefix;
    }

    @Override
    public void setFunctionPrefix(String functionPrefix) {
        // Stores the prefix exactly as given, without the upper-casing the constructor applies.
        this.functionPrefix = functionPrefix;
    }

    public String getInstanceNumber() {
        return instanceNumberString;
    }

    public void setInstanceNumber(int instanceNumber) {
        this.instanceNumber = instanceNumber;
        // Keeps the text in step with the int; here -1 becomes the text "-1", not the empty text
        // the constructor uses.
        instanceNumberString = Integer.toString(instanceNumber);
    }

    public void setInstanceNumber(String instanceNumberString) {
        try {
            // Empty text sets the int to -1 but leaves the previous text unchanged; text that does
            // not parse is logged, and neither field changes.
            if (!instanceNumberString.isEmpty()) {
                int no = Integer.parseInt(instanceNumberString);
                instanceNumber = no;
                this.instanceNumberString = instanceNumberString;
            }
            else {
                instanceNumber = -1;
            }
        }
        catch (NumberFormatException e) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, "Trying to set an improper instance number: {0}", instanceNumberString);
        }
    }

    public int getInstanceNumberInt() {
        return instanceNumber;
    }

    public Interrupt getInterrupt(String interruptName) {
        if (usedInterrupts != null) {
            for (int i = 0; i < usedInterrupts.size(); i++) {
                // Exact, case-sensitive name match; the first match wins, and null is returned
                // when nothing matches or no list exists.
                if (usedInterrupts.get(i).getName().equals(interruptName)) {
                    return usedInterrupts.get(i);
                }
            }
        }
        return null;
    }

    public List<Interrupt> getInterruptList() {
        if (usedInterrupts == null) {
            // A fresh empty list that is not stored, so adding to it does not register an
            // interrupt; otherwise the live list is returned.
            return new ArrayList<Interrupt>();
        }
        return usedInterrupts;
    }

    public String getJarVersion() {
        return jarVersion;
    }

    @Override
    public String getModeName() {
        return modeName;
    }

    @Override
    public boolean getUseInterrupt() {
        return usedInterrupts != null && !usedInterrupts.isEmpty();
    }

    @Override
    public void removeAllInterrupts() {
        if (usedInterrupts != null) {
            usedInterrupts.clear();
        }
    }

    @Override
    public void removeUsedInterrupt(Interrupt interrupt) {
        if (usedInterrupts != null) {
            usedInterrupts.remove(interrupt);
        }
    }

    public boolean usesInterrupt(String interruptName) {
        if (usedInterrupts != null) {
            for (int i = 0; i < usedInterrupts.size(); i++) {
                if (usedInterrupts.get(i).getName().equals(interruptName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
