package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A default data model for an ADC module. This model keeps track of A2D pins and their configuration.
 * In addition, this data model can hold a set of fixed channels (channels that are not A2D but still
 * channels into the A2D module).
 *
 * This data model also keeps a comparator for sorting the table when pins are added or removed from the
 * list.
 *
 * Finally, this model will provide a channel sub class so pins representing channels can easliy get the
 * register value and channel name.
 */
public class ADCDefaultModel extends DefaultModuleModel {

    /**
     * Alignment flags for the ADC result: true means right-aligned.
     */
    public static final boolean ALIGN_RIGHT = true;
    public static final boolean ALIGN_LEFT = false;

    /**
     * Column indexes for AdcTableModel; they must match the order of tableHeader.
     */
    private static final int PIN_NAME_COL = 0;
    private static final int PIN_NUMBER_COL = 1;
    private static final int CHANNEL_NUMBER_COL = 2;
    private static final int CUSTOM_NAME_COL = 3;


    /**
     * Not referenced in this class; the minimum TAD used is always the constructor argument.
     */
    private static final float DEFAULT_MINIMUM_TAD = 1.6e-6f;

    //The minimum TAD allowed by the A2D module
    private final float minimumTad;
    /**
     * selectedChannel is null while a fixed channel, or no channel, is selected;
     * selectedChannelIndex is a table row counting fixed channels first, and -1 means nothing is
     * selected.
     */
    private Pin selectedChannel;
    private int selectedChannelIndex = -1;
    private ArrayList<Pin> channelsConfigurations;
    private ArrayList<Channel> fixedChannels;
    private Comparator<Pin> comp;

    private AdcTableModel model;

    public ADCDefaultModel(String modeName, float minimumTad) {
        this(modeName, minimumTad, null);
    }

    public ADCDefaultModel(String modeName, float minimumTad, String instanceNumber) {
        this(modeName, minimumTad, instanceNumber, "");
    }

    public ADCDefaultModel(String modeName, float minimumTad, String instanceNumber, String prefix) {
        super(modeName, instanceNumber, prefix);
        this.minimumTad = minimumTad;

        channelsConfigurations = new ArrayList<Pin>();
        fixedChannels = new ArrayList<Channel>();
        model = new AdcTableModel();
        comp = new ComparatorImpl();
    }

    /**
     * Adds a fixed channels (e.g. Temperature Indicator, FVR_Buffer2)
     *
     * @param name   The name of the channel
     * @param value  register selection value
     */
    public void addFixedChannel(String name, int value) {

        // fixedChannels is set in the constructor, so this null check only matters if the list is
        // later cleared to null.
        if (fixedChannels == null) {
            fixedChannels = new ArrayList<Channel>();
        }

        fixedChannels.add(new Channel(name, value));

        if (model != null) {
            // The event reports row fixedChannels.size() after the add, while the new fixed row
            // sits at index size-1.
            model.fireTableRowsInserted(fixedChannels.size(), fixedChannels.size());
        }

    }

    /**
     * Adds a user defined A2D pin object to the model.
     *
     * @param pin  The A2D pin object to add to the model
     */
    public void addNewChannel(Pin pin) {

        channelsConfigurations.add(pin);
        // Sorting by pin name on every insert keeps the list ordered; indexOf then finds the
        // sorted row to announce.
        Collections.sort(channelsConfigurations, comp);

        int index = channelsConfigurations.indexOf(pin) + (fixedChannels == null ? 0 : fixedChannels.size());
        // This index counts from the first table row, so it adds the number of fixed channels
        // ahead of it in the table.
        model.fireTableRowsInserted(index, index);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();

        // After cleanUp the table model is null; getNewTableModel() rebuilds it, and calls that
        // fire events on model would throw until then.
        channelsConfigurations.clear();
        model = null;
    }


    /**
     * Returns the live list, not a copy, so callers' changes affect this model.
     */
    public ArrayList<Pin> getAllChannels() {
        return channelsConfigurations;
    }


    public void setChannelAcqTime(String channel) {

    }

