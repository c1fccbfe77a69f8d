package com.microchip.mplab.ipe.debugger.actions;

import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.ipe.debugger.ui.ChipMemoryView;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.DeviceChangeEvent;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.constants.IDETopComponentControlInfo;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import org.openide.awt.DynamicMenuContent;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

public class PICViewAction extends CallableSystemAction {

    public void performAction() {
    }

    public String getName() {
        // The empty name leaves the holder item without text; only its dynamic submenu items are
        // shown.
        return "";	// no name (no text) for the "menu item" that holds the popup submenu choices
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }

    @Override
    public JMenuItem getMenuPresenter() {
        // A new presenter, and so a new device-change listener, is created on every call.
        return new PICViewMenu();

    }

    /**
     * A class for creating and
     * <ul>
     * <li>1) configuring the main menu item that holds the submenu items, and
     * <li>2) detecting when the requested menu is to be full or empty.
     */
    public class PICViewMenu extends JMenuItem implements DynamicMenuContent, ActionListener, PropertyChangeListener {

        private Assembly m_Assembly;				// debugging session info.
        private xPIC device = null;					// chip/connection info.           
        private boolean m_bPIC32;					// is this 32-bit mode memory?
        private boolean m_bARM32;                   // is this ARM32-bit (SAM's) mode memory?
        private boolean m_bAVR;                     // is this an AVR device?
        private boolean m_bDebugToolSimulator;		// is Simulator the UpTool?
        private boolean m_bStackReadSupported;		// is it safe to examine the RAM?
        private FamilyDefinitions.Family m_Family;

        private FamilyDefinitions.SubFamily m_SubFamily;

        // true: shows the corresponding memory views on the popup menu.
        boolean USE_EXTERNAL = true;
        boolean USE_SPI_FLASH = true;
        boolean USE_DEV_INFO = true;

        public ImageIcon MemoryIcon;

        private static final String ICON_PATH = "com/microchip/mplab/ipe/debugger/resources/memory.png";

        JComponent[] subMenu = null;  // all menu components of this menu (could be empty) are first lazily constructed

        /**
         * Device, session and preference data all come from this shared singleton.
         */
        private SharedData sharedData = SharedData.getSingletonObject();

        PICViewMenu() {
            MemoryIcon = ImageUtilities.loadImageIcon(ICON_PATH, true);
            // The listener is registered once per presenter, so the menu rebuilds when the device
            // changes.
            ChangeEventHandler.addPropertyChangeListener(this); // need to sync to device changes.
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Rebuild the submenu when the device changes.
            if ((Object) evt instanceof DeviceChangeEvent) {
                SyncDeviceData();
            }
        }

        private void SyncDeviceData() {
            // Clearing the cache first is required: synchMenuPresenters would otherwise return the
            // old device's items instead of rebuilding.
            subMenu = null;
            synchMenuPresenters(null);
        }

        // Gets session info while debugging.
        private void getProjectDevice() {
            // With no assembly session, device keeps its previous value, so the menu can still be
            // built from the last device.
            m_Assembly = sharedData.getAssemblySession();
            if (m_Assembly != null) {
                device = m_Assembly.GetDevice();
                m_Family = device.getFamily();
                m_SubFamily = device.getSubFamily();
                // Family flags are only recomputed when a session exists, so with no session they
                // keep the values from the last loaded device.
                if (m_Family instanceof FamilyDefinitions.Family) {
                    m_bPIC32 = (m_Family == FamilyDefinitions.Family.PIC32);
                    m_bARM32 = (m_Family == FamilyDefinitions.Family.ARM32BIT);
                    m_bAVR = (m_Family == FamilyDefinitions.Family.AVR);
                }
            }
        }

