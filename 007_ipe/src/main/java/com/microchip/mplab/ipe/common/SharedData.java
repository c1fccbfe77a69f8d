/*
 * Keeps the IPE's shared state in one lazily created instance, returned by getSingletonObject. UI
 * components store their controllers, labels, tool and device choices, and SQTP and hex-file
 * details here, and read them back from it. Device queries read the IPELibrary's device
 * information. They build hex address-range strings, test device families and estimate
 * program-memory use page by page, so setIPELibs must come before them. Status messages go to an
 * output window named "IPE". When the user preferences passed to setUserPropsAtAppInit enable
 * reports, the messages are also appended to a dated report file. Further helpers open, dock,
 * resize and close NetBeans top components, combine bytes into numbers and play a tone.
 */
package com.microchip.mplab.ipe.common;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipe.debugger.ui.ChipMemoryView;
import com.microchip.mplab.ipe.ui.device.DeviceControlTopComponent;
import com.microchip.mplab.ipe.ui.device.DeviceFxController;
import com.microchip.mplab.ipe.ui.navigator.NavigatorFxController;
import com.microchip.mplab.ipe.ui.navigator.navigatorTopComponent;
import com.microchip.mplab.ipe.ui.output.OutputWindow;
import com.microchip.mplab.ipe.ui.output.OutputWindowImpl;
import com.microchip.mplab.ipe.ui.settings.IPESettingsController;
import com.microchip.mplab.ipe.ui.settings.IPESettingsTopComponent;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.PackUtils;
import com.microchip.mplab.libs.packmanagerservice.interfaces.MPLABPackContext;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * A singleton class providing shared resources to any caller, such as the
 * navigator and device controllers, the IPE settings controller, the output
 * window and the IPE library.
 */
public class SharedData {

    public enum navigatorType {
        Operation,
        Power,
        Memory,
        SQTP,
        Environment,
        Setting,
        Production,
        PM5,
    }

    /**
     * Builds a new Tooltip on each call; nothing is cached or stored here.
     */
    public Tooltip setToolTipText(String txtMsg) {
        return new Tooltip(txtMsg);
    }

    /**
     * Only stores the flag for gethexLoaded; no other logic in this class reads it.
     */
    public void sethexLoaded(boolean flag) {
        isHexLoaded = flag;
    }

    public boolean gethexLoaded() {
        return isHexLoaded;
    }

    /**
     * Keeps a reference to the label that shows the chosen hex file, so other components can
     * update that same control later.
     */
    public void setHexFileLabel(Label lbl) {
        this.hexFileSelection = lbl;
    }

    public Label getHexFileLabel() {
        return this.hexFileSelection;
    }

    public void setClearHLinkSelectionforHex(Hyperlink hypl) {
        this.ClrhexSelection = hypl;
    }

    public Hyperlink getClearHLinkSelectionforHex() {
        return this.ClrhexSelection;
    }

    /**
     * Keeps the SQTP file label in the same way as the hex file label above.
     */
    public void setSQTPFileLabel(Label lbl) {
        this.sqtpFileSelection = lbl;
    }

    public Label getSQTPFileLabel() {
        return this.sqtpFileSelection;
    }

    public void setClearHLinkSelectionforSQTP(Hyperlink hypl) {
        this.ClrsqtpSelection = hypl;
    }

    public Hyperlink getClearHLinkSelectionforSQTP() {
        return this.ClrsqtpSelection;
    }

    /**
     * Falls back to the user's home directory in three cases: user preferences are not set yet,
     * the stored directory key is missing, or the stored path no longer exists on disk. For
     * example, a stale path to a deleted folder yields user.home.
     */
    public String getLastVisitedFolder(){

        String retPath = System.getProperty("user.home");
     if(userProps != null){
             String localPath = userProps.getPreferences().get(PropertyStrings.LAST_VISITED_DIRECTORY, System.getProperty("user.home"));
             File localFile = new File(localPath);
             if(localFile.exists())
                 retPath = localPath;
        }
        return retPath;
    }

    /**
     * Renders the HTML in a WebView and shows it as the tooltip's only content, because
     * GRAPHIC_ONLY hides the empty text part. A JavaFX WebView has to be created on the JavaFX
     * application thread, so callers must run this method there.
     */
    public Tooltip getHTMLViewToolTip(String htmlContent, int width, int height) {

        WebView web = new WebView();
        WebEngine webEngine = web.getEngine();
        webEngine.loadContent(htmlContent);
        Tooltip ttInfo = new Tooltip();
        ttInfo.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        ttInfo.setPrefSize(width, height);
        ttInfo.setGraphic(web);
        return ttInfo;
    }

    /**
     * Returns an empty string when no library is set. Devices without named partitions use the
     * main partition's instruction range, whose end is exclusive, hence the minus one. For
     * example, a range of (0x0, 0x8000) gives "0x0-0x7fff". Partitioned devices are delegated to
     * getPreserveProgMemoryRange.
     */
    public String getProgramMemoryRange() {
        String retVal = "";
        if (ipelib == null) {
            return retVal;
        }
        if (ipelib.getXPICDeviceInfo().getIDOntoPartition().isEmpty()) {
            String progStartAddr = "0x" + Long.toHexString(ipelib.getXPICDeviceInfo().getMainPartition().getInstRange().first);
            String progEndAddr = "0x" + Long.toHexString(ipelib.getXPICDeviceInfo().getMainPartition().getInstRange().second - 1);
            retVal = progStartAddr + "-" + progEndAddr;
        } else {
            retVal = getPreserveProgMemoryRange();
        }
        return retVal;
    }

    /**
     * Chooses the partition from the "partition" core property, default "1", and treats missing
     * core properties as partition 1. A non-numeric value makes parseInt throw
     * NumberFormatException. Values other than 1 and 2 match no case, so the result stays empty.
     */
    public String getPreserveProgMemoryRange() {
        String retVal = "";
        if (ipelib == null) {
            return retVal;
        }

        if (!ipelib.getXPICDeviceInfo().getIDOntoPartition().isEmpty()) {
            int partition = Integer.parseInt(coreProps != null ? coreProps.getProperty("partition", "1") : "1");
            xMemoryPartition[] XMPs = new xMemoryPartition[1];
            switch (partition) {
                case 1:
                    // Partition 1 uses the partition keyed "only", which is the single-partition
                    // layout. The end address is exclusive, so one is subtracted.
                    XMPs[0] = (xMemoryPartition) ipelib.getXPICDeviceInfo().getIDOntoPartition().get("only");
                    Pair<Long, Long> wholeRange = XMPs[0].getInstRange();
                    retVal = "0x" + Long.toHexString(wholeRange.first) + "-0x" + Long.toHexString(wholeRange.second - 1);
                    break;
                case 2:
                    // Partition 2 uses the partition keyed "first".
                    XMPs[0] = (xMemoryPartition) ipelib.getXPICDeviceInfo().getIDOntoPartition().get("first");
                    Pair<Long, Long> partitionRange = XMPs[0].getInstRange();
                    long startAddr = partitionRange.first;
                    long endAddr = partitionRange.second;
                    retVal = "0x" + Long.toHexString(startAddr) + "-" + Long.toHexString(endAddr - 1);
                    break;
            }
        } else {
            // Without named partitions the result matches getProgramMemoryRange: the main
            // partition's instruction range with an exclusive end.
            retVal = "0x" + Long.toHexString(ipelib.getXPICDeviceInfo().getMainPartition().getInstRange().first) + "-0x" + Long.toHexString(ipelib.getXPICDeviceInfo().getMainPartition().getInstRange().second - 1);
        }
        return retVal;
    }

