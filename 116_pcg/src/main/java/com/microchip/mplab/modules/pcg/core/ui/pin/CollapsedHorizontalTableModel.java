/*
 * A table model for a horizontal pin view. Each row is one function of a used module, column 0
 * holds the module, column 1 holds the function pattern, and there is one column per pin after
 * those. addModule builds an ordered list of patterns for each module and stores it under the
 * module's lower-cased name. Function names that differ only in a trailing number, and that appear
 * on different pins, are merged into one "x" pattern. rowCount keeps the running total of these
 * lists. Row queries walk the used modules in order to find a row's module and its offset. Cell
 * queries then turn the row's pattern back into the real function name on the pin.
 */
package com.microchip.mplab.modules.pcg.core.ui.pin;

import com.microchip.mplab.modules.pcg.core.models.PinViewerModel;
import com.microchip.mplab.modules.pcg.core.utils.StringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CollapsedHorizontalTableModel extends PinViewerModel {
    /**
     * Pin columns start at this offset, so the pin index is column minus 2.
     */
    public  static final int PIN_DATA_COLUMNS = 2;
    public  static final int PIN_FUNCTION_NAME_COLUMN = 1;
    /**
     * Maps a lower-cased module name to its row patterns; the list size is that module's row
     * count.
     */
    private HashMap<String,ArrayList<String>> collapsed = new HashMap<String,ArrayList<String>>();
    /**
     * Changed only by addModule and removeModule, never recomputed from the map.
     */
    private int rowCount=0;

    public void addModule(final String moduleName) {
        final List<Integer> modulePins = super.getPinFunctionalitiesPerModule().get(moduleName);
        final ArrayList<String> patterns = new ArrayList<String>();
        final String moduleKey = moduleName.toLowerCase(Locale.ENGLISH);
        // A gpio module always gets exactly one "I/O" row, whatever its pins are.
        if(moduleKey.equalsIgnoreCase("gpio"))
        {
            patterns.add("I/O");
            collapsed.put(moduleKey, patterns);
            rowCount += patterns.size();
        } else {
            if (modulePins != null) {
                final boolean shouldBeCollapsed = super.shouldCollapsePins(moduleName);
                for (int j = 0; j < modulePins.size(); j++) {
                    final int pinIndex = modulePins.get(j);
                    String[] pinNamesInModule = super.getPinNamesInModule(pinIndex, moduleName);
                    if (pinNamesInModule != null) {
                        for (int z = 0; z < pinNamesInModule.length; z++) {
                            String pinNameInModule = pinNamesInModule[z];
                            // Only functions the base model reports as used produce rows.
                            if (super.isFunctionUsed(moduleName, pinNameInModule)) {
                                if (shouldBeCollapsed) {
                                    //collapse ONLY when we have same name for MULTIPLE "test" and "test1", "test2" format
                                    if (Character.isDigit(pinNameInModule.charAt(pinNameInModule.length() - 1))) {
                                        // The whole trailing digit run is replaced, so "SDA12"
                                        // becomes "SDAx".
                                        final String collapseName = pinNameInModule.replaceAll("\\d+$", "x");
                                        boolean existsOthers = false;
                                        for (int k = 0; k < modulePins.size(); k++) {
                                            // The current pin is skipped, so a sibling name on the
                                            // same pin does not trigger collapsing.
                                            if (k != j) {
                                                final int pinIndex2 = modulePins.get(k);
                                                final String[] pinFuncInModules2 = super.getPinNamesInModule(pinIndex2, moduleName);
                                                if (pinFuncInModules2 != null) {
                                                    for (String pinNameInModule2 : pinFuncInModules2) {
                                                        //we attempted to collapse only if the nameEndsWith a digit
                                                        if (Character.isDigit(pinNameInModule2.charAt(pinNameInModule2.length() - 1))) {
                                                            final String collapseName2 = pinNameInModule2.replaceAll("\\d+$", "x");
                                                            // the collapse is possible only if the collapsed patterns are the same and its different original names
                                                            // the case when we have test and test
                                                            if (collapseName.equals(collapseName2) && !pinNameInModule.equals(pinNameInModule2)) {
                                                                existsOthers = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                // Once a sibling is found, the collapsed name is
                                                // taken and the search over the other pins stops.
                                                if (existsOthers) {
                                                    pinNameInModule = collapseName;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Duplicate names are dropped, which is what merges collapsed
                                // siblings into one row.
                                if (!patterns.contains(pinNameInModule)) {
                                    patterns.add(pinNameInModule);
                                }
                            }
                        }
                    }
                }
                //sort patterns in natural order
                Collections.sort(patterns, new StringComparator(true, StringComparator.ORDER_NATURAL_NUMBER));
            }
            // A module without a pin list is stored too, with an empty list and so zero rows.
            collapsed.put(moduleKey, patterns);
            rowCount += patterns.size();
        }
        // Makes attached tables rebuild their columns and rows.
        fireTableStructureChanged();
    }

    @Override
    public Class getColumnClass(int column) {
        // JTable picks default renderers by column class, so both data columns are drawn by
        // whatever is registered for PinViewerHorizontal.
        if(column < PIN_DATA_COLUMNS ){
            return PinViewerHorizontal.class;
        }
        return String.class;
    }



    @Override
    public int getColumnCount() {
        return PIN_DATA_COLUMNS+ super.getNumberOfPins();
    }

    @Override
    public String getColumnName(int column) {
        if(column==0) return "Module";
        else if(column==PIN_FUNCTION_NAME_COLUMN) return "Function";
        return  super.getPinName(column-PIN_DATA_COLUMNS);

    }

    /**
     * Subtracts each used module's row count in turn until the row falls inside one. With modules
     * A of 3 rows and B of 2, row 4 leaves 1 after A, which is less than 2, so the result is B.
     * Rows past the end give null.
     */
    public String getModule(final int row) {
        Map<String, List<Integer>> mapping = super.getPinFunctionalitiesPerModule();
        int remaining = row;
        for (int j = 0; j < super.getNumberOfUsedModules(); j++) {
            final String moduleName = super.getUsedModuleName(j);
            int count;
            // A module with no pattern entry falls back to the size of its pin list in the base
            // model, which must then be present.
            if (collapsed.containsKey(moduleName.toLowerCase(Locale.ENGLISH))) {
                count = collapsed.get(moduleName.toLowerCase(Locale.ENGLISH)).size();
            } else {
                final List<Integer> moduleContent = mapping.get(moduleName);
                count = moduleContent.size();
            }
            if (remaining < count) {
                return super.getUsedModuleName(j);
            }
            remaining -= count;
        }
        return null;
    }

    /**
     * Uses the same walk as getModule but returns the module's position among the used modules, or
     * -1 past the end.
     */
    public int getModuleIndex(final int row) {
        Map<String, List<Integer>> mapping = super.getPinFunctionalitiesPerModule();
        int remaining = row;
        for(int j=0;j< super.getNumberOfUsedModules();j++)
        {
            final String moduleName = super.getUsedModuleName(j);
            int count;
            if (collapsed.containsKey(moduleName.toLowerCase(Locale.ENGLISH))) {
                count = collapsed.get(moduleName.toLowerCase(Locale.ENGLISH)).size();
            } else {
                final List<Integer> moduleContent = mapping.get(moduleName);
                count = moduleContent.size();
            }
            if(remaining < count){
                return j;
            }
            remaining -= count;
        }
        return -1;

    }

    @Override
    public String getPinCustomName(int column) {
        // Data columns have no pin, so only pin columns map to a pin by subtracting the offset.
        if(column > PIN_FUNCTION_NAME_COLUMN){
            return super.getPinCustomName(column-PIN_DATA_COLUMNS);
        }
        return null;
    }

    /**
     * For uncollapsed modules the row offset indexes the module's pin list. For collapsed ones it
     * indexes that list by pattern position, and gives -1 when the offset lies outside the list.
     */
    public int getPinIndex(final int row){
        Map<String, List<Integer>> mapping = super.getPinFunctionalitiesPerModule();
        int remaining = row;
        for(int j=0;j< super.getNumberOfUsedModules();j++)
        {
            final String moduleName = super.getUsedModuleName(j);
            List<Integer> moduleContent = mapping.get(moduleName);
            int count;
            if (collapsed.containsKey(moduleName.toLowerCase(Locale.ENGLISH))) {
                count = collapsed.get(moduleName.toLowerCase(Locale.ENGLISH)).size();
            } else {
                count = moduleContent.size();
            }
            if(remaining < count){
                if (moduleContent == null || remaining >= moduleContent.size()) {
                    return -1;
                }
                // For example, offset 1 in a module whose pin list is [5, 9] returns pin 9.
                return moduleContent.get(remaining);
            }
            remaining -= count;
        }
        return -1;
    }

    @Override
    public String getPinNameForTooltip(final int rowIndex, final int columnIndex){
        if(columnIndex > PIN_FUNCTION_NAME_COLUMN){
            final int mIndex = getModuleIndex(rowIndex);
            String s =  super.getPinNameForTooltip(columnIndex-PIN_DATA_COLUMNS, mIndex);
            // When the base model has no name for this cell, the function resolved from the row's
            // pattern is used.
            if(s == null){
                s = getFunctionNameFromPattern(mIndex,rowIndex,columnIndex);
            }
            return s;
        }
        return null;

    }

    public String getPinNameToUse(final int row, final int column) {
        // Resolves the function this cell stands for. For a pattern "TXx", the trailing x is
        // stripped and the first name on the pin that starts with "TX" is returned, or null if
        // there is none.
        String pattern = (String) this.getValueAt(row,PIN_FUNCTION_NAME_COLUMN);
        final int modIndex = getModuleIndex(row);
        final String module = super.getUsedModuleName(modIndex).toLowerCase(Locale.ENGLISH);
        final int realPinIndex = column - PIN_DATA_COLUMNS;
        if(module.equalsIgnoreCase("gpio")){
            // gpio rows use the first function name on the pin.
            return super.getPinNamesInModule(realPinIndex, module)[0];
        } else {
            if (pattern.endsWith("x")) {
                pattern = pattern.substring(0, pattern.length() - 1);
                String[] pinNameInModule = super.getPinNamesInModule(realPinIndex, module);
                for (String pinName : pinNameInModule) {
                    if (pinName.startsWith(pattern)) {
                        return pinName;
                    }
                }
                return null;
            }
            // A pattern that is not collapsed is already the function name.
            return pattern;
        }

    }
    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return getModule(rowIndex);
        } else if (columnIndex == PIN_FUNCTION_NAME_COLUMN) {
            final String module = getModule(rowIndex);
            final String moduleKey = module.toLowerCase(Locale.ENGLISH);
            // Only the Function column of a module with a pattern entry has a value; every other
            // cell gives null.
            if (collapsed.containsKey(moduleKey)) {
                return getPattern(module, rowIndex);
            }
        }
        return null;

    }

    public boolean isApfcon(int r, int c) {
        return false;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int mColIndex) {
        return false;
    }

    public boolean isClickable(int row,int column) {
        // Rows past the end and data columns are never clickable.
        if(row < getRowCount() && column > PIN_FUNCTION_NAME_COLUMN ) {
            final int moduleIndex = getModuleIndex(row);
            final int realPinIndex = column - PIN_DATA_COLUMNS;
            final String pattern = (String) this.getValueAt(row, PIN_FUNCTION_NAME_COLUMN);
            final String module = super.getUsedModuleName(moduleIndex).toLowerCase(Locale.ENGLISH);
            final String[] pinNames = super.getPinNamesInModule(realPinIndex, module);
            if (module != null && module.equalsIgnoreCase("gpio")) {
                if(pinNames != null) {
                    return super.isClickable(realPinIndex, moduleIndex, pinNames[0]);
                }
            } else if(pinNames != null) {
                // The pattern is resolved the same way as in getPinNameToUse before the base model
                // is asked about it.
                if (pattern.endsWith("x")) {
                    final String realPattern = pattern.substring(0, pattern.length() - 1);
                    for (String pinName : pinNames) {
                        if (pinName.startsWith(realPattern)) {
                            return isClickable(realPinIndex, moduleIndex, pinName);
                        }
                    }
                } else if (super.isPinAlso(realPinIndex, pattern)) {
                    return isClickable(realPinIndex, moduleIndex, pattern);
                }
            }
        }
        return false;

    }

    /**
     * True for the first row of a module's block. With modules of 3 and 2 rows, rows 0 and 3
     * qualify.
     */
    public boolean isFirstModuleCell(final int row){
        Map<String, List<Integer>> mapping = super.getPinFunctionalitiesPerModule();
        int remaining = row;
        for(int j=0;j< super.getNumberOfUsedModules();j++)
        {
            final String moduleName = super.getUsedModuleName(j);
            int count;
            if (collapsed.containsKey(moduleName.toLowerCase(Locale.ENGLISH))) {
                count = collapsed.get(moduleName.toLowerCase(Locale.ENGLISH)).size();
            } else {
                final List<Integer> moduleContent = mapping.get(moduleName);
                count = moduleContent.size();
            }
            if(remaining < count){
                return remaining==0;
            }
            remaining -= count;
        }
        return false;
    }

    /**
     * True for the last row of a module's block. With modules of 3 and 2 rows, rows 2 and 4
     * qualify.
     */
    public boolean isLastModuleCell(final int row) {
        Map<String, List<Integer>> mapping = super.getPinFunctionalitiesPerModule();
        int remaining = row;
        for (int j = 0; j < super.getNumberOfUsedModules(); j++) {
            final String moduleName = super.getUsedModuleName(j);
            int count;
            if (collapsed.containsKey(moduleName.toLowerCase(Locale.ENGLISH))) {
                count = collapsed.get(moduleName.toLowerCase(Locale.ENGLISH)).size();
            } else {
                final List<Integer> moduleContent = mapping.get(moduleName);
                count = moduleContent.size();
            }
            if (remaining < count) {
                return remaining == count - 1;
            }
            remaining -= count;
        }
        return false;
    }

    public boolean isSelected(final int row,final int column) {
        if(row < getRowCount() && column > PIN_FUNCTION_NAME_COLUMN ) {
            final int pinIndex  = column-PIN_DATA_COLUMNS;
            final int moduleIndex = getModuleIndex(row);
            // Selection is delegated to the base model, using the function name resolved from the
            // row's pattern.
            return super.isSelectedUsedModules(pinIndex,moduleIndex,getFunctionNameFromPattern(moduleIndex,row,column));
        }
        return false;
    }

    public void removeModule(final String moduleName){
        final String moduleKey = moduleName.toLowerCase(Locale.ENGLISH);
        if(collapsed.containsKey(moduleKey)){
            // A module with a pattern entry gives back exactly the rows addModule counted for it.
            rowCount     -= collapsed.get(moduleKey).size();
            collapsed.remove(moduleKey);
        } else {
            // The module must still be listed in the base model here, or the lookup returns null
            // and size() throws.
            rowCount     -= super.getPinFunctionalitiesPerModule().get(moduleName).size();
        }
        fireTableStructureChanged();
    }

    private String getFunctionNameFromPattern(final int moduleIndex,final int row,final int column) {
        String pinName = null;
        final int pinIndex  = column-PIN_DATA_COLUMNS;
        final String moduleName = super.getUsedModuleName(moduleIndex);
        final String pattern = (String) this.getValueAt(row, PIN_FUNCTION_NAME_COLUMN);
        final String[] pinNames = super.getPinNamesInModule(pinIndex, moduleName);
        // Unlike getPinNameToUse, this looks up pin names with the module name as stored, not
        // lower-cased.
        if (moduleName.equalsIgnoreCase("gpio")) {
            pinName = pinNames[0];
        } else {
            // If no name on the pin starts with the stripped pattern, pinName stays null.
            if (pattern.endsWith("x")) {
                final String realPattern = pattern.substring(0, pattern.length() - 1);
                for (String c : pinNames) {
                    if (c.startsWith(realPattern)) {
                        pinName = c;
                        break;
                    }

                }
            } else {
                pinName = pattern;
            }
        }
        return pinName;
    }

    private String getPattern(final String module,final int row) {
        final ArrayList<String> patterns = collapsed.get(module.toLowerCase(Locale.ENGLISH));
        // Searches i downward for the largest offset at which row+i still belongs to the same
        // module, and returns pattern i. The chosen index therefore depends on how far the row is
        // from its module's last row.
        for(int i=patterns.size()-1;i>=0;i--)
        {
            if(module.equals(getModule(row+i))){
                return patterns.get(i);
            }
        }
        return null;
    }
}
