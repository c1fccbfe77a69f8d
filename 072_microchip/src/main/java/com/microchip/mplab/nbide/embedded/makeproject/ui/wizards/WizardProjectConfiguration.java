package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.libs.Utils.MRUList;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.api.ui.PlatformToolSelector;
import com.microchip.mplab.nbide.embedded.api.ui.TypeAheadComboBox;
import com.microchip.mplab.nbide.embedded.makeproject.Installer;
import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.WizardProperty;

import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.netbeans.spi.project.ui.support.ProjectChooser;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * Static helpers shared by the new-project wizard panels and the project properties panel; each
 * store method writes a panel's choice into the WizardDescriptor and the matching read method
 * restores it when the panel is shown again.
 */
public class WizardProjectConfiguration {

    public static final String RECENTLY_USED = NbBundle.getBundle(WizardProjectConfiguration.class).getString("RECENTLY_USED_STRING");
    private static MRUList listOfRecentlyUsedDevices = Installer.listOfRecentlyUsedDevices;
    /**
     * Shared by every caller and rebuilt in place on each family change, so two device combos open
     * at once would share and overwrite the same contents.
     */
    private static List<Object> supportedDevices = new ArrayList<Object>(1500);
    private static List<Object> supportedPluginBoards = new ArrayList<Object>();
    private static List<Object> deviceFamilies = new ArrayList<Object>(30);

    public static void initHeaderUI(JComboBox cbHeader, String deviceName, JLabel lblRequiredHeader) {
        try {
            initDeviceHeader(cbHeader, deviceName, lblRequiredHeader);
        } catch (DeviceSupportException ex) {
        }
    }

    public static void initPluginBoardUI(JComboBox cbPluginBoard, String deviceName, String toolName) {
        try {
            initPluginBoard(cbPluginBoard, deviceName, toolName);
        } catch (DeviceSupportException ex) {
        }
    }

    public static boolean isProjectStandalone(WizardDescriptor wizardDescriptor) {
        Object applicationType = wizardDescriptor.getProperty(WizardProperty.APPLICATION_TYPE.key());
        if ((applicationType != null) && (applicationType instanceof Integer) && (Integer.valueOf(2)).equals(applicationType)) {
            return true;
        }
        return false;
    }

    /*
     * populateComboBoxes
     * <p>
     * This method populates the client combo boxes for device and family.
     *
     * @param deviceCombo The list of mcu's (devices) will be added
     * to this client lookup combo box.
     * @param familyCombo The list of device families will be added
     * to this client lookup combo box.
     * @param isStandAloneProject boolean flag; currently not used.
     */
    public static void populateComboBoxes(JComboBox deviceCombo,
            JComboBox familyCombo,
            boolean isStandAloneProject) {

        // Add Type-ahead ability to the combo boxes.
        TypeAheadComboBox.enable(deviceCombo);
        TypeAheadComboBox.enable(familyCombo);

        List<FamilyDefinitions.Family> listOfFamilies = null;
        DeviceSupport deviceSupport = null;
        try {
            deviceSupport = DeviceSupport.getInstance();
            listOfFamilies = deviceSupport.getAllFamiliesForDisplay(); // the families that have devices here
        } catch (DeviceSupportException x) {
            Exceptions.printStackTrace(x);
        }

        // Add the device families to family combo box...
        deviceFamilies.clear();
        deviceFamilies.add("All Families");
        deviceFamilies.add(RECENTLY_USED);
        // If device support failed above, listOfFamilies is still null and addAll throws here; the
        // two leading entries are plain strings, which changeFamily tells apart from Family
        // objects.
        deviceFamilies.addAll(listOfFamilies);
        setObjectsForCombo(familyCombo, deviceFamilies);
        // Index 0 is "All Families", so the family combo always starts with no filter.
        familyCombo.setSelectedIndex(0);

        // Add the device names to device combo box...
        String[] listOfParts = deviceSupport.getDeviceNames();
        
        supportedDevices.clear();
        supportedDevices.addAll(Arrays.asList(listOfParts));
        setObjectsForCombo(deviceCombo, supportedDevices);
    }