    /**
     * Formats the main partition's EE data range as "0xstart-0xend", taking one off the exclusive
     * upper bound. For example, (0x1000, 0x1100) gives "0x1000-0x10ff".
     */
    public String getEEMemoryRange() {
        String retVal = "";
        if (ipelib == null) {
            return retVal;
        }

        retVal = "0x" + Long.toHexString(ipelib.getXPICDeviceInfo().getMainPartition().getMagicEEDataRange().first) + "-0x" + Long.toHexString(ipelib.getXPICDeviceInfo().getMainPartition().getMagicEEDataRange().second - 1);
        return retVal;
    }

    /*
    * AVR and SAM (ARM32) device families.
    */
    public boolean isAVRSAM() {
        // Returns false when there is no device information. getIPELibs() is dereferenced
        // directly, so a library must have been set first, as in the family checks below.
        boolean retVal = false;
        xPIC picdevicedb = getIPELibs().getXPICDeviceInfo();
        if (picdevicedb != null) {
            retVal = (picdevicedb.getFamily() == FamilyDefinitions.Family.ARM32BIT || picdevicedb.getFamily() == FamilyDefinitions.Family.AVR);
        }
        return retVal;
    }
    /*
    * ARM32 Device Family
    */
    public boolean isARM32BIT() {
        boolean retVal = false;
        xPIC picdevicedb = getIPELibs().getXPICDeviceInfo();
        if (picdevicedb != null) {
            retVal = (picdevicedb.getFamily() == FamilyDefinitions.Family.ARM32BIT);
        }
        return retVal;
    }

    /**
     * Compares the subfamily rather than the family, so this is true only for that one subfamily
     * of devices.
     */
    public boolean isPIC32MZ() {
        boolean retVal = false;
        xPIC picdevicedb = getIPELibs().getXPICDeviceInfo();
        if (picdevicedb != null) {
            retVal = (picdevicedb.getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ);
        }
        return retVal;
    }

    /*True for SEE, SST and HCS device families*/
    public boolean isHCSAndSSTOrSEEFamily() {
        // True when isSEESST matches or the family is HCS; stays false when no device information
        // is available.
        boolean retVal = false;
        xPIC picdevicedb = getIPELibs().getXPICDeviceInfo();
        if (picdevicedb != null) {
            if (isSEESST() || picdevicedb.getFamily() == FamilyDefinitions.Family.HCS) {
                retVal = true;
            } else {
                retVal = false;
            }
        }
        return retVal;
    }

    private boolean isSEESST() {

        boolean ret = false;
        xPIC picdevicedb = getIPELibs().getXPICDeviceInfo();
        if (picdevicedb != null) {
            ret = (picdevicedb.getFamily() == FamilyDefinitions.Family.SEE || picdevicedb.getFamily() == FamilyDefinitions.Family.SST);
        }
        return ret;
    }
    /*
     * This function is created to validate the text typed in the textfields
     * It will consume the event if any wrong character is typed
     */

    public void validateTextField(KeyEvent event) {
        // Meant for key-typed events, where getCharacter holds the single typed character.
        // Consuming the event stops that character from reaching the text field. Hex digits in
        // either case, x or X, '-' and commas pass the pattern. For example, 'F' and ',' pass,
        // while 'g' and ' ' are consumed.
        if (event != null) {
            String val = event.getCharacter();
            if (!val.matches("0|[x]|[X]|[0-9A-F]|[0-9a-f]|-|,+")) {
                event.consume();
            }
        }
    }

    public void setNavigatorController(NavigatorFxController nvC) {
        this.navigatorController = nvC;
    }

    public NavigatorFxController getNavigatorController() {
        return this.navigatorController;
    }

    public void setDeviceController(DeviceFxController dvC) {
        this.deviceController = dvC;
    }

    public DeviceFxController getDeviceController() {
        return this.deviceController;
    }

    /**
     * The advanced-mode flag; setTopComponentVisible also switches it on.
     */
    public void setIPEMode(boolean flag) {
        isAdvancedMode = flag;
    }

    public boolean getIPEMode() {
        return isAdvancedMode;
    }

    /**
     * Created on the first call to getSingletonObject and reused after that.
     */
    private static SharedData ref;
    /**
     * Created in the constructor as the "IPE" output tab; every status message and the usage
     * estimate are printed through it.
     */
    private final OutputWindow outMessage;
    /**
     * Set through setToolSupportedForTheSelectedDevice and returned unchanged by
     * isSelectedToolNotSupported.
     */
    private boolean disableNavigator = false;
    private boolean hold = false;
    /**
     * Set and read only through the disconnected-tool setter and getter.
     */
    private String unpluggedTool = "";
    /**
     * The selected tool name; setConnectedToolName moves its old value into prevTool before
     * replacing it.
     */
    private String connectedTool = "";
    private String prevTool = "";
    private IPELibrary ipelib = null;
    private Debugger mdb = null;
    /**
     * Refreshed from the debugger whenever setDebugger gets a non-null debugger; it can also be
     * set directly.
     */
    private boolean toolConnected;
    private String devicePack = "";
    private String toolPack = "";
    private boolean isSqtpAdded = false;
    private String sqtpFileName = "";
    private String sqtpFilePath = "";
    /**
     * getPreserveProgMemoryRange treats a null value as partition 1.
     */
    private Properties coreProps = null;
    /**
     * Set only by setUserPropsAtAppInit. While it is null, report writing is skipped and
     * getLastVisitedFolder returns the home directory.
     */
    private UserPreferences userProps = null;
    private boolean isAdvancedMode = false;
    /**
     * The "explorer" mode found when the navigator was last opened; openTopComponent docks every
     * later component into it.
     */
    private Mode currentMode = null;
    private File fileObj;
    private NavigatorFxController navigatorController;
    private DeviceFxController deviceController;

