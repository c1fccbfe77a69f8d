package com.microchip.mplab.modules.mcc;

import com.microchip.mplab.modules.mcc.core.ui.outputwindow.OutputWindowImpl;
import com.microchip.mplab.modules.mcc.diff.DiffPanel;
import com.microchip.mplab.modules.mcc.diff.PCGDiffStreamSource;
import com.microchip.mplab.modules.mcc.print.MCCPrintProvider;
import com.microchip.mplab.modules.pcg.core.FunctionalityManager;
import com.microchip.mplab.modules.pcg.core.Generatable;
import com.microchip.mplab.modules.pcg.core.InterruptManager;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.PCGObject;
import com.microchip.mplab.modules.pcg.core.PinManager;
import com.microchip.mplab.modules.pcg.core.configuration.ConfigurationMigrator;
import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerReloadData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Property;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ReloadModuleDataImpl;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.PCGEventListener;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.exceptions.CorruptConfigurationFileException;
import com.microchip.mplab.modules.pcg.core.factories.InterruptManagerFactory;
import com.microchip.mplab.modules.pcg.core.factories.PinManagerFactory;
import com.microchip.mplab.modules.pcg.core.factories.SystemConfigurationFactory;
import com.microchip.mplab.modules.pcg.core.models.DeviceConfigurationModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;
import com.microchip.mplab.modules.pcg.core.parsers.ConfigurationParser;
import com.microchip.mplab.modules.pcg.core.parsers.PCGParserInterface;
import com.microchip.mplab.modules.pcg.core.parsers.SaxParser;
import com.microchip.mplab.modules.pcg.core.print.MCCPrintable;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModule;
import com.microchip.mplab.modules.pcg.core.ui.pin.PinManagerViewer;
import com.microchip.mplab.modules.pcg.core.ui.utils.OverlayAreaObject;
import com.microchip.mplab.modules.pcg.core.ui.utils.OverlayHelpDisplayer;
import com.microchip.mplab.modules.pcg.core.ui.utils.PCGIconProvider;
import com.microchip.mplab.modules.pcg.core.ui.utils.TextLockedPanel;
import com.microchip.mplab.modules.pcg.core.utils.Debug;
import com.microchip.mplab.modules.pcg.core.utils.FileGenerationUtils;
import com.microchip.mplab.modules.pcg.core.utils.ModuleKeywordSeachEngine;
import com.microchip.mplab.modules.pcg.core.utils.ModuleUtils;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.netbeans.api.diff.DiffController;
import org.netbeans.api.options.OptionsDisplayer;
import org.netbeans.api.print.PrintManager;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.netbeans.api.progress.ProgressUtils;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.print.PrintProvider;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.NotificationDisplayer;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.modules.InstalledFileLocator;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;
import org.openide.util.TaskListener;
import org.openide.windows.Mode;
import org.openide.windows.WindowManager;

/**
 * Registered as the PCGManager instance in the constructor, this object listens to three sources:
 * property changes from OpenProjects and HotProject, viewer events from the main, module and pin
 * windows, and PCG events from the system module. generateList, deviceModel, version and the
 * removal option flags it uses are inherited, not declared here.
 */
public class PluginManager extends PCGManager implements PropertyChangeListener, ViewerEventListener, PCGEventListener {

    /**
     * Shared logger named MCCLog. The constructor sets its level and gives it its own console
     * handler; most methods fetch the same logger again by name through Logger.getLogger.
     */
    final static Logger log = Logger.getLogger("MCCLog");
    /**
     * Both logical folders created by generateFiles, under SourceFiles and under HeaderFiles, get
     * this same display name.
     */
    private final static String GENERATED_HEADERS_FOLDER = "MCC Generated Files";
    private final static String GENERATED_SOURCES_FOLDER = "MCC Generated Files";
    /**
     * Older names of the generated-code folder; checkOldFolderAndMigrate renames a folder found
     * under one of them to mcc_generated_files, and on Windows removeFilesFromProject also tries
     * item paths under the V1_1 name.
     */
    protected static final String GENERATED_FOLDER_NAME_V1_0 = "CM_Generated_Files";
    protected static final String GENERATED_FOLDER_NAME_V1_1 = "MCC_Generated_Files";
    /**
     * Assigned to oldVersion when a saved configuration records no tool version; generateFiles
     * treats this version specially, clearing needsMigration only after a folder rename actually
     * happened.
     */
    private static final String MCC_V1_0 = "v1.0";
    /**
     * Guards against adding this object twice as a HotProject listener; show sets it on first
     * registration and cleanUp clears it when closing.
     */
    boolean hotProjListener = false;
    /**
     * Pin, interrupt and system managers, created in Load in that order; null before Load runs and
     * after a close, so markAllForRegeneration and code generation depend on loading having
     * finished.
     */
    FunctionalityManager[] managers;
    /**
     * The Module Selection window used to display all available generators
     */
    ModuleSelectorWindowTopComponent moduleWindow;
    /**
     * Guards against adding this object twice as an OpenProjects listener; set in show after load
     * is posted and cleared by a closing cleanUp.
     */
    boolean openProjListener = false;
    /**
     * The Pin Manager window
     */
    PinManagerWindowTopComponent pinManWin;
    /**
     * Pin Manager
     */
    PinManager pinManager;
    /**
     * Created by DataLoader from the System Module manager data. updateView shows it for the entry
     * named system, and several paths ask it to regenerate whenever another item is queued or
     * removed.
     */
    SystemModule systemModule;
    /**
     * Installed resources directory; its xmlfiles subfolder holds the device descriptions and
     * moduleJar the module jars. If it is null the constructor reports missing resources and
     * closes instead of showing.
     */
    private File base;
    /**
     * Pending ClosePlugin runnable. While non-null a close is already queued on the event thread,
     * so propertyChange neither queues another close nor a reshow; ClosePlugin clears it after
     * running.
     */
    private volatile ClosePlugin closer;
    /**
     * The currently open project which will be used when creating new MCC
     * files.
     */
    private Project currentProject;
    /**
     * Interrupt Manager
     */
    private InterruptManager interruptManager;
    /**
     * Selects the heavy form of cleanUp, which also closes windows, removes project listeners and
     * clears class state; closePlugin sets it, and cleanUp's finally block resets it.
     */
    private volatile boolean isClosing = false;
    /**
     * True only while modulesWindowViewerChanged enables a module the user added; with isReloading
     * false it makes requestPin and isPinAvailable refuse PPS functions on the mcu08 family.
     */
    private volatile boolean isEnablingModule = false;
    /**
     * True while Load replays a saved configuration. During that time requestModule enables
     * dependencies only when full control is asked for, and enableModule leaves module-window
     * entries to Load, which adds them after the replay.
     */
    private volatile boolean isReloading = false;
    /* The top component window*/
    private CMTopComponent mainWindow;
    /**
     * Set by Load when the saved tool version is empty or differs from version. It makes
     * generateFiles try a folder migration, suppresses the save prompt in promptForForcedSave, and
     * marks every reloaded module as needing generation.
     */
    private boolean needsMigration = false;
    /**
     * Tool version read from the saved configuration; shown in migration messages and compared
     * against MCC_V1_0 when generateFiles decides whether migration is finished.
     */
    private String oldVersion = "v1.1";
    /**
     * Output window for status text; null before Load creates it, after a closing cleanUp, and
     * while handleConfigurationBitPin has detached it, in which cases printToOutputWindow drops
     * the text.
     */
    private OutputWindowImpl outputWindowInstance;
    /**
     * Pending ReshowPlugin runnable; while non-null, project events do not queue another reshow,
     * and ReshowPlugin clears it when done.
     */
    private volatile ReshowPlugin reshower;
    /**
     * Name of the entry last chosen in the module window, paired with selectedModuleTitle as the
     * window title; updateView maps system and interrupt manager to the built-in viewers and any
     * other name to a device module.
     */
    private String selectedModule = null;
    private String selectedModuleTitle = null;
    /**
     * Created in the constructor and registered by Load for the useWatchdog property; any change
     * marks every used manager and enabled module for regeneration.
     */
    private PropertyChangeListener globalPropertyChange;
    //if a module is renamed, the old files will be saved here to be removed after reloading has finished
    private List<Pair<String, String>> removedAfterRename;