    /**
     * Returns a list of all channel.  Includes both fixed and A2D channels.
     * @return a list of channels as defined in this model
     */
    public ArrayList<Channel> getChannels() {

        // Fixed channels come first, then A2D pins, matching the table row order.
        ArrayList<Channel> ret = new ArrayList<Channel>(fixedChannels);

        for (int i = 0; i < channelsConfigurations.size(); i++) {
            Pin p = channelsConfigurations.get(i);
            // A2D pins become channels from their custom name and register select value.
            ret.add(new Channel(p.getCustomName(), p.getRegisterSelectValueInteger()));
        }

        return ret;
    }

    /**
     * Returns the minimum TAD that is allowed by the A2D module in a part
    */
    public float getMinimumTad() {
        return minimumTad;
    }

    /**
     * Set up a new table model for a UI to render.
     */
    public TableModel getNewTableModel() {
        if (model == null) {
            model = new AdcTableModel();
        }
        return model;
    }

    public int getNumberOfChannels() {
        return channelsConfigurations.size();
    }

    /**
     * Returns a selected channel in the channel table
     */
    public int getSelectedChannel() {
        return selectedChannelIndex;
    }

    public Pin getSelectedPin() {
        return selectedChannel;
    }

    /**
     * Set a selected channel in the channel table.
     */
    public void setSelectedChannel(int userSelectedChannel) {

        // Rows below fixedChannels.size() are fixed channels and leave selectedChannel null; e.g.
        // with 2 fixed channels, row 3 selects channelsConfigurations.get(1).
        selectedChannelIndex = userSelectedChannel;

        if (fixedChannels != null && userSelectedChannel >= fixedChannels.size()) {
            selectedChannel = channelsConfigurations.get(userSelectedChannel - fixedChannels.size());
        } else {
            selectedChannel = null;
        }
    }

    public void setSelectedPinName(String name) {
        if (selectedChannel != null) {
            selectedChannel.setCustomName(name);
        }
    }

    /**
     * Determines whether the specific channel is editable. For example, channels like the Temperature
     * Indicator is not editable.
     *
     * @return true if the channel is editable
     */
    public boolean isChannelEditable() {
        // A row is editable only past the fixed rows; e.g. with 2 fixed channels, row 2 is the
        // first editable one and -1 is never editable.
        return selectedChannelIndex > fixedChannels.size() - 1;
    }

    public boolean isExternalReference() {
        return (selectedChannel != null && selectedChannel.isExternalReference());
    }
   /**
    * Remove a A2D pin from data model.  The function returns the index of
    * another pin.  The new pin index represents which pin should be selected in a
    * model changes have been done.
    * @param pin Pin object that should be removed from data model
    *
    * @returns index of another pin that should be selected
    */
    public int removeChannel(Pin pin) {
        // If the pin is not found, indexOf ends at size(), so a deletion event is still fired for
        // a row past the last A2D row.
        int indexOf = 0;
        int returnValue = -1;

        for (indexOf = 0; indexOf < channelsConfigurations.size(); indexOf++) {
            if (channelsConfigurations.get(indexOf).equals(pin)) {
                channelsConfigurations.remove(indexOf);
                break;
            }
        }
        // Table rows are offset by the fixed channels; e.g. removing A2D index 1 with 2 fixed
        // channels deletes table row 3.
        if (fixedChannels != null) {
            model.fireTableRowsDeleted(indexOf + fixedChannels.size(), indexOf + fixedChannels.size());
        } else {
            model.fireTableRowsDeleted(indexOf, indexOf);
        }

        // With no selection, the selection is left unset.
        if (selectedChannel == null && selectedChannelIndex == -1) {
            return -1;
        }

        // The next pin takes the removed pin's place; if the last one was removed, the new last
        // pin is chosen instead.
        if (!channelsConfigurations.isEmpty() && indexOf <= channelsConfigurations.size()) {
            if (indexOf == channelsConfigurations.size()) {
                indexOf--;
            }
            selectedChannel = channelsConfigurations.get(indexOf);
            returnValue = indexOf + (fixedChannels == null ? 0 : fixedChannels.size());
        } else {
            // Once no A2D pins remain, the last fixed channel's row is selected, or -1 when there
            // are none.
            if (fixedChannels != null) {
                returnValue = fixedChannels.size() - 1;
            }
            selectedChannel = null;
        }

        selectedChannelIndex = returnValue;
        return returnValue;
    }