    /**
     * Estimates how much program memory is used from the assembly's ProgramMemory image. The image
     * is split into whole pages of getPageSize bytes. A page counts as used once one word in it
     * differs from the erased code-word value. A word counts as different only when each of its
     * bytes differs from the matching byte of that value. The method prints the result as a
     * percentage of all whole pages and returns quietly when no ProgramMemory is registered.
     */
    public void getUsageStats() {
        ProgramMemory memory = getIPELibs().getAssemblySession().getLookup().lookup(ProgramMemory.class);
        if (memory == null) {
            return;
        }
        int blank_chunks = 0;
        int nonBlankChunks = 0;
        // Stores the device information in the shared picdevicedb field, which isAVR also
        // overwrites.
        picdevicedb = getIPELibs().getXPICDeviceInfo();

        Pair<Long, Long> ePgmMemRange = picdevicedb.getInstRange();
        // AVR and SAM devices take the main partition's code range instead of the device-wide
        // instruction range.
        if (isAVRSAM()) {
            ePgmMemRange = picdevicedb.getMainPartition().getCodeRange();
        }

        // An end of zero means the device has no flat range. A UNIFIED memory mode then reads the
        // "only" partition, and MULTIPLE reads the "first" partition.
        if (ePgmMemRange.second == 0) {
            if (memory.GetMode() == MultiPartition.MODE.UNIFIED) {
                ePgmMemRange = picdevicedb.getIDOntoPartition().get("only").getCodeRange();
            } else if (memory.GetMode() == MultiPartition.MODE.MULTIPLE) {
                ePgmMemRange = picdevicedb.getIDOntoPartition().get("first").getCodeRange();
            } else if (memory.GetMode() == MultiPartition.MODE.MULTIPLE) {
                ePgmMemRange = picdevicedb.getIDOntoPartition().get("second").getCodeRange();
            }
        }
        // The null check also covers a partition lookup that returned a partition without a code
        // range.
        if (ePgmMemRange != null && ePgmMemRange.second != 0) {
            byte[] data = getIPELibs().getDeviceInfo().getProgramMemoryData(ePgmMemRange.first, ePgmMemRange.second);
            int pageSize = (int) getIPELibs().getDeviceInfo().getPageSize();
            // Integer division drops trailing bytes that do not fill a whole page. For example,
            // 1000 bytes with 256-byte pages gives 3 chunks.
            long chunks = data.length / pageSize;
            // An image smaller than one page produces no output message at all.
            if (chunks == 0) {
                return;
            }

            int wordSize = getIPELibs().getDeviceInfo().getBytesPerWord();
            // The erased value of one code word; it is split into bytes below, least significant
            // byte first, to match the byte order of the image.
            long initValue = getIPELibs().getDeviceInfo().getXPICDeviceInfo().getMemTraits().getCodeWordTraits().getInitValue();
            byte[] chunk_data = null;
            for (int i = 0; i < chunks; i++) {
                chunk_data = new byte[pageSize];

                System.arraycopy(data, i * pageSize, chunk_data, 0, pageSize);
                // Two-byte words are checked in pairs; the break stops at the first used word so a
                // page is counted once.
                if (wordSize == 2) {  //LOGIC for 2 byte 
                    byte secondByte = (byte) ((initValue >> 8) & 0xFF);
                    byte firstByte = (byte) ((initValue) & 0xFF);

                    for (int q = 0; q < chunk_data.length; q += 2) {
                        if (chunk_data[q] != firstByte && chunk_data[q + 1] != secondByte) {
                            nonBlankChunks++;
                            break;
                        }
                    }
                }
                // Four-byte words follow the same scan, comparing all four bytes in little-endian
                // order.
                if (wordSize == 4) {  //logic for 4 byte

                    byte fourthByte = (byte) ((initValue >> 24) & 0xFF);//most significant byte of initValue
                    byte thirdByte = (byte) ((initValue >> 16) & 0xFF);
                    byte secondByte = (byte) ((initValue >> 8) & 0xFF);
                    byte firstByte = (byte) ((initValue) & 0xFF);

                    for (int q = 0; q < chunk_data.length; q += 4) {
                        if (chunk_data[q] != firstByte && chunk_data[q + 1] != secondByte && chunk_data[q + 2] != thirdByte && chunk_data[q + 3] != fourthByte) {
                            nonBlankChunks++;
                            break;
                        }
                    }
                }

            }
            // Float operands keep the division from truncating to zero; the cast then truncates
            // the percentage. For example, 16 used pages out of 64 gives 0.25, printed as 25%.
            float used = nonBlankChunks * pageSize;
            float total = chunks * pageSize;
            int percentageUsed = (int) ((used / total) * 100);
            outMessage.println("Approximate memory usage: " + percentageUsed + "%", Color.BLUE);
        } else {
            // Reached when no usable range was found or its end is zero.
            outMessage.println("Failed to estimate usage stats", Color.MAGENTA);
        }
    }

    /**
     * Package-private, so code outside the package goes through getSingletonObject. It creates the
     * "IPE" output tab and starts the hex list and menu map empty rather than null.
     */
    SharedData() {
        outMessage = new OutputWindowImpl();
        outMessage.create("IPE");
        hexFiles = new ArrayList<>();
        mapOfMenuItems = new HashMap<>();
    }