        /**
         * * ALL menu clicks on ALL submenu items are dealt with here. *
         */
        @Override
        public void actionPerformed(ActionEvent evt) {
            // Every submenu item registers this menu as its listener; only PICViewMenuItem sources
            // open a view.
            if (evt instanceof ActionEvent) {
                Object obj = evt.getSource();
                if (obj instanceof PICViewMenuItem) {
                    PICViewMenuItem pvmi = (PICViewMenuItem) obj;

                    // get enum kind of memory from the view menu item, and pass it in
                    ChipMemoryView.eMemoryKind memoryKind = pvmi.memoryKind;
                    // The item's menu text becomes the memory window's title.
                    ChipMemoryView win = new ChipMemoryView(memoryKind, pvmi.getMenuText());
                    win.open();
                    win.requestActive();
                }
            }
        }

        // We actively override for the "dynamic" menu of this class.
        @Override
        public JComponent[] synchMenuPresenters(JComponent[] items) {
            // Returns the cached array only when it is non-null and non-empty; an empty or
            // never-built submenu is rebuilt on every call, so a menu opened before a device is
            // loaded fills in later.
            if (subMenu != null && subMenu.length > 0) {
                return subMenu;
            }
            return getMenuPresenters();
        }

        @Override
        public JComponent[] getMenuPresenters() {
            List<JComponent> listJComp = new ArrayList<>();
            Preferences props = sharedData.getUserParameters();

            // If there is no project Device loaded..this is a dummy menu.
            getProjectDevice();

            // Every item below needs both a device and preferences; the enable flags read from
            // props would throw on a null props.
            if (device != null && props != null) {

                xMemoryPartition xmp = device.getMainPartition();

                // View user's code memory.
                String menuText = "";
                ChipMemoryView.eMemoryKind kind = null;

                // The 'Program Memory' views, only when the session provides program memory.
                MemoryModel mem = (m_Assembly != null) ? (MemoryModel) m_Assembly.getLookup().lookup(ProgramMemory.class) : null;
                // Program-memory views are skipped entirely for the HCS, SEE and SST subfamilies,
                // even when the session looks up a ProgramMemory model.
                if (m_SubFamily != FamilyDefinitions.SubFamily.HCS && m_SubFamily != FamilyDefinitions.SubFamily.SEE && m_SubFamily != FamilyDefinitions.SubFamily.SST) {
                    if (mem != null) {
                        if (m_bPIC32) {
                            kind = ChipMemoryView.eMemoryKind.eMemProgram;
                            menuText = NbBundle.getMessage(PICViewAction.class, "CTL_ProgramMemoryView");
                            // PIC32 gets two views, program and execution, both gated by the same
                            // "Allow view_Program Memory" preference or advanced mode.
                            listJComp.add(new PICViewMenuItem(menuText, kind, this, Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_Program Memory", "false"))));

                            kind = ChipMemoryView.eMemoryKind.eMemExecution;
                            menuText = NbBundle.getMessage(PICViewAction.class, "CTL_ExecutionMemoryView");
                            listJComp.add(new PICViewMenuItem(menuText, kind, this, Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_Program Memory", "false"))));
                        } else if (m_bARM32) {
                            // ARM32 gets only the execution view; every other family gets only the
                            // program view.
                            kind = ChipMemoryView.eMemoryKind.eMemExecution;
                            menuText = NbBundle.getMessage(PICViewAction.class, "CTL_ExecutionMemoryView");
                            listJComp.add(new PICViewMenuItem(menuText, kind, this, Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_Program Memory", "false"))));
                        } else {
                            kind = ChipMemoryView.eMemoryKind.eMemProgram;
                            menuText = NbBundle.getMessage(PICViewAction.class, "CTL_ProgramMemoryView");
                            listJComp.add(new PICViewMenuItem(menuText, kind, this, Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_Program Memory", "false"))));
                        }
                    }
                }

                if (m_SubFamily != FamilyDefinitions.SubFamily.MEC) {
                    // Configuration Bits
                    mem = (m_Assembly != null) ? (MemoryModel) m_Assembly.getLookup().lookup(ConfigurationBits.class) : null;
                    // A NullPointerException while building this item is swallowed, so the
                    // configuration view is simply left out rather than failing the whole menu.
                    try {
                        // AVR devices get the configuration view even when no ConfigurationBits
                        // model is found in the session lookup.
                        if ((mem != null) || m_bAVR) { // if we will have memory info
                            kind = ChipMemoryView.eMemoryKind.eMemConfig;
                            menuText = NbBundle.getMessage(PICViewAction.class, "CTL_ConfigurationBitsView");
                            PICViewMenuItem newConfigMenuItem = new PICViewMenuItem(menuText, kind, this, Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_config Memory", "false")));
                            listJComp.add(newConfigMenuItem);
                        }
                    } catch (NullPointerException npe) {
                    }
                }

                // OTP configuration bits view, only when one of the DCR regions is OTP.
                if (Optional.ofNullable(device).isPresent() && device.getMainPartition().hasDCR()) {
                    // Each DCR region is wrapped as an xRegion so its OTP flag can be tested; one
                    // OTP region is enough to add the view.
                    boolean hasOTPFuseConfig = device.getMainPartition().getDCRRegions().stream()
                            .map(xRegion::new)
                            .anyMatch(Region::isOTP);

                    if (hasOTPFuseConfig) {
                        kind = ChipMemoryView.eMemoryKind.eMemOTPFuse;
                        menuText = IDETopComponentControlInfo.OTP_CONFIGURATION_BITS_VIEW_PREFERRED_ID();
                        PICViewMenuItem newConfigMenuItem = new PICViewMenuItem(menuText, kind, this, Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_OTPconfig Memory", "false")));
                        listJComp.add(newConfigMenuItem);
                    }

                }

                if (xmp instanceof xMemoryPartition) {
                    // Data memories: NOT THE SAME AS PROGRAM MEMORY.
                    if (xmp.hasEEData() || xmp.hasFlashData() || xmp.hasDataFlashSpace()) {
                        if (xmp.hasEEData()) {
                            kind = ChipMemoryView.eMemoryKind.eMemEEPROM;
                            if (m_bAVR) {
                                menuText = NbBundle.getMessage(PICViewAction.class, "CTL_EEPROMMemoryView");
                            } else {
                                menuText = NbBundle.getMessage(PICViewAction.class, "CTL_EEDataMemoryView");
                            }
                            listJComp.add(new PICViewMenuItem(menuText, kind, this, Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_EEPROM Memory", "false"))));
                        } else if (xmp.hasFlashData()) {
                            kind = ChipMemoryView.eMemoryKind.eMemFlashData;
                            menuText = NbBundle.getMessage(PICViewAction.class, "CTL_FlashDataMemoryView");
                            listJComp.add(new PICViewMenuItem(menuText, kind, this, Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_Flash Memory", "false"))));
                        } else if (xmp.hasDataFlashSpace()) {
                            // For non-AVR devices menuText is not reset here, so the data-flash
                            // item carries whatever text was set earlier in this method (possibly
                            // an empty string).
                            if (m_bAVR) {
                                menuText = NbBundle.getMessage(PICViewAction.class, "CTL_EEPROMMemoryView");
                            }
                            kind = ChipMemoryView.eMemoryKind.eMemDataFlash;
                            // Data flash shares the "Allow view_EEPROM Memory" preference with the
                            // EEPROM view.
                            listJComp.add(new PICViewMenuItem(menuText, kind, this, Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_EEPROM Memory", "false"))));
                        } else {
                            menuText = "";
                        }
                    }

                    // External Memory Sector selection
                    if (xmp.hasExternalInstRegions(false)) {
                        kind = ChipMemoryView.eMemoryKind.eMemExternalSector;
                        menuText = NbBundle.getMessage(PICViewAction.class, "CTL_ExternalFlashMemoryView");

                        // Only add this menu item when there is an external flash sector without an access protocol.
                        if (xmp.getExternalInstRegions().stream().anyMatch((pred) -> (new xRegion((pred)).isExternalSector(Optional.of(Region.RegionType.FLASH), Optional.empty())
                                && (new xRegion((pred)).getAccessProtocol().equals(Region.Protocol.NONE))))) {
                            // External memory and device information views are enabled only in
                            // advanced mode; no per-view preference applies.
                            listJComp.add(new PICViewMenuItem(menuText, kind, this, Boolean.parseBoolean(props.get("advMode", "false"))));
                        }
                    }

                    // both DCI and DIA go in "device information view" submenu.
                    if (USE_DEV_INFO) {
                        if (xmp.hasDCI() || xmp.hasDIA()) {
                            kind = ChipMemoryView.eMemoryKind.eMemDevInfo;
                            menuText = NbBundle.getMessage(PICViewAction.class, "CTL_DeviceInformationView");
                            listJComp.add(new PICViewMenuItem(menuText, kind, this, Boolean.parseBoolean(props.get("advMode", "false"))));
                        }
                    }
                }

                // User ID / User OTP memory: always for PIC32, otherwise when the partition has it.
                if (m_Family == FamilyDefinitions.Family.PIC32 || ((xmp instanceof xMemoryPartition)) && (xmp.hasUserOTP() || xmp.hasUserID()))
                {
                    kind = ChipMemoryView.eMemoryKind.eMemUserID;
                    if (((xmp instanceof xMemoryPartition)) && xmp.hasUserOTP()) {
                        menuText = NbBundle.getMessage(PICViewAction.class, "CTL_UserOTPMemoryView");
                    } else {
                        menuText = NbBundle.getMessage(PICViewAction.class, "CTL_UserIDMemoryView");
                    }
                    listJComp.add(new PICViewMenuItem(menuText, kind, this, Boolean.parseBoolean(props.get("advMode", "false")) || Boolean.parseBoolean(props.get("Allow view_UserID Memory", "false"))));
                }

                // Unlike the checks above, xmp is used here without an instanceof test, so a null
                // main partition throws at this point.
                if (xmp.hasDeviceID()) {
                    kind = ChipMemoryView.eMemoryKind.eMemDeviceID;
                    menuText = NbBundle.getMessage(PICViewAction.class, "CTL_DeviceIDMemoryView");
                    // Device ID viewing is always enabled regardless of mode or preferences.
                    listJComp.add(new PICViewMenuItem(menuText, kind, this, true)); //Enabled in all mode
                }

                try {
                    // Conversion exceptions are swallowed, leaving subMenu unchanged from its
                    // previous value.
                    subMenu = listJComp.toArray(new JComponent[listJComp.size()]);  //memory views
                } catch (ArrayStoreException ase) {
                } catch (NullPointerException npe) {
                }
            }
            // When no session device or no user preferences are available, this returns whatever
            // subMenu already holds, which is null after a device change.
            return subMenu;
        }

        private class PICViewMenuItem extends JMenuItem {

            /**
             * This menuText string is used to create the window title bar text
             * for its chip memory view.
             */
            public final String menuText; // purpose: used to hold a "friendly name" obtained from a bundle

            public final ChipMemoryView.eMemoryKind memoryKind;

            public PICViewMenuItem(String menuText, ChipMemoryView.eMemoryKind memoryKind, ActionListener al, boolean enable) {
                super(menuText);

                this.menuText = menuText;
                this.memoryKind = memoryKind;

                // set up icons
                setIcon(MemoryIcon);

                // clicks are handled by the given listener (the outer menu)
                addActionListener(al);

                setEnabled(enable);

                // Disabled items explain through the tooltip that advanced mode unlocks the view.
                if (enable == false) {
                    setToolTipText("Please login to advanced mode to enable this memory view under 'Production' tab.");
                }
            }

            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b);
            }

            public String getMenuText() {
                return this.menuText;
            }						// menuText may be initialized from a lang bundle

            public ChipMemoryView.eMemoryKind getMemoryKind() {
                return this.memoryKind;
            }				// memoryKind is a category enum--captured

            @Override
            public String toString() {
                return menuText;
            }
        }
    }
}