    /** 
     * setObjectsForCombo 
     * 
     * <p>This method puts the given objects into the combo box as its new model.</p>
     *
     * @param combo the combo box where these objects are to be put
     * @param items the list of objects that are displayed as part of the combo
     * @return DefaultComboBoxModel the model set on the combo box.
     */
    private static DefaultComboBoxModel setObjectsForCombo(
            JComboBox combo,
            List<Object> items) {

        // The model wraps a snapshot array, so later changes to the shared static lists do not
        // reach a combo until this is called again; the prototype value sizes the popup width
        // without scanning every entry.
        DefaultComboBoxModel model = new DefaultComboBoxModel(items.toArray());
        combo.setPrototypeDisplayValue(
            "DSPIC33FJ256GP506AXXXXX"); // set default width to longest device name
            
        combo.setModel(model);
        return model;
    }

    /*
     * changeFamily()
     * <p>This method searches for matching devices in given ComboBox
     * and populates a list of them. This list is then put into a
     * DefaultComboBoxModel. This model is then associated with the
     * ComboBox for display by end user.</p>
     *
     * @param evt the item change event in a selectedItem of a Combobox
     * @param deviceCombo the combobox where the device list changes
     */
    public static void changeFamily(ItemEvent evt,
            JComboBox deviceCombo) {

        JComboBox famCombo = (JComboBox) evt.getSource();
        // Family objects filter the device list; the two leading string entries are handled below.
        if (famCombo.getSelectedItem() instanceof FamilyDefinitions.Family) { // A Family item in family combobox was selected. So update devices accordingly.
            try {
                DeviceSupport devSupport = DeviceSupport.getInstance();

                FamilyDefinitions.Family selectedFamily = (FamilyDefinitions.Family) famCombo.getSelectedItem();
                supportedDevices.clear();
                if (devSupport != null)
                    supportedDevices.addAll(Arrays.asList(devSupport.getDeviceNamesInFamily(selectedFamily)));
                
                setObjectsForCombo(deviceCombo, supportedDevices);
                // Throws if the family has no devices, because index 0 does not exist in an empty
                // model.
                deviceCombo.setSelectedIndex(0);
            } catch (DeviceSupportException dSEx) {
                Exceptions.printStackTrace(dSEx);
            }
        } else if (evt.getItem() instanceof String) { // A string item, maybe from MRU list, was selected
            // Compared without case; RECENTLY_USED comes from the resource bundle, so it matches
            // only the localized text placed in the family list.
            if(RECENTLY_USED.equalsIgnoreCase(evt.getItem().toString())) {
                // Edits the current model in place rather than replacing it, so supportedDevices
                // is left holding the previous family's devices.
                deviceCombo.removeAllItems();

                Iterator<Object> it = listOfRecentlyUsedDevices.getMostRecentlyUsedItems().iterator();
                while(it.hasNext()) {
                    String dev = it.next().toString();
                    // Blank MRU entries are skipped so the combo never shows an empty device row.
                    if(dev != null && !dev.equalsIgnoreCase(""))
                        deviceCombo.addItem(dev);
                }
            } else { // any other string item: list all devices
                try {
                    DeviceSupport devSupport = DeviceSupport.getInstance();
                    String[] listOfParts = devSupport.getDeviceNames();

                    supportedDevices.clear();
                    supportedDevices.addAll(Arrays.asList(listOfParts));
                    setObjectsForCombo(deviceCombo, supportedDevices);
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    /*
     * changeDevice()
     * <p>This method does two things: First, it resets
     * the header and plugin board information in wizardDescriptor
     * and records the selected device as recently used; and second,
     * it returns the value of the selectedItem in the
     * JComboBox. This allows this generic method to be called
     * from wizard and project properties window.</p>
     *
     * @param wizardDescriptor
     * @param evt the item change event in a selectedItem of a Combobox
     * @return String the value of the selectedItem in the Combobox
     */
    public static String changeDevice(WizardDescriptor wizardDescriptor, ItemEvent evt) {
        // Null when called from project properties; there the header and plugin board are not
        // reset.
        if(wizardDescriptor != null) { //check accounts for project properties panel, where wizard does not exist
            // A new device invalidates the chosen header and plugin board, so both are cleared
            // before the panels reload them.
            wizardDescriptor.putProperty(WizardProperty.HEADER.key(), ""); // can be sent from Project properties panel too.
            wizardDescriptor.putProperty(WizardProperty.PLUGINBOARD.key(), ""); // can be sent from Project properties panel too.
        }
        JComboBox combo = (JComboBox) evt.getSource();

        if (combo.getSelectedItem() != null) {
            // Every device selection, including ones made while browsing, is pushed onto the MRU
            // list.
            listOfRecentlyUsedDevices.addItem(combo.getSelectedItem().toString());
        }
        // Returns null when nothing is selected.
        return (String) combo.getSelectedItem();
    }

    /*
     * storeDebugHeader()
     * This method stores the selected debugHeader in the wizardDescriptor.
     *
     * @param wizardDescriptor
     * @param combobox
     */
    public static void storeDebugHeader(WizardDescriptor wizardDescriptor, JComboBox combobox) {
        // Cleared first so that choosing "None" leaves an empty value instead of the previous
        // header.
        wizardDescriptor.putProperty(WizardProperty.HEADER.key(), ""); // can be sent from Project properties panel too.
        // Throws if the combo has no selection; the combo is expected to hold at least the "None"
        // entry.
        if (!"None".equals(combobox.getSelectedItem().toString())) {
            String selectedHeader = combobox.getSelectedItem().toString();
            wizardDescriptor.putProperty(WizardProperty.HEADER.key(), selectedHeader);
        }
    }


    /*
     * storePluginBoard()
     * This method stores the selected plugin board in the wizardDescriptor.
     *
     * @param wizardDescriptor
     * @param combobox
     */
    public static void storePluginBoard(WizardDescriptor wizardDescriptor, JComboBox combobox) {
        wizardDescriptor.putProperty(WizardProperty.PLUGINBOARD.key(), ""); // can be sent from Project properties panel too.
        if (!"None".equals(combobox.getSelectedItem().toString())) {
            // A selected item that is not a PluginBoard, such as a plain string, is stored as an
            // empty name.
            String selectedPluginBoard = "";
            if (combobox.getSelectedItem() instanceof DeviceSupport.PluginBoard) {
                selectedPluginBoard = ((DeviceSupport.PluginBoard) combobox.getSelectedItem()).getName();
            }
            wizardDescriptor.putProperty(WizardProperty.PLUGINBOARD.key(), selectedPluginBoard);
        }
    }

    /*
     * readDebugHeader()
     * This method re-reads and updates the selected debugHeader from
     * the wizardDescriptor when the selectDevicePanel is revisited.
     *
     * @param wizardDescriptor
     * @param combobox
     * @param label the 'required' label flag component
     */
    public static void readDebugHeader(WizardDescriptor wizardDescriptor, JComboBox combobox, JLabel label) {
        // Nothing is restored until a device has been stored, because the header list depends on
        // it.
        if (wizardDescriptor.getProperties().containsKey(WizardProperty.DEVICE.key())) {
            String device = (String) wizardDescriptor.getProperty(WizardProperty.DEVICE.key());
            // Read before initDeviceHeader rebuilds the combo, so the saved choice survives the
            // reset to "None".
            Object headerProperty = wizardDescriptor.getProperty(WizardProperty.HEADER.key());
            try {
                initDeviceHeader(combobox, device, label);
            } catch (DeviceSupportException ex) {
            } finally {
                // Runs in finally so the saved header is still selected when device support fails,
                // although the combo may then hold old entries.
                if (headerProperty != null && !"".equals(headerProperty.toString())) {
                    combobox.setSelectedItem(headerProperty.toString());
                    // set selectedIndex in case setSelectedItem does not work upon .toString()
                    for (int i = 0; i < combobox.getItemCount(); i++) {
                        // Compared without case and by toString, so a saved name still matches an
                        // item even when the item is not an equal String.
                        if (combobox.getItemAt(i).toString().equalsIgnoreCase(headerProperty.toString())) {
                            combobox.setSelectedIndex(i);
                            break;
                        }
                    }
                }
            }
        }
    }


    /*
     * readPluginBoard()
     * This method re-reads and updates the selected plugin board from
     * the wizardDescriptor when the selectDevicePanel is revisited.
     *
     * @param wizardDescriptor
     * @param combobox
     */
    public static void readPluginBoard(WizardDescriptor wizardDescriptor, JComboBox combobox) {
        if (wizardDescriptor.getProperties().containsKey(WizardProperty.DEVICE.key())) {
            String device = (String) wizardDescriptor.getProperty(WizardProperty.DEVICE.key());
            String toolName = (String) wizardDescriptor.getProperty(WizardProperty.PLATFORM_TOOL_META_ID.key());
            // Read before initPluginBoard rebuilds the combo, so the saved board survives the
            // reset.
            Object pluginboardProperty = wizardDescriptor.getProperty(WizardProperty.PLUGINBOARD.key());
            try {
                initPluginBoard(combobox, device, toolName);
            } catch (DeviceSupportException ex) {
            } finally {
                // Restores by name; the combo holds PluginBoard objects, so the index loop below
                // is what usually finds the match through toString.
                if (pluginboardProperty != null && !"".equals(pluginboardProperty.toString())) {
                    combobox.setSelectedItem(pluginboardProperty.toString());
                    // set selectedIndex in case setSelectedItem does not work upon .toString()
                    for (int i = 0; i < combobox.getItemCount(); i++) {
                        if (combobox.getItemAt(i).toString().equalsIgnoreCase(pluginboardProperty.toString())) {
                            combobox.setSelectedIndex(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    private static void initDeviceHeader(JComboBox combobox, String device, JLabel label) throws DeviceSupportException {
        DeviceSupport devS = DeviceSupport.getInstance();
        // An empty list, or one whose first entry is empty, means the device has no header.
        String[] headers = devS.getHeaderNamesForDevice(device);
        List<Object> items = new ArrayList<Object>();
        items.clear();
        // Starts in the disabled "None" state; the branches below enable it only when real headers
        // can be listed.
        combobox.setEnabled(false);
        items.add("None");
        combobox.setToolTipText("There is no header associated with this device.");
        // Hide the 'required' label unless a required debug header is present.
        if (label != null) {
            label.setVisible(false);
            label.setEnabled(false);
        }
        if (headers != null && headers.length != 0 && !"".equals(headers[0])) {
            // Only the first header's info decides support and whether the header is required for
            // the whole device.
            DeviceSupport.ToolSupport support = devS.getHeaderInfoListForDevice(device).get(0).getSupport();
            // Alpha headers stay hidden: the combo keeps only "None" and stays disabled, though
            // the required label can still be shown below.
            if(support == DeviceSupport.ToolSupport.ALPHA) {
                // alpha device header is not supported for listing 
                // so no changes from the above set values
            }
            else {
                // An empty name ends the list, so later names are dropped; for example
                // {"A","","B"} lists only "A".
                for (int i = 0; i < headers.length && !"".equals(headers[i]); i++) {
                    items.add(headers[i]);
                }
                combobox.setEnabled(true);
                combobox.setToolTipText("Select the required header.");
            }
            // A Debug header is present and must be used in this case.
            if (label != null && "required".equalsIgnoreCase(devS.getHeaderInfoListForDevice(device).get(0).getOptionalRequired())) {
                label.setVisible(true);
                label.setEnabled(true);
            }
        } else {
            combobox.setEnabled(false);
            combobox.setToolTipText("There is no header associated with this device/tool.");
            // Selected before the new model is set, so the model set below decides the final
            // selection, which is its first item, "None".
            combobox.setSelectedItem("None");
        }
        setObjectsForCombo(combobox, items);
    }

    private static void initPluginBoard(JComboBox combobox, String device, String toolName) throws DeviceSupportException {
        DeviceSupport devS = DeviceSupport.getInstance();
        DeviceSupport.PluginBoard[] pluginboards = devS.getPluginBoardsForDevice(device);
        List<Object> items = new ArrayList<Object>();
        items.clear();
        combobox.setEnabled(false);
        items.add("None");
        combobox.setToolTipText("There is no pluginboard associated with this device/tool.");
        // Compares a PluginBoard with the empty string, which is never equal, so in effect only
        // null and length are checked.
        if (pluginboards != null && pluginboards.length != 0 && !"".equals(pluginboards[0])) {
            for (int i = 0; i < pluginboards.length && !"".equals(pluginboards[i]); i++) {
                items.add(pluginboards[i]);
            }
        }
        // The board list is filled for every tool; the tool check below only decides whether it
        // can be changed.
        setObjectsForCombo(combobox, items);
        // Only activate if RealICE tool is involved.
        if ("RealICEPlatformTool".equalsIgnoreCase(toolName)) {
            if (pluginboards != null && pluginboards.length != 0 && !"".equals(pluginboards[0])) {
                combobox.setEnabled(true);
                combobox.setToolTipText("Select the plugin board you want to use.");
            }
        } else {
            combobox.setEnabled(false);
            combobox.setToolTipText("There is no pluginboard associated with this device/tool.");
            combobox.setSelectedItem("None");
        }
    }

    public static void storeDeviceSelection(WizardDescriptor wizardDescriptor, JComboBox selectDeviceComboBox) {
        // Both flags are reset first, so an empty or null device leaves them false instead of
        // keeping the previous device's values.
        wizardDescriptor.putProperty(WizardProperty.DEVICE_HEADER_PRESENT.key(), false);
        wizardDescriptor.putProperty(WizardProperty.PLUGIN_BOARD_PRESENT.key(), false);
        // The cast assumes the device combo holds String items.
        String selectedDevice = (String) selectDeviceComboBox.getSelectedItem();
        wizardDescriptor.putProperty(WizardProperty.DEVICE.key(), selectedDevice);
        if ((selectedDevice != null) && !"".equals(selectedDevice)) {
            storeDeviceHeaderPlugin(wizardDescriptor, selectedDevice);
        }
    }

    public static void storeDeviceHeaderPlugin(WizardDescriptor wizardDescriptor, String deviceName) {
        wizardDescriptor.putProperty(WizardProperty.DEVICE.key(), deviceName);
        try {
            DeviceSupport devS = DeviceSupport.getInstance();
            // Are there headers present for the selected device?
            String[] headers = devS.getHeaderNamesForDevice(deviceName);
            if (headers != null && headers.length != 0 && !"".equals(headers[0])) {
                /* yes, is it alpha, no show it */
                if (devS.getHeaderInfoListForDevice(deviceName).get(0).getSupport() != DeviceSupport.ToolSupport.ALPHA) {
                    wizardDescriptor.putProperty(WizardProperty.DEVICE_HEADER_PRESENT.key(), true);
                }
            }
            // Are there plugin boards for the selected device?
            DeviceSupport.PluginBoard[] pluginboards = devS.getPluginBoardsForDevice(deviceName);
            // Unlike the header check, a non-empty board array is enough, whatever the tool.
            if (pluginboards != null && pluginboards.length != 0) {
                wizardDescriptor.putProperty(WizardProperty.PLUGIN_BOARD_PRESENT.key(), true);
            }
        } catch (DeviceSupportException ex) {
        }
    }

    public static void readDevice(WizardDescriptor wizardDescriptor, JComboBox cbox) {
        Object deviceProperty = wizardDescriptor.getProperty(WizardProperty.DEVICE.key());
        if (deviceProperty != null) {
            // If the saved name is not in the current model, the selection stays unchanged.
            cbox.setSelectedItem(deviceProperty.toString());
        }
    }

    public static void readTool(WizardDescriptor wizardDescriptor, PlatformToolSelector toolTree) {
        String deviceName = (String) wizardDescriptor.getProperty(WizardProperty.DEVICE.key());
        if (deviceName != null) {
            toolTree.update(deviceName);
            // Re-applies the tool the selector already holds once the tree has been rebuilt for
            // the device.
            toolTree.setSelectedTool(toolTree.getSelectedToolID(), toolTree.selectedToolString());
        }
    }

    public static void storeTool(WizardDescriptor wizardDescriptor, PlatformToolSelector toolTree) {
        wizardDescriptor.putProperty(WizardProperty.PLATFORM_TOOL_META_ID.key(), toolTree.getSelectedToolID());
        wizardDescriptor.putProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key(), toolTree.selectedToolString());
        // Called after the selection has been read, since bye ends the selector's use for this
        // panel.
        toolTree.bye();
    }

    /**
     * This method stores the project's name and file as specified by the
     * user in the wizardDescriptor, and remembers the parent folder as the
     * last used project folder.
     *
     * @param wizardDescriptor
     * @param projectName the name of the project
     * @param projectFile the project file
     */
    public static void storeProjectLocation(WizardDescriptor wizardDescriptor
            , String projectName 
            , File projectFile) {
        wizardDescriptor.putProperty(WizardProperty.PROJECT_NAME.key(), projectName);
        wizardDescriptor.putProperty(WizardProperty.PROJECT_FILENAME.key(), projectFile);

        // Checked so that a bare file name with no parent folder does not overwrite the remembered
        // folder.
        if (projectFile != null && projectFile.getParentFile() != null) {
            // The preference is stored under the SelectImageFile module, so it must be read back
            // from that same module.
            NbPreferences.forModule(SelectImageFile.class).put(WizardProperty.LAST_PROJECT_FOLDER_LOCATION.key(), projectFile.getParent());
            // Also set the default location on the Project Selection Window.
            ProjectChooser.setProjectsFolder(projectFile.getParentFile());
        }
    }

    /**
     * Reads the project file from the wizardDescriptor and returns its
     * canonical path, or an empty string if it is not set or cannot be
     * resolved.
     *
     * @param wizardDescriptor
     */
    public static String readProjectLocation(WizardDescriptor wizardDescriptor) {
        File projectFileRead = (File) wizardDescriptor.getProperty(WizardProperty.PROJECT_FILENAME.key());
        if (projectFileRead != null) {
            try {
                // Canonical form resolves "." and ".." and links, so the field shows the real
                // path.
                return projectFileRead.getCanonicalPath();
            } catch (IOException io) {
                // An unresolvable path is logged and reported as empty, the same as an unset one.
                MPLABLogger.mplog.info(io.getLocalizedMessage());
                return "";
            }
        }
        return "";
    }

    public static void storeUserMakeFileProps(WizardDescriptor wizardDescriptor
            , String buildCommand
            , String debugBuildCommand
            , String cleanCommand
            , String imageName
            , String debugImageName
            , String workingDirectory) {
        wizardDescriptor.putProperty(WizardProperty.USERMAKEFILE_BUILD_COMMAND.key(), buildCommand);
        wizardDescriptor.putProperty(WizardProperty.USERMAKEFILE_DEBUG_BUILD_COMMAND.key(), debugBuildCommand);
        wizardDescriptor.putProperty(WizardProperty.USERMAKEFILE_CLEAN_COMMAND.key(), cleanCommand);
        wizardDescriptor.putProperty(WizardProperty.USERMAKEFILE_IMAGE_NAME.key(), imageName);
        wizardDescriptor.putProperty(WizardProperty.USERMAKEFILE_DEBUG_IMAGE_NAME.key(), debugImageName);
        wizardDescriptor.putProperty(WizardProperty.USERMAKEFILE_WORKING_DIRECTORY.key(), workingDirectory);
    }

    public static void readUserMakeFileProps(WizardDescriptor wizardDescriptor,
            JTextField buildCommand,
            JTextField debugBuildCommand, 
            JTextField cleanCommand,
            JTextField imageName,
            JTextField debugImageName,
            JTextField workingDirectory) {
        // Properties never stored come back null, which setText shows as an empty field.
        String prop = null;
        prop = (String)wizardDescriptor.getProperty(WizardProperty.USERMAKEFILE_BUILD_COMMAND.key());
        buildCommand.setText(prop);
        prop = (String)wizardDescriptor.getProperty(WizardProperty.USERMAKEFILE_DEBUG_BUILD_COMMAND.key());
        debugBuildCommand.setText(prop);
        prop = (String)wizardDescriptor.getProperty(WizardProperty.USERMAKEFILE_CLEAN_COMMAND.key());
        cleanCommand.setText(prop);
        prop = (String)wizardDescriptor.getProperty(WizardProperty.USERMAKEFILE_IMAGE_NAME.key());
        imageName.setText(prop);
        prop = (String)wizardDescriptor.getProperty(WizardProperty.USERMAKEFILE_DEBUG_IMAGE_NAME.key());
        debugImageName.setText(prop);
        prop = (String)wizardDescriptor.getProperty(WizardProperty.USERMAKEFILE_WORKING_DIRECTORY.key());
        workingDirectory.setText(prop);
    }

}