    /**
     * Returns the lower-cased text after the last dot, but only when that dot comes after the last
     * '/' or '\\'. For example, "a/b.HEX" gives "hex", while "dir.v1/file" gives "" because the
     * dot is in a folder name. A name ending in a separator or a dot, an empty string and null all
     * give "".
     */
    public String getExtension(String fileName) {
        int len;
        char ch;
        if (fileName != null) {
            if ((len = fileName.length()) != 0) {
                if ((((ch = fileName.charAt(len - 1)) == '/')
                        || (ch == '\\')
                        || (ch == '.'))) {
                    return "";
                }
                int dotInd = fileName.lastIndexOf('.');
                int sepInd = Math.max(fileName.lastIndexOf('/'),
                        fileName.lastIndexOf('\\'));
                if (dotInd <= sepInd) {
                    return "";
                } else {
                    return fileName.substring(dotInd + 1).toLowerCase();
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Brings the "IPE" output window to the front; the null check covers a window that was never
     * created.
     */
    public void setOutputWindowVisible() {

        if (outMessage != null) {
            outMessage.setActive();
        }
    }

    private boolean initIPETopComponent() {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            }
        });
        return true;
    }

    public boolean setSettingTopComponent() {
        return initIPETopComponent();
    }

    /**
     * Loads the environment FXML once and caches the resulting Parent, so repeated calls return
     * the same node tree. If loading fails, root stays null and the next call tries again.
     */
    public Parent initIPEEnvironment() {
        if (null == root) {
            try {
                FXMLLoader ldr = new FXMLLoader();
                ldr.setLocation(getClass().getResource("/com/microchip/mplab/ipe/ui/environment/EnvironmentFx.fxml"));
                root = (Parent) ldr.load();
            } catch (IOException ex) {
                Logger.getLogger(SharedData.class.getName()).log(Level.ALL, null, ex);
            }
        }
        return root;
    }
    private Parent root = null;

    /**
     * Runs on the Swing event thread because it drives NetBeans window components. The lookup
     * expects the settings component to exist, since ipeComp is used without a null check. Scene
     * keys are case-sensitive: all are lower-case except "PM5". An unknown key shows the scene
     * with an empty title. activeScene is recorded before the window opens and takes focus.
     */
    public void showSettingScene(final String sceneName) {
        SwingUtilities.invokeLater(() -> {
            IPESettingsTopComponent ipeComp = (IPESettingsTopComponent) WindowManager.getDefault().findTopComponent("IPESettingsTopComponent");
            ipeComp.showScene(sceneName);
            String name = "";
            if ("power".equals(sceneName)) {
                name = "Power Settings";
            }
            if ("memory".equals(sceneName)) {
                name = "Memory Settings";
            }
            if ("sqtp".equals(sceneName)) {
                name = "SQTP Settings";
            }
            if ("environment".equals(sceneName)) {
                name = "Environment Settings";
            }
            if ("PM5".equals(sceneName)) {
                name = "MPLAB PM5";
            }
            if ("production".equals(sceneName)) {
                name = "Production Settings";
            }
            if ("settings".equals(sceneName)) {
                name = "Settings";
            }
            ipeComp.setDisplayName(name);
            activeScene = sceneName;
            ipeComp.open();
            ipeComp.requestActive();
        });
    }
    
 /**
  * Gives the "output" component fixed bounds: x 185, y 800, width 743 and height 90 pixels.
  * Nothing happens if that component is not found.
  */
 public void showResizeOutputWindow() {
       
            WindowManager wm = WindowManager.getDefault();
            TopComponent tcNav = wm.findTopComponent("output");
            if (tcNav != null) {
               tcNav.setBounds(185,800,743,90);
            }
    }

    /**
     * Besides showing and focusing the component, this switches the shared state to advanced mode.
     */
    public void setTopComponentVisible(String compName) {

        WindowManager wm = WindowManager.getDefault();
        TopComponent tcNav = wm.findTopComponent(compName);
        if (tcNav != null) {
            tcNav.setVisible(true);
            setIPEMode(true);
            tcNav.validate();
            tcNav.requestFocus();
        }
    }

    /**
     * A true flag asks whether the component is opened and a false flag asks whether it is showing
     * on screen. An unknown component name gives false in both cases.
     */
    public boolean getTCOpenOrShowStatus(String compName, boolean isOpenOrShowStatus) {
        boolean retState = false;
        WindowManager wm = WindowManager.getDefault();
        TopComponent tcNav = wm.findTopComponent(compName);
        if (tcNav != null) {
            if (isOpenOrShowStatus) {
                retState = tcNav.isOpened();
            } else {
                retState = tcNav.isShowing();
            }
        }
        return retState;
    }

    /**
     * Opening the navigator records the "explorer" mode. On macOS it sets the full-screen
     * property; elsewhere it makes the main window resizable. Any component, including the
     * navigator, is docked into the recorded mode when one exists. Components opened before the
     * navigator therefore keep their default placement.
     */
    public void openTopComponent(String compName) {
        WindowManager wm = WindowManager.getDefault();
        TopComponent tcNav = wm.findTopComponent(compName);
        if (tcNav != null) {
            if (tcNav instanceof navigatorTopComponent) {
                currentMode = wm.findMode("explorer");
                int OS = Utilities.getOperatingSystem();
                if (OS == Utilities.OS_MAC) {
                    System.setProperty("apple.awt.fullscreenable", "true");
                } else {
                    wm.getMainWindow().setResizable(true);
                }
            }
            if (null != currentMode) {
                currentMode.dockInto(tcNav);
            }

            tcNav.open();
            tcNav.requestActive();
        }
    }

    /* Closes every open memory view whose display is not allowed by the user preferences. */
    public void closeMemTopCompntIfAllowed() {
        WindowManager wm = WindowManager.getDefault();

        for (Iterator<? extends Mode> iter = wm.getModes().iterator(); iter.hasNext();) {
            Mode mode = iter.next();
            for (TopComponent tc : mode.getTopComponents()) {
                if (tc != null) {
                    Object objComponent = (Object) tc;
                    if (objComponent instanceof ChipMemoryView) {
                        boolean allowProgMem = userProps.getPreferences().getBoolean("Allow view_Program Memory", false);
                        boolean allowConfigMem = userProps.getPreferences().getBoolean("Allow view_config Memory", false);
                        boolean allowAuxMem = userProps.getPreferences().getBoolean("Allow view_Auxiliary Memory", false);
                        boolean allowFlashMem = userProps.getPreferences().getBoolean("Allow view_Flash Memory", false);
                        boolean allowUserIDMem = userProps.getPreferences().getBoolean("Allow view_UserID Memory", false);
                        boolean allowEepMem = userProps.getPreferences().getBoolean("Allow view_EEPROM Memory", false);
                        boolean allowOTPFuseMem = userProps.getPreferences().getBoolean("Allow view_OTPconfig Memory", false);
                        boolean allowExeMem = userProps.getPreferences().getBoolean("Allow view_Execution Memory", false);
                        boolean allowExtMem = userProps.getPreferences().getBoolean("Allow view_Ext Memory", false);

                        if (tc.getName().equalsIgnoreCase("Program Memory")
                                && !allowProgMem) {
                            tc.close();
                        }
                        if (tc.getName().contains("Config")
                                && !allowConfigMem) {
                            tc.close();
                        }
                        if (tc.getName().contains("Auxiliary")
                                && !allowAuxMem) {
                            tc.close();
                        }
                        if (tc.getName().equalsIgnoreCase("Flash Memory")
                                && !allowFlashMem) {
                            tc.close();
                        }
                        if (tc.getName().contains("User ID")
                                && !allowUserIDMem) {
                            tc.close();
                        }
                        if ((tc.getName().equalsIgnoreCase("EE Data Memory") || tc.getName().equalsIgnoreCase("EEPROM Memory"))
                                && !allowEepMem) {
                            tc.close();
                        }
                        if ((tc.getName().equalsIgnoreCase("OTP Fuses") || tc.getName().equalsIgnoreCase("OTP Fuses"))
                                && !allowOTPFuseMem) {
                            tc.close();
                        }
                        if (tc.getName().equalsIgnoreCase("Execution Memory")
                                && !allowExeMem) {
                            tc.close();
                        }
                        if (tc.getName().equalsIgnoreCase("External Flash Memory")
                                && !allowExtMem) {
                            tc.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the component first. For the device control component, found by getName, it also calls
     * logout before the close.
     */
    public void closeTopComponent(String compName) {
        WindowManager wm = WindowManager.getDefault();
        TopComponent tcNav = wm.findTopComponent(compName);
        if (tcNav != null) {
            tcNav.setVisible(false);
            if (tcNav.getName().equals("DeviceControlTopComponent")) {
                ((DeviceControlTopComponent) tcNav).logout();
            }
            tcNav.close();
        }
    }

    /**
     * A null debugger clears the stored one and returns false but leaves toolConnected at its
     * previous value.
     */
    public boolean setDebugger(Debugger argDbg) {
        mdb = argDbg;
        if (mdb != null) {
            toolConnected = mdb.IsConnected();
            return true;
        }
        return false;
    }

    public Debugger getDebugger() {
        return mdb;
    }

    /**
     * A null library is rejected and the previously set library stays in place.
     */
    public boolean setIPELibs(IPELibrary libSrc) {
        if (libSrc != null) {
            ipelib = libSrc;
            return true;
        }
        return false;
    }

    public IPELibrary getIPELibs() {
        return ipelib;
    }

    /**
     * Every string contains the empty string, so the else branch runs on each call. The previous
     * selection moves to prevTool and the new name replaces it. A null name throws
     * NullPointerException from contains.
     */
    public void setConnectedToolName(String name) {

        if (!name.contains("")) {
            connectedTool = name;
        } else {
            prevTool = connectedTool;
            connectedTool = name;
        }
    }

    public String getPrevSelectedToolName() {
        return prevTool;
    }

    /**
     * Reads the name from the library's assembly session, not from connectedTool. It gives "" when
     * there is no assembly or no name, and expects a library to have been set.
     */
    public String getConnectedToolName() {
        Assembly assembly = ipelib.getAssemblySession();
        String tool = "";
        if (assembly != null) {
            tool = ipelib.getAssemblySession().GetToolName();
        }
        if (tool == null) {
            tool = "";
        }
        return tool;
    }

    public String getSelectedToolName() {
        return connectedTool;
    }

    public String getToolPackName() {
        return toolPack;
    }

    public void setToolPackname(String toolPackInfo) {
        toolPack = toolPackInfo;
    }

    /**
     * Joins the pack name and version with no separator. For example, a pack named "X" with
     * version "1.2" gives "X1.2".
     */
    public String getDevicePack() {
        MPLABPackContext pack = PackUtils.getPackUtils().GetPackInfo();
        return pack.getName() + pack.getVersion();
    }

    public String getDisconnectedToolName() {
        return unpluggedTool;
    }

    public void setDisconnectedToolName(String tName) {
        unpluggedTool = tName;
    }

    public boolean isNavigationOnHold() {
        return hold;
    }

    public void setNavigationOnHold(boolean flag) {
        hold = flag;
    }

    /**
     * The value is stored as given and returned by isSelectedToolNotSupported, so each caller
     * decides what true means.
     */
    public void setToolSupportedForTheSelectedDevice(boolean flag) {
        disableNavigator = flag;
    }

    public boolean isSelectedToolNotSupported() {
        return disableNavigator;
    }

    /**
     * Sets the user-agent stylesheet, which applies application-wide to every JavaFX scene.
     */
    public void setTheme(String themeName) {
        Application.setUserAgentStylesheet(themeName);
    }

    /**
     * The message goes to the report file before the output window, so it is logged even if
     * printing fails. Messages starting with "EEPROM checksum" are printed without bringing the
     * window forward. A null message or a failed print returns false.
     */
    public boolean setStatusMessage(Color color, String msg) {
        if (msg != null) {
            writeToReportFile(msg);
            if (outMessage.println(msg, color)) {
                if (!(msg.startsWith("EEPROM checksum"))) {
                    outMessage.setActive();
                }
                return true;
            } else {
                System.out.print("Message failed.");
            }
        } else {
            System.out.print("Message failed.");
        }

        return false;
    }

    /**
     * The window gets the trimmed message after a "yyyy-MM-dd HH:mm:ss Z" timestamp. Without a
     * timestamp the line starts with " - ". The report file gets the raw message with its own
     * timestamp. Unlike the two-argument form, this always activates the window.
     */
    public boolean setStatusMessage(Color color, String msg, boolean timestamp) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        String time = df.format(new Date());
        if (!timestamp) {
            time = "";
        }
        if (msg != null) {
            writeToReportFile(msg);
            if (outMessage.println(time + " - " + msg.trim(), color)) {
                outMessage.setActive();
                return true;
            } else {
                System.out.print("Message failed.");
            }
        } else {
            System.out.print("Message failed.");
        }

        return false;

    }

    /**
     * The first call creates the instance and each later call returns that same one.
     */
    public static SharedData getSingletonObject() {
        if (ref == null)
        {
            ref = new SharedData();
        }
        return ref;
    }

    public void setIsSQTPAdded(boolean val) {
        isSqtpAdded = val;
    }

    public boolean isSQTPAdded() {
        return isSqtpAdded;
    }

    public void setSQTPFileName(String name) {
        sqtpFileName = name;
    }

    public String getSQTPFileName() {
        return sqtpFileName;
    }

    public void setSQTPFilePath(String path) {
        sqtpFilePath = path;
    }

    public String getSQTPFilePath() {
        return sqtpFilePath;
    }

    public boolean isToolConnected() {
        return this.toolConnected;
    }

    public void setToolConnected(boolean toolConnected) {
        this.toolConnected = toolConnected;
    }

    public Properties getCoreProps() {
        return coreProps;
    }

    public UserPreferences getUserProps() {
        return userProps;
    }

    /**
     * In the stack trace, index 0 is getStackTrace, index 1 is this method and index 2 is its
     * caller. Only a caller whose source file name contains "DeviceControlTopComponent" may set
     * both preference objects; any other caller gets an Exception and nothing changes.
     */
    public void setUserPropsAtAppInit(CorePreferences corePrefs, UserPreferences uProps) throws Exception {
        //Check the caller of this method
        String callerFile = Thread.currentThread().getStackTrace()[2].getFileName();
        if (callerFile.contains("DeviceControlTopComponent")) {
            userProps = uProps;
            corePreferences = corePrefs;
        } else {
            throw new Exception("Properties cannot be set explicitly using this method");
        }
    }

    public CorePreferences getCorePreferences() {
        return corePreferences;
    }

    public void setFileObject(File obj) {
        fileObj = obj;
    }

    public File getFileObject() {
        return fileObj;
    }

    public void setEnvFilePath(String path) {
        this.envFilePath = path;
    }

    public String getEnvFilePath() {
        return envFilePath;
    }

    public void setPM3CardPath(String path) {
        this.pm3CardPath = path;
    }

    public String getPM3CardPath() {
        return pm3CardPath;
    }

    public String getActiveScene() {
        return activeScene;
    }

    /**
     * Play a given tone.
     *
     * @param hz Frequency of given tone
     * @param msecs duration of given tone
     * @param vol Relative volume.Must be between 0- 1
     */
    public void sound(int hz, int msecs, double vol) {
        // An out-of-range volume throws an IllegalArgumentException that the catch below handles,
        // so it is reported with the audio-format message.
        try {
            if (vol > 1.0 || vol < 0.0) {
                throw new IllegalArgumentException("Volume out of range 0.0- 1.0");
            }
            // The sample rate in Hz. Each millisecond takes 8 one-byte samples; for example, 1000
            // Hz for 100 ms gives 800 samples with 8 samples per cycle.
            float frequency = 8000;

            //Buffer for 8 kHz mono samples
            byte[] buf = new byte[8 * msecs];

            //Fill the buffer
            for (int i = 0; i < buf.length; i++) {

                //Scale the tone to a max . of 127
                double angle = i / ((double) frequency / hz) * 2.0 * Math.PI;
                // Each sample is a sine value scaled to at most 127 times the volume, which fits a
                // signed byte.
                buf[i] = (byte) (Math.sin(angle) * 127.0 * vol);
            }

            //taper the start and the end of the buffer
            for (int i = 0; i < 20 && i < buf.length / 2; i++) {
                // Scales the first and last 20 samples up or down linearly, by i/20, so the tone
                // has no abrupt start or end. The buf.length/2 bound keeps short buffers from
                // overlapping.
                buf[i] = (byte) (buf[i] * i / 20);
                buf[buf.length - 1 - i] = (byte) (buf[buf.length - 1 - i] * i / 20);
            }

            //Play
            AudioFormat af = new AudioFormat(frequency, 8, 1, true, false);
            SourceDataLine sdl = AudioSystem.getSourceDataLine(af);
            sdl.open(af);
            sdl.start();
            sdl.write(buf, 0, buf.length);

            // drain blocks until every queued sample has played; closing first would cut the tone
            // short.
            sdl.drain();
            sdl.close();
        } catch (IllegalArgumentException ex) {

            setStatusMessage(Color.RED, "Audio format not supported by the host machine. Cannot play the audible tone.");

        } catch (LineUnavailableException e) {
        }
    }

    public void setDisplayNextSQTPSeq(boolean val) {
        displayNextSQTP = val;
    }

    public boolean getdisplayNextSQTPSeq() {
        return displayNextSQTP;
    }

    public void setPM3SerialString(String val) {
        pm3SerialString = val;
    }

    public String getPM3SerialString() {
        return pm3SerialString;
    }

    /**
     * Does nothing until user preferences exist or when the message is only a newline. A message
     * ending in a newline has each newline doubled into two line separators. Each entry starts on
     * a new line with a "yyyy-MM-dd'T'HH:mm:ssZ" timestamp. Writing happens only when "Generate
     * Reports" is "true". The file is opened by facilitateReports on the first write, and the same
     * stream is reused until resetFileWriterInst. getBytes uses the platform default charset.
     */
    private void writeToReportFile(String x) {

        try {
            if (userProps == null) {
                return;
            }
            String s1 = userProps.getPreferences().get("oldReport.path", "");

            String s2 = userProps.getPreferences().get("Reports.path", System.getProperty("user.home"));
            String lineSeparator = System.getProperty("line.separator");
            if (x.equals("\n")) {
                return;
            }
            if (x.endsWith("\n")) {
                x = x.replaceAll("\n", lineSeparator + lineSeparator);
            }
            x = lineSeparator + getDateTime() + " - " + x;

            if (userProps != null && Boolean.parseBoolean(userProps.getPreferences().get("Generate Reports", "false"))) {
                if (getFileWriterInst() == null && !facilitateReports()) {
                    return;
                }
                reportWriter.write(x.getBytes());
                reportWriter.flush();
            }
        } catch (IOException ex) {
            Logger.getLogger(SharedData.class.getName()).log(Level.ALL, null, ex);
        }
    }

    private static String getDateTime() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return df.format(new Date());
    }

    /**
     * A 12-hour time with AM/PM and hyphens instead of colons, so the result can serve as a file
     * name.
     */
    public String getTime() {
        DateFormat df = new SimpleDateFormat("hh-mm-ss-aa");
        return df.format(new Date());
    }

    /**
     * Creates <Reports.path>/IPE Reports/<MMM-dd-yyyy>/ and opens a text file there named with
     * getTime. mkdirs returns false when the folder already exists, so the "Failed" line also
     * prints on later reports that day. Opening the stream truncates any file of the same name.
     * Returns true only when the stream opened.
     */
    private boolean facilitateReports() {
        reportWriterFlag = false;
        String reportFile = getTime();

        String wd = userProps.getPreferences().get("Reports.path", System.getProperty("user.home"));

        boolean success = (new File(wd + "/IPE Reports/" + getDateandTime())).mkdirs();
        if (success) {
            System.out.println("Created directory" + wd + "/IPE Reports/" + getDateandTime());
        } else {
            System.out.println("Failed to create directory" + wd + "/IPE Reports/" + getDateandTime());
        }

        // create a report.txt
        File report = new File(wd + "/IPE Reports/" + getDateandTime() + "/" + reportFile + ".txt");
        try {
            report.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        try {
            reportWriter = new FileOutputStream(wd + "/IPE Reports/" + getDateandTime() + "/" + reportFile + ".txt");
            reportWriterFlag = true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        return reportWriterFlag;
    }

    /**
     * The month appears as an abbreviation in the default locale, for example "Jan-05-2024" style
     * folder names.
     */
    private static String getDateandTime() {
        DateFormat df = new SimpleDateFormat("MMM-dd-yyyy");
        return df.format(new Date());
    }

    /**
     * %02X formats a byte as two unsigned upper-case hex digits, so the result is always four
     * characters, msb first. For example, 0x12 and (byte)0xAB give "12AB".
     */
    public String getMSBLSB(byte msb, byte lsb) {
        int result = 0;
        int tempMSB = 0;
        int tempLSB = 0;

        String s = null;
        s = String.format("%02X", msb);
        tempMSB = Integer.valueOf(s, 16);
        tempMSB = tempMSB * 256;
        s = s.concat(String.format("%02X", lsb));
        return s;
    }

    /**
     * %x prints a negative byte as its unsigned hex value, so parsing it back gives 0..255. The
     * result is msb*256+lsb, in the range 0..65535. For example, (byte)0x80 and 0x01 give 32769.
     */
    public int getMSBLSB_int(byte msb, byte lsb) {
        int result = 0;
        int tempMSB = 0;
        int tempLSB = 0;
        String s = null;
        s = String.format("%x", msb);
        tempMSB = Integer.valueOf(s, 16);
        tempMSB = tempMSB * 256;
        s = String.format("%x", lsb);
        tempLSB = Integer.valueOf(s, 16);
        result = tempMSB + tempLSB;
        return result;
    }

    /**
     * Returns the unsigned value of the byte; for example, (byte)-1 formats as "ff" and gives 255.
     */
    public int getByteasInt(byte bite) {
        int result = 0;
        String s = null;
        s = String.format("%x", bite);
        result = Integer.valueOf(s, 16);
        return result;
    }

    /**
     * Joins four bytes big-endian, msb1 first, using long arithmetic so the top byte cannot
     * overflow. For example, 0x12, 0x34, 0x56 and 0x78 give 0x12345678, and four 0xFF bytes give
     * 4294967295.
     */
    public long getMSBLSB32(byte msb1, byte msb2, byte lsb1, byte lsb2) {
        long result = 0;
        long tempMSB1 = 0;
        long tempLSB1 = 0;
        long tempMSB2 = 0;
        long tempLSB2 = 0;
        String s = null;

        s = String.format("%x", msb1);
        tempMSB1 = Integer.valueOf(s, 16);
        tempMSB1 = tempMSB1 * 0x1000000;

        s = String.format("%x", msb2);
        tempMSB2 = Integer.valueOf(s, 16);
        tempMSB2 = tempMSB2 * 0x10000;

        s = String.format("%x", lsb1);
        tempLSB1 = Integer.valueOf(s, 16);
        tempLSB1 = tempLSB1 * 0x100;

        s = String.format("%x", lsb2);
        tempLSB2 = Integer.valueOf(s, 16);
        result = tempMSB1 + tempMSB2 + tempLSB1 + tempLSB2;
        return result;
    }

    public void setICD4SettingChanged(boolean val) {
        icd4SettingChanged = val;
    }

    public boolean areICD4SettingsChanged() {
        return icd4SettingChanged;
    }

    public void clearOutputWindow() {
        outMessage.print("");
    }

    public void setPTGDialogVisibility(boolean val) {
        ptgDialogVisibility = val;
    }

    public boolean isPTGDialogShown() {
        return ptgDialogVisibility;
    }

    public void setPTGDialog_Stage(Stage window) {
        ptgDialog = window;
    }

    public Stage getPTGDialog_Stage() {
        return ptgDialog;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes show through getHexList.
     */
    public void setPathsOfMultiHexFiles(String pathString, ArrayList<String> hexList) {
        multiHexPaths = pathString;
        hexFiles = hexList;
    }

    public String getMultiHexPathString() {
        return multiHexPaths;
    }

    public ArrayList<String> getHexList() {
        return hexFiles;
    }

    public void setHoldInReset(boolean val) {
        isHoldInReset = val;
    }

    public boolean shouldHoldInReset() {
        return isHoldInReset;
    }

    public void setIPESettingsController(IPESettingsController ipeSC) {
        ipeSettingsCtrlr = ipeSC;
    }

    public IPESettingsController getIPESettingsController() {
        return ipeSettingsCtrlr;
    }

    public void setIDofTheToolSelected(String tool) {
        idOfToolSelectionFromList = tool;
    }

    public String getIDofTheToolSelected() {
        return idOfToolSelectionFromList;
    }

    /**
     * Restores the same default tool id that the field starts with.
     */
    public void resetToolIDToDefault() {
        idOfToolSelectionFromList = "PM3PlatformTool";
    }

    public void setNameofTheToolSelected(String tool) {
        nameOfToolSelectionFromList = tool;
    }

    public String getNameofTheToolSelected() {
        return nameOfToolSelectionFromList;
    }

    /**
     * Restores the same default tool name that the field starts with.
     */
    public void resetNameOfTheToolToDefault() {
        nameOfToolSelectionFromList = "PM3";
    }

    public void setCompleteToolName(String toolDisplayed) {
        toolNameFromComboBox = toolDisplayed;
    }

    public String getCompleteToolName() {
        return toolNameFromComboBox;
    }

    public void SetDevice(String device) {
        this.deviceSelected = device;
    }

    public String GetDevice() {
        return deviceSelected;
    }

    /**
     * Sends the product version, tool and device to the library's metrics call; nothing is sent
     * when no library is set.
     */
    public void logIPEStatistics(String toolName, String device) {
        String version = getProductVersionValue();
        if (ipelib != null) {
            ipelib.setIPEMetricsToServer(version, toolName, device);
        }

    }

    /**
     * Returns the text after the last 'v' in the platform's currentVersion string, or the whole
     * string when it has no 'v'. For example, "Name v1.0" gives "1.0".
     */
    private static String getProductVersionValue() {
        String currentVersion = NbBundle.getBundle("org.netbeans.core.startup.Bundle").getString("currentVersion");
        if (currentVersion != null) {
            int n = currentVersion.lastIndexOf('v');
            if (n != -1) {
                return currentVersion.substring(n + 1);
            }
            return currentVersion;
        } else {
            return "0.00";
        }

    }

    public void setEnvLoaded(boolean val) {
        isEnvLoaded = val;
    }

    public boolean isEnvLoaded() {
        return isEnvLoaded;
    }

    public void setPwrSettingsUnavailable(boolean val) {
        b_pwrSettingsUnavailable = val;
    }

    public boolean arePwrSettingsUnavailable() {
        return b_pwrSettingsUnavailable;
    }

    public void setMemSettingsUnavailable(boolean val) {
        b_memSettingsUnavailable = val;
    }

    public boolean areMemSettingsUnavailable() {
        return b_memSettingsUnavailable;
    }

    /**
     * Keys are unique, so adding an item under an existing name replaces the earlier item.
     */
    public void addMenuItem(String name, JMenuItem item) {
        mapOfMenuItems.put(name, item);
    }

    /**
     * Returns the live map as a raw type, so changes made by callers affect the stored items.
     */
    public Map getMapOfMenuItems() {
        return mapOfMenuItems;
    }

    /**
     * True only when the selected tool's name contains one of the three listed substrings, matched
     * case-insensitively, and the device is AVR. A null tool name gives false.
     */
    public boolean isEraseAllBeforeProgramSupported() {

        String toolName = getNameofTheToolSelected();
        boolean result = false;
        if (toolName != null) {
            result = toolName.toLowerCase().contains("pickit 4") || toolName.toLowerCase().contains("snap") || toolName.toLowerCase().contains("atmel-ice");
        }
        return (result && isAVR());
    }

    /**
     * Also refreshes the shared picdevicedb field from the library, which must be set.
     */
    public boolean isAVR() {
        boolean ret = false;
        picdevicedb = getIPELibs().getXPICDeviceInfo();
        if (picdevicedb != null) {
            ret = picdevicedb.getFamily() == FamilyDefinitions.Family.AVR;
        }
        return ret;
    }

    /**
     * Matches either substring of the lower-cased selected tool name, so the default name also
     * counts.
     */
    public boolean isPM3() {
        boolean ret = false;
        String toolName = getNameofTheToolSelected();
        if (toolName != null) {
            ret = toolName.toLowerCase().contains("pm3") || toolName.toLowerCase().contains("none");
        }
        return ret;
    }

    /**
     * Return the address (Long) and the DCR, for the DCR with the specified
     * DCR-name in a Memory-Partition; null if the DCR with DCR-name does not
     * exist.
     */
    public Pair<Long, DCR> findDCRNamed(MemoryPartition mp, String wordName) {
        // Scans the address map in its iteration order and returns the first DCR whose name
        // matches, ignoring case.
        for (Map.Entry<Long, DCR> dcrEntry : mp.getRegisterMap().getDCRsByAddress().entrySet()) {
            DCR dcr = dcrEntry.getValue();
            if (wordName.equalsIgnoreCase(dcr.getName())) {
                return new Pair<>(dcrEntry.getKey() /* address i.e. Long */, dcr);
            }
        }
        return null;
    }

    /**
     * This is a read-modify-write of one configuration word, so other fields in that word keep
     * their bits. The bitfield name matches regardless of case, but optionName is compared with
     * the option name upper-cased in English, so it must be given in upper case. The mask is
     * applied unshifted and only the value is shifted. For example, place 4, mask 0x30 and option
     * value 2 turn word 0xFF into 0xEF. The method stops after the first matching field, whether
     * or not an option matched.
     */
    public void writeConfigFieldWithOption(Pair<Long, DCR> addressDCR, String fieldName, String optionName) {
        ConfigurationBits config_mem = ipelib.getAssemblySession().lookup(ConfigurationBits.class);
        for (Bitfield bitfield : addressDCR.second.getBitfields()) {
            String fname = bitfield.getName();
            if (fname.equalsIgnoreCase(fieldName)) {
                long fbootAddr = (long) addressDCR.first;
                for (Option o : bitfield.getOptions()) {
                    String uv = o.getName().toUpperCase(Locale.ENGLISH);
                    if (optionName.equals(uv)) {
                        long val = o.getValue();
                        val = val << (int) ((long) bitfield.getPlace());
                        long word = config_mem.GetVirtualMemory().ReadWord(fbootAddr);
                        word = word & ~bitfield.getMask();
                        word = word | val;
                        config_mem.GetVirtualMemory().WriteWord(fbootAddr, word);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Only drops the stream reference; the next report write then opens a new file through
     * facilitateReports.
     */
    public void resetFileWriterInst() {
        reportWriter = null;
    }

    public FileOutputStream getFileWriterInst() {
        return reportWriter;
    }

    public boolean getARM32Read() {
        return this.isARM32Read;
    }

    public void setARM32Read(boolean isARM32Read) {
        this.isARM32Read = isARM32Read;
    }

    /**
     * Preference key names; getLastVisitedFolder reads LAST_VISITED_DIRECTORY from the user
     * preferences.
     */
    public class PropertyStrings {

        //Settings -- Core properties
        public static final String REMEMBER_ME = "keep-logged";
        public static final String LAST_VISITED_DIRECTORY = "last-visited-directory";
        public static final String ADVANCED_MODE = "advMode";
        public static final String HOLD_IN_RESET = "holdinreset";
        public static final String RELEASE_FROM_RESET = "releasefromreset";
    }
    /**
     * Static, so it holds the scene last shown by showSettingScene on the Swing thread.
     */
    private static String activeScene;
    private boolean displayNextSQTP = false;
    private String pm3SerialString = "";
    /**
     * The open report stream, null until the first report write with reports enabled.
     */
    private FileOutputStream reportWriter;
    /**
     * Holds the result of the last facilitateReports call.
     */
    private boolean reportWriterFlag;
    private boolean icd4SettingChanged = false;
    private CorePreferences corePreferences;
    private boolean ptgDialogVisibility = false;
    private javafx.stage.Stage ptgDialog = null;
    private String multiHexPaths = "";
    private ArrayList<String> hexFiles;
    private boolean isHoldInReset = false;
    private IPESettingsController ipeSettingsCtrlr;
     private String pm3CardPath = "";

    /**
     * Holds which tool is selected from the combo box
     */
    private String idOfToolSelectionFromList = "PM3PlatformTool";

    /**
     * Holds what name of the tool is selected from the combo box
     */
    private String nameOfToolSelectionFromList = "PM3";

    private String deviceSelected = "";

    public static boolean pm3EnvFileLoaded = false;

    /**
     * Holds what is the complete tool name selected from the combo box.
     */
    public String toolNameFromComboBox = "";

    private boolean isEnvLoaded = false;

    private boolean b_pwrSettingsUnavailable = false;

    private boolean b_memSettingsUnavailable = false;
    private boolean isHexLoaded = false;

    /**
     * Starts as null but is replaced by an empty map in the constructor.
     */
    private Map<String, JMenuItem> mapOfMenuItems = null;

    /**
     * Device information of the selected device
     */
    private xPIC picdevicedb;

    private String envFilePath = "";
    private Label hexFileSelection;
    private Hyperlink ClrhexSelection;
    private Label sqtpFileSelection;
    private Hyperlink ClrsqtpSelection;

    private boolean isARM32Read = false;

}