    /**
     * This class implements the TableModel interface for the ADC channel table.
     *
     */
    public class AdcTableModel extends DefaultTableModel {

        /**
         * Header order must match the *_COL constants and getColumnCount().
         */
        private final String[] tableHeader = {"Pin", "Pin No.", "Channel", "Custom Name"};

        @Override
        public Class getColumnClass(int i) {
            return String.class;
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public String getColumnName(int i) {
            return tableHeader[i];
        }

        @Override
        public int getRowCount() {

            int retVal = (fixedChannels != null ? fixedChannels.size() : 0);
            retVal += channelsConfigurations.size();
            return retVal;
        }

        @Override
        public Object getValueAt(int row, int column) {

            // Fixed-channel rows show only their custom name; the other cells are blank.
            if (fixedChannels != null && row < fixedChannels.size()) {

                if (column == PIN_NAME_COL) {
                    return "";
                }
                if (column == PIN_NUMBER_COL) {
                    return "";
                }
                if (column == CHANNEL_NUMBER_COL) {
                    return "";
                }
                if (column == CUSTOM_NAME_COL) {
                    return fixedChannels.get(row).getCustomName();
                }
                return null;
            }

            //Chances are some rows are used for fixed rows.  Skip those rows.
            if (fixedChannels != null) {
                // Converts the table row into an index in channelsConfigurations.
                row -= fixedChannels.size();
            }

            if (row < channelsConfigurations.size()) {

                if (column == PIN_NAME_COL) {
                    return channelsConfigurations.get(row).getName();
                }
                if (column == PIN_NUMBER_COL) {
                    return channelsConfigurations.get(row).getPinNumber();
                }
                if (column == CHANNEL_NUMBER_COL) {
                    return channelsConfigurations.get(row).getFunctionName();
                }
                if (column == CUSTOM_NAME_COL) {
                    return channelsConfigurations.get(row).getCustomName();
                }
            }
            return null;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int mColIndex) {

            // Only the Custom Name cell of an A2D row reports as editable; setValueAt is empty, so
            // edits are not stored through this table model.
            if (mColIndex == CUSTOM_NAME_COL) {
                if (rowIndex > -1) {
                    //Chances are some rows are used for fixed rows.  Skip those rows.
                    rowIndex -= fixedChannels.size();

                    if (rowIndex > -1 && rowIndex < channelsConfigurations.size()) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void setValueAt(Object o, int row, int column) {
        }
    }

    /**
     * Private class used to sort the A2D pin objects by pin name.
     *
     */
    private static class ComparatorImpl implements Comparator<Pin> {

        @Override
        public int compare(Pin t, Pin t1) {
            // Pins are ordered by plain String comparison of their names, so "AN10" sorts before
            // "AN2".
            return t.getName().compareTo(t1.getName());
        }
    }

    /**
     * Channel abstraction so modules can for this type of mode would be aware of a channel
     * that exposes a register value of internal resource.
     *
     */
    public static class Channel {

        private String customName;
        private int registerSelectValue;
        private String sourceName;

        public Channel(String customName, int registerSelectValue) {
            this.customName = customName;
            this.registerSelectValue = registerSelectValue;

            // sourceName replaces '/' and ' ' with '_', e.g. "FVR Buffer/2" becomes
            // "FVR_Buffer_2".
            String name = customName.replaceAll("/", "_");
            sourceName = name.replaceAll(" ", "_");
        }

        public String getCustomName() {
            return customName;
        }

        public String getRegisterSelectValue() {
            // Formats as two or more uppercase hex digits, e.g. 29 gives "0x1D" and 5 gives
            // "0x05".
            return "0x" + String.format("%02X", registerSelectValue);
        }

        public String getSourceName() {
            return sourceName;
        }
    }
}