    /**
     * Package-private constructor that starts the plugin at once: when the resources are found it
     * sets up logging, icons and options, registers itself with PCGManager.setInstance and calls
     * show; otherwise it shows an error and runs a closing cleanUp.
     */
    PluginManager() {
        base = InstalledFileLocator.getDefault().locate("modules/cmresources", "com.microchip.mplab.modules.mcc", false);

        if (base != null) {
            if (log != null) {
                // Since parent handlers are turned off, logger output goes only to this console
                // handler, and both logger and handler pass only records at the
                // PCGParserInterface.SEVERE level or above.
                Level level = PCGParserInterface.SEVERE;
                log.setLevel(level);
                log.setUseParentHandlers(false);
                Handler handler = new ConsoleHandler();
                handler.setLevel(level);
                log.addHandler(handler);
            }

            PCGIconProvider.loadIcons();
            // update preferences
            updateOptions();

            // Registration comes before show; ReshowPlugin later tests PCGManager.getManager
            // before showing again, and a closing cleanUp calls PCGManager.cleanUpClass.
            PCGManager.setInstance(this);
            globalPropertyChange = new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    markAllForRegeneration();
                }
            };
            show();
        } else {
            NotifyDescriptor descriptor = new NotifyDescriptor("The MPLAB" + (char) 174 + " Code Configurator resources were not found. Please try reinstalling the MPLAB" + (char) 174 + " Code Configurator plugin.",
                    "Missing resources",
                    NotifyDescriptor.DEFAULT_OPTION,
                    NotifyDescriptor.ERROR_MESSAGE,
                    new Object[]{"OK"},
                    "OK");
            DialogDisplayer.getDefault().notify(descriptor);
            // With no resources nothing was opened, but isClosing is still set so cleanUp removes
            // listeners and clears class state, not just data.
            isClosing = true;
            cleanUp();
        }
    }

    /**
     * The Interrupt Manager entry is added to the module window only when the count is zero before
     * adding, that is, for the first interrupt; removeInterrupt and removeAllInterrupts take it
     * away again when the count returns to zero.
     */
    public void addInterrupt(PCGObject module, Interrupt interrupt) {
        if (interruptManager.getNumberOfInterrupts() == 0) {
            moduleWindow.addSimpleEntry("Interrupt Manager", interruptManager.getViewer());
        }
        interruptManager.addInterrupt(module, interrupt);

        /* refresh will move the associated module to the display on top of the list */
        moduleWindow.refreshSelectedModules();
    }

    /**
     * Queues a module or manager for generation by name; a name already in generateList returns at
     * once without any refresh. ModuleMode items also go into the device model's need-generation
     * list, which CodeGeneratorTask walks when generating.
     */
    public void addToGenerateList(Generatable module) {

        if (generateList.contains(module.getName())) {
            return;
        }

        if (module instanceof ModuleMode) {
            deviceModel.addToNeedGeneration((ModuleMode) module);

        }

        if ((moduleWindow != null)) {
            moduleWindow.refreshSelectedModules();
        }
        if (!generateList.contains(module.getName())) {
            generateList.add(module.getName());
            // Any newly queued item also queues the system module, unless it already needs
            // generation, so its files are regenerated together with the item.
            if (systemModule != null) {
                if (!systemModule.needsGeneration()) {
                    systemModule.requestGenerate();
                }
            }
            displayGenerateMessage();
        }
    }

    /**
     * With no pin manager, or a null pin or name, every name is accepted; otherwise the pin
     * manager decides.
     */
    public boolean canUsePinCustomName(Pin pin, String name) {
        if (pinManager == null || pin == null || name == null) {
            return true;
        }

        return pinManager.canUsePinCustomName(pin, name);
    }

    public List<String> getAllPinFunctions(Module module) {

        return pinManager.getAllPinFunctions(module);
    }

    public boolean isPPSFunction(String functionName, Module module) {
        return pinManager.isPPSFunction(functionName, module);
    }

    /**
     * While a user-added module is being enabled, and not during a reload, PPS functions are
     * reported unavailable on the mcu08 device family; in every other case the pin manager
     * answers.
     */
    public boolean isPinAvailable(String alternateName, Module module) {
        if (!isReloading && isEnablingModule && pinManager.isPPSFunction(alternateName, module)) {
            if (getDeviceFamily().equals("mcu08")) {
                return false;
            }
        }
        return pinManager.isPinAvailable(alternateName, module);
    }

    public void needsFocus(Module module) {
        moduleWindow.needsFocus(module);
    }

    /**
     * Handles clock events from the system module, which Load subscribes this object to. Each
     * branch stores the new value in deviceModel and fires an action event carrying the new and
     * old values only when the stored value changed; unknown event types are ignored.
     */
    public void pcgSettingChanged(PCGEvent evt) {
        String event = evt.getEventType();
        if (event.equals("clockChanged")) {
            String oldF = deviceModel.getDeviceClockString();

            String newF = (String) evt.getNewValue();
            // The device clock is compared as a string before it is stored; the other clocks
            // compare the numeric values read back after setting, so two differing strings that
            // store the same number fire nothing.
            if (!newF.equals(oldF)) {
                long oldClock = deviceModel.getDeviceClock();

                deviceModel.setNewClock(newF);

                // tell the device viewer to update its frequency
                fireActionEvent(0, "clockChanged", deviceModel.getDeviceClock(), oldClock);
            }
        } else if (event.equals("systemClockChanged")) {
            long oldClock = deviceModel.getSystemClock();
            deviceModel.setSystemClock((String) evt.getNewValue());
            if (oldClock != deviceModel.getSystemClock()) {
                Debug.println("System Clock:  " + deviceModel.getSystemClock());
                fireActionEvent(0, "systemClockChanged", deviceModel.getSystemClock(), oldClock);
            }
        } else if (event.equals("instructionClockChanged")) {
            long oldClock = deviceModel.getInstructionClock();
            deviceModel.setInstructionClock((String) evt.getNewValue());
            if (oldClock != deviceModel.getInstructionClock()) {
                Debug.println("Instruction Clock:  " + deviceModel.getInstructionClock());
                fireActionEvent(0, "instructionClockChanged", deviceModel.getInstructionClock(), oldClock);
            }
        } else if (event.equals("lprcClockChanged")) {
            long oldClock = deviceModel.getLPRCClock();
            deviceModel.setLPRCClock((String) evt.getNewValue());
            if (oldClock != deviceModel.getLPRCClock()) {
                Debug.println("LPRC Clock:  " + deviceModel.getLPRCClock());
                fireActionEvent(0, "lprcClockChanged", deviceModel.getLPRCClock(), oldClock);
            }
        } else if (event.equals("soscClockChanged")) {
            long oldClock = deviceModel.getSOSCClock();
            deviceModel.setSOSCClock((String) evt.getNewValue());
            if (oldClock != deviceModel.getSOSCClock()) {
                Debug.println("SOSC Clock:  " + deviceModel.getSOSCClock());
                fireActionEvent(0, "soscClockChanged", deviceModel.getSOSCClock(), oldClock);
            }
        }
    }

    /**
     * @param pinAlias
     *            the absolute pin function name
     * @return true if and only if the given pin currently exists in the model
     */
    public boolean pinExists(String pinAlias) {
        return pinManager.pinExists(pinAlias);
    }

    /**
     * Builds a print action from a single MCCPrintProvider and triggers it at once, which opens
     * the platform print dialog; currentProject must be set because its directory name is given to
     * the printable as the project name.
     */
    public void print(MCCPrintable pr) {
        pr.setProjectName(currentProject.getProjectDirectory().getName());
        PrintProvider[] p = {new MCCPrintProvider(pr)};

        Action printAction = PrintManager.printAction(p);
        printAction.setEnabled(true);
        printAction.actionPerformed(new ActionEvent(pr, 0, ""));
    }

    /**
     * Synchronized with the colored overload; text is silently dropped when no output window
     * exists, and each printed line also activates the window.
     */
    public synchronized void printToOutputWindow(final String toPrint) {
        if (outputWindowInstance != null) {
            outputWindowInstance.println(toPrint);
            outputWindowInstance.setActive();
        }
    }

    public synchronized void printToOutputWindow(final String toPrint, Color colorOfText) {
        if (outputWindowInstance != null) {
            outputWindowInstance.println(toPrint, colorOfText);
            outputWindowInstance.setActive();
        }
    }

    /**
     * Reacts to two sources. For an OpenProjects change it works out which projects were closed
     * and, only when the current project is among them and no project remains open, queues a
     * ClosePlugin. Every other event is treated as a HotProject change: no current project closes
     * the plugin, a different hot project reshows with a save prompt, and a device change in the
     * same project reshows without one.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        Project hotProj = HotProject.getProject();

        if (OpenProjects.PROPERTY_OPEN_PROJECTS.equals(evt.getPropertyName())) {
            final Project[] oldOpenProjects = (Project[]) evt.getOldValue();
            final Project[] newOpenProjects = (Project[]) evt.getNewValue();
            final List<Project> oldOpenProjectsList = Arrays.asList(oldOpenProjects);
            final List<Project> newOpenProjectsList = Arrays.asList(newOpenProjects);
            // Closed projects are the old set minus the new; example: old {A, B} and new {B} leave
            // {A}, in the old order kept by LinkedHashSet.
            final Set<Project> closedProjectsSet = new LinkedHashSet<Project>(oldOpenProjectsList);
            closedProjectsSet.removeAll(newOpenProjectsList);
            for (Project project : closedProjectsSet) {
                if (project.equals(currentProject)) {
                    // if there are no open projects, close the plugin
                    if (newOpenProjectsList.isEmpty()) {
                        // close the plugin if it's not already being reshown or closed
                        if (reshower == null && closer == null) {
                            closer = new ClosePlugin(true);
                            SwingUtilities.invokeLater(closer);
                        }
                        break;
                    }
                    break;
                }
            }
            // Open-project events never fall through to the hot project checks below.
            return;
        }

        //otherwise check for HotProject logic
        if (hotProj != null) {
            if (currentProject == null) {
                if (closer == null) {
                    closer = new ClosePlugin(true);
                    SwingUtilities.invokeLater(closer);
                }
            } else {
                // Switching Project
                if (currentProject != hotProj) {
                    // if the plugin is already reshowing or closing then ignore this
                    if (reshower == null && closer == null) {
                        reshower = new ReshowPlugin(true);
                        SwingUtilities.invokeLater(reshower);
                    }
                } else if (hotProj == currentProject) {
                    // Only the hot.configuration property is examined for the current project; the
                    // plugin is rebuilt when the active configuration names a device other than
                    // the loaded one.
                    if (evt.getPropertyName().equals("hot.configuration")) {
                        ConfigurationBookProvider confBookProvider = currentProject.getLookup().lookup(ConfigurationBookProvider.class);
                        MakeConfigurationBook m_MakeConfBook = confBookProvider.getConfigurationBook();
                        MakeConfiguration makeCfg = m_MakeConfBook.getActiveConfiguration();

                        String processor = makeCfg.getDevice().getValue();

                        if (!processor.equals(deviceModel.getSelectedDevice())) {
                            if (reshower == null) {
                                reshower = new ReshowPlugin(false);
                                SwingUtilities.invokeLater(reshower);
                            }
                        }
                    }
                }
            }
        }
    }

    public void releasePin(Pin pin) {
        if (pinManager == null || pin == null) {
            return;
        }
        pinManager.deselectPin(pin);
    }

    public void removeAlert(Module module) {
        if ((moduleWindow != null)) {
            moduleWindow.refreshSelectedModules();
        }
    }

    /**
     * Nothing happens, not even a refresh, when no interrupts exist; when the last one goes the
     * Interrupt Manager entry is removed and the manager cleaned up.
     */
    public void removeAllInterrupts(PCGObject module) {
        if (interruptManager.getNumberOfInterrupts() > 0) {
            interruptManager.removeAllInterrupts(module);
            if (interruptManager.getNumberOfInterrupts() == 0) {
                moduleWindow.removeSimpleEntry("Interrupt Manager");
                interruptManager.cleanUp();
            }
            moduleWindow.refreshSelectedModules();
        }
    }

    /**
     * Unlike addToGenerateList, this refreshes the module window and the generate button
     * unconditionally, and removing a name that is not queued changes nothing else.
     */
    public void removeFromGenerateList(Generatable module) {
        if (module instanceof ModuleMode) {
            deviceModel.removeNeedGeneration((ModuleMode) module);
        }

        generateList.remove(module.getName());
        moduleWindow.refreshSelectedModules();
        displayGenerateMessage();
    }

    public void removeInterrupt(PCGObject module, Interrupt interrupt) {
        if (interruptManager.getNumberOfInterrupts() > 0) {
            interruptManager.removeInterrupt(module, interrupt);
            if (interruptManager.getNumberOfInterrupts() == 0) {
                moduleWindow.removeSimpleEntry("Interrupt Manager");
                interruptManager.cleanUp();
            }
            moduleWindow.refreshSelectedModules();
        }
    }

    public void removeNeedsFocus(Module module) {
        moduleWindow.needsFocus(module);
    }

    public void reportAlert(Module module) {
        if ((moduleWindow != null)) {
            moduleWindow.refreshSelectedModules();
        }
    }

    /**
     * Applies the same mcu08 PPS rule as isPinAvailable; null tells the caller no pin was granted.
     */
    public Pin requestPin(String pinName, Module module) {
        if (!isReloading && isEnablingModule && pinManager.isPPSFunction(pinName, module)) {
            if (getDeviceFamily().equals("mcu08")) {
                return null;
            }
        }
        return pinManager.selectPin(pinName, module);
    }

    /**
     * Lets the user pick an image file and renders the printable into it. One filter is offered
     * per ImageIO reader suffix, with png preselected when present; the loop shows the dialog
     * again when the user declines to overwrite, and ends after one save or a cancel.
     */
    public void saveAsImage(MCCPrintable pr, Dimension preferredPrintSize) {
        pr.setProjectName(currentProject.getProjectDirectory().getName());

        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        String[] readerFileSuffixes = ImageIO.getReaderFileSuffixes();

        FileFilter selectedf = null;
        fc.setAcceptAllFileFilterUsed(false);
        // Each filter's first extension later decides both the appended file suffix and the format
        // name passed to ImageIO.write.
        for (String s : readerFileSuffixes) {
            FileFilter newFilter = new FileNameExtensionFilter(s.toUpperCase(Locale.ENGLISH) + " file", s);
            fc.addChoosableFileFilter(newFilter);
            if (s.equals("png")) {
                selectedf = newFilter;
            }
        }
        if (selectedf != null) {
            fc.setFileFilter(selectedf);
        }
        // Falls back to the first filter when png is not offered; the accept-all filter was
        // disabled, so every choosable filter is a FileNameExtensionFilter and the cast below
        // holds.
        if (fc.getFileFilter() == null) {
            fc.setFileFilter(fc.getChoosableFileFilters()[0]);
        }

        boolean done = false;

        while (!done && fc.showSaveDialog(WindowManager.getDefault().getMainWindow()) == JFileChooser.APPROVE_OPTION) {
            File fileName = fc.getSelectedFile();
            FileNameExtensionFilter fileFilter = (FileNameExtensionFilter) fc.getFileFilter();
            String[] extensions = fileFilter.getExtensions();
            // Example: typing chart with the png filter saves chart.png, while typing chart.png
            // keeps the name as it is.
            if (!fileName.getPath().endsWith("." + extensions[0])) {
                fileName = new File(fileName.getPath() + "." + extensions[0]);
            }

            if (fileName.exists()) {
                NotifyDescriptor notification = new NotifyDescriptor("A file named " + fileName.getName() +
                        " exists.\nDo you want to overwrite it?",
                        "Remove module",
                        NotifyDescriptor.YES_NO_OPTION,
                        NotifyDescriptor.WARNING_MESSAGE,
                        null,
                        NotifyDescriptor.NO_OPTION);
                // Answering No goes to the next loop pass, which shows the save dialog again.
                if (DialogDisplayer.getDefault().notify(notification) == NotifyDescriptor.NO_OPTION) {
                    continue;
                }
            }
            done = true;
            PageFormat pf = new PageFormat();
            Paper p = new Paper();
            // The paper adds a 10-pixel margin on every side: a preferred size of 400 by 300 gives
            // a 420 by 320 page whose imageable area starts at (10, 10), and the image is created
            // at the full page size.
            p.setSize(preferredPrintSize.width + 20, preferredPrintSize.height + 20);
            p.setImageableArea(10, 10, preferredPrintSize.width, preferredPrintSize.height);

            pf.setPaper(p);

            BufferedImage bi = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics graphics = bi.getGraphics();
            Graphics newGraphics = graphics.create();
            // The white background is painted through a copy of the graphics and the printable
            // draws on the original, so both end up in the same image; the copy is disposed in
            // finally.
            newGraphics.setColor(Color.WHITE);
            newGraphics.fillRect(0, 0, bi.getWidth(), bi.getHeight());


            try {
                pr.print(graphics, pf, 0);
                ImageIO.write(bi, extensions[0], fileName);
            } catch (PrinterException ex) {
                Logger.getLogger("MCCLog").log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger("MCCLog").log(Level.SEVERE, null, ex);
            } finally {
                newGraphics.dispose();
            }
        }
    }

    /**
     * Dispatches viewer events by source: main window and module window events have their own
     * handlers, and pin manager events report pins being selected or cleared.
     */
    public void viewerChanged(ViewerEvent evt) {
        Object source = evt.getSource();
        if (source.equals(mainWindow)) {
            pcgTopComponentsViewerChanged(evt);
        } else if (source.equals(moduleWindow)) {
            modulesWindowViewerChanged(evt);
        } else if (source.equals(pinManager)) {
            Pin lastModifiedPin = (Pin) evt.getValue();
            // On pinSelected the using module's mode may refuse the pin: a non-null reason undoes
            // the selection and a non-empty reason is also printed, while null means the pin was
            // accepted. Any other pin event is passed to the mode as a deallocation.
            if (evt.getProperty().equals("pinSelected")) {
                String pinAllocated = lastModifiedPin.getUsingModule().getUsedMode().pinAllocated(lastModifiedPin);
                if (pinAllocated != null) {
                    if (!pinAllocated.isEmpty()) {
                        printToOutputWindow("MCC: Module refused pin because: " + pinAllocated);
                    }
                    pinManager.deselectPin(lastModifiedPin);
                }
            } else {
                lastModifiedPin.getUsingModule().getUsedMode().pinDeallocated(lastModifiedPin);
            }
        }
    }

    /**
     * Releases the plugin's data; when the plugin is closing, its windows and
     * listeners are removed as well.
     */
    protected final synchronized void cleanUp() {

        super.removePropertyChangeListener(this);
        if (isClosing) {
            OpenProjects.getDefault().removePropertyChangeListener(this);
            openProjListener = false;
            HotProject.removePropertyChangeListener(this);
            hotProjListener = false;
            ModuleKeywordSeachEngine.cleanUp();
        }

        try {
            // close the pin manager window
            if (pinManWin != null) {
                pinManWin.closeByUs();
            }

            if (isClosing) {
                if (moduleWindow != null) {
                    moduleWindow.closeByUs();
                    moduleWindow.removeViewerListener(this);
                }

                // remove main window listener
                if (mainWindow != null) {
                    mainWindow.removeViewerListener(this);
                    if (mainWindow.isOpened()) {
                        mainWindow.close();
                    }
                }

                if (outputWindowInstance != null) {
                    outputWindowInstance.destroy();
                    outputWindowInstance = null;
                }
            }

            if (deviceModel != null) {

                List<Module> enabledModules = deviceModel.getEnabledModules();
                // Walking from the end keeps the index valid even if removeEnabledModule shrinks
                // the same list that getEnabledModules returned.
                for (int i = enabledModules.size() - 1; i > -1; i--) {
                    Module module = enabledModules.get(i);
                    deviceModel.removeEnabledModule(module);
                }

                super.cleanModules(deviceModel.getDeviceModules());

                deviceModel.cleanUp();
                deviceModel = null;
            }

            if (interruptManager != null) {
                interruptManager.cleanUp();
                interruptManager = null;
            }

            if (systemModule != null) {
                systemModule.removePCGEventListener(this);
                systemModule.cleanUp();
                systemModule = null;
            }

            if (pinManager != null) {
                pinManager.removePinListener(this);
                pinManager.cleanUp();
                pinManager = null;
            }

            if (moduleWindow != null) {
                moduleWindow.cleanUp();
            }

            if (mainWindow != null) {
                // -1 clears the pending-generation counter, the same value displayGenerateMessage
                // uses for an empty list.
                mainWindow.setGenerateMessage(-1);
                mainWindow.cleanUp();
            }

            generateList.clear();

        } catch (Exception e) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, "", e);
        } finally {
            // isClosing is reset here so the next cleanUp is the lighter kind unless closePlugin
            // sets it again.
            if (isClosing) {
                PCGIconProvider.clearIcons();

                PCGManager.cleanUpClass();

                moduleWindow = null;
                mainWindow = null;
                outputWindowInstance = null;
                pinManWin = null;
                managers = null;
                isClosing = false;
            }
        }
    }

    /**
     * Detaches the output window while the pin manager handles the configuration bit, so
     * printToOutputWindow calls made meanwhile are dropped, then restores it.
     */
    protected void handleConfigurationBitPin(ConfigurationBit configBit) {
        OutputWindowImpl temporary = outputWindowInstance;
        outputWindowInstance = null;
        pinManager.handleConfigurationBitPin(configBit);
        outputWindowInstance = temporary;
    }

    protected Pin lockPin(FunctionalityManager manager, String pinAlias) {
        return pinManager.lockPin(manager, pinAlias);
    }

    /**
     * After dropping the dependency, closes the pin manager window and turns off its main-window
     * button when no module has pins left to show.
     */
    protected void releaseModule(Module requester, Module requestedModule, ModuleEventListener pel) {
        super.removeUsing(requester, requestedModule, pel);
        if (moduleWindow != null) {
            moduleWindow.refreshSelectedModules();
        }
        if (pinManager != null) {
            if (!pinManager.hasPinsToDisplay()) {
                if (pinManWin != null) {
                    pinManWin.closeByUs();
                    mainWindow.setPinManagerButtonState(false);
                }
            }
        }
    }

    /**
     * Grants one module use of another. With fullControl, a canTakeOverModule result of -1 refuses
     * at once. The requested module must exist, differ from the requester and not already be under
     * control, or null is returned. A disabled module is enabled with the requested mode, except
     * during a reload without full control, when it is left disabled here.
     */
    protected Module requestModule(Module requester, String requestedModule, String requestedModuleMode, ModuleEventListener mel, boolean fullControl) {
        if (fullControl) {
            if (canTakeOverModule(requestedModule) == -1) {
                // the module can not be taken over
                return null;
            }
        }

        final Module enableModule = deviceModel.getModule(requestedModule);
        if (enableModule != null && enableModule != requester && !enableModule.isUnderControl()) {
            if (!deviceModel.getEnabledModules().contains(enableModule)) {
                if (isReloading && fullControl || !isReloading) {
                    enableModule(requestedModule, requestedModuleMode);
                }
            }

            // now set it and add it as a dependency
            // if it had been enabled before check its full control status
            // this might happen in case of a reloading
            if (!enableModule.isUnderControl()) {
                super.addUsingModule(enableModule, requester, mel, fullControl);
            }
            moduleWindow.refreshSelectedModules();
        } else {
            return null;
        }

        return enableModule;
    }

    /**
     * Starts or restarts a session for the hot project. It needs a project with a configuration
     * book whose active device the parsed xmlfiles support; then it sets colors, reads
     * productVersion, opens and docks the main window, adds listeners and calls load. An
     * unsupported device shows the supported list and closes; no project shows an error and
     * closes.
     */
    final protected void show() {
        // find the currently open project
        currentProject = HotProject.getProject();

        // Read configurations and check if SelectedDevice is supported
        SaxParser parser = new SaxParser(new File(base.getAbsolutePath() + File.separator + "xmlfiles"));
        boolean supportedProcessor = false;

        if (currentProject != null) {
            ConfigurationBookProvider confBookProvider = currentProject.getLookup().lookup(ConfigurationBookProvider.class);
            // A project without a ConfigurationBookProvider gets neither a window nor an error;
            // only the parser is released at the end.
            if (confBookProvider != null) {
                MakeConfigurationBook m_MakeConfBook = confBookProvider.getConfigurationBook();
                MakeConfiguration makeCfg = m_MakeConfBook.getActiveConfiguration(); // active configuration

                String processor = makeCfg.getDevice().getValue();

                supportedProcessor = parser.isDeviceSupported(processor);

                if (supportedProcessor) {
                    // Mac systems get a fixed light grey; elsewhere the look-and-feel panel color
                    // is copied into a plain Color, and both colors are stored as PCG defaults for
                    // the viewers.
                    Color color;
                    if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("mac")) {
                        color = new Color(226, 226, 226);
                    } else {
                        color = UIManager.getColor("Panel.background");
                        color = new Color(color.getRGB());
                    }
                    UIManager.getDefaults().put("PCG.warningColor", Color.BLACK);
                    UIManager.getDefaults().put("PCG.backgroundColor", color);

                    //read the productVersion from the xml file
                    try {
                        SaxParser saxParser = new SaxParser(new File(base.getAbsolutePath() + File.separator + "xmlfiles"));
                        Map<String, Map<String, Property>> pluginConfigurationMap = saxParser.getPluginConfigurationMap();
                        Map<String, Property> generalProperties = pluginConfigurationMap.get("general");
                        Property productVersion = generalProperties.get("productVersion");
                        // version keeps its previous value unless a productVersion property with a
                        // non-empty name exists; any exception while reading only logs and leaves
                        // version unchanged.
                        version = productVersion != null && !productVersion.getName().isEmpty() ? productVersion.getValue() : version;
                        saxParser.cleanUp();
                    } catch (Exception e) {
                        Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not read the productVersion from the XML file!");
                    }
                    updateOptions();

                    // The main window is looked up and docked into the editor mode only while the
                    // field is null; later shows in the same session reuse it.
                    if (mainWindow == null) {
                        mainWindow = CMTopComponent.findInstance();
                        Mode windowMode = WindowManager.getDefault().findMode("editor");
                        if (windowMode != null) {
                            windowMode.dockInto(mainWindow);
                        }
                    }
                    if (!hotProjListener) {
                        HotProject.addPropertyChangeListener(this);
                        hotProjListener = true;
                    }
                    mainWindow.enablee();
                    mainWindow.addViewerListener(this);
                    mainWindow.setBackgroundColor(color);

                    if (!mainWindow.isOpened()) {
                        mainWindow.open();
                    }
                    // Generation stays disabled until addToGenerateList queues something and
                    // displayGenerateMessage enables the button.
                    mainWindow.disableGenerateCodeButton();
                    mainWindow.requestActive();

                    // load only posts the background work and returns; the windows are filled
                    // later by Load on the event thread.
                    load(processor);

                    // The open-projects listener is added only on this supported-device path, so
                    // project closes are watched only while a session is running.
                    if (!openProjListener) {
                        OpenProjects.getDefault().addPropertyChangeListener(this);
                        openProjListener = true;
                    }
                } else {
                    StringBuilder toDisplay = new StringBuilder();
                    String[] supportedDevices = parser.getSupportedDevices();
                    for (String device : supportedDevices) {
                        toDisplay.append(device).append("\n");
                    }
                    JTextArea textArea = new JTextArea(toDisplay.toString());
                    textArea.setBackground(UIManager.getColor("PCG.backgroundColor"));
                    textArea.setEditable(false);
                    textArea.setEnabled(true);

                    JPanel containerPanel = new JPanel();
                    containerPanel.setLayout(new BorderLayout());
                    containerPanel.add(new JLabel("<html>The device used in the selected Main Project is not currently supported by MCC.<br><br>Currently supported devices:<br><br></html>"), BorderLayout.NORTH);
                    JScrollPane scrollPane = new JScrollPane(textArea);
                    textArea.setCaretPosition(0);
                    scrollPane.setBorder(null);
                    containerPanel.add(scrollPane, BorderLayout.CENTER);
                    Object[] opt = {"Close"};
                    DialogDescriptor descriptor = new DialogDescriptor(containerPanel,
                            "MCC Supported Devices",
                            true,
                            opt,
                            opt[0],
                            DialogDescriptor.DEFAULT_ALIGN,
                            null,
                            null);
                    descriptor.setMessageType(DialogDescriptor.PLAIN_MESSAGE);

                    // Fixes the dialog content at 300 by 200 so a long device list scrolls instead
                    // of growing the dialog.
                    containerPanel.setPreferredSize(new Dimension(300, 200));
                    DialogDisplayer.getDefault().notify(descriptor);
                    closePlugin();
                }
            }
        } else {
            NotifyDescriptor descriptor = new NotifyDescriptor("No Main Project selected. Please select a Main Project",
                    "No Main Project selected",
                    NotifyDescriptor.DEFAULT_OPTION,
                    NotifyDescriptor.ERROR_MESSAGE,
                    new Object[]{"OK"},
                    "OK");
            DialogDisplayer.getDefault().notify(descriptor);
            // An open main window is only closed here; otherwise closePlugin releases everything
            // directly.
            if (mainWindow != null && mainWindow.isOpened()) {
                mainWindow.close();
            } else {
                closePlugin();
            }
        }
        parser.cleanUp();
    }

    /**
     * Any answer other than Yes, including closing the dialog, returns false; No is the default
     * button.
     */
    protected boolean showYesNoConfirmation(String title, String message) {
        NotifyDescriptor notification = new NotifyDescriptor(message,
                title,
                NotifyDescriptor.YES_NO_OPTION,
                NotifyDescriptor.WARNING_MESSAGE,
                null,
                NotifyDescriptor.NO_OPTION);
        Object notify = DialogDisplayer.getDefault().notify(notification);

        return notify == NotifyDescriptor.YES_OPTION;
    }

    protected void unlockPin(FunctionalityManager manager, Pin pin) {
        pinManager.unlockPin(manager, pin);
    }

    /**
     * Reads four options from the module preferences, defaulting to true, false, true and true
     * when unset; called at construction and on every show, so changed options apply from the next
     * session.
     */
    protected final void updateOptions() {
        removeFilesFromProject = NbPreferences.forModule(PluginManager.class).getBoolean("CMRemoveFiles", true);
        deleteFilesFromProject = NbPreferences.forModule(PluginManager.class).getBoolean("CMDeleteFiles", false);
        askBeforeRemoveModule = NbPreferences.forModule(PluginManager.class).getBoolean("CMRemoveModule", true);
        askBeforeRemovePin = NbPreferences.forModule(PluginManager.class).getBoolean("CMRemovePin", true);

    }

    /**
     * Shows the viewer for selectedModule in the main window: system and interrupt manager,
     * compared ignoring case, select the built-in viewers, and any other name is looked up as a
     * device module whose focus flag is cleared before its active mode's viewer is shown. An
     * unknown name changes nothing.
     */
    protected void updateView() {
        if (mainWindow != null) {
            mainWindow.requestActive();
            if (selectedModule != null) {
                if (selectedModule.equalsIgnoreCase("system")) {
                    mainWindow.setView(selectedModuleTitle, systemModule.getViewer());
                } else if (selectedModule.equalsIgnoreCase("interrupt manager")) {
                    mainWindow.setView(selectedModuleTitle, interruptManager.getViewer());
                } else {
                    Module module = deviceModel.getModule(selectedModule);
                    if (module != null) {
                        module.setNeedsFocus(false);
                        mainWindow.setView(selectedModuleTitle, module.getUsedMode().getViewer());
                    }
                }
            }

        }
    }

    void bringToFront() {
    }

    /**
     * Closing always uses the heavy cleanUp by setting isClosing first.
     */
    private void closePlugin() {
        isClosing = true;
        cleanUp();
    }

    /**
     * Creates device_config.mcc in the project's base directory and lists it under the
     * ExternalFiles logical folder. An IOException is logged, and config then stays null.
     */
    private File createConfiguration(Project project) {
        ConfigurationBookProvider configurationDescriptorProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
        MakeConfigurationBook makeConfigurationDescriptor = configurationDescriptorProvider.getConfigurationBook();
        String projectFolder = makeConfigurationDescriptor.getBaseDir();

        FileObject projectFold = FileUtil.toFileObject(new File(projectFolder));
        Folder importantFilesFolder = makeConfigurationDescriptor.getLogicalFolders().findFolderByName("ExternalFiles");
        FileObject config = null;
        try {
            config = projectFold.createData("device_config", "mcc");
            Item item = importantFilesFolder.findItemByName(config.getNameExt());
            if (item == null) {
                importantFilesFolder.addItem(new Item(config.getNameExt()));
            } else if (!item.getFileObject().getNameExt().equals(config.getNameExt())) {
                importantFilesFolder.removeItem(item);
                importantFilesFolder.addItem(new Item(config.getNameExt()));
            }
        } catch (IOException ex) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not create the configuration file" + projectFold.getPath() + "/" + "device_config" + ".pcg", ex);
        }

        return FileUtil.toFile(config);
    }

    /**
     * Syncs the main window with generateList: an empty list disables the button and clears the
     * counter, otherwise the button is enabled and the counter shows the size. The tooltip is
     * rebuilt as HTML with one queued name per line; example: [adc, tmr0] gives the heading
     * followed by adc and tmr0 on separate lines.
     */
    private void displayGenerateMessage() {
        if (generateList.isEmpty()) {
            mainWindow.disableGenerateCodeButton();
            mainWindow.setGenerateMessage(-1);
            mainWindow.setGenerateTooltip(null);
        } else {
            mainWindow.enableGenerateCodeButton();
            mainWindow.setGenerateMessage(generateList.size());
        }

        StringBuilder tooltip = new StringBuilder("<html>Modules which need to be generated:<br>");
        for (int i = 0; i < generateList.size(); i++) {
            tooltip.append(generateList.get(i));
            if (i != generateList.size() - 1) {
                tooltip.append("<br>");
            }
        }
        tooltip.append("</html>");
        mainWindow.setGenerateTooltip(tooltip.toString());
    }

    /**
     * Activates a mode of a module and wires it into the pin and device models. Pin patterns are
     * set before enableMode runs; modules with pins open the pin manager window and become
     * displayable. Outside reloading the module window gets the new entry. Any exception resets
     * the module, drops its pin patterns and prints a red message, and the module is returned
     * either way.
     */
    private Module enableModule(Module module, String mode) {
        final ModuleMode newModule = super.setActiveMode(module, mode);
        try {
            boolean hasPins = pinManager.hasPins(module);
            if (hasPins && newModule.hasPinPatterns()) {
                pinManager.setPinPatterns(module.getModuleName(), newModule.getPinPatterns());
            }

            newModule.enableMode();
            newModule.updateViewer();

            if (hasPins) {
                openPinManagerWindow();
                pinManager.addDisplayableModule(module);
            }

            deviceModel.addEnabledModule(module);

            newModule.additionalActions();

            if (!isReloading) {
                moduleWindow.addEnabledModule(module, true);
            }
        } catch (Exception ex) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, "There was an exception when trying to enable the module " + newModule.getModuleName(), ex);
            try {
                resetModule(module);
                pinManager.removePinPatterns(module.getModuleName());
            } catch (Exception e) {
                Logger.getLogger("MCCLog").log(Level.SEVERE, "", e);
            }
            printToOutputWindow("Could not enable the " + newModule.getModeName() + " for the " + module.getModuleName() + " module. Please report this issue on the forum or at support@vendor.example!", Color.RED);
        }

        return module;
    }

    /**
     * Resolves the name through deviceModel; a null name or unknown module returns null without
     * enabling anything.
     */
    private Module enableModule(String moduleName, String mode) {
        if (moduleName != null) {
            Module module = deviceModel.getModule(moduleName);
            if (module != null) {
                return enableModule(module, mode);
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Returns the project's device_config.mcc if present, adding it to ExternalFiles when it is
     * not listed there; null means no saved configuration, so Load starts fresh and
     * CodeGeneratorTask creates the file.
     */
    private FileObject getSavedConfiguration(Project project) {
        ConfigurationBookProvider configurationDescriptorProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
        MakeConfigurationBook makeConfigurationDescriptor = configurationDescriptorProvider.getConfigurationBook();
        String projectFolder = makeConfigurationDescriptor.getBaseDir();

        FileObject projectFold = FileUtil.toFileObject(new File(projectFolder));
        FileObject configuration = projectFold.getFileObject("device_config", "mcc");
        if (configuration != null) {
            Folder importantFilesFolder = makeConfigurationDescriptor.getLogicalFolders().findFolderByName("ExternalFiles");
            Item item = importantFilesFolder.findItemByName(configuration.getNameExt());
            if (item == null) {
                importantFilesFolder.addItem(new Item(configuration.getNameExt()));
            }
        }

        return configuration;
    }

    /**
     * Device data is parsed on a RequestProcessor thread. Load then runs on the event dispatch
     * thread after the task finishes, and builds the UI unless DataLoader closed the plugin.
     */
    private void load(final String processor) {
        // load the device data in the background, then build the UI on the EDT
        TaskListener li = new TaskListener() {

            public void taskFinished(Task task) {
                SwingUtilities.invokeLater(new Load());
            }
        };

        RequestProcessor.getDefault().post(new DataLoader(processor)).addTaskListener(li);
    }

    /**
     * Marks each used manager as failed and queues it, then queues the active mode of every
     * enabled module except gpio, compared ignoring case, and modules under another module's
     * control; it needs managers and deviceModel from loading.
     */
    private void markAllForRegeneration() {
        for (FunctionalityManager manager : managers) {
            if (manager.isUsed()) {
                manager.codeGenerationFailed();
                addToGenerateList(manager);
            }
        }

        List<Module> enabledModules = deviceModel.getEnabledModules();
        for (Module module : enabledModules) {
            if (!module.getModuleName().equalsIgnoreCase("gpio") && !module.isUnderControl()) {
                addToGenerateList(module.getUsedMode());
            }
        }
    }

    /**
     * Handles module-window events. For addModule and removeModule the event value is a Pair whose
     * second value is the module name; for addModule its first value is the mode.
     */
    private void modulesWindowViewerChanged(ViewerEvent evt) {
        String event = evt.getProperty();

        if (event.equals("addModule")) {
            Pair pair = (Pair) evt.getValue();

            String moduleName = (String) pair.getValue2();
            String mode = (String) pair.getValue1();

            // isEnablingModule brackets only this user-initiated enabling, so the mcu08 PPS
            // restriction in requestPin and isPinAvailable applies here and not to reloads.
            isEnablingModule = true;
            enableModule(moduleName, mode);
            isEnablingModule = false;
        } else if (event.equals("removeModule")) {
            Pair pair = (Pair) evt.getValue();

            String moduleName = (String) pair.getValue2();
            Module module = deviceModel.getModule(moduleName);

            removeModule(module);
        } else if (event.equals("removeAll")) {
            NotifyDescriptor notification = new NotifyDescriptor("Are you sure you want to remove all enabled modules?",
                    "Remove all MCC modules",
                    NotifyDescriptor.YES_NO_OPTION,
                    NotifyDescriptor.QUESTION_MESSAGE,
                    null,
                    NotifyDescriptor.NO_OPTION);
            // notify blocks until the user answers; the choice is then read back from the
            // descriptor.
            DialogDisplayer.getDefault().notify(notification);
            Object value = notification.getValue();
            if (value == NotifyDescriptor.YES_OPTION) {
                // Per-module confirmations are turned off for the bulk removal and the option
                // restored afterwards; exceptions are caught inside, so the restore always runs.
                boolean temp = askBeforeRemoveModule;
                askBeforeRemoveModule = false;
                try {
                    // Modules are removed in the reversed order that
                    // ModuleUtils.reorderModulesReversed returns.
                    List<Module> toRemove = ModuleUtils.reorderModulesReversed(deviceModel.getEnabledModules());
                    for (Module module : toRemove) {
                        removeModule(module);
                    }
                } catch (Exception e) {
                    Logger.getLogger("MCCLog").log(Level.SEVERE, "", e);
                }
                askBeforeRemoveModule = temp;
            }

        } else if (event.equals("regenAll")) {
            markAllForRegeneration();
        } else if (event.equals("selectedModule")) {
            // Here the Pair holds the title first and the module name second.
            Pair values = (Pair) evt.getValue();
            selectedModule = (String) values.getValue2();
            selectedModuleTitle = (String) values.getValue1();
            updateView();
        }
    }

    /**
     * Only an unopened window receives the pin manager's viewer and is opened; an open one is left
     * as it is. pinManWin must already be set by Load.
     */
    private void openPinManagerWindow() {
        if (!pinManWin.isOpened()) {
            pinManWin.setViewPort(pinManager.getViewer());
            pinManWin.open();
            pinManWin.requestVisible();
            mainWindow.setPinManagerButtonState(true);
        }
    }

    /**
     * Handles main window buttons and lifecycle: windowClosed offers to save and closes the
     * plugin, pinMan and modules open and focus their windows, generateCode runs CodeGeneratorTask
     * with a progress dialog, showOverlay and showOptions open help and the options page, and
     * activated reopens the module window and, when pins exist, the pin window.
     */
    private void pcgTopComponentsViewerChanged(ViewerEvent evt) {
        String event = evt.getProperty();

        if (event.equals("windowClosed")) {
            promptForForcedSave("");

            closePlugin();
        } else if (event.equals("pinMan")) {
            if (!pinManWin.isOpened()) {
                pinManWin.open();
            }
            pinManWin.requestActive();
        } else if (event.equals("modules")) {
            if (!moduleWindow.isOpened()) {
                moduleWindow.open();
            }
            moduleWindow.requestActive();
        } else if (event.equals("generateCode")) {
            // The system module is queued on every generate request so its files are produced
            // along with the others.
            if (!systemModule.needsGeneration()) {
                systemModule.requestGenerate();
            }

            // The migration warning is shown before generation starts; generateFiles performs the
            // folder rename itself.
            if (needsMigration) {
                NotifyDescriptor notification = new NotifyDescriptor("MCC will migrate the folders from " + oldVersion + " to " + version + ". This procedure might cause data corruption so it is recommended that you backup your project before continuing!",
                        "MCC Migration",
                        NotifyDescriptor.DEFAULT_OPTION,
                        NotifyDescriptor.WARNING_MESSAGE,
                        new Object[]{"OK"},
                        "OK");
                DialogDisplayer.getDefault().notify(notification);
            }

            ProgressHandle createHandle = ProgressHandleFactory.createHandle("Generating Code");
            // The task constructor opens or creates device_config.mcc before the progress dialog
            // appears.
            CodeGeneratorTask tr = new CodeGeneratorTask(createHandle);
            ProgressUtils.showProgressDialogAndRun(tr, createHandle, true);
        } else if (event.equals("showOverlay")) {
            showHelpOverlay();
        } else if (event.equals("showOptions")) {
            OptionsDisplayer.getDefault().open("Embedded/MCCOptions");
        } else if (event.equals("activated")) {
            if (moduleWindow != null) {
                if (!moduleWindow.isOpened()) {
                    moduleWindow.open();
                }
            }
            if (pinManWin != null && pinManager != null) {
                if (pinManager.hasPinsToDisplay() && !pinManWin.isOpened()) {
                    pinManWin.open();
                }
            }
        }
    }

    /**
     * Offers to save when items are queued for generation and no migration is due. Yes writes the
     * configuration without generating code: a task with no progress handle saves the model,
     * passing false to saveConfiguration where generateFiles passes true, then writes and releases
     * the file. s is prefixed to the question.
     */
    private void promptForForcedSave(String s) {
        if (!needsMigration) {// we don't want to ask about saving in case a migration is needed
            if (!generateList.isEmpty()) {
                NotifyDescriptor notification = new NotifyDescriptor(s + "Do you want to save your current configuration?",
                        "MCC Save Configuration",
                        NotifyDescriptor.YES_NO_OPTION,
                        NotifyDescriptor.WARNING_MESSAGE,
                        null,
                        NotifyDescriptor.YES_OPTION);
                Object notify = DialogDisplayer.getDefault().notify(notification);

                if (notify.equals(NotifyDescriptor.YES_OPTION)) {
                    CodeGeneratorTask task = new CodeGeneratorTask(null);
                    List<Pair<String, String>> toRemove = task.saveConfiguration(deviceModel);
                    task.saveFilesToRemove(toRemove);
                    task.configParser.saveConfig();
                    task.configParser.cleanUp();
                }
            }
        }
    }

    /**
     * Disables a module after an optional confirmation. It is removed from the device model and
     * module window, reset, and dropped from the pin display, closing the pin window when no pins
     * remain; the system module is then queued for generation. It needs pinManWin and mainWindow,
     * which exist only after Load.
     */
    private void removeModule(Module module) {
        Object notify = NotifyDescriptor.YES_OPTION;
        if (askBeforeRemoveModule) {
            NotifyDescriptor notification = new NotifyDescriptor("Are you sure you want to disable the " + module.getModuleName() + "::" + module.getUsedMode().getModeName() + " module ? You will lose all your settings",
                    "Remove module",
                    NotifyDescriptor.YES_NO_OPTION,
                    NotifyDescriptor.WARNING_MESSAGE,
                    null,
                    NotifyDescriptor.NO_OPTION);
            notify = DialogDisplayer.getDefault().notify(notification);
        }

        if (notify.equals(NotifyDescriptor.YES_OPTION)) {
            deviceModel.removeEnabledModule(module);

            moduleWindow.removeEnabledModule(module);


            resetModule(module);

            pinManager.removeDisplayableModule(module);
            if (!pinManager.hasPinsToDisplay()) {
                pinManWin.closeByUs();
                mainWindow.setPinManagerButtonState(false);
            }

            if (systemModule != null && !systemModule.needsGeneration()) {
                systemModule.requestGenerate();
            }
        }
    }

    /**
     * Collects rectangles, relative to the IDE main frame, and help text for the visible parts of
     * the UI and shows them in an overlay. Module and pin manager areas are included only when
     * those windows are showing, visible and open; the composer area only when the main window is
     * visible.
     */
    private void showHelpOverlay() {
        // find the main window
        Frame frame = WindowManager.getDefault().getMainWindow();

        ArrayList<OverlayAreaObject> areas = new ArrayList<OverlayAreaObject>();

        if (moduleWindow != null && moduleWindow.isShowing() && moduleWindow.isVisible() && moduleWindow.isOpened()) {
            Rectangle coordinates = OverlayHelpDisplayer.getCoordinates(frame, moduleWindow.getDRComponent());
            OverlayAreaObject dr = new OverlayAreaObject(coordinates,
                    "Device Resources Area",
                    "All the available and supported peripherals for the selected device are displayed here. Expanding the nodes will reveal instances and different modes of operation.");
            areas.add(dr);
            coordinates = OverlayHelpDisplayer.getCoordinates(frame, moduleWindow.getPRComponent());
            dr = new OverlayAreaObject(coordinates,
                    "Project Resources Area",
                    "All the peripherals which were selected and configured are displayed here. Clicking on one of the entries will display the UI in the \"Composer Area ->\"");
            areas.add(dr);
        }

        if (mainWindow.isVisible()) {
            Rectangle coordinates = OverlayHelpDisplayer.getCoordinates(frame, mainWindow.getComposerComponent());
            OverlayAreaObject dr = new OverlayAreaObject(coordinates,
                    "Composer Area",
                    "In this area you will see the UI for the peripheral you have selected in the \"<- Project Resources Area\". Here you will find all settings which you can configure for the selected peripheral");
            areas.add(dr);
        }

        if (pinManWin != null && pinManWin.isShowing() && pinManWin.isVisible() && pinManWin.isOpened()) {
            Rectangle coordinatesPM = OverlayHelpDisplayer.getCoordinates(frame, pinManWin.getPinManagerComponent());
            OverlayAreaObject dr = new OverlayAreaObject(coordinatesPM,
                    "This is the Pin Manager Area",
                    "");
            areas.add(dr);
            PinManagerViewer pmv = (PinManagerViewer) pinManager.getViewer();
            Rectangle coordinates = OverlayHelpDisplayer.getCoordinates(frame, pmv.getGraphicalPinManagerComponent());

            // The graphical and tabular areas are clipped to the pin manager window's width;
            // example: a window 500 wide and a panel 650 wide give an area 500 wide.
            if (coordinatesPM.width < coordinates.width) {
                coordinates.width = coordinatesPM.width;
            }
            dr = new OverlayAreaObject(coordinates,
                    "",
                    "Graphical Pin Manager \n\nRight click on a pin and select what function you want to allocate for it. Hover over the pins to get live information about the pin.");

            areas.add(dr);

            coordinates = OverlayHelpDisplayer.getCoordinates(frame, pmv.getTabularPinManagerComponent());

            if (coordinatesPM.width < coordinates.width) {
                coordinates.width = coordinatesPM.width;
            }
            dr = new OverlayAreaObject(coordinates,
                    "",
                    "Tabular Pin Manager \n\nSee what pins are available and where you can use them. Allocate them by clicking on the cell. Hide configured ports by clicking the port name");

            areas.add(dr);
        }

        TextLockedPanel p = new TextLockedPanel(areas, false, null);

        OverlayHelpDisplayer help = new OverlayHelpDisplayer(WindowManager.getDefault().getMainWindow(), p);


        help.setVisible(true);
    }

    private void showMigrationMessage() {
        NotifyDescriptor notification = new NotifyDescriptor("MCC detected a configuration generated by version " + oldVersion + ".\n" +
                "It is recomended that you regenerate all the files to benefit from all the updates.\n" +
                "Before regenerating it is recommended to backup your project" +
                " as the migration process might lead to data loss!",
                "MCC Configuration Update",
                NotifyDescriptor.DEFAULT_OPTION,
                NotifyDescriptor.INFORMATION_MESSAGE,
                new Object[]{"OK"},
                "OK");
        DialogDisplayer.getDefault().notify(notification);
    }

    /**
     * Queued on the event thread to close the plugin, optionally after offering to save; clearing
     * closer afterwards lets a later close or reshow be queued.
     */
    private class ClosePlugin implements Runnable {

        boolean promptForSave = false;

        public ClosePlugin(boolean promptForSave) {
            this.promptForSave = promptForSave;
        }

        public void run() {
            if (promptForSave) {
                promptForForcedSave("");
            }
            closePlugin();
            closer = null;
        }
    }

    /**
     * Holds one generation run. The constructor opens the saved device_config.mcc or creates it,
     * and firstGeneration records which case applied so main.c is offered only for new
     * configurations. generateFiles releases configParser and sets it to null at the end, so an
     * instance serves a single run; totalProgress counts progress steps across modules and
     * managers.
     */
    private class CodeGeneratorTask implements Runnable {

        ConfigurationParser configParser;
        ProgressHandle createHandle;
        boolean firstGeneration;
        int totalProgress = 0;

        CodeGeneratorTask(ProgressHandle handle) {
            this.createHandle = handle;
            FileObject savedConfiguration = getSavedConfiguration(currentProject);
            if (savedConfiguration == null) {
                configParser = new ConfigurationParser(createConfiguration(currentProject));
                firstGeneration = true;
            } else {
                configParser = new ConfigurationParser(FileUtil.toFile(savedConfiguration));
                firstGeneration = false;
            }
        }

        /**
         * Sets an initial progress size of the pending-module count plus 3, or plus 5 when
         * interrupts exist; example: four pending modules and no interrupts give 7. generateFiles
         * later resets the size from getNumberOfFiles.
         */
        public void run() {
            int toGenerate = 3;
            if (interruptManager.getNumberOfInterrupts() != 0) {
                toGenerate += 2;
            }
            createHandle.switchToDeterminate(deviceModel.getNeedGenerationSize() + toGenerate);
            generateFiles(currentProject);
            createHandle.finish();
        }

        /**
         * Returns the list of files that generateFiles would treat as files to remove;
         * promptForForcedSave uses this path to save without generating.
         */
        public List<Pair<String, String>> saveConfiguration(DeviceConfigurationModel model) {
            return configParser.saveConfiguration(model, false);
        }

        public void saveFilesToRemove(List<Pair<String, String>> filesToRemove) {
        }

        /**
         * Looks for a generated folder under an older name in the project directory and renames
         * the first one found to mcc_generated_files. On success it removes the logical source and
         * header folders registered under the old path, posts a message, and returns the old name
         * with the renamed folder; otherwise it returns null.
         */
        private Pair<String, FileObject> checkOldFolderAndMigrate(MakeConfigurationBook makeConfigurationDescriptor) {
            String projectFolderString = makeConfigurationDescriptor.getBaseDir();
            Folder sourcesFolderBase = makeConfigurationDescriptor.getLogicalFolders().findFolderByName("SourceFiles");
            Folder headersFolderBase = makeConfigurationDescriptor.getLogicalFolders().findFolderByName("HeaderFiles");


            FileObject projectFold = FileUtil.toFileObject(new File(projectFolderString));


            String[] namesToMigrate;
            // Outside Windows both older names are tried; on Windows only the V1_0 name, since
            // MCC_Generated_Files differs from mcc_generated_files only in letter case.
            if (!System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("windows")) {
                namesToMigrate = new String[]{GENERATED_FOLDER_NAME_V1_0, GENERATED_FOLDER_NAME_V1_1};
            } else {
                namesToMigrate = new String[]{GENERATED_FOLDER_NAME_V1_0};
            }

            Pair<String, FileObject> returnValue = null;
            for (String oldName : namesToMigrate) {
                FileObject generatedCodeFolder = projectFold.getFileObject(oldName);

                if (generatedCodeFolder != null) {
                    boolean migrated = migrate(oldName, generatedCodeFolder);
                    if (migrated) {
                        // remove old source folder
                        returnValue = new Pair<String, FileObject>(oldName, generatedCodeFolder);
                        Folder sourcesFolder = sourcesFolderBase.findFolderByPath(oldName);
                        if (sourcesFolder != null) {
                            sourcesFolderBase.removeFolder(sourcesFolder);
                        }
                        Folder headersFolder = headersFolderBase.findFolderByPath(oldName);
                        if (headersFolder != null) {
                            headersFolderBase.removeFolder(headersFolder);
                        }

                        SwingUtilities.invokeLater(new UpdateUI("\nMigration finished." +
                                "Please update your files to use the new folder structure!\n" +
                                "(The folder's name which holds the generated files has been changed from " +
                                oldName + " to " + "mcc_generated_files" + ")"));
                        break;
                    }
                }
            }
            return returnValue;
        }

        /**
         * Reads the whole file through an Adler32 CheckedInputStream in 128-byte chunks; reading
         * updates the checksum, so the empty loop body suffices. A read error is logged and 0 is
         * returned.
         */
        private long computeCheckSum(FileObject file) {
            long checksum = 0;
            InputStream inputStream = null;
            CheckedInputStream cis = null;
            try {
                // Compute Adler32 checksum
                inputStream = file.getInputStream();
                cis = new CheckedInputStream(inputStream, new Adler32());
                byte[] tempBuf = new byte[128];
                while (cis.read(tempBuf) > -1) {
                }
                checksum = cis.getChecksum().getValue();
            } catch (IOException ioe) {
                Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not compute checksum for " + file.getPath(), ioe);
            } finally {

                if (cis != null) {
                    try {
                        cis.close();
                    } catch (IOException ex) {
                        Logger.getLogger("MCCLog").log(Level.SEVERE, "", ex);
                    }
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        Logger.getLogger("MCCLog").log(Level.SEVERE, "", ex);
                    }
                }
            }
            return checksum;
        }

        /**
         * Variant used for manager and main files: the saved-file record, checksum and
         * user-modified flag are looked up by file name and extension; fileType 0 means .c and any
         * other value .h.
         */
        private FileObject createFile(FileObject template, Map<String, Object> generateMap, FileObject codeOutputFolder, String fileName, int fileType) {
            String extension = fileType == 0 ? ".c" : ".h";
            return createFile(template, generateMap, codeOutputFolder, fileName, fileType,
                    configParser.hasSavedFile(fileName, extension),
                    configParser.getSavedCheckSum(fileName, extension),
                    configParser.isModifiedByUser(fileName, extension));
        }

        /**
         * Renders a FreeMarker template to fileName.c or .h in codeOutputFolder and returns the
         * written file, or null. With no existing file the template renders straight into place.
         * Otherwise it renders to fileName_temp and compares: an unrecorded file prompts before
         * overwriting, and a recorded file that changed on disk or is flagged as user-modified
         * opens a diff. The temp contents are then copied into the target, possibly under a new
         * free name, and the temp file deleted.
         */
        private FileObject createFile(FileObject template, Map<String, Object> generateMap, FileObject codeOutputFolder, String fileName, int fileType, boolean hasFile, long savedCheckSum, boolean modifiedByUser) {
            String extension = fileType == 0 ? ".c" : ".h";
            final String fileNameExt = fileName + extension;
            FileObject cFile = codeOutputFolder.getFileObject(fileNameExt);

            DataObject templateParser = null;
            try {
                templateParser = DataObject.find(template);

                // use FreeMarker as the template's scripting engine
                if (templateParser != null) {
                    // The javax.script.ScriptEngine attribute on the template file selects the
                    // freemarker engine for createFromTemplate.
                    templateParser.getPrimaryFile().setAttribute("javax.script.ScriptEngine", "freemarker");
                }
            } catch (IOException ex) {
                // A missing DataObject leaves templateParser null already; for other IO errors it
                // is nulled explicitly, and a null templateParser skips rendering so null is
                // returned.
                if (ex instanceof DataObjectNotFoundException) {
                    Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not create template " + template.getName() + " DataObject", ex);
                } else {
                    Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not set template attribute", ex);
                    templateParser = null;
                }
            }
            DataObject result = null;
            if (templateParser != null) {
                DataFolder projectDataFolder = DataFolder.findFolder(codeOutputFolder);

                // see if there is already a file which we might overwrite
                if (cFile != null) {
                    DataObject cDataObject = null;
                    try {
                        cDataObject = DataObject.find(cFile);
                    } catch (DataObjectNotFoundException ex) {
                        Logger.getLogger("MCCLog").log(Level.INFO, "Could not find DataObject", ex);
                    }
                    // Unsaved editor changes to the existing file are saved first, so the checksum
                    // and diff work on what the editor shows.
                    if (cDataObject != null) {
                        SaveCookie cookie = cDataObject.getCookie(SaveCookie.class);
                        if (cookie != null) {
                            try {
                                cookie.save();
                                Logger.getLogger("MCCLog").log(Level.INFO, "Saved {0}", cDataObject.getName());
                            } catch (IOException ex) {
                                Logger.getLogger("MCCLog").log(Level.SEVERE, "No SaveCookie for " + cDataObject.getName(), ex);
                            }
                        }
                    }
                    DataObject temporaryFile = null;
                    try {
                        // create a temporary file from the existing template file
                        temporaryFile = templateParser.createFromTemplate(projectDataFolder, fileName + "_temp", generateMap);

                    } catch (IOException ex) {
                        Logger.getLogger("MCCLog").log(Level.SEVERE, "", ex);
                        if (temporaryFile != null) {
                            try {
                                temporaryFile.delete();
                            } catch (IOException ex1) {
                                Logger.getLogger("MCCLog").log(Level.SEVERE, "", ex1);
                                FileObject primaryFile = temporaryFile.getPrimaryFile();
                                if (primaryFile != null) {
                                    try {
                                        primaryFile.delete();
                                    } catch (IOException ex2) {
                                    }
                                }
                            }
                        }
                        temporaryFile = null;
                    }
                    if (temporaryFile == null) {
                        return null;
                    }

                    // hasFile false means the configuration has no record of this file, so a file
                    // with the same name was not made by an earlier generation. Any answer other
                    // than YES, including closing the dialog, picks a free name rather than
                    // overwriting it; YES keeps the original name and overwrites.
                    if (!hasFile) {
                        String message = "An existing file named " + cFile.getNameExt() + " was detected \n" +
                                "Do you want to overwrite it?";

                        NotifyDescriptor descriptor = new NotifyDescriptor(message, "Overwrite", NotifyDescriptor.YES_NO_OPTION,
                                NotifyDescriptor.QUESTION_MESSAGE, null, null);
                        Object notify = DialogDisplayer.getDefault().notify(descriptor);
                        if (!NotifyDescriptor.YES_OPTION.equals(notify)) {
                            if (fileType == 0) {
                                fileName = org.openide.filesystems.FileUtil.findFreeFileName(codeOutputFolder, fileName, "c");
                            } else {
                                fileName = org.openide.filesystems.FileUtil.findFreeFileName(codeOutputFolder, fileName, "h");
                            }
                        }
                    } else {
                        // currentCheckSum is the file on disk now and savedCheckSum the value
                        // recorded at the last generation; preDiffCheckSum captures the fresh
                        // render before the user can edit it in the diff.
                        long currentCheckSum = computeCheckSum(cFile);
                        Logger.getLogger("MCCLog").log(Level.INFO, "Comparing {0} {1} with: {2}", new Object[]{cFile.getNameExt(), savedCheckSum, currentCheckSum});
                        long preDiffCheckSum = computeCheckSum(temporaryFile.getPrimaryFile());
                        // Example: a saved 1234 matching 1234 on disk with no user flag skips the
                        // diff, and the fresh render overwrites the file; 5678 on disk opens the
                        // diff.
                        if (savedCheckSum != currentCheckSum || modifiedByUser) {
                            // there is a difference and we need to show it
                            PCGDiffStreamSource s1 = new PCGDiffStreamSource(cFile, null);
                            PCGDiffStreamSource s2 = new PCGDiffStreamSource(temporaryFile.getPrimaryFile(), null, cFile.getNameExt());
                            DiffPanel panel = null;
                            try {
                                DiffController diffController = DiffController.create(s1, s2);

                                panel = new DiffPanel(diffController);
                            } catch (IOException ex) {
                                Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not get the DiffController", ex);
                            }

                            Object[] options = {"Done"};
                            final DialogDescriptor notif = new DialogDescriptor(panel, "Select what code to preserve",
                                    true, options, options[0], DialogDescriptor.DEFAULT_ALIGN,
                                    null, null);
                            try {
                                // invokeAndWait shows the dialog on the event thread and blocks
                                // this thread until the user presses Done; the dialog is sized and
                                // centered to the IDE main window.
                                SwingUtilities.invokeAndWait(new Runnable() {

                                    public void run() {
                                        Dialog createDialog = DialogDisplayer.getDefault().createDialog(notif);

                                        Frame mainWindow = WindowManager.getDefault().getMainWindow();
                                        createDialog.setPreferredSize(mainWindow.getSize());
                                        createDialog.setSize(mainWindow.getSize());
                                        createDialog.setLocationRelativeTo(mainWindow);
                                        createDialog.setVisible(true);
                                        createDialog.dispose();
                                    }
                                });
                            } catch (InterruptedException ex) {
                                Exceptions.printStackTrace(ex);
                            } catch (InvocationTargetException ex) {
                                Exceptions.printStackTrace(ex);
                            }
                            // Both diff sources are closed and then both files saved, so edits
                            // made in the diff panel reach disk before the copy below.
                            s2.close();
                            s1.close();
                            SaveCookie cookie = temporaryFile.getCookie(SaveCookie.class);
                            if (cookie != null) {
                                try {
                                    cookie.save();
                                } catch (IOException ex) {
                                    Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not get save file {0}", ex);
                                }
                            }

                            DataObject cFileDO = null;
                            try {
                                cFileDO = DataObject.find(cFile);
                            } catch (DataObjectNotFoundException ex) {
                                Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not find DataObject " + cFile.getPath(), ex);
                            }

                            if (cFileDO != null) {
                                SaveCookie cookie1 = cFileDO.getCookie(SaveCookie.class);

                                if (cookie1 != null) {
                                    try {
                                        cookie1.save();
                                    } catch (IOException ex) {
                                        Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not get save file {0}", ex);
                                    }
                                }
                            }

                            // If the user changed the temp side in the diff, its checksum differs
                            // and userModified becomes true; callers read this flag back from
                            // generateMap after createFile returns.
                            long postDiffCheckSUm = computeCheckSum(temporaryFile.getPrimaryFile());
                            if (postDiffCheckSUm != preDiffCheckSum) {
                                generateMap.put("userModified", true);
                            } else {
                                generateMap.put("userModified", false);
                            }
                        }
                    }

                    // fileName differs from the original only when the user declined the overwrite
                    // and a free name was picked.
                    if (!(fileName + extension).equals(fileNameExt)) {
                        // a new name was chosen, so create the new file
                        try {
                            cFile = codeOutputFolder.createData(fileName + extension);
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                    BufferedWriter bw = null;
                    BufferedReader br = null;
                    try {
                        // The temp file's text is copied in blocks of 8192 characters into the
                        // target, replacing its contents, and then saved through its DataObject;
                        // result is set only when both files map to disk files.
                        File toFile = FileUtil.toFile(cFile);
                        FileObject primaryFile = temporaryFile.getPrimaryFile();
                        if (toFile != null && primaryFile != null) {
                            bw = new BufferedWriter(new FileWriter(toFile));
                            br = new BufferedReader(new FileReader(FileUtil.toFile(primaryFile)));

                            if (bw != null && br != null) {
                                char[] buffer = new char[8 * 1024];
                                int readBytes;

                                while ((readBytes = br.read(buffer)) > -1) {
                                    bw.write(buffer, 0, readBytes);
                                }
                                bw.flush();
                                bw.close();
                                br.close();

                                DataObject cFileObject = DataObject.find(cFile);
                                SaveCookie cookie = cFileObject.getCookie(SaveCookie.class);

                                if (cookie != null) {
                                    try {
                                        cookie.save();
                                    } catch (IOException ex) {
                                        Logger.getLogger("MCCLog").log(Level.SEVERE, "No SaveCookie for " + cFileObject.getName(), ex);
                                    }
                                }
                                result = cFileObject;
                            }
                        }
                    } catch (IOException ex) {
                        Logger.getLogger("MCCLog").log(Level.WARNING, "Could not WRITE " + cFile.getName(), ex);
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException ex) {
                                Logger.getLogger("MCCLog").log(Level.WARNING, "An exception occured " + temporaryFile.getName(), ex);
                            }
                        }
                        if (bw != null) {
                            try {
                                bw.close();
                            } catch (IOException ex) {
                                Logger.getLogger("MCCLog").log(Level.WARNING, "An exception occured " + temporaryFile.getName(), ex);
                            }
                        }
                    }
                    // delete the temporary file we've created
                    try {
                        if (temporaryFile.isDeleteAllowed()) {
                            temporaryFile.delete();
                        } else {
                            Logger.getLogger("MCCLog").log(Level.WARNING, "Could not delete DataObject " + temporaryFile.getName());
                            FileObject primaryFile = temporaryFile.getPrimaryFile();
                            if (primaryFile != null) {
                                primaryFile.delete();
                            }
                        }
                    } catch (IOException ex) {
                        Logger.getLogger("MCCLog").log(Level.WARNING, "Could not delete temporary DataObject file " + temporaryFile.getName(), ex);
                        FileObject primaryFile = temporaryFile.getPrimaryFile();
                        if (primaryFile != null) {
                            try {
                                primaryFile.delete();
                            } catch (IOException ex1) {
                                Logger.getLogger("MCCLog").log(Level.WARNING, "Could not delete temporary FileObject file " + temporaryFile.getName(), ex1);
                                File toFile = FileUtil.toFile(primaryFile);
                                if (toFile != null) {
                                    try {
                                        toFile.delete();
                                    } catch (Exception eex) {
                                        Logger.getLogger("MCCLog").log(Level.WARNING, "Could not delete temporary File file " + temporaryFile.getName(), eex);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Logger.getLogger("MCCLog").log(Level.WARNING, "An exception occured " + temporaryFile.getName(), ex);

                    } finally {
                        try {
                            temporaryFile.setValid(false);
                        } catch (PropertyVetoException ex) {
                            Logger.getLogger("MCCLog").log(Level.WARNING, "Could not setValid file " + temporaryFile.getName(), ex);
                        }
                    }
                } else {
                    // No file existed, so the template renders directly under fileName with no
                    // prompt or diff.
                    try {
                        result = templateParser.createFromTemplate(projectDataFolder, fileName, generateMap);
                    } catch (IOException ex) {
                        Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not create file " + fileName + " from template", ex);
                        if (result != null) {
                            try {
                                result.delete();
                            } catch (IOException ex1) {
                                Exceptions.printStackTrace(ex1);
                            }
                        }
                        result = null;
                    }
                }
                try {
                    // templateParser wraps the template file passed in, which is deleted here
                    // whether rendering succeeded or not.
                    templateParser.delete();
                } catch (IOException ex) {
                    Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not delete temporary template file " + template.getName(), ex);
                }
            }
            if (result != null) {
                return result.getPrimaryFile();
            }
            return null;
        }

        /**
         * Derives the base name from the mode's file prefix and generated API name; when both are
         * empty it uses the module name with spaces as underscores, and the result is lower-cased.
         * Example: empty prefix and API name with module name Timer 0 give timer_0.c and
         * timer_0.h. The template is extracted to a temporary file and records are looked up per
         * module.
         */
        private FileObject createFile(ModuleMode module, Map<String, Object> generateMap, FileObject codeOutputFolder, int fileType) {
            // get template data
            String fileName = module.getFilePrefix() + (module.getGeneratedAPIName());
            if (fileName.isEmpty()) {
                fileName = module.getFilePrefix() + module.getModuleName().replace(' ', '_');
            }
            fileName = fileName.toLowerCase(Locale.ENGLISH);
            String templateName = fileType == 0 ? module.getCTemplate() : module.getHTemplate();
            File temporaryTemplate = FileGenerationUtils.createTemporaryTemplate(module.getClass(), templateName, module.getName(), fileType);
            if (temporaryTemplate != null) {
                String extension = fileType == 0 ? ".c" : ".h";
                FileObject template = FileUtil.toFileObject(temporaryTemplate);
                return createFile(template, generateMap, codeOutputFolder, fileName, fileType,
                        configParser.hasSavedModuleFile(module, fileName, extension),
                        configParser.getModuleSavedCheckSum(module, fileName, extension),
                        configParser.isModuleModifiedByUser(module, fileName, extension));
            }

            return  null;
        }

        /**
         * Template globals: useWatchdog is always false here and useInterruptManager is true when
         * at least one interrupt exists.
         */
        private Map<String, Object> createGlobals() {
            Map<String, Object> returnValue = new HashMap<String, Object>();
            returnValue.put("useWatchdog", false);
            returnValue.put("useInterruptManager", interruptManager.getNumberOfInterrupts() > 0);
            return returnValue;
        }

        /**
         * Performs one generation run: resolves or migrates the output folder, makes sure the
         * logical source and header folders and the source root exist, saves the model into the
         * configuration, removes obsolete files, renders each pending module and then each pending
         * manager, offers main.c on a first generation, then writes the configuration and project
         * and reports migration status.
         */
        private void generateFiles(Project project) {
            ConfigurationBookProvider configurationDescriptorProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfigurationDescriptor = configurationDescriptorProvider.getConfigurationBook();
            String projectFolderString = makeConfigurationDescriptor.getBaseDir();
            FileObject projectFold = FileUtil.toFileObject(new File(projectFolderString));
            Folder sourcesFolderBase = makeConfigurationDescriptor.getLogicalFolders().findFolderByName("SourceFiles");
            Folder headersFolderBase = makeConfigurationDescriptor.getLogicalFolders().findFolderByName("HeaderFiles");
            List<String> sourceRoots = makeConfigurationDescriptor.getSourceRoots();

            Pair<String, FileObject> migratedFolder = null;
            if (needsMigration) {
                migratedFolder = checkOldFolderAndMigrate(makeConfigurationDescriptor);
            }
            // After a migration the renamed folder is used directly; otherwise mcc_generated_files
            // is found or created, and the project folder itself is the fallback when creation
            // fails.
            FileObject generatedCodeFolder = migratedFolder != null ? migratedFolder.getValue2() : null;
            if (migratedFolder == null) {
                try {
                    generatedCodeFolder = projectFold.getFileObject("mcc_generated_files");
                    if (generatedCodeFolder == null) {
                        generatedCodeFolder = FileUtil.createFolder(projectFold, "mcc_generated_files");
                    }
                } catch (IOException ex) {
                    Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not create " + projectFolderString + File.separator + "mcc_generated_files" + ". Falling back to using default project folder!!", ex);
                } finally {
                    if (generatedCodeFolder == null) {
                        generatedCodeFolder = projectFold;
                    }
                }
            } else {
                // The old folder name is dropped from the source roots; the new name is added
                // below.
                if (sourceRoots.contains(migratedFolder.getValue1())) {
                    sourceRoots.remove(migratedFolder.getValue1());
                }
            }

            // Logical folders are keyed by the generated folder's name, so after a fallback to the
            // project folder they take that folder's name.
            Folder sourcesFolder = sourcesFolderBase.findFolderByPath(generatedCodeFolder.getName());
            if (sourcesFolder == null) {
                sourcesFolder = sourcesFolderBase.addNewFolder(generatedCodeFolder.getName(), GENERATED_SOURCES_FOLDER, true);
            }

            Folder headersFolder = headersFolderBase.findFolderByPath(generatedCodeFolder.getName());
            if (headersFolder == null) {
                headersFolder = headersFolderBase.addNewFolder(generatedCodeFolder.getName(), GENERATED_HEADERS_FOLDER, true);
            }

            if (!sourceRoots.contains(generatedCodeFolder.getName())) {
                sourceRoots.add(generatedCodeFolder.getName());
            }
            makeConfigurationDescriptor.checkForChangedSourceRoots(makeConfigurationDescriptor.getSourceRoots(), sourceRoots);

            List<ModuleMode> needGeneration = deviceModel.getNeedGeneration();

            // Saving first also yields the files that became obsolete; they are removed below only
            // when the removeFilesFromProject option is on.
            List<Pair<String, String>> filesToRemove = configParser.saveConfiguration(deviceModel, true);

            // remove the files of modules which were renamed during reloading
            if (removedAfterRename != null && !removedAfterRename.isEmpty()) {
                removeFilesFromProject(removedAfterRename, generatedCodeFolder, sourcesFolder, headersFolder);
                removedAfterRename.clear();
                removedAfterRename = null;
            }

            if (removeFilesFromProject) {
                removeFilesFromProject(filesToRemove, generatedCodeFolder, sourcesFolder, headersFolder);
            } 

            int numberOfFiles = getNumberOfFiles();

            // Progress size becomes two steps per pending module and manager plus one; example:
            // three modules and two managers give 11.
            createHandle.switchToDeterminate(numberOfFiles + 1);

            // now start generating files

            Map<String, Object> generateMap = FileGenerationUtils.createDataModel(new File(base.getAbsolutePath() + File.separator + "xmlfiles"));
            // Templates see two roots: pcgConfiguration, the data model built from xmlfiles plus
            // the configuration and globalVariables entries added below, and userModified, which
            // createFile and the generate methods rewrite per file.
            Map<String, Object> rootMap = new HashMap<String, Object>();
            rootMap.put("pcgConfiguration", generateMap);
            // we use it in the freemarker to see if the file or part of it was modified by the USER
            rootMap.put("userModified", false);

            SwingUtilities.invokeLater(new UpdateUI("\n******** Generation started ********\n\n"
                    + "Number of files to be generated: " + numberOfFiles + "\n"));

            Map dataModel = new HashMap();
            // dataModel is one map reused for every module and manager: settings and data are put
            // in before each render and the map is cleared after, so a template sees only the
            // current item.
            generateMap.put("configuration", dataModel);
            generateMap.put("globalVariables", createGlobals());

            List<ModuleMode> notGenerated = new ArrayList<ModuleMode>();
            // Pending modules are generated from the end of the list; failures are collected so
            // updateMapForManagers leaves them out of the module and initializer lists.
            for (int i = needGeneration.size() - 1; i >= 0; i--) {
                ModuleMode currentModule = needGeneration.get(i);

                ModuleConfigurationModel generateConfiguration = (ModuleConfigurationModel) currentModule.getDataModel();
                dataModel.put("settings", generateConfiguration);
                dataModel.put("data", currentModule.getModuleData());


                if (!generateModuleFiles(currentModule, rootMap, generatedCodeFolder, sourcesFolder, headersFolder)) {
                    notGenerated.add(currentModule);
                }



                dataModel.clear();
            }

            // The generated map is built after all modules, so manager templates list only what
            // was actually produced.
            updateMapForManagers(generateMap, notGenerated);
            for (FunctionalityManager manager : managers) {
                if (manager.needsGeneration()) {


                    dataModel.put("settings", manager.getDataModel());
                    dataModel.put("data", manager.getData());


                    generateManagerFiles(manager, rootMap, generatedCodeFolder, sourcesFolder, headersFolder);
                }
            }

            //we check to see if main needs to be generated
            if (firstGeneration) {
                // main.c is offered only when the base SourceFiles folder has no item named
                // main.c.
                Item file = sourcesFolderBase.findItemByName("main.c");
                if (file == null) {
                    generateMain(rootMap, projectFold, sourcesFolderBase);
                }
            }

            dataModel.clear();

            generateMap.clear();
            rootMap.clear();

            // The configuration is written, released and nulled here, which is why one task
            // instance serves only one run.
            configParser.saveConfig();
            configParser.cleanUp();
            configParser = null;

            makeConfigurationDescriptor.save();
            // A v1.0 configuration counts as migrated only after a folder rename succeeded; any
            // other older version is considered migrated after one generation.
            if (needsMigration) {
                if (oldVersion.equals(MCC_V1_0)) {
                    if (migratedFolder != null) {
                        needsMigration = false;
                        SwingUtilities.invokeLater(new UpdateUI("\nMigration and generation finished." +
                                "Please update your files to use the new folder structure!\n" +
                                "(The folder's name which holds the generated files has been changed from " +
                                migratedFolder.getValue1() + " to " + generatedCodeFolder.getName() +
                                ")\n******** Generation ended ********\n"));
                    }
                } else {
                    needsMigration = false;
                    SwingUtilities.invokeLater(new UpdateUI("\nMigration and generation finished." +
                            "\n******** Generation ended ********\n"));
                }
            } else {
                SwingUtilities.invokeLater(new UpdateUI("\n******* Generation ended ********\n"));
            }
            createHandle.finish();
        }

        /**
         * Asks on the event thread whether to create main.c and, on Yes, renders the main.c
         * template into the project folder and adds it to SourceFiles when not already listed. The
         * answer is read from the descriptor after invokeAndWait returns.
         */
        private void generateMain(Map<String, Object> generateMap, FileObject projectFold, Folder sourcesFolderBase) {
            NotifyDescriptor descriptor = new NotifyDescriptor(
                    "MCC detected you do not have a main.c file.\n Would you like to generate one (This is a one time question)?",
                    "No main.c detected",
                    NotifyDescriptor.YES_NO_OPTION,
                    NotifyDescriptor.QUESTION_MESSAGE,
                    null,
                    NotifyDescriptor.YES_OPTION);
            try {
                SwingUtilities.invokeAndWait(new Runnable() {

                    public void run() {
                        DialogDisplayer.getDefault().notify(descriptor);
                    }
                });
            } catch (InterruptedException ex) {
                Logger.getLogger("MCCLog").log(Level.SEVERE, "", ex);
            } catch (InvocationTargetException ex) {
                Logger.getLogger("MCCLog").log(Level.SEVERE, "", ex);
            }

            Object notify = descriptor.getValue();
            if (NotifyDescriptor.YES_OPTION.equals(notify)) {
                String mainTemplate = "/com/microchip/mplab/modules/pcg/mcu8/templates/main.c";
                // The main.c template is extracted from the PCGManager class resources into a
                // temporary file.
                File cTemp = FileGenerationUtils.createTemporaryTemplate(PCGManager.class, mainTemplate, "main_temp", 0);
                generateMap.put("userModified", false);
                FileObject cFile = createFile(FileUtil.toFileObject(cTemp), generateMap, projectFold, "main", 0);
                if (cFile != null) {
                    Set<FileObject> allItemsAsFileObjectSet = sourcesFolderBase.getAllItemsAsFileObjectSet(true);
                    if (!allItemsAsFileObjectSet.contains(cFile)) {
                        sourcesFolderBase.addItem(new Item(cFile.getNameExt()));
                    }
                    SwingUtilities.invokeLater(new UpdateUI("Code for main was successfully generated\n", Color.BLACK));
                } else {
                    SwingUtilities.invokeLater(new UpdateUI("Code for main was NOT successfully generated\n", Color.RED));
                }
            }
        }

        /**
         * Renders a manager's .c and then its .h, resetting userModified before each and reading
         * it back after. Only when both files exist are their paths and checksums recorded and the
         * files added to the logical folders; otherwise the manager is marked not generated and a
         * lone .h, or failing that a lone .c, is deleted. The result reaches the output window
         * through UpdateUI.
         */
        private boolean generateManagerFiles(FunctionalityManager manager,
                Map<String, Object> generateMap, FileObject generatedCodeFolder, Folder sourcesFolder, Folder headersFolder) {
            boolean returnValue = true;
            FileObject cFile = null;
            FileObject hFile = null;


            String fileName = manager.getFileName();
            generateMap.put("userModified", false);
            // totalProgress advances once per file, matching the two steps per item counted by
            // getNumberOfFiles.
            createHandle.progress("Generating " + fileName + ".c", totalProgress++);
            File cTemp = FileGenerationUtils.createTemporaryTemplate(manager.getClass(), manager.getCTemplate(), fileName, 0);
            Boolean c_modified = false;
            if (cTemp != null) {
                cFile = createFile(FileUtil.toFileObject(cTemp), generateMap, generatedCodeFolder, fileName, 0);
                cTemp.delete();
            }
            c_modified = (Boolean) generateMap.get("userModified");



            createHandle.progress("Generating " + fileName + ".h", totalProgress++);
            generateMap.put("userModified", false);
            File hTemp = FileGenerationUtils.createTemporaryTemplate(manager.getClass(), manager.getHTemplate(), fileName, 1);
            Boolean h_modified = false;
            if (hTemp != null) {
                hFile = createFile(FileUtil.toFileObject(hTemp), generateMap, generatedCodeFolder, fileName, 1);
                hTemp.delete();
            }
            h_modified = (Boolean) generateMap.get("userModified");

            if (hFile != null && cFile != null) {
                // The recorded path is mcc_generated_files/name, and the checksum is taken from
                // the file as written; later runs compare it against the file on disk to detect
                // edits.
                configParser.updateManagerFile(manager.getManagerName(), cFile.getNameExt(), "mcc_generated_files" + "/" + cFile.getNameExt(), computeCheckSum(cFile), c_modified);

                Set<FileObject> allItemsAsFileObjectSet = sourcesFolder.getAllItemsAsFileObjectSet(true);
                if (!allItemsAsFileObjectSet.contains(cFile)) {
                    sourcesFolder.addItem(new Item("mcc_generated_files" + "/" + cFile.getNameExt()));
                }

                configParser.updateManagerFile(manager.getManagerName(), hFile.getNameExt(), "mcc_generated_files" + "/" + hFile.getNameExt(), computeCheckSum(hFile), h_modified);

                Set<FileObject> allItemsAsFileObjectSet1 = headersFolder.getAllItemsAsFileObjectSet(true);
                if (!allItemsAsFileObjectSet1.contains(hFile)) {
                    headersFolder.addItem(new Item("mcc_generated_files" + "/" + hFile.getNameExt()));
                }

                configParser.updateManagerAsGenerated(manager.getManagerName(), true);
            } else {
                configParser.updateManagerAsGenerated(manager.getManagerName(), false);
                returnValue = false;
                // remove the half generated pair
                if (hFile != null) {
                    try {
                        hFile.delete();
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                } else {
                    if (cFile != null) {
                        try {
                            cFile.delete();
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                }
            }
            SwingUtilities.invokeLater(new UpdateUI(manager, hFile != null && cFile != null));
            return returnValue;
        }

        /**
         * Same flow as generateManagerFiles for a module's active mode: .c then .h, userModified
         * reset and read back for each, both files required before recording checksums, adding
         * project items and marking the module generated; a half-generated pair is deleted.
         */
        private boolean generateModuleFiles(ModuleMode currentModule,
                Map<String, Object> generateMap, FileObject generatedCodeFolder, Folder sourcesFolder, Folder headersFolder) {

            boolean returnValue = true;
            createHandle.progress("Generating " + currentModule.getModuleName() + " " + ".c", totalProgress++);
            generateMap.put("userModified", false);
            FileObject cFile = createFile(currentModule, generateMap, generatedCodeFolder, 0);
            Boolean c_modified = (Boolean) generateMap.get("userModified");
            createHandle.progress("Generating " + currentModule.getModuleName() + " " + ".h", totalProgress++);

            generateMap.put("userModified", false);
            FileObject hFile = createFile(currentModule, generateMap, generatedCodeFolder, 1);
            Boolean h_modified = (Boolean) generateMap.get("userModified");




            if (hFile != null && cFile != null) {
                long checksum = computeCheckSum(cFile);
                configParser.updateModuleFile(currentModule, cFile.getNameExt(), "mcc_generated_files" + "/" + cFile.getNameExt(), checksum, c_modified);

                Set<FileObject> allItemsAsFileObjectSet = sourcesFolder.getAllItemsAsFileObjectSet(true);
                if (!allItemsAsFileObjectSet.contains(cFile)) {
                    sourcesFolder.addItem(new Item("mcc_generated_files" + "/" + cFile.getNameExt()));
                }

                checksum = computeCheckSum(hFile);
                configParser.updateModuleFile(currentModule, hFile.getNameExt(), "mcc_generated_files" + "/" + hFile.getNameExt(), checksum, h_modified);

                Set<FileObject> allItemsAsFileObjectSet1 = headersFolder.getAllItemsAsFileObjectSet(true);
                if (!allItemsAsFileObjectSet1.contains(hFile)) {
                    headersFolder.addItem(new Item("mcc_generated_files" + "/" + hFile.getNameExt()));
                }

                configParser.updateModuleAsGenerated(currentModule, true);
            } else {
                configParser.updateModuleAsGenerated(currentModule, false);
                returnValue = false;
                // remove the half generated pair
                if (hFile != null) {
                    try {
                        hFile.delete();
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                } else {
                    if (cFile != null) {
                        try {
                            cFile.delete();
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                }
            }
            SwingUtilities.invokeLater(new UpdateUI(currentModule, hFile != null && cFile != null));
            generateMap.remove("configuration");
            return returnValue;
        }

        /**
         * Counts two files for each manager needing generation and for each pending module;
         * example: one manager and three modules give 8.
         */
        private int getNumberOfFiles() {

            int numberOfFiles = 0;
            for (int i = 0; i < managers.length; i++) {
                FunctionalityManager manager = managers[i];
                if (manager.needsGeneration()) {
                    numberOfFiles += 2;
                }
            }
            numberOfFiles += 2 * deviceModel.getNeedGenerationSize();
            return numberOfFiles;
        }

        /**
         * Locks the folder and renames it to mcc_generated_files, returning true only if the
         * rename did not throw; if no lock is obtained nothing is tried. The lock is released in
         * finally.
         */
        private boolean migrate(String oldName, FileObject generatedCodeFolder) {
            boolean migrated = false;
            FileLock lock = null;
            try {
                lock = generatedCodeFolder.lock();
            } catch (Exception ex) {
                Logger.getLogger("MCCLog").log(Level.SEVERE, "", ex);
            }

            if (lock != null) {
                try {
                    Logger.getLogger("MCCLog").log(Level.WARNING, "Changing the generated files name from {0} to mcc_generated_files", oldName);
                    generatedCodeFolder.rename(lock, "mcc_generated_files", "");
                    migrated = true;
                } catch (IOException ex) {
                    Logger.getLogger("MCCLog").log(Level.SEVERE, "Renaming the generated files name from " + oldName + " to " + "mcc_generated_files" + "failed", ex);
                } catch (Exception ex) {
                    Logger.getLogger("MCCLog").log(Level.SEVERE, "Renaming the generated files name from " + oldName + " to " + "mcc_generated_files" + "failed", ex);
                } finally {
                    lock.releaseLock();
                }
            }
            return migrated;

        }

        /**
         * For each pair whose first value names a file present in the generated folder, removes
         * its project item from SourceFiles for .c names and HeaderFiles for any other name, then
         * deletes the file from disk only when deleteFilesFromProject is on. Pairs with a null
         * name or a missing file are skipped.
         */
        private void removeFilesFromProject(List<Pair<String, String>> filesToRemove, FileObject generatedCodeFolder, Folder sourcesFolder, Folder headersFolder) {

            if (!filesToRemove.isEmpty()) {
                createHandle.progress("Removing old files");
            }

            for (int i = 0; i < filesToRemove.size(); i++) {
                Pair<String, String> filePair = filesToRemove.get(i);
                // let's see if we can get the file and remove it from the project and delete it from the computer
                String fileName = filePair.getValue1();
                if (fileName != null) {
                    FileObject fileToRemove = generatedCodeFolder.getFileObject(fileName);
                    if (fileToRemove != null) {
                        Folder folder;
                        if (fileName.endsWith(".c")) {
                            folder = sourcesFolder;
                        } else {
                            folder = headersFolder;
                        }
                        boolean removeItemByPath = folder.removeItemByPath("mcc_generated_files" + "/" + fileName);
                        // On Windows an item registered under the older MCC_Generated_Files path
                        // is tried when the current path finds nothing.
                        if (!removeItemByPath) {
                            if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("windows")) {
                                removeItemByPath = folder.removeItemByPath(GENERATED_FOLDER_NAME_V1_1 + "/" + fileName);
                            }
                        }

                        if (deleteFilesFromProject) {
                            try {
                                fileToRemove.delete();
                            } catch (IOException ex) {
                                Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not delete the file " + fileName, ex);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Adds a generated map for manager templates. modules holds the file base names of
         * enabled, uncontrolled, successfully generated modules other than GPIO; initializers
         * holds one function name per such module, made of the function prefix, the upper-cased
         * API name and the first initializer's custom name. Example: empty prefixes, API name adc
         * and initializer Initialize give adc and ADC_Initialize.
         */
        private void updateMapForManagers(Map<String, Object> dataModel, List<ModuleMode> notGenerated) {
            if (dataModel != null) {
                List<String> initializers = new ArrayList<String>(deviceModel.getNumberOfEnabledModules());
                List<String> generatedModules = new ArrayList<String>();
                List<Module> enabledModules = deviceModel.getEnabledModules();
                for (Module module : enabledModules) {
                    if (!module.getModuleName().equals("GPIO") && !module.isUnderControl()) {
                        if (!notGenerated.contains(module.getUsedMode())) {
                            String d = module.getUsedMode().getGeneratedAPIName();
                            // A null API name falls back to the module name as it stands, spaces
                            // included.
                            if (d == null) {
                                d = module.getModuleName();
                            } else if (d.isEmpty() && module.getUsedMode().getFilePrefix().isEmpty()) {
                                // as in createFile
                                d = module.getModuleName().replace(' ', '_');
                            }
                            generatedModules.add((module.getUsedMode().getFilePrefix() + d.toLowerCase(Locale.ENGLISH)));
                            Iterator<Initializer> initializerIterator = module.getUsedMode().getSaveConfiguration().getInitializerIterator();
                            // Only the first initializer of each module is listed.
                            if (initializerIterator.hasNext()) {
                                Initializer initializer = initializerIterator.next();
                                initializers.add(module.getUsedMode().getFunctionPrefix() + d.toUpperCase(Locale.ENGLISH) + "_" + initializer.getCustomName());
                            }
                        }
                    }
                }

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("initializers", initializers);
                data.put("modules", generatedModules);

                dataModel.put("generated", data);
            }
        }
    }

    /**
     * Runs on a RequestProcessor thread: creates a fresh DeviceConfigurationModel, parses the
     * device XML, loads module jars, builds the pin and interrupt managers, appends the GPIO
     * module, sorts the modules and creates the system module. When the device XML cannot be
     * loaded it reports missing resources and closes the plugin, and Load then returns early
     * because mainWindow is null.
     */
    private class DataLoader implements Runnable {

        String processor;

        DataLoader(String processor) {
            this.processor = processor;
        }

        public void run() {
            // make sure we have clean data
            deviceModel = new DeviceConfigurationModel(processor);
            PCGManager.updateFormats(getNumberOfBytes());



            // read device data from the xmlFile
            SaxParser parser = new SaxParser(new File(base.getAbsolutePath() + File.separator + "xmlfiles"));
            boolean xmlLoaded = parser.loadDeviceXml(processor);

            if (xmlLoaded) {
                Module[] deviceModules = parser.loadModules(base.getAbsolutePath() + File.separator + "moduleJar");
                pinManager = PinManagerFactory.getPinManager(parser.loadPins(), parser.getManagerData("Pin Manager"));
                interruptManager = InterruptManagerFactory.getInterruptManager(parser.getManagerData("Interrupt Manager"));


                // add the gpio module here
                deviceModules = Arrays.copyOf(deviceModules, deviceModules.length+1);
                deviceModules[deviceModules.length-1] = pinManager.getGPIOModule();
                // Modules sort by group, or by type when they have no group, ignoring case, and
                // then by name; example: UART1 in group Comms and ADC in group Analog sort as ADC,
                // then UART1.
                Arrays.sort(deviceModules, new Comparator<Module>() {

                    public int compare(Module t, Module t1) {
                        String m1;
                        if (t.hasGroup()) {
                            m1 = t.getModuleGroup();
                        } else {
                            m1 = t.getModuleType();
                        }

                        String m2;
                        if (t1.hasGroup()) {
                            m2 = t1.getModuleGroup();
                        } else {
                            m2 = t1.getModuleType();
                        }

                        int comp = m1.compareToIgnoreCase(m2);

                        if (comp != 0) {
                            return comp;
                        } else {
                            m1 = t.getModuleName();
                            m2 = t1.getModuleName();
                            return m1.compareToIgnoreCase(m2);
                        }
                    }
                });

                // This registration lets viewerChanged receive pin selection events; cleanUp
                // removes it.
                pinManager.addPinListener(PluginManager.this);

                deviceModel.setDeviceModules(deviceModules);
                ModuleKeywordSeachEngine.setModel(deviceModel);
                // load the system configuration data
                systemModule = SystemConfigurationFactory.getSystemModule(parser.getManagerData("System Module"));


                parser.cleanUp();

            } else {
                NotifyDescriptor descriptor = new NotifyDescriptor("The MPLAB" + (char) 174 + " Code Configurator resources were not found. Please try reinstalling the MPLAB" + (char) 174 + " Code Configurator plugin.",
                        "Missing resources",
                        NotifyDescriptor.DEFAULT_OPTION,
                        NotifyDescriptor.ERROR_MESSAGE,
                        new Object[]{"OK"},
                        "OK");
                DialogDisplayer.getDefault().notify(descriptor);
                parser.cleanUp();
                closePlugin();
            }

        }
    }

    /**
     * Runs on the event thread after DataLoader and returns at once when the plugin was closed
     * meanwhile. It opens the module and pin windows, prepares the output window, builds the
     * managers array and hands it to the pin manager and model, then starts a new configuration or
     * replays the saved one, and finally adds listeners and shows first-run help or the migration
     * notice.
     */
    private class Load implements Runnable {

        public void run() {
            if (mainWindow == null) {
                return;
            }
            mainWindow.doneLoading();

            pinManWin = PinManagerWindowTopComponent.findInstance();
            moduleWindow = ModuleSelectorWindowTopComponent.findInstance();
            moduleWindow.openByUs();
            moduleWindow.requestVisible();
            moduleWindow.addViewerListener(PluginManager.this);

            // A reshow keeps the existing output window and clears it; the first show creates one.
            if (outputWindowInstance == null) {
                outputWindowInstance = OutputWindowImpl.getOutputWindow();
            } else {
                outputWindowInstance.clear();
            }

            printToOutputWindow("******** MPLAB" + (char) 174 + " Code Configurator Started ********");
            moduleWindow.enableView(deviceModel);
            moduleWindow.createModuleSelection();
            managers = new FunctionalityManager[]{pinManager, interruptManager, systemModule};

            pinManager.load(deviceModel.getDeviceModules(), managers);
            deviceModel.setManagers(managers);

            // load configuration data
            FileObject savedConfig = getSavedConfiguration(currentProject);
            // With no saved file only the system module is enabled and listed, and its clock
            // becomes the device clock.
            if (savedConfig == null) {
                outputWindowInstance.println("No Configuration Detected.\nCreating a new one.");
                mainWindow.enableAll();
                systemModule.enable();

                moduleWindow.addSimpleEntry("System", systemModule.getViewer());

                deviceModel.setNewClock(systemModule.getClock());

            } else {
                ConfigurationParser configurationParser = new ConfigurationParser(FileUtil.toFile(savedConfig));
                mainWindow.enableAll();
                try {
                    String selectedDevice = configurationParser.getSelectedDevice();
                    // The saved configuration is replayed only for the same device; for another
                    // device the file is emptied below and a new configuration begins.
                    if (selectedDevice.equals(deviceModel.getSelectedDevice())) {
                        isReloading = true;

                        outputWindowInstance.println("\nFound existing MPLAB" + (char) 174 + " Code Configurator Configuration.\nReloading configuration");

                        oldVersion = configurationParser.getToolVersion();

                        // Example: a saved version equal to version needs no migration; a
                        // different string needs it, and an empty one also needs it and is
                        // reported as v1.0.
                        if (!"".equals(oldVersion)) {
                            if (oldVersion.equals(version)) {
                                needsMigration = false;
                            } else {
                                needsMigration = true;
                            }
                        } else {
                            needsMigration = true;
                            oldVersion = "".equals(oldVersion) ? MCC_V1_0 : oldVersion;
                        }

                        List<ManagerReloadData> managerSavedConfigurations = configurationParser.getManagerSavedConfigurations();

                        List<Pair<FunctionalityManager, ManagerReloadData>> reloadedManagers = new ArrayList<Pair<FunctionalityManager, ManagerReloadData>>();

                        // Saved manager entries are matched to managers by name, walking from the
                        // end so remove(i) does not shift entries still to visit. Each match is
                        // migrated if needed, put into reloading state, given its data, marked
                        // generated when saved so, and remembered so reloadingFinished runs after
                        // the modules are restored.
                        for (int i = managerSavedConfigurations.size() - 1; i > -1; i--) {
                            ManagerReloadData data = managerSavedConfigurations.get(i);

                            for (int j = 0; j < managers.length; j++) {
                                FunctionalityManager manager = managers[j];
                                if (manager.getManagerName().equals(data.getName())) {
                                    if (needsMigration) {
                                        ConfigurationMigrator.migrate(data, (ManagerData) manager.getData());
                                    }
                                    manager.reloadingStarted();
                                    // A failing reload is reported in red and the manager
                                    // continues without the reloaded data.
                                    try {
                                        manager.reloadConfiguration(data);
                                    } catch (Exception e) {
                                        printToOutputWindow("There was an error while trying to reload the " + manager.getManagerName() + ". Enabling manager without the reloaded data.", Color.RED);
                                    }

                                    if (data.wasGenerated()) {
                                        manager.codeGenerationSuccessful();
                                    }
                                    managerSavedConfigurations.remove(i);
                                    reloadedManagers.add(new Pair<FunctionalityManager, ManagerReloadData>(manager, data));
                                    break;
                                }
                            }
                        }

                        systemModule.enable();

                        deviceModel.setNewClock(systemModule.getClock());
                        moduleWindow.addSimpleEntry("System", systemModule.getViewer());
                        List<ReloadModuleData> savedConfigurations = configurationParser.getSavedConfigurations();

                        // ConfigurationMigrator is loaded before the module loop and cleared right
                        // after it.
                        ConfigurationMigrator.load();

                        for (ReloadModuleData data : savedConfigurations) {
                            Module module = deviceModel.getModule(data.getName());
                            // A module not found under its saved name may have been renamed; after
                            // migrateModuleNameChange the lookup uses data.getName() again, and
                            // the files of the old name go into removedAfterRename for
                            // generateFiles to remove.
                            if (module == null) {

                                String oldName = data.getName();
                                String newName = ConfigurationMigrator.migrateModuleNameChange(data, deviceModel.getDeviceModules());
                                if (newName != null) {
                                    module = deviceModel.getModule(data.getName());
                                    List<Pair<String, String>> moduleFiles = configurationParser.getModuleFiles(data.getType(), oldName);
                                    if (moduleFiles != null && !moduleFiles.isEmpty()) {
                                        if (removedAfterRename == null) {
                                            removedAfterRename = new ArrayList<Pair<String, String>>();
                                        }
                                        removedAfterRename.addAll(moduleFiles);
                                    }
                                }
                            }

                            if (module != null) {
                                // A saved mode the module no longer has is passed to
                                // migrateModeChanged, and the user is told in red when a
                                // replacement mode is returned.
                                ModuleMode moduleMode = ModuleUtils.getModuleMode(module.getModuleModes(), data.getMode());
                                if (moduleMode == null) {
                                    String oldMode = data.getMode();
                                    String migrateModeChanged = ConfigurationMigrator.migrateModeChanged(data, module);
                                    if (migrateModeChanged != null) {
                                        printToOutputWindow("Support for the " + oldMode + " mode for " + data.getName() + " module has been dropped in the " + version + " release. This mode will be migrated to " + migrateModeChanged + " mode.", Color.RED);
                                    }
                                }
                            }

                            if (module != null) {
                                if (needsMigration) {
                                    ConfigurationMigrator.migrate(data, module);
                                }
                                // auto_manual attaches the pin manager's reloaded pins to the
                                // saved data before the mode reloads; auto and manual_auto instead
                                // select those pins after enabling, and the mode may refuse each
                                // one.
                                String pinReload = data.getPinReload();
                                if ("auto_manual".equals(pinReload)) {
                                    ((ReloadModuleDataImpl) data).addReloadedPins(pinManager.getReloadedPins(data.getName()));
                                }
                                // A module already enabled is not enabled again, and the log
                                // reports it as a duplicate saved entry.
                                if (!deviceModel.getEnabledModules().contains(module)) {
                                    ModuleMode mode = setActiveMode(module, data.getMode());
                                    if (mode != null) {
                                        boolean hasPins;
                                        try {
                                            mode.reloadConfiguration(data);
                                        } catch (Exception e) {
                                            printToOutputWindow("There was an error while trying to reload the " + mode.getModuleName() + " module. Enabling module without the reloaded data.", Color.RED);
                                            Logger.getLogger("MCCLog").log(Level.SEVERE, "Exception during reloading", e);
                                        } finally {
                                            hasPins = pinManager.hasPins(module);
                                            if (hasPins && mode.hasPinPatterns()) {
                                                pinManager.setPinPatterns(module.getModuleName(), mode.getPinPatterns());
                                            }

                                            try {

                                                mode.enableMode();
                                                mode.updateViewer();
                                                module.setNeedsFocus(false);
                                                deviceModel.addEnabledModule(module);
                                                mode.additionalActions();
                                                if ("auto".equals(pinReload) || "manual_auto".equals(pinReload)) {
                                                    List<ReloadModuleData.ReloadedPin> reloadedPins1 = pinManager.getReloadedPins(data.getName());
                                                    if (reloadedPins1 != null) {
                                                        for (ReloadModuleData.ReloadedPin pin : reloadedPins1) {
                                                            if (pin != null) {
                                                                Pin select = pinManager.selectPin(pin.getFunction(), module);
                                                                if (select != null) {
                                                                    String pinAllocated = module.getUsedMode().pinAllocated(select);
                                                                    if (pinAllocated != null) {
                                                                        if (!pinAllocated.isEmpty()) {
                                                                            printToOutputWindow("MCC: Module refused pin because: " + pinAllocated);
                                                                        }
                                                                        pinManager.deselectPin(select);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // Focus marks modules needing attention: every
                                                // module during migration, or modules saved as not
                                                // generated; generated ones are marked successful
                                                // instead.
                                                if (needsMigration) {
                                                    mode.codeGenerationFailed();
                                                    module.setNeedsFocus(true);
                                                } else {
                                                    if (data.wasGenerated()) {
                                                        mode.codeGenerationSuccessful();
                                                        module.setNeedsFocus(false);
                                                    } else {
                                                        module.setNeedsFocus(true);
                                                    }
                                                }

                                            } catch (Exception e) {
                                                resetModule(module);
                                                pinManager.removePinPatterns(module.getModuleName());
                                                Logger.getLogger("MCCLog").log(Level.SEVERE, "An exception occured while trying to enable the module after a failed reload!", e);
                                            }
                                        }

                                    }
                                } else {
                                    Logger.getLogger("MCCLog").log(Level.SEVERE, "Multiple saved configurations for module {0}", module.getModuleName());
                                }

                            }
                        }
                        ConfigurationMigrator.clear();
                        // Enabled modules are put in their saved display order before the module
                        // window entries are added, so the list matches the saved order.
                        ModuleUtils.reorderModulesByDisplayOrder(deviceModel.getEnabledModules(), savedConfigurations);

                        for (Module module : deviceModel.getEnabledModules()) {
                            moduleWindow.addEnabledModule(module, false);
                            if (pinManager.hasPins(module)) {
                                pinManager.addDisplayableModule(module);
                            }
                        }

                        if (pinManager.hasPinsToDisplay()) {
                            openPinManagerWindow();
                        }

                        // Managers finish reloading only after the modules are restored, and are
                        // marked failed when the saved tool version differs from the current one,
                        // ignoring case, or they were not generated.
                        for (int j = 0; j < reloadedManagers.size(); j++) {
                            Pair<FunctionalityManager, ManagerReloadData> manager = reloadedManagers.get(j);

                            manager.getValue1().reloadingFinished();

                            if (!configurationParser.getToolVersion().equalsIgnoreCase(getToolVersion()) || !manager.getValue2().wasGenerated()) {
                                manager.getValue1().codeGenerationFailed();
                            }
                        }

                        isReloading = false;
                    } else {
                        // reset configuration file
                        printToOutputWindow("\nThe detected configuration is for another device.\nReplacing old configuration with a new one.");
                        mainWindow.enableAll();
                        systemModule.enable();

                        moduleWindow.addSimpleEntry("System", systemModule.getViewer());
                        deviceModel.setNewClock(systemModule.getClock());

                        // Overwrites the saved file with empty content so the next generation
                        // writes a configuration for the new device.
                        OutputStream outputStream = savedConfig.getOutputStream();
                        if (outputStream != null) {
                            outputStream.write("".getBytes());
                            outputStream.flush();
                            outputStream.close();
                        }
                    }
                } catch (IOException ex) {
                    Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not delete old configuration!", ex);
                } catch (CorruptConfigurationFileException ex) {
                    Logger.getLogger("MCCLog").log(Level.SEVERE, "Corrupt Saved Configuration Detected!", ex);
                }

            }
            // Added after loading, so system clock events reach pcgSettingChanged and any
            // useWatchdog change triggers a full regeneration.
            systemModule.addPCGEventListener(PluginManager.this);
            PluginManager.super.addPropertyChangeListener("useWatchdog", globalPropertyChange);

            // On the first run of a new product version the stored version is updated, and the
            // help overlay and a tip are shown later on the event thread, followed by any
            // migration message; otherwise only the migration message appears when needed.
            if (!NbPreferences.forModule(PluginManager.class).get("productVersion", "").equals(version)) {
                NbPreferences.forModule(PluginManager.class).put("productVersion", version);

                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        showHelpOverlay();
                        NotificationDisplayer.getDefault().notify("Did you know..", new ImageIcon(), "That clicking the \"i\" button brings up the help overlay?", null);

                        if (needsMigration) {
                            showMigrationMessage();
                        }
                    }
                });
            } else {

                if (needsMigration) {
                    showMigrationMessage();
                }
            }

        }
    }

    /**
     * Rebuilds the session: optionally offers to save, releases current data with the lighter
     * cleanUp so windows and listeners stay, calls show again while a PCGManager instance is
     * registered, and clears reshower so later reshows can be queued.
     */
    private class ReshowPlugin implements Runnable {

        boolean promptForSave = false;

        public ReshowPlugin(boolean promptForSave) {
            this.promptForSave = promptForSave;
        }

        public void run() {
            if (promptForSave) {
                promptForForcedSave("You have selected a different project \n" +
                        "If you continue, all current settings will be lost! ");
            }

            cleanUp();

            if (PCGManager.getManager() != null) {
                show();
            }

            reshower = null;
        }
    }

    /**
     * Carries results from the generation thread to the event thread: it prints an optional
     * message and, for a mode or manager, sets its generation state and prints a success or
     * failure line. Only the message-only constructors set justMessage, and the color defaults to
     * black.
     */
    private class UpdateUI implements Runnable {

        Color color = Color.BLACK;
        boolean justMessage = false;
        AtomicBoolean kill;
        FunctionalityManager manager;
        String message = null;
        ModuleMode mode;
        boolean state;

        UpdateUI(ModuleMode mode, boolean state, String text, Color color) {
            this.mode = mode;
            this.state = state;
            this.message = text;
            this.color = color;
            justMessage = false;
        }

        UpdateUI(ModuleMode mode, boolean state) {
            this.mode = mode;
            this.state = state;
            justMessage = false;
        }

        UpdateUI(FunctionalityManager manager, boolean state, String text, Color color) {
            this.manager = manager;
            this.state = state;
            this.message = text;
            this.color = color;
            justMessage = false;
        }

        UpdateUI(FunctionalityManager manager, boolean state) {
            this.manager = manager;
            this.state = state;
            justMessage = false;
        }

        UpdateUI(String message, Color color) {
            this.message = message;
            this.color = color;
            justMessage = true;
        }

        UpdateUI(String message) {
            this.message = message;
            justMessage = true;
        }

        /**
         * mode is checked first; when it is null the manager set by the manager constructors is
         * used.
         */
        public void run() {
            if (message != null) {
                printToOutputWindow(message, color);
            }

            if (!justMessage) {
                if (mode != null) {
                    if (state) {
                        mode.codeGenerationSuccessful();
                        outputWindowInstance.println("Code for " + mode.getModuleName() + " was successfully generated", Color.BLACK);
                    } else {
                        mode.codeGenerationFailed();
                        outputWindowInstance.println("Code for " + mode.getModuleName() + " was NOT successfully generated", Color.RED);
                    }
                } else {
                    if (state) {
                        manager.codeGenerationSuccessful();
                        outputWindowInstance.println("Code for " + manager.getManagerName() + " was successfully generated", Color.BLACK);
                    } else {
                        manager.codeGenerationFailed();
                        outputWindowInstance.println("Code for " + manager.getManagerName() + " was NOT successfully generated", Color.RED);
                    }
                }
            }
        }
    }
}
