/*
 * Runs a code-configurator session for the IDE's selected project: the constructor registers this
 * object as the PCGManager instance and calls show, which reads the project's device and
 * toolchain, opens the main window and posts DataLoader to a background thread, after which Load
 * rebuilds windows and any saved configuration on the event thread. Module, manager and pin
 * callbacks keep generateList current, and the generateCode event runs CodeGeneratorTask, which
 * renders .c and .h templates into mcc_generated_files, merges user edits through diff dialogs and
 * records checksums via ConfigurationParser. Project events queue ClosePlugin or ReshowPlugin, and
 * cleanUp tears state down, fully only when isClosing is set.
 */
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
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.elementsimpl.RegisterImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ReloadModuleDataImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SettingImpl;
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

public class PluginManager extends PCGManager implements PropertyChangeListener, ViewerEventListener, PCGEventListener {

    /**
     * Static holder for the active build configuration's device, toolchain and parsed toolchain
     * version. Every field is static, so all callers share one snapshot, and each extract call
     * replaces it; compilerNew tells whether that call saw a toolchain or version different from
     * the one stored before.
     */
    private static class MPLABProject {

        private static String processor;
        protected static String compiler;
        protected static String compilerVersion;
        /**
         * Starts true, but extract reassigns it before reading it, so the initial value is only
         * seen if isCompilerNew is called before any extract.
         */
        private static boolean compilerNew = true;

        /**
         * Does nothing when the project or its ConfigurationBookProvider is missing, which leaves
         * the values from the previous extract in place; show and propertyChange read the getters
         * right after calling this.
         */
        public static void extract(Project currentProject) {
            if (currentProject != null) {
                ConfigurationBookProvider confBookProvider = currentProject.getLookup().
                        lookup(ConfigurationBookProvider.class);
                if (confBookProvider != null) {

                    MakeConfigurationBook m_MakeConfBook = confBookProvider.getConfigurationBook();
                    MakeConfiguration makeCfg = m_MakeConfBook.getActiveConfiguration();
                    PluginManager.MPLABProject.processor = makeCfg.getDevice().getValue();
                    // The new toolchain is compared with the stored one before the field is
                    // overwritten. On the first call compiler is still null, so equals returns
                    // false and the toolchain counts as new.
                    PluginManager.MPLABProject.compilerNew = !makeCfg.getLanguageToolchain().getValue().equals(PluginManager.MPLABProject.compiler);
                    PluginManager.MPLABProject.compiler = makeCfg.getLanguageToolchain().getValue();
                    String compilerName = makeCfg.getLanguageToolchain().getName();
                    // Keeps the captured version when the toolchain's display name has the form
                    // "<toolchain> (<letter+digits.digits>) ...": for toolchain "CC" and name "CC
                    // (v2.10) [bin]" the group yields "v2.10". When the name does not match,
                    // replaceFirst returns the whole name unchanged and that becomes the version
                    // string.
                    String parsedVersion = compilerName.replaceFirst(compiler + "\\s*\\(\\s*(\\s*\\w\\d+\\.\\d+)\\s*\\).*", "$1");
                    // ORs the version check into the toolchain check, so a change of either one
                    // makes isCompilerNew true until the next extract.
                    PluginManager.MPLABProject.compilerNew = PluginManager.MPLABProject.compilerNew || !parsedVersion.equals(PluginManager.MPLABProject.compilerVersion);
                    PluginManager.MPLABProject.compilerVersion = parsedVersion;
                }
            }
        }

        public static String getCompiler() {
            return compiler;
        }

        public static String getCompilerVersion() {
            return compilerVersion;
        }

        public static String getProcessor() {
            return processor;
        }

        public static boolean isCompilerNew() {
            return PluginManager.MPLABProject.compilerNew;
        }
    }

    /**
     * Queued with invokeLater from the constructor path and from propertyChange to close the
     * plugin on the event thread, optionally asking to save first.
     */
    private class ClosePlugin implements Runnable {

        boolean promptForSave = false;

        public ClosePlugin(boolean promptForSave) {
            this.promptForSave = promptForSave;
        }

        @Override
        public void run() {
            if (promptForSave) {
                promptForForcedSave("");
            }
            closePlugin();
            // Clearing closer lets a later project event queue a new close; propertyChange checks
            // this field so a second close is not queued while one is pending.
            closer = null;
        }
    }

    /**
     * Holds a ConfigurationParser opened on the saved configuration file, or on a newly created
     * one, and a progress handle. run is driven by showProgressDialogAndRun; promptForForcedSave
     * builds one with a null handle and only uses saveConfiguration and the parser, so run and
     * generateFiles need a real handle.
     */
    private class CodeGeneratorTask implements Runnable {

        ConfigurationParser configParser;
        ProgressHandle createHandle;
        /**
         * True only when no saved configuration existed when the task was built; generateFiles
         * uses it to offer a main.c once.
         */
        boolean firstGeneration;
        /**
         * Step counter passed to the progress handle; generateModuleFiles and generateManagerFiles
         * each advance it twice, once for the .c and once for the .h file.
         */
        int totalProgress = 0;

        CodeGeneratorTask(ProgressHandle handle) {
            this.createHandle = handle;

            // Reads currentProject, so the task can only be built after show has set it;
            // createConfiguration also adds the new file to the project's external files.
            FileObject savedConfiguration = getSavedConfiguration(currentProject);
            if (savedConfiguration == null) {
                this.configParser = new ConfigurationParser(createConfiguration(currentProject));
                this.firstGeneration = true;
            } else {
                this.configParser = new ConfigurationParser(FileUtil.toFile(savedConfiguration));
                this.firstGeneration = false;
            }
        }

        @Override
        public void run() {
            // The determinate total is the modules needing generation plus these extra steps: 4
            // modules with no interrupts gives 4 + 3 = 7, with interrupts 4 + 5 = 9. generateFiles
            // later switches the handle to its own file count.
            int toGenerate = 3; // system + saving configuration + updating PCG file
            if (interruptManager.getNumberOfInterrupts() != 0) {//extra file to check + adding to project
                toGenerate += 2;
            }
            this.createHandle.switchToDeterminate(deviceModel.getNeedGenerationSize() + toGenerate);
            generateFiles(currentProject);
            this.createHandle.finish();
        }

        /**
         * Lets promptForForcedSave write the current model through the parser without generating
         * any code.
         */
        public List<Pair<String, String>> saveConfiguration(DeviceConfigurationModel model) {
            return configParser.saveConfiguration(model, false);
        }

        public void saveFilesToRemove(List<Pair<String, String>> filesToRemove) {

        }

        /**
         * This method will check for old generated files folder, rename it to
         * the new folder name, remove the old logical source and header
         * folders and return the old name together with the folder object.
         *
         * @param makeConfigurationDescriptor
         *
         * @return the old folder name and the renamed generated files folder
         */
        private Pair<String, FileObject> checkOldFolderAndMigrate(MakeConfigurationBook makeConfigurationDescriptor) {
            String projectFolderString = makeConfigurationDescriptor.getBaseDir();
            Folder sourcesFolderBase = makeConfigurationDescriptor.getLogicalFolders().
                    findFolderByName("SourceFiles");
            Folder headersFolderBase = makeConfigurationDescriptor.getLogicalFolders().
                    findFolderByName("HeaderFiles");
            FileObject projectFold = FileUtil.toFileObject(new File(projectFolderString));

            // On Windows only the first old name is tried, because the second differs from
            // mcc_generated_files only in letter case, which a Windows file system treats as the
            // same name.
            String[] namesToMigrate;
            if (!System.getProperty("os.name").toLowerCase(Locale.ENGLISH).
                    contains("windows")) {
                namesToMigrate = new String[]{GENERATED_FOLDER_NAME_V1_0, GENERATED_FOLDER_NAME_V1_1};
            } else {
                namesToMigrate = new String[]{GENERATED_FOLDER_NAME_V1_0};
            }
            Pair<String, FileObject> returnValue = null;
            // Stops at the first old folder that renames successfully; returns null when neither
            // old folder exists or every rename fails, and generateFiles then uses the default
            // folder.
            for (String oldName : namesToMigrate) {
                FileObject generatedCodeFolder = projectFold.getFileObject(oldName);
                if (generatedCodeFolder != null) {
                    boolean migrated = migrate(oldName, generatedCodeFolder);
                    if (migrated) {
                        returnValue = new Pair<String, FileObject>(oldName, generatedCodeFolder);
                        /* The source/header folder as it is stored in the configurationBook */
                        Folder sourcesFolder = sourcesFolderBase.findFolderByPath(oldName);
                        if (sourcesFolder != null) {
                            sourcesFolderBase.removeFolder(sourcesFolder);
                        }
                        Folder headersFolder = headersFolderBase.findFolderByPath(oldName);
                        if (headersFolder != null) {
                            headersFolderBase.removeFolder(headersFolder);
                        }
                        // Posted with invokeLater so the output window is written on the event
                        // thread while this runs in the generation task.
                        SwingUtilities.invokeLater(new UpdateUI("\nMigration finished."
                                + "Please update your files to use the new folder structure!\n"
                                + "(The folder's name which holds the generated files has been changed from "
                                + oldName + " to " + "mcc_generated_files" + ")"));
                        return returnValue;
                    }
                }

            }
            return returnValue;
        }

        /**
         * Adler32 over the whole file content, used to tell whether a generated file changed on
         * disk since it was last written. A read failure is logged and yields 0.
         */
        private long computeCheckSum(FileObject file) {
            long checksum = 0;

            InputStream inputStream = null;
            CheckedInputStream cis = null;
            try {
                inputStream = file.getInputStream();
                cis = new CheckedInputStream(inputStream, new Adler32());
                byte[] tempBuf = new byte[128];
                // The loop body is empty on purpose: reading the stream is what feeds every byte
                // into the checksum.
                while (cis.read(tempBuf) > -1) {
                }
                checksum = cis.getChecksum().getValue();
            } catch (IOException ioe) {
                log.log(Level.SEVERE, "Could not compute checksum for " + file.getPath(), ioe);
            } finally {
                if (cis != null) {
                    try {
                        cis.close();
                    } catch (IOException ex) {
                        log.log(Level.SEVERE, "", ex);
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        log.log(Level.SEVERE, "", ex);
                    }
                }
            }
            return checksum;
        }

        /**
         * Looks up, for fileName plus ".c" or ".h", whether the configuration already records this
         * file, its saved checksum and its user-modified flag. fileType 0 means .c; any other
         * value means .h.
         */
        private FileObject createFile(FileObject template, Map<String, Object> generateMap, FileObject codeOutputFolder, String fileName, int fileType) {
            String extension = fileType == 0 ? ".c" : ".h";
            return createFile(template, generateMap, codeOutputFolder, fileName, fileType, configParser.hasSavedFile(fileName, extension),
                    configParser.getSavedCheckSum(fileName, extension),
                    configParser.isModifiedByUser(fileName, extension));
        }

        /**
         * Renders template with generateMap into codeOutputFolder. With no existing file it
         * renders directly; otherwise it renders to fileName_temp, asks to overwrite an unknown
         * file or opens a diff when the known file changed, copies the temporary content over the
         * target and deletes the temporary file. Returns the written file, or null on any failure,
         * and may set "userModified" in generateMap for the caller to read back.
         */
        private FileObject createFile(FileObject template, Map<String, Object> generateMap, FileObject codeOutputFolder, String fileName, int fileType, boolean hasFile, long savedCheckSum, boolean modifiedByUser) {
            String extension = fileType == 0 ? ".c" : ".h";
            String fileNameExt = fileName + extension;
            FileObject cFile = codeOutputFolder.getFileObject(fileNameExt);
            DataObject templateParser = null;
            try {
                templateParser = DataObject.find(template);
                if (templateParser != null) {
                    // Setting this attribute to freemarker makes createFromTemplate process the
                    // template with FreeMarker, filling it from the map passed in.
                    templateParser.getPrimaryFile().setAttribute("javax.script.ScriptEngine", "freemarker");
                }
            } catch (IOException ex) {
                // When find throws, templateParser stays null; when only setAttribute fails it is
                // cleared here, so in both cases no file is written and the method returns null.
                if (ex instanceof DataObjectNotFoundException) {
                    log.log(Level.SEVERE, "Could not create template " + template.getName() + " DataObject", ex);
                } else {
                    log.log(Level.SEVERE, "Could not set template attribute", ex);
                    templateParser = null;
                }
            }
            DataObject result = null;
            if (templateParser != null) {
                DataFolder projectDataFolder = DataFolder.findFolder(codeOutputFolder);
                /**
                 * There is an existing file with the same name.
                 */
                if (cFile != null) {
                    DataObject cDataObject = null;
                    try {
                        cDataObject = DataObject.find(cFile);
                    } catch (DataObjectNotFoundException ex) {
                        log.log(Level.INFO, "Could not find DataObject", ex);
                    }
                    if (cDataObject != null) {
                        // Saves unsaved editor changes to the existing file first, so the checksum
                        // and the diff below see what the user typed.
                        SaveCookie cookie = cDataObject.getCookie(SaveCookie.class);
                        if (cookie != null) {
                            try {
                                cookie.save();
                                log.log(Level.INFO, "Saved {0}", cDataObject.getName());
                            } catch (IOException ex) {
                                log.log(Level.SEVERE, "No SaveCookie for " + cDataObject.getName(), ex);
                            }
                        }
                    }
                    DataObject temporaryFile = null;

                    try {
                        // Rendering to a separate name leaves the existing file untouched until
                        // the overwrite or diff decision is made.
                        temporaryFile = templateParser.createFromTemplate(projectDataFolder, fileName + "_temp", generateMap);
                    } catch (IOException ex) {
                        log.log(Level.SEVERE, "", ex);
                        if (temporaryFile != null) {
                            try {
                                temporaryFile.delete();
                            } catch (IOException ex1) {
                                log.log(Level.SEVERE, "", ex1);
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
                    // A failed render returns null here, so the caller treats this file as not
                    // generated.
                    if (temporaryFile != null) {
                        // hasFile false means the configuration has no record of this name, so the
                        // file on disk was not written by a previous generation and the user is
                        // asked before it is replaced.
                        if (!hasFile) {
                            String message = "An existing file named " + cFile.getNameExt() + " was detected \nDo you want to overwrite it?";
                            NotifyDescriptor descriptor = new NotifyDescriptor(message, "Overwrite", NotifyDescriptor.YES_NO_OPTION, NotifyDescriptor.QUESTION_MESSAGE, null, null);
                            Object notify = DialogDisplayer.getDefault().notify(descriptor);
                            // Any answer other than Yes keeps the existing file and redirects
                            // output to a free name such as main_1; Yes keeps fileName and overwrites.
                            if (!NotifyDescriptor.YES_OPTION.equals(notify)) {
                                if (fileType == 0) {
                                    fileName = FileUtil.findFreeFileName(codeOutputFolder, fileName, "c");
                                } else {
                                    fileName = FileUtil.findFreeFileName(codeOutputFolder, fileName, "h");
                                }
                            }
                            //if yes, it just continues
                        } else {
                            // The file is known: a checksum different from the saved one means it
                            // was edited outside the tool. Saved 12345 and current 12399 opens the
                            // diff; equal sums with modifiedByUser false skip the dialog and the
                            // new content replaces the file.
                            long currentCheckSum = computeCheckSum(cFile);
                            log.log(Level.INFO, "Comparing {0} {1} with: {2}", new Object[]{cFile.getNameExt(), savedCheckSum, currentCheckSum});
                            // Taken before the dialog so that edits moved into the generated side
                            // during the diff can be detected afterwards.
                            long preDiffCheckSum = computeCheckSum(temporaryFile.getPrimaryFile());
                            if (savedCheckSum != currentCheckSum || modifiedByUser) {
                                PCGDiffStreamSource source1 = new PCGDiffStreamSource(cFile, null);
                                // The temporary file is shown under the target's name, so the
                                // right pane is labelled with the real file.
                                PCGDiffStreamSource source2 = new PCGDiffStreamSource(temporaryFile.getPrimaryFile(), null, cFile.getNameExt());

                                DiffPanel panel = null;
                                try {
                                    DiffController diffController = DiffController.create(source1, source2);
                                    panel = new DiffPanel(diffController);
                                } catch (IOException ex) {
                                    log.log(Level.SEVERE, "Could not get the DiffController", ex);
                                }
                                // The only option is Done; what the user keeps is whatever was
                                // edited inside the diff panel's two sources.
                                Object[] options = new Object[]{"Done"};
                                final DialogDescriptor notif = new DialogDescriptor(panel, "Select what code to preserve", true, options, options[0], DialogDescriptor.BOTTOM_ALIGN, null, null);
                                try {
                                    // invokeAndWait blocks the generation thread until the modal
                                    // dialog is closed, so the copy below reads the merged result.
                                    SwingUtilities.invokeAndWait(new Runnable() {

                                        @Override
                                        public void run() {
                                            Dialog createDialog = DialogDisplayer.getDefault().createDialog(notif);
                                            Frame mainFrame = WindowManager.getDefault().getMainWindow();
                                            createDialog.setPreferredSize(mainFrame.getSize());
                                            createDialog.setSize(mainFrame.getSize());
                                            createDialog.setLocationRelativeTo(mainFrame);
                                            createDialog.setVisible(true);
                                            createDialog.dispose();
                                        }
                                    });
                                } catch (InterruptedException ex) {
                                    Exceptions.printStackTrace(ex);
                                } catch (InvocationTargetException ex) {
                                    Exceptions.printStackTrace(ex);
                                }
                                // Sources are closed only after the dialog returns, since the
                                // panel reads them while it is shown.
                                source2.close();
                                source1.close();

                                // Saving the temporary file writes edits made in the right pane to
                                // disk before its checksum is taken and its content is copied.
                                SaveCookie cookie = temporaryFile.getCookie(SaveCookie.class);
                                if (cookie != null) {
                                    try {
                                        cookie.save();
                                    } catch (IOException ex) {
                                        log.log(Level.SEVERE, "Could not get save file {0}", ex);
                                    }
                                }
                                DataObject cFileDO = null;
                                try {
                                    // The existing file is saved as well, in case the user changed
                                    // the left pane during the diff.
                                    cFileDO = DataObject.find(cFile);
                                } catch (DataObjectNotFoundException ex) {
                                    log.log(Level.SEVERE, "Could not find DataObject " + cFile.getPath(), ex);
                                }
                                if (cFileDO != null) {
                                    SaveCookie cookie2 = cFileDO.getCookie(SaveCookie.class);
                                    if (cookie2 != null) {
                                        try {
                                            cookie2.save();
                                        } catch (IOException ex) {
                                            log.log(Level.SEVERE, "Could not get save file {0}", ex);
                                        }
                                    }
                                }
                                long postDiffCheckSUm = computeCheckSum(temporaryFile.getPrimaryFile());
                                // A changed temporary checksum means the user carried code into
                                // the generated output, so the flag is set for the caller to store
                                // with the file's checksum.
                                if (postDiffCheckSUm != preDiffCheckSum) {
                                    /*
                                     * We need to mark the file as user modified
                                     */
                                    generateMap.put("userModified", true);
                                } else {
                                    generateMap.put("userModified", false); //we need to set it to false each time
                                }
                            }

                        }
                        // When the user declined to overwrite, fileName was replaced by a free
                        // name, so an empty target with that name is created here; otherwise cFile
                        // is still the existing file.
                        if (!(fileName + extension).equals(fileNameExt)) {
                            try {
                                cFile = codeOutputFolder.createData(fileName + extension);
                            } catch (IOException ex) {
                                Exceptions.printStackTrace(ex);
                            }
                        }
                        BufferedWriter bw = null;
                        BufferedReader br = null;
                        try {
                            // The temporary content is copied into the target through java.io, so
                            // the target file is overwritten in place and keeps its path.
                            File toFile = FileUtil.toFile(cFile);
                            FileObject primaryFile = temporaryFile.getPrimaryFile();
                            if (toFile != null && primaryFile != null) {
                                bw = new BufferedWriter(new FileWriter(toFile));
                                br = new BufferedReader(new FileReader(FileUtil.toFile(primaryFile)));
                                if (bw != null && br != null) {
                                    char[] buffer = new char[8192];
                                    int readBytes;
                                    while ((readBytes = br.read(buffer)) > -1) {
                                        bw.write(buffer, 0, readBytes);
                                    }
                                    bw.flush();
                                    bw.close();
                                    br.close();
                                    // The target is saved through its DataObject and returned;
                                    // result is set only when the copy succeeded, so a write
                                    // failure makes the method return null.
                                    DataObject cFileObject = DataObject.find(cFile);
                                    SaveCookie cookie = cFileObject.getCookie(SaveCookie.class);
                                    if (cookie != null) {
                                        try {
                                            cookie.save();
                                        } catch (IOException ex) {
                                            log.log(Level.SEVERE, "No SaveCookie for " + cFileObject.getName(), ex);
                                        }
                                    }
                                    result = cFileObject;
                                }
                            }
                        } catch (IOException ex) {
                            log.log(Level.WARNING, "Could not WRITE " + cFile.getName(), ex);
                        } finally {
                            if (br != null) {
                                try {
                                    br.close();
                                } catch (IOException ex) {
                                    log.log(Level.WARNING, "An exception occured " + temporaryFile.getName(), ex);
                                }
                            }
                            if (bw != null) {
                                try {
                                    bw.close();
                                } catch (IOException ex) {
                                    log.log(Level.WARNING, "An exception occured " + temporaryFile.getName(), ex);
                                }
                            }
                        }
                        // Deletion falls back from the DataObject to its FileObject and then to
                        // the plain file; setValid(false) in the finally block marks the temporary
                        // DataObject invalid even when every delete failed.
                        try {
                            if (temporaryFile.isDeleteAllowed()) {
                                temporaryFile.delete();
                            } else {
                                log.log(Level.WARNING, "Could not delete DataObject " + temporaryFile.getName());
                                FileObject primaryFile = temporaryFile.getPrimaryFile();
                                if (primaryFile != null) {
                                    primaryFile.delete();
                                }
                            }
                        } catch (IOException ex) {
                            log.log(Level.WARNING, "Could not delete temporary DataObject file " + temporaryFile.getName(), ex);
                            FileObject primaryFile = temporaryFile.getPrimaryFile();
                            if (primaryFile != null) {
                                try {
                                    primaryFile.delete();
                                } catch (IOException ex1) {
                                    log.log(Level.WARNING, "Could not delete temporary FileObject file " + temporaryFile.getName(), ex1);
                                    File toFile = FileUtil.toFile(primaryFile);
                                    if (toFile != null) {
                                        try {
                                            toFile.delete();
                                        } catch (Exception eex) {
                                            log.log(Level.WARNING, "Could not delete temporary File file " + temporaryFile.getName(), eex);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) { // just in case
                            log.log(Level.WARNING, "An exception occured " + temporaryFile.getName(), ex);
                        } finally {
                            try {
                                temporaryFile.setValid(false);
                            } catch (PropertyVetoException ex) {
                                log.log(Level.WARNING, "Could not setValid file " + temporaryFile.getName(), ex);
                            }
                        }
                    } else {
                        return null;
                    }
                } else {
                    try {
                        // No file with this name exists yet, so the template renders straight into
                        // the output folder under the final name.
                        result = templateParser.createFromTemplate(projectDataFolder, fileName, generateMap);
                    } catch (IOException ex) {
                        log.log(Level.SEVERE, "Could not create file " + fileName + " from template", ex);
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
                    // Deletes the template's DataObject together with its file; callers pass
                    // temporary template copies made by FileGenerationUtils.
                    templateParser.delete();
                } catch (IOException ex) {
                    log.log(Level.SEVERE, "Could not delete temporary template file " + template.getName(), ex);
                }
            }
            if (result != null) {
                return result.getPrimaryFile();
            }
            return null;
        }

        /**
         * File name is prefix plus generated API name, lowercased; the module-name fallback
         * applies only when both are empty. Example: API name "EUSART1" with empty prefix gives
         * "eusart1"; empty prefix and API name with module "Timer 2" gives "timer_2". Saved-file
         * data is looked up per module rather than by name alone.
         */
        private FileObject createFile(ModuleMode module, Map<String, Object> generateMap, FileObject codeOutputFolder, int fileType) {
            String fileName = module.getFilePrefix() + module.getGeneratedAPIName();
            if (fileName.isEmpty()) {
                fileName = module.getFilePrefix() + module.getModuleName().replace(' ', '_');
            }
            fileName = fileName.toLowerCase(Locale.ENGLISH);
            String templateName = fileType == 0 ? module.getCTemplate() : module.getHTemplate();
            // Copies the module's .c or .h template out of its class's resources into a temporary
            // file; a null result makes this method return null, which generateModuleFiles counts
            // as a failed generation.
            File temporaryTemplate = FileGenerationUtils.createTemporaryTemplate(module.getClass(),
                    templateName, module.getName(), fileType);
            if (temporaryTemplate != null) {
                String extension = fileType == 0 ? ".c" : ".h";
                FileObject template = FileUtil.toFileObject(temporaryTemplate);
                return createFile(template, generateMap, codeOutputFolder, fileName, fileType,
                        configParser.hasSavedModuleFile(module, fileName, extension),
                        configParser.getModuleSavedCheckSum(module, fileName, extension),
                        configParser.isModuleModifiedByUser(module, fileName, extension));
            }
            return null;
        }

        /**
         * Values templates read under globalVariables: useWatchdog is always false here, and
         * useInterruptManager is true when at least one interrupt is registered.
         */
        private Map<String, Object> createGlobals() {
            Map<String, Object> returnValue = new HashMap<String, Object>();
            returnValue.put("useWatchdog", false);
            returnValue.put("useInterruptManager", interruptManager.getNumberOfInterrupts() > 0 ? true : false);
            return returnValue;
        }

        /**
         * Resolves the project's generated folder (migrating an old one first if needed),
         * registers it as logical folders and a source root, saves the configuration to learn
         * which files to drop, renders every module needing generation and every manager needing
         * generation, optionally offers main.c, then saves the configuration and the project and
         * reports in the output window.
         */
        private void generateFiles(Project project) {
            ConfigurationBookProvider configurationDescriptorProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
            MakeConfigurationBook makeConfigurationDescriptor = configurationDescriptorProvider.getConfigurationBook();
            String projectFolderString = makeConfigurationDescriptor.getBaseDir();
            FileObject projectFold = FileUtil.toFileObject(new File(projectFolderString));

            Folder sourcesFolderBase = makeConfigurationDescriptor.getLogicalFolders().
                    findFolderByName("SourceFiles");
            Folder headersFolderBase = makeConfigurationDescriptor.getLogicalFolders().
                    findFolderByName("HeaderFiles");
            List<String> sourceRoots = makeConfigurationDescriptor.getSourceRoots();

            Pair<String, FileObject> migratedFolder = null;
            // Migration runs before the folder lookup so a renamed old folder is reused instead of
            // a new empty one being created.
            if (needsMigration) {
                migratedFolder = checkOldFolderAndMigrate(makeConfigurationDescriptor);
            }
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
                        // When the folder can neither be found nor created, generated files go to
                        // the project folder itself.
                        generatedCodeFolder = projectFold; // in case we cannot create the folder for some strange reason
                    }
                }
            } else {
                // The old folder name is dropped from the source roots since that folder has just
                // been renamed.
                if (sourceRoots.contains(migratedFolder.getValue1())) {
                    sourceRoots.remove(migratedFolder.getValue1());
                }
            }
            // The logical source and header folders are looked up by the physical folder's name
            // and created when absent, so generated items have a place in the project tree.
            Folder sourcesFolder = sourcesFolderBase.findFolderByPath(generatedCodeFolder.getName());
            if (sourcesFolder == null) {
                sourcesFolder = FolderFactory.addFolder(sourcesFolderBase, generatedCodeFolder.getName(), GENERATED_HEADERS_FOLDER, true);
            }
            Folder headersFolder = headersFolderBase.findFolderByPath(generatedCodeFolder.getName());
            if (headersFolder == null) {
                headersFolder = FolderFactory.addFolder(headersFolderBase, generatedCodeFolder.getName(), GENERATED_SOURCES_FOLDER, true);
            }
            if (!sourceRoots.contains(generatedCodeFolder.getName())) {
                sourceRoots.add(generatedCodeFolder.getName());
            }
            makeConfigurationDescriptor.checkForChangedSourceRoots(makeConfigurationDescriptor.getSourceRoots(), sourceRoots);

            // needGeneration is read before saveConfiguration, and filesToRemove comes back from
            // the parser as the files the saved model no longer needs.
            List<ModuleMode> needGeneration = deviceModel.getNeedGeneration();
            List<Pair<String, String>> filesToRemove = configParser.saveConfiguration(deviceModel, true);

            // Files of modules renamed during reload are removed once and the list dropped, so a
            // later generation does not try them again.
            if (removedAfterRename != null && !removedAfterRename.isEmpty()) {
                removeFilesFromProject(removedAfterRename, generatedCodeFolder, sourcesFolder, headersFolder);
                removedAfterRename.clear();
                removedAfterRename = null;
            }
            // Gated by the CMRemoveFiles option, which updateOptions reads with a default of true.
            if (removeFilesFromProject) {
                removeFilesFromProject(filesToRemove, generatedCodeFolder, sourcesFolder, headersFolder);
            }
            // The progress total is reset to two files per module and per manager plus one.
            int numberOfFiles = getNumberOfFiles();
            this.createHandle.switchToDeterminate(numberOfFiles + 1);
            // Templates receive rootMap: the XML data model sits under pcgConfiguration, and
            // userModified sits at the root where createFile writes it back.
            Map<String, Object> generateMap = FileGenerationUtils.createDataModel(new File(base.getAbsolutePath() + File.separator + "xmlfiles"));
            Map<String, Object> rootMap = new HashMap<String, Object>();
            rootMap.put("pcgConfiguration", generateMap);
            rootMap.put("userModified", false);
            SwingUtilities.invokeLater(new UpdateUI("\n******** Generation started ********\n\n" + "Number of files to be generated: " + numberOfFiles + "\n"));
            //generate files here
            HashMap<String, Object> dataModel = new HashMap<String, Object>();
            generateMap.put("configuration", dataModel);
            generateMap.put("globalVariables", createGlobals());
            List<ModuleMode> notGenerated = new ArrayList<ModuleMode>();
            // Modules whose files failed are collected so updateMapForManagers leaves them out of
            // the module and initializer lists.
            for (int i = needGeneration.size() - 1; i >= 0; i--) {
                ModuleMode currentModule = needGeneration.get(i);
                ModuleConfigurationModel generateConfiguration = currentModule.getDataModel();
                dataModel.put("settings", generateConfiguration);
                dataModel.put("data", currentModule.getModuleData());
                if (!generateModuleFiles(currentModule, rootMap, generatedCodeFolder, sourcesFolder, headersFolder)) {
                    notGenerated.add(currentModule);
                }
                dataModel.clear();
            }
            // Managers render after all modules, so their templates can read the "generated" entry
            // listing what was produced.
            updateMapForManagers(generateMap, notGenerated);
            for (FunctionalityManager manager : managers) {
                if (manager.needsGeneration()) {
                    dataModel.put("settings", manager.getDataModel());
                    dataModel.put("data", manager.getData());
                    generateManagerFiles(manager, rootMap, generatedCodeFolder, sourcesFolder, headersFolder);
                }
            }

            // main.c is offered only on the first generation for this project and only when Source
            // Files has no item named main.c.
            if (firstGeneration) {
                if (sourcesFolderBase.findItemByName("main.c") == null) {
                    generateMain(rootMap, projectFold, sourcesFolderBase);
                }
            }
            dataModel.clear();
            generateMap.clear();
            rootMap.clear();
            // The parser is saved, cleaned up and nulled, so this task cannot generate a second
            // time.
            configParser.saveConfig();
            configParser.cleanUp();
            configParser = null;
            makeConfigurationDescriptor.save();
            // For a v1.0 configuration the migration flag clears only when a folder was actually
            // renamed; for other old versions it clears after any generation.
            if (needsMigration) {
                if (oldVersion.equals(MCC_V1_0)) {
                    if (migratedFolder != null) {
                        needsMigration = false;
                        //we migrated the folder name
                        SwingUtilities.invokeLater(new UpdateUI("\nMigration and generation finished."
                                + "Please update your files to use the new folder structure!\n"
                                + "(The folder's name which holds the generated files has been changed from "
                                + migratedFolder.getValue1() + " to " + generatedCodeFolder.getName() + ")\n"
                                + "******** Generation ended ********\n"));
                    }
                } else {
                    //we did not migrate the folder name because it remained the same but other changes were done
                    needsMigration = false;
                    SwingUtilities.invokeLater(new UpdateUI("\nMigration and generation finished."
                            + "\n******** Generation ended ********\n"));
                }
            } else {
                SwingUtilities.invokeLater(new UpdateUI("\n******* Generation ended ********\n"));
            }
            this.createHandle.finish();
        }

        /**
         * Asks on the event thread through invokeAndWait and reads the answer from the descriptor
         * afterwards. On Yes, main.c is rendered from the bundled template into the project
         * folder, not the generated folder, and added to Source Files when not already listed.
         */
        private void generateMain(Map<String, Object> generateMap, FileObject projectFold, Folder sourcesFolderBase) {
            NotifyDescriptor descriptor = new NotifyDescriptor("MCC detected you do not have a main.c file.\n Would you like to generate one (This is a one time question)?",
                    "No main.c detected", NotifyDescriptor.YES_NO_OPTION, NotifyDescriptor.QUESTION_MESSAGE, null, NotifyDescriptor.YES_OPTION);
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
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
                String mainTemplate = "/com/microchip/mplab/modules/pcg/core/templates/main.c";
                File cTemp = FileGenerationUtils.createTemporaryTemplate(PCGManager.class, mainTemplate, "main_temp", 0);
                generateMap.put("userModified", false);
                // Goes through the name-based createFile, so an existing main.c is handled by the
                // same overwrite or diff rules as generated files.
                FileObject cFile = createFile(FileUtil.toFileObject(cTemp), generateMap, projectFold, "main", 0);
                if (cFile != null) {
                    Set<FileObject> allItemsAsFileObjectSet = sourcesFolderBase.getAllItemsAsFileObjectSet(true);
                    if (!allItemsAsFileObjectSet.contains(cFile)) {
                        sourcesFolderBase.addItem(ItemFactory.createItem(projectFold, cFile.getNameExt()));
                    }
                    SwingUtilities.invokeLater(new UpdateUI("Code for main was successfully generated\n", Color.BLACK));
                } else {
                    SwingUtilities.invokeLater(new UpdateUI("Code for main was NOT successfully generated\n", Color.RED));
                }
            }
        }

        /**
         * Renders the manager's .c then .h file. userModified is reset before each render and read
         * back after, so each flag reflects only that file's diff. On success both files are
         * recorded with path, checksum and flag and added to the project; on failure the manager
         * is marked not generated and whichever single file was produced is deleted.
         */
        private boolean generateManagerFiles(FunctionalityManager manager, Map<String, Object> generateMap, FileObject generatedCodeFolder, Folder sourcesFolder, Folder headersFolder) {
            boolean returnValue = true;
            FileObject cFile = null;
            FileObject hFile = null;
            String fileName = manager.getFileName();
            generateMap.put("userModified", false);
            createHandle.progress("Generating " + fileName + ".c", totalProgress++);
            File cTemp = FileGenerationUtils.createTemporaryTemplate(manager.getClass(), manager.getCTemplate(), fileName,
                    0);
            if (cTemp != null) {
                cFile = createFile(FileUtil.toFileObject(cTemp), generateMap, generatedCodeFolder, fileName, 0);
                // The temporary template file is removed once the output has been rendered from
                // it.
                cTemp.delete();
            }
            Boolean c_modified = (Boolean) generateMap.get("userModified");
            createHandle.progress("Generating " + fileName + ".h", totalProgress++);
            generateMap.put("userModified", false);
            File hTemp = FileGenerationUtils.createTemporaryTemplate(manager.getClass(), manager.getHTemplate(), fileName, 1);
            if (hTemp != null) {
                hFile = createFile(FileUtil.toFileObject(hTemp), generateMap, generatedCodeFolder, fileName, 1);
                hTemp.delete();
            }
            Boolean h_modified = (Boolean) generateMap.get("userModified");
            // Checksums are computed from the files just written, so the next generation compares
            // the disk against this output.
            if (hFile != null && cFile != null) {
                //now we save check sums to file;
                configParser.updateManagerFile(manager.getManagerName(), cFile.getNameExt(), "mcc_generated_files" + "/" + cFile.getNameExt(), computeCheckSum(cFile),
                        c_modified);
                Set<FileObject> allItemsAsFileObjectSet = sourcesFolder.getAllItemsAsFileObjectSet(true);
                if (!allItemsAsFileObjectSet.contains(cFile)) {
                    // Items are created relative to the generated folder's parent, as
                    // "mcc_generated_files/<name>", and only when the folder does not already hold
                    // that file.
                    sourcesFolder.addItem(ItemFactory.createItem(generatedCodeFolder.getParent(), "mcc_generated_files" + '/' + cFile.getNameExt()));
                }
                configParser.updateManagerFile(manager.getManagerName(), hFile.getNameExt(), "mcc_generated_files" + "/" + hFile.getNameExt(), computeCheckSum(hFile),
                        h_modified);
                Set<FileObject> allItemsAsFileObjectSetHeaders = headersFolder.getAllItemsAsFileObjectSet(true);
                if (!allItemsAsFileObjectSetHeaders.contains(hFile)) {

                    headersFolder.addItem(ItemFactory.createItem(generatedCodeFolder.getParent(), "mcc_generated_files" + "/" + hFile.getNameExt()));
                }
                configParser.updateManagerAsGenerated(manager.getManagerName(), true);
            } else {
                configParser.updateManagerAsGenerated(manager.getManagerName(), false);
                returnValue = false;
                if (hFile != null) {
                    try {
                        hFile.delete();
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                } else if (cFile != null) {
                    try {
                        cFile.delete();
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
            // The result is applied on the event thread, where UpdateUI marks the manager as
            // generated or failed and prints a line.
            SwingUtilities.invokeLater(new UpdateUI(manager, hFile != null && cFile != null));
            return returnValue;
        }

        /**
         * Same flow as generateManagerFiles, but file names and saved data come from the module
         * mode; after a successful render it also looks for older drv_ prefixed files recorded for
         * this module.
         */
        private boolean generateModuleFiles(ModuleMode currentModule, Map<String, Object> generateMap, FileObject generatedCodeFolder, Folder sourcesFolder, Folder headersFolder) {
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
                //now we save check sums to file;
                long checksum = computeCheckSum(cFile);
                configParser.updateModuleFile(currentModule, cFile.getNameExt(), "mcc_generated_files" + "/" + cFile.getNameExt(), checksum,
                        c_modified);
                Set<FileObject> allItemsAsFileObjectSet = sourcesFolder.getAllItemsAsFileObjectSet(true);
                if (!allItemsAsFileObjectSet.contains(cFile)) {
                    sourcesFolder.addItem(ItemFactory.createItem(generatedCodeFolder.getParent(), "mcc_generated_files" + '/' + cFile.getNameExt()));
                }
                checksum = computeCheckSum(hFile);
                configParser.updateModuleFile(currentModule, hFile.getNameExt(), "mcc_generated_files" + "/" + hFile.getNameExt(), checksum,
                        h_modified);
                Set<FileObject> allItemsAsFileObjectSetHeaders = headersFolder.getAllItemsAsFileObjectSet(true);
                if (!allItemsAsFileObjectSetHeaders.contains(hFile)) {
                    headersFolder.addItem(ItemFactory.createItem(generatedCodeFolder.getParent(), "mcc_generated_files" + "/" + hFile.getNameExt()));
                }
                configParser.updateModuleAsGenerated(currentModule, true);

                // Files and functions no longer use the "drv_" prefix.
                // Old "drv_" files are compared against the newly generated files in the diff window
                // and the user is asked whether to remove them.
                ArrayList<String> drvFileList = checkForDRVModuleFiles(currentModule);
                // Runs only when at least one recorded file of this module starts with drv_,
                // case-insensitively.
                if (!drvFileList.isEmpty()) {
                    showDrvMessageBox();
                   ArrayList <FileObject> genFileObjList = new ArrayList<>(); 
                    genFileObjList.add(hFile);
                    genFileObjList.add(cFile);
                    checkModuleFiles(currentModule, drvFileList, genFileObjList, generatedCodeFolder, sourcesFolder, headersFolder);
                }
            } else {
                configParser.updateModuleAsGenerated(currentModule, false);
                returnValue = false;
                if (hFile != null) {
                    try {
                        hFile.delete();
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                } else if (cFile != null) {
                    try {
                        cFile.delete();
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
            SwingUtilities.invokeLater(new UpdateUI(currentModule, hFile != null && cFile != null));
            generateMap.remove("configuration");
            return returnValue;
        }
        
        /**
         * Scans the file names recorded for this module's type and name; "DRV_uart.c" and
         * "drv_uart.h" both match the lowercase prefix test.
         */
        private ArrayList<String> checkForDRVModuleFiles (ModuleMode currentModule){
            SwingUtilities.invokeLater( new UpdateUI( "Checking for \"drv_\" files in module: " + currentModule.getModuleName() ) );
            List<Pair<String, String>> moduleFiles = configParser.getModuleFiles(currentModule.getModuleType(),currentModule.getModuleName());
            ArrayList<String> drvFileList = new ArrayList<>();
            for( Pair<String,String> moduleFile : moduleFiles ) {
                if( moduleFile.getValue1().toLowerCase(Locale.ENGLISH).startsWith("drv_") ) {
                    drvFileList.add(moduleFile.getValue1());
                }
            }
            return drvFileList;
        }
        
        private void showDrvMessageBox() {
            StringBuilder  msg = new  StringBuilder();
            msg.append("The \"drv_\" prefix has been dropped from files and functions.\r\n");
            msg.append("MCC has detected that project contains files with \"drv_\" prefix.\r\n");
            msg.append("To help with migration to the new format, MCC will bring up the\r\n");
            msg.append("diff window to allow you to transfer your custom code to the newly\r\n");
            msg.append("generated files. Once done, MCC will ask you if you wish to delete\r\n");
            msg.append("the files from the project. The application code will need to be modified\r\n");
            msg.append("to use the functions and types without \"drv_\"." );
            NotifyDescriptor nd = new NotifyDescriptor.Message( msg.toString(), NotifyDescriptor.INFORMATION_MESSAGE );
            DialogDisplayer.getDefault().notify( nd );            
        }
        
        /**
         * For each drv_ file still present in the generated folder, each new file whose name is a
         * suffix of the old one is diffed against it and the user is asked whether to delete the
         * old file: "drv_uart.c" ends with "uart.c" and so pairs with the new .c file only.
         * Accepted names are removed together after the loop.
         */
        private void checkModuleFiles (ModuleMode currentModule, ArrayList<String> drvFileList, ArrayList <FileObject> genFileObjList, 
                FileObject generatedCodeFolder, Folder sourcesFolder, Folder headersFolder){
            ArrayList<String> removeFileList = new ArrayList<>();
            for( String fileName : drvFileList ) {
                // A listed name missing from the folder gets only an output-window note and no
                // diff.
                FileObject fileObj = generatedCodeFolder.getFileObject( fileName );
                if( fileObj != null ) {
                    for (FileObject genFileObj : genFileObjList){
                        if( fileObj.getNameExt().endsWith(genFileObj.getNameExt()) ) {
                            //bring up diff window so users can copy their custom code into 
                            //new generated files
                             diffUnsedFiles(fileObj, genFileObj);
                             SwingUtilities.invokeLater(new UpdateUI("Need to compare " + genFileObj.getNameExt() + " to " + fileObj.getNameExt()));
                            StringBuilder msg = new StringBuilder();
                            msg.append("The file, " );
                            msg.append(fileObj.getNameExt() );
                            msg.append(", is not longer needed, since\r\n");
                            msg.append(genFileObj.getNameExt());
                            msg.append(" has been generated and aded to the project.\r\n");
                            msg.append("Including this file in your project\r\n");
                            msg.append("could cause compile time errors.\r\n");
                            msg.append("Would you like to remove this file from the project and delete it?" );
                           NotifyDescriptor nd = new NotifyDescriptor.Confirmation(msg, "Remove File", NotifyDescriptor.YES_NO_OPTION, NotifyDescriptor.QUESTION_MESSAGE);
                           // notify blocks until the user answers; only Yes adds the old file to
                           // the removal list.
                           if (DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.YES_OPTION) {
                            SwingUtilities.invokeLater(new UpdateUI("Remove " + fileObj.getNameExt()));
                               removeFileList.add(fileObj.getNameExt());
                            }
                        }
                    }
                } else {
                    SwingUtilities.invokeLater(new UpdateUI("\nWas not able to create a file object\n"));
                }
            }
            if (!removeFileList.isEmpty()) removeOldModuleFilesFromProject(currentModule, removeFileList,generatedCodeFolder, sourcesFolder, headersFolder);
        }
        
        
       /**
        * Shows the same modal diff as createFile, old file on the left and new file on the right,
        * then saves both sides so edits made in either pane reach disk. Returns early when the new
        * file has no DataObject.
        */
       private void diffUnsedFiles(FileObject oldFileObj, FileObject fileObj){
          
           DataObject fileDataObj = null;
            try{
           fileDataObj = DataObject.find(fileObj);
           } catch( DataObjectNotFoundException ex) {
             return;
           }
           if( fileDataObj == null ) return;
            
                PCGDiffStreamSource source1 = new PCGDiffStreamSource(oldFileObj, null);
                PCGDiffStreamSource source2 = new PCGDiffStreamSource(fileDataObj.getPrimaryFile(),
                       null, fileObj.getNameExt()); 
            
            DiffPanel panel = null;
            try {
                DiffController diffController = DiffController.create(source1, source2);
                 panel = new DiffPanel(diffController);
            } catch (IOException ex) {
                Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not get the DiffController", ex);
            }
            Object[] options = new Object[] { "Done" };
            final DialogDescriptor notif = new DialogDescriptor(panel, "Select what code to preserve", true, options, options[0],
                    DialogDescriptor.BOTTOM_ALIGN, null, null);
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        Dialog createDialog = DialogDisplayer.getDefault().createDialog(notif);
                        Frame mainFrame = WindowManager.getDefault().getMainWindow();
                        createDialog.setPreferredSize(mainFrame.getSize());
                        createDialog.setSize(mainFrame.getSize());
                        createDialog.setLocationRelativeTo(mainFrame);
                        createDialog.setVisible(true);
                        createDialog.dispose();
                    }
                });
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            } catch (InvocationTargetException ex) {
                Exceptions.printStackTrace(ex);
            }
            source2.close();
            source1.close();
            
            SaveCookie cookie = fileDataObj.getCookie(SaveCookie.class);
            if (cookie != null) {
                try {
                    cookie.save();
                } catch (IOException ex) {
                    log.log(Level.SEVERE, "Could not get save file {0}", ex);
                }
            }
            DataObject cFileDO = null;
            try {
                cFileDO = DataObject.find(oldFileObj);
            } catch (DataObjectNotFoundException ex) {
                log.log(Level.SEVERE, "Could not find DataObject " + oldFileObj.getPath(), ex);
            }
            if (cFileDO != null) {
                SaveCookie cookie2 = cFileDO.getCookie(SaveCookie.class);
                if (cookie2 != null) {
                    try {
                        cookie2.save();
                    } catch (IOException ex) {
                        log.log(Level.SEVERE, "Could not get save file {0}", ex);
                    }
                }
            }
       } 
        
        
        
        
        /**
         * For each name, the project item is removed from Source Files for .c names or Header
         * Files otherwise, the file is deleted, and the record is dropped from the parser only
         * when the delete succeeded.
         */
        private void removeOldModuleFilesFromProject(ModuleMode currentModule, List<String> filesToRemove, FileObject generatedCodeFolder, Folder sourcesFolder, Folder headersFolder) {
            for (int i = 0; i < filesToRemove.size(); i++) {
                String fileName = filesToRemove.get(i);
                if (fileName != null) {
                    FileObject fileToRemove = generatedCodeFolder.getFileObject(fileName);
                        if (fileToRemove != null) {
                            Folder folder;
                            if (fileName.endsWith(".c")) {
                                folder = sourcesFolder;
                            } else {
                                folder = headersFolder;
                            }
                            boolean removeItemByPath = folder.removeItemByPath("mcc_generated_files" + '/' + fileName);
                            if (!removeItemByPath && System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("windows")) {//in case someone refreshed from a windows box
                                folder.removeItemByPath(PluginManager.GENERATED_FOLDER_NAME_V1_1 + '/' + fileName);
                            }
                            try {                               
                                fileToRemove.delete();
                                configParser.removeModuleFile(currentModule, fileName);                                                       
                            } catch (IOException ex) {
                                log.log(Level.SEVERE, "Could not delete the file " + fileName, ex);
                            }
                        }
                    }
                }
        }
        
        
        /**
         * Two files per manager needing generation plus two per module needing generation: 3
         * modules and 2 managers give 10, so generateFiles sets the progress total to 11.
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
         * Locks the folder and renames it to mcc_generated_files; the lock is released in finally.
         * When the lock cannot be taken, nothing is renamed and false is returned.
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
                    Logger.getLogger("MCCLog").log(Level.WARNING, "Changing the generated files name from {0} to " + "mcc_generated_files", oldName);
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
         * Removes project items for files the saved model no longer needs; each pair's first value
         * is the file name. Files absent from the generated folder are skipped.
         */
        private void removeFilesFromProject(List<Pair<String, String>> filesToRemove, FileObject generatedCodeFolder, Folder sourcesFolder, Folder headersFolder) {
            if (!filesToRemove.isEmpty()) {
                createHandle.progress("Removing old files");
            }
            for (int i = 0; i < filesToRemove.size(); i++) {
                Pair<String, String> filePair = filesToRemove.get(i);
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
                        boolean removeItemByPath = folder.removeItemByPath("mcc_generated_files" + '/' + fileName);
                        if (!removeItemByPath && System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("windows")) {//in case someone refreshed from a windows box
                            folder.removeItemByPath(PluginManager.GENERATED_FOLDER_NAME_V1_1 + '/' + fileName);
                        }
                        // The file on disk is deleted only when the CMDeleteFiles option is on,
                        // which defaults to false, so by default only the project item is removed.
                        if (deleteFilesFromProject) {
                            try {
                                fileToRemove.delete();
                            } catch (IOException ex) {
                                log.log(Level.SEVERE, "Could not delete the file " + fileName, ex);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Adds a "generated" entry holding the lowercase file base names of generated modules and
         * the name of each module's first initializer. GPIO, controlled modules and failed modules
         * are left out. Example: empty file and function prefixes, API name "tmr1" and initializer
         * "Initialize" give module "tmr1" and initializer "TMR1_Initialize".
         */
        private void updateMapForManagers(Map<String, Object> dataModel, List<ModuleMode> notGenerated) {
            if (dataModel != null) {
                // The enabled-module count is only an initial capacity.
                List<String> initializers = new ArrayList<String>(deviceModel.getNumberOfEnabledModules());
                List<String> generatedModules = new ArrayList<String>();
                List<Module> enabledModules = deviceModel.getEnabledModules();
                for (Module module : enabledModules) {
                    if (!module.getModuleName().equals("GPIO") && !module.isUnderControl() && !notGenerated.contains(module.getUsedMode())) {
                        String d = module.getUsedMode().getGeneratedAPIName();
                        // A null API name falls back to the module name; an empty one with an
                        // empty prefix falls back to the module name with underscores, as in
                        // createFile.
                        if (d == null) {
                            d = module.getModuleName();
                        } else if (d.isEmpty() && module.getUsedMode().getFilePrefix().isEmpty()) {
                            d = module.getModuleName().replace(' ', '_');
                        }
                        generatedModules.add(module.getUsedMode().getFilePrefix() + d.toLowerCase(Locale.ENGLISH));
                        Iterator<Initializer> initializerIterator = module.getUsedMode().getSaveConfiguration().getInitializerIterator();
                        // Only the first initializer of a module's saved configuration is listed.
                        if (initializerIterator.hasNext()) {
                            initializers.add(module.getUsedMode().getFunctionPrefix() + d.toUpperCase(Locale.ENGLISH) + "_" + initializerIterator.next().getCustomName());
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
     * Runs on a RequestProcessor thread: builds the device model, loads the device XML, modules,
     * pin, interrupt and system managers, and adds the pin manager's GPIO module. When the XML
     * cannot be loaded it shows an error and closes the plugin, which clears mainWindow so the
     * following Load returns at once.
     */
    private class DataLoader implements Runnable {

        String processor;

        DataLoader(String processor) {
            this.processor = processor;
        }

        @Override
        public void run() {
            deviceModel = new DeviceConfigurationModel(processor);
            // Formats are updated from the device's byte count before any module is loaded.
            PCGManager.updateFormats(getNumberOfBytes());
            SaxParser parser = new SaxParser(new File(base.getAbsolutePath() + File.separator + "xmlfiles"));
            boolean xmlLoaded = parser.loadDeviceXml(processor);
            if (xmlLoaded) {
                Register registerForSetting;
                // For device names matching this pattern (upper-cased first, so case does not
                // matter), when the toolchain equals XC8_COMPILER and the parsed version is one of
                // the two listed, the System Module's ZCD setting is replaced by a copy named nZCD
                // with the same alias, description, default and options.
                if (processor.toUpperCase().matches("PIC1[26]L?F161[23489]")) {
                    registerForSetting = ((RegisterImpl) parser.getManagerData("System Module").getRegisterForSetting("ZCD"));
                    if (registerForSetting != null) {
                        if (MPLABProject.getCompiler().equals(XC8_COMPILER) && (MPLABProject.getCompilerVersion().equals(XC8_SPECIAL_VERSION) || MPLABProject.getCompilerVersion().equals(XC8_SPECIAL_VERSION2))) {
                            Setting s = registerForSetting.getSetting("ZCD");
                            if (s != null) {
                                Setting newS = new SettingImpl("nZCD", s.getAlias(), ((SettingImpl) s).getDescription(), s.getDefaultValue(), s.getOptionsAsArray(), null);
                                registerForSetting.putSetting("nZCD", newS);
                                ((RegisterImpl) registerForSetting).removeSetting("ZCD");
                            }
                        }
                    }
                }
                Module[] deviceModules = parser.loadModules(base.getAbsolutePath() + File.separator + "moduleJar");
                pinManager = PinManagerFactory.getPinManager(parser.loadPins(),
                        parser.getManagerData("Pin Manager"));
                interruptManager = InterruptManagerFactory.getInterruptManager(parser.getManagerData("Interrupt Manager"));
                // The array grows by one slot so the GPIO module can be listed with the other
                // device modules.
                deviceModules = Arrays.copyOf(deviceModules, deviceModules.length + 1);
                deviceModules[deviceModules.length - 1] = pinManager.getGPIOModule();
                // Orders by group, or by type when a module has no group, then by module name, all
                // case-insensitively: type "ADC" sorts before group "Timer", and two modules in
                // one group sort by name.
                Arrays.sort(deviceModules, new Comparator<Module>() {
                    @Override
                    public int compare(Module o1, Module o2) {
                        String m1;
                        if (o1.hasGroup()) {
                            m1 = o1.getModuleGroup();
                        } else {
                            m1 = o1.getModuleType();
                        }
                        String m2;
                        if (o2.hasGroup()) {
                            m2 = o2.getModuleGroup();
                        } else {
                            m2 = o2.getModuleType();
                        }
                        int comp = m1.compareToIgnoreCase(m2);
                        if (comp != 0) {
                            return comp;
                        }
                        m1 = o1.getModuleName();
                        m2 = o2.getModuleName();
                        return m1.compareToIgnoreCase(m2);
                    }

                });
                // Registering as pin listener routes pinSelected and pinDeselected events to
                // viewerChanged.
                pinManager.addPinListener(PluginManager.this);
                deviceModel.setDeviceModules(deviceModules);
                ModuleKeywordSeachEngine.setModel(deviceModel);
                systemModule = SystemConfigurationFactory.getSystemModule(parser.getManagerData("System Module"));
                parser.cleanUp();
            } else {
                NotifyDescriptor descriptor = new NotifyDescriptor("The MPLAB® Code Configurator resources were not found. Please try reinstalling the MPLAB® Code Configurator plugin.",
                        "Missing resources",
                        NotifyDescriptor.DEFAULT_OPTION,
                        NotifyDescriptor.ERROR_MESSAGE, new Object[]{"OK"}, "OK");
                DialogDisplayer.getDefault().notify(descriptor);
                parser.cleanUp();
                closePlugin();
            }
        }
    }

    /**
     * Runs on the event thread after DataLoader finishes, unless DataLoader closed the plugin. It
     * opens the windows, then either starts a new configuration or reloads the saved one: managers
     * first, then the system module, then modules, then display order and the pin window.
     */
    private class Load implements Runnable {

        @Override
        public void run() {
            // A null main window means DataLoader or show closed the plugin while data was
            // loading.
            if (mainWindow == null) {
                return;
            }
            mainWindow.doneLoading();
            pinManWin = PinManagerWindowTopComponent.findInstance();
            moduleWindow = ModuleSelectorWindowTopComponent.findInstance();
            moduleWindow.openByUs();
            moduleWindow.requestVisible();
            moduleWindow.addViewerListener(PluginManager.this);

            if (outputWindowInstance == null) {
                outputWindowInstance = OutputWindowImpl.getOutputWindow();
            } else {
                outputWindowInstance.clear();
            }

            printToOutputWindow("******** MPLAB® Code Configurator Started ********");

            moduleWindow.enableView(deviceModel);
            moduleWindow.createModuleSelection();
            // Manager order is pin, interrupt, system; pinManager.load receives the same array.
            managers = new FunctionalityManager[]{pinManager, interruptManager, systemModule};

            pinManager.load(deviceModel.getDeviceModules(), managers);
            deviceModel.setManagers(managers);

            FileObject savedConfig = getSavedConfiguration(currentProject);
            if (savedConfig == null) {
                outputWindowInstance.println("No Configuration Detected.\nCreating a new one.");
                PluginManager.this.mainWindow.enableAll();
                systemModule.enable();
                moduleWindow.addSimpleEntry("System", systemModule.getViewer());
                deviceModel.setNewClock(systemModule.getClock());
            } else {
                ConfigurationParser configurationParser = new ConfigurationParser(FileUtil.toFile(savedConfig));
                PluginManager.this.mainWindow.enableAll();
                try {
                    String selectedDevice = configurationParser.getSelectedDevice();
                    // A saved configuration for another device is not reloaded but emptied in the
                    // else branch below.
                    if (selectedDevice.equals(deviceModel.getSelectedDevice())) {
                        isReloading = true;
                        outputWindowInstance.println("\nFound existing MPLAB® Code Configurator Configuration.\nReloading configuration");
                        oldVersion = configurationParser.getToolVersion();
                        // A missing tool version is treated as v1.0; any version different from
                        // the running one turns migration on.
                        if ("".equals(oldVersion) || !oldVersion.equals(version)) {
                            needsMigration = true;
                            oldVersion = "".equals(oldVersion) ? PluginManager.MCC_V1_0 : oldVersion;
                        } else {
                            needsMigration = false;
                        }
                        /*
                         First we reload the managers. 
                         */

                        List<ManagerReloadData> managerSavedConfigurations = configurationParser.getManagerSavedConfigurations();
                        List<Pair<FunctionalityManager, ManagerReloadData>> reloadedManagers = new ArrayList<Pair<FunctionalityManager, ManagerReloadData>>();
                        // Walks backwards because matched entries are removed by index, which
                        // keeps the indices still to be visited valid.
                        for (int i = managerSavedConfigurations.size() - 1; i > -1; i--) {
                            ManagerReloadData d = managerSavedConfigurations.get(i);
                            for (int j = 0; j < managers.length; j++) {
                                FunctionalityManager manager = managers[j];
                                if (manager.getManagerName().equals(d.getName())) {
                                    if (needsMigration) {
                                        ConfigurationMigrator.migrate(d, (ManagerData) manager.getData());
                                    }
                                    manager.reloadingStarted();
                                    try {
                                        manager.reloadConfiguration(d);
                                    } catch (Exception e) {
                                        printToOutputWindow("There was an error while trying to reload the " + manager.getManagerName() + ". Enabling manager without the reloaded data.", Color.RED);
                                    }
                                    // A manager generated before is marked successful here; after
                                    // modules are reloaded it may still be marked failed when the
                                    // tool version differs.
                                    if (d.wasGenerated()) {
                                        manager.codeGenerationSuccessful();
                                    }
                                    managerSavedConfigurations.remove(i);
                                    reloadedManagers.add(new Pair<FunctionalityManager, ManagerReloadData>(manager, d));
                                    break;
                                }
                            }
                        }
                        
                   systemModule.enable();
                    // The device model takes its clock from the system module before modules
                    // reload.
                    deviceModel.setNewClock(systemModule.getClock());
                    moduleWindow.addSimpleEntry("System", systemModule.getViewer());

                        /*
                         We reload all the modules.
                         */
                        List<ReloadModuleData> savedConfigurations = configurationParser.getSavedConfigurations();
                        ConfigurationMigrator.load();
                        for (ReloadModuleData d : savedConfigurations) {
                            Module module = deviceModel.getModule(d.getName());
                            // A module not found by its saved name may have been renamed; the
                            // lookup repeats with the name the migrator put in d, and files
                            // recorded under the old name are queued for removal at the next
                            // generation.
                            if (module == null) {
                                String oldName = d.getName();
                                String newName = ConfigurationMigrator.migrateModuleNameChange(d, deviceModel.getDeviceModules());
                                if (newName != null) {
                                    module = deviceModel.getModule(d.getName()); // the name has changed
                                    List<Pair<String, String>> moduleFiles = configurationParser.getModuleFiles(d.getType(), oldName);
                                    if (moduleFiles != null && !moduleFiles.isEmpty()) {
                                        if (removedAfterRename == null) {
                                            removedAfterRename = new ArrayList<Pair<String, String>>();
                                        }
                                        removedAfterRename.addAll(moduleFiles);
                                    }
                                }
                            }
                            if (module != null) {
                                ModuleMode moduleMode = ModuleUtils.getModuleMode(module.getModuleModes(), d.getMode());
                                // When the saved mode no longer exists, the migrator may map it to
                                // a new mode and the user is told in red.
                                if (moduleMode == null) { // check mode change
                                    String oldMode = d.getMode();
                                    String newMode = ConfigurationMigrator.migrateModeChanged(d, module);
                                    if (newMode != null) {
                                        printToOutputWindow("Support for the " + oldMode + " mode for " + d.getName() + " module has been dropped in the " + version + " release. This mode will be migrated to "
                                                + newMode + " mode.", Color.RED);
                                    }
                                }
                            }
                            if (module != null) {
                                if (needsMigration) { // if we update the tool we need to check modules which
                                    //might need updating also
                                    ConfigurationMigrator.migrate(d, module);
                                }
                                String pinReload = d.getPinReload();
                                // For auto_manual, pins the pin manager recorded for this module
                                // are attached to d before the module reloads.
                                if ("auto_manual".equals(pinReload)) {
                                    ((ReloadModuleDataImpl) d).addReloadedPins(pinManager.getReloadedPins(d.getName()));
                                }
                                /*
                                 We need to check for multiple configurations in the configuration file.
                                 If there are multiple configurations for the same module we only reload it once.
                                 */
                                if (!deviceModel.getEnabledModules().contains(module)) {
                                    ModuleMode mode = setActiveMode(module, d.getMode());
                                    if (mode != null) {
                                        try {
                                            mode.reloadConfiguration(d);
                                        } catch (Exception e) {
                                            printToOutputWindow("There was an error while trying to reload the " + mode.getModuleName() + " module. Enabling module without the reloaded data.", Color.RED);
                                            log.log(Level.SEVERE, "Exception during reloading", e);
                                        } finally {
                                            // In finally, so the module is enabled and its pin
                                            // patterns set even when reloadConfiguration threw.
                                            boolean hasPins = pinManager.hasPins(module);
                                            if (hasPins && mode.hasPinPatterns()) { //we need to set the pin patterns if any
                                                pinManager.setPinPatterns(module.getModuleName(), mode.getPinPatterns());
                                            }
                                            try {
                                                mode.enableMode();
                                                mode.updateViewer();
                                                module.setNeedsFocus(false);
                                                deviceModel.addEnabledModule(module);
                                                mode.additionalActions();
                                                // For auto and manual_auto, recorded pin functions
                                                // are selected again after enabling; a module that
                                                // refuses a pin gets it released, with its reason
                                                // printed when the reason is not empty.
                                                if ("auto".equals(pinReload) || "manual_auto".equals(pinReload)) {

                                                    List<ReloadModuleData.ReloadedPin> reloadedPins = pinManager.getReloadedPins(d.getName());
                                                    if (reloadedPins != null) {
                                                        for (ReloadModuleData.ReloadedPin pin : reloadedPins) {
                                                            if (pin != null) {
                                                                Pin pPin = pinManager.selectPin(pin.getFunction(), module);
                                                                if (pPin != null) {
                                                                    String pinAllocated = module.getUsedMode().pinAllocated(pPin);
                                                                    if (pinAllocated != null) {// we could not allocated pin
                                                                        if (!pinAllocated.isEmpty()) {
                                                                            printToOutputWindow("MCC: Module refused pin because: " + pinAllocated);
                                                                        }
                                                                        pinManager.deselectPin(pPin);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // During migration every reloaded module is marked
                                                // failed and given focus, so each one has to be
                                                // regenerated; otherwise the saved generated flag
                                                // decides.
                                                if (needsMigration) {
                                                    mode.codeGenerationFailed();
                                                    module.setNeedsFocus(true);
                                                } else {
                                                    if (d.wasGenerated()) {
                                                        mode.codeGenerationSuccessful();
                                                        module.setNeedsFocus(false);
                                                    } else {
                                                        module.setNeedsFocus(true);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // If enabling after the reload fails, the module is
                                                // reset and its pin patterns dropped, so it stays
                                                // disabled.
                                                resetModule(module);
                                                pinManager.removePinPatterns(module.getModuleName());
                                                log.log(Level.SEVERE, "An exception occured while trying to enable the module after a failed reload!", e);
                                            }
                                        }
                                    }
                                } else {
                                    //we received multiple saved configurations for this module
                                    //the first configuration was reloaded - the following configurations will be ignored.
                                    log.log(Level.SEVERE, "Multiple saved configurations for module {0}", module.getModuleName());
                                }
                            }
                        }
                        ConfigurationMigrator.clear();
                        /*
                         We sort the modules based on the order they were added
                         */
                        ModuleUtils.reorderModulesByDisplayOrder(deviceModel.getEnabledModules(), savedConfigurations);
                        Iterator<Module> iterator = deviceModel.getEnabledModules().iterator();

                        while (iterator.hasNext()) {
                            Module next = iterator.next();
                            moduleWindow.addEnabledModule(next, false);
                            if (pinManager.hasPins(next)) {
                                pinManager.addDisplayableModule(next);
                            }
                        }
                        if (pinManager.hasPinsToDisplay()) {
                            openPinManagerWindow();
                        }

                        for (int i = 0; i < reloadedManagers.size(); i++) {
                            Pair<FunctionalityManager, ManagerReloadData> manager = reloadedManagers.get(i);
                            manager.getValue1().reloadingFinished();
                            // A manager is marked failed when the saved tool version differs from
                            // the running one or when it was not generated before.
                            if (!configurationParser.getToolVersion().equalsIgnoreCase(PluginManager.this.getToolVersion()) || !manager.getValue2().wasGenerated()) {
                                manager.getValue1().codeGenerationFailed(); // just in case something changed in the new version
                            }
                        }
                        // While the flag was set, isPinAvailable and requestPin skipped the
                        // locked-pin check and requestModule enabled only modules requested with
                        // full control.
                        isReloading = false;
                    } else {
                        PluginManager.this.printToOutputWindow("\nThe detected configuration is for another device.\nReplacing old configuration with a new one.");
                        PluginManager.this.mainWindow.enableAll();
                        PluginManager.this.systemModule.enable();
                        moduleWindow.addSimpleEntry("System", PluginManager.this.systemModule.getViewer());
                        deviceModel.setNewClock(systemModule.getClock());                        
                        // Writing zero bytes empties the saved file for the other device, so the
                        // next generation writes a fresh configuration.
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
            systemModule.addPCGEventListener(PluginManager.this);
            // A useWatchdog change marks every used manager and enabled module for regeneration
            // through globalPropertyChange.
            PluginManager.super.addPropertyChangeListener("useWatchdog", globalPropertyChange);
            // The stored productVersion preference differs on the first start of a new version:
            // the help overlay and a tip are shown once and the preference updated; the migration
            // message appears in either branch when needed.
            if (!NbPreferences.forModule(PluginManager.class).get("productVersion", "").equals(version)) {
                NbPreferences.forModule(PluginManager.class).put("productVersion", version);

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        showHelpOverlay();
                        NotificationDisplayer.getDefault().notify("Did you know..", new ImageIcon(),
                                "That clicking the \"i\" button brings up the help overlay?", null);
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
     * Queued when the project, device or toolchain changes: prompts to save when a message is
     * given, tears state down without closing the windows (isClosing stays false) and shows the
     * plugin again if a manager instance is still registered.
     */
    private class ReshowPlugin implements Runnable {

        String msg;

        public ReshowPlugin(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            if (msg != null) {
                promptForForcedSave(msg);
            }
            cleanUp();
            if (PCGManager.getManager() != null) {
                show();
            }
            // Clearing reshower lets propertyChange queue another reshow later.
            reshower = null;
        }
    }

    /**
     * Event-thread update posted from generation code: prints an optional message and, unless it
     * is message-only, marks a module mode or a manager as generated or failed and prints the
     * outcome.
     */
    private class UpdateUI implements Runnable {

        /**
         * Black is the default; constructors without a color keep it.
         */
        Color color = Color.BLACK;
        boolean justMessage = false;
        AtomicBoolean kill;
        FunctionalityManager manager;
        String message = null;
        ModuleMode mode;
        boolean state;

        UpdateUI(ModuleMode mode, boolean state, String message, Color color) {
            this.mode = mode;
            this.state = state;
            this.message = message;
            this.color = color;
            this.justMessage = false;
        }

        UpdateUI(ModuleMode mode, boolean state) {
            this.mode = mode;
            this.state = state;
            this.justMessage = false;
        }

        UpdateUI(FunctionalityManager manager, boolean state, String message, Color color) {
            this.manager = manager;
            this.state = state;
            this.message = message;
            this.color = color;
            this.justMessage = false;
        }

        UpdateUI(FunctionalityManager manager, boolean state) {
            this.manager = manager;
            this.state = state;
            this.justMessage = false;
        }

        UpdateUI(String message, Color color) {
            this.message = message;
            this.color = color;
            this.justMessage = true;
        }

        UpdateUI(String message) {
            this.message = message;
            this.justMessage = true;
        }

        @Override
        public void run() {
            if (message != null) {
                printToOutputWindow(message, color);
            }
            // The non-message constructors set either mode or manager, so when mode is null
            // manager is the one set.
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
    private static final String GENERATED_HEADERS_FOLDER = "MCC Generated Files";
    private static final String GENERATED_SOURCES_FOLDER = "MCC Generated Files";
    protected static final String GENERATED_FOLDER_NAME_V1_0 = "CM_Generated_Files";
    protected static final String GENERATED_FOLDER_NAME_V1_1 = "MCC_Generated_Files";
    private static final String MCC_V1_0 = "v1.0";
    /**
     * Shared logger; the constructor sets its level and gives it its own console handler.
     */
    static final Logger log = Logger.getLogger("MCCLog");
    boolean hotProjListener = false;
    FunctionalityManager[] managers;
    ModuleSelectorWindowTopComponent moduleWindow;
    boolean openProjListener = false;
    PinManagerWindowTopComponent pinManWin;
    PinManager pinManager;
    SystemModule systemModule;
    private File base;
    /**
     * Pending close task; propertyChange does not queue another while this is non-null, and the
     * task clears it after closing.
     */
    private volatile ClosePlugin closer;
    private Project currentProject;
    private InterruptManager interruptManager;
    /**
     * Set by closePlugin or by a failed constructor before cleanUp so cleanUp also closes windows
     * and removes listeners; cleanUp resets it at the end.
     */
    private volatile boolean isClosing = false;
    /**
     * True only while a module is enabled from an addModule event, which makes isPinAvailable and
     * requestPin apply the locked-pin rule.
     */
    private volatile boolean isEnablingModule = false;
    private volatile boolean isReloading = false;
    private CMTopComponent mainWindow;
    /**
     * Set by Load when the saved configuration comes from another tool version; it suppresses the
     * save prompt and is cleared by generateFiles.
     */
    private boolean needsMigration = false;
    private String oldVersion = "v1.1"; // start with something
    private OutputWindowImpl outputWindowInstance;
    /**
     * Pending reshow task; propertyChange checks it before queueing another, and the task clears
     * it after running.
     */
    private volatile ReshowPlugin reshower;
    private String selectedModule = null;
    private String selectedModuleTitle = null;
    private PropertyChangeListener globalPropertyChange;
    /**
     * Created lazily by Load for files of renamed modules and consumed and nulled by
     * generateFiles.
     */
    private List<Pair<String, String>> removedAfterRename;
    private static final String XC8_COMPILER = "XC8";
    private static final String ZCD_NAME_1_34 = "ZCD";
    private static final String ZCD_NAME_PRE_1_34 = "nZCD";
    // add versions that need swapping
    private static final String XC8_SPECIAL_VERSION = "v1.33";
    private static final String XC8_SPECIAL_VERSION2 = "v1.32";

    /**
     * With resources found: configures the logger without parent handlers, loads icons, reads
     * options, registers this instance, creates the listener that marks everything for
     * regeneration and calls show. Without them: shows an error and runs a full cleanUp.
     */
    PluginManager() {
        base = InstalledFileLocator.getDefault().locate("modules/cmresources", "com.microchip.mplab.modules.mcc", false);
        if (base != null) {
            if (log != null) {
                Level level = PCGParserInterface.SEVERE;
                log.setLevel(level);
                log.setUseParentHandlers(false);
                Handler handler = new ConsoleHandler();
                handler.setLevel(level);
                log.addHandler(handler);
            }
            PCGIconProvider.loadIcons();
            updateOptions();
            PCGManager.setInstance(this);
            globalPropertyChange = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    markAllForRegeneration();
                }
            };
            show();
        } else {
            NotifyDescriptor descriptor = new NotifyDescriptor("The MPLAB® Code Configurator resources were not found. Please try reinstalling the MPLAB® Code Configurator plugin.",
                    "Missing resources",
                    NotifyDescriptor.DEFAULT_OPTION,
                    NotifyDescriptor.ERROR_MESSAGE, new Object[]{"OK"}, "OK");
            DialogDisplayer.getDefault().notify(descriptor);
            this.isClosing = true;
            cleanUp();
        }
    }

    /**
     * The Interrupt Manager entry is added only when the count goes from 0 to 1, before the first
     * interrupt is added.
     */
    @Override
    public void addInterrupt(PCGObject module, Interrupt interrupt) {
        if (interruptManager.getNumberOfInterrupts() == 0) {
            moduleWindow.addSimpleEntry("Interrupt Manager", interruptManager.getViewer());
        }
        interruptManager.addInterrupt(module, interrupt);
        moduleWindow.refreshSelectedModules();
    }

    /**
     * Ignores a name already in generateList. A module mode is also tracked in the device model;
     * any new entry also requests the system module to regenerate and updates the generate button
     * and tooltip.
     */
    @Override
    public void addToGenerateList(Generatable module) {
        if (!generateList.contains(module.getName())) {
            if (module instanceof ModuleMode) {
                deviceModel.addToNeedGeneration((ModuleMode) module);
            }
            if (moduleWindow != null) {
                moduleWindow.refreshSelectedModules();
            }
            //for the moment it looks weird to do this here, but when there might be other managers which will need regeneration this method must be called before generation and those managers might do smth when calling this method
            if (!generateList.contains(module.getName())) {
                generateList.add(module.getName());
                if (systemModule != null && !systemModule.needsGeneration()) { //if we add anything to the generate list we also need to regenerate the system module
                    systemModule.requestGenerate();
                }
                displayGenerateMessage();
            }
        }
    }

    /**
     * Allows the name whenever the pin manager, the pin or the name is missing.
     */
    @Override
    public boolean canUsePinCustomName(Pin pin, String name) {
        if (pinManager == null || pin == null || name == null) {
            return true;
        } else {
            return pinManager.canUsePinCustomName(pin, name);
        }

    }

    @Override
    public List<String> getAllPinFunctions(Module module) {
        return this.pinManager.getAllPinFunctions(module);
    }

    @Override
    public boolean isPPSFunction(String functionName, Module module) {
        return pinManager.isPPSFunction(functionName, module);
    }

    /**
     * While a module is enabled from the user (not during reload), a PPS function on a device of
     * family "mcu08" is reported unavailable; otherwise the pin manager decides.
     */
    @Override
    public boolean isPinAvailable(String alternateName, Module module) {
        if (!isReloading) { // when reloading we should ignore locked pps pins as they were not registered as locked pps pins
            if (isEnablingModule) {
                if (pinManager.isPPSFunction(alternateName, module) && getDeviceFamily().equals("mcu08")) {
                    //here we check to see if the used pin is locked/ or the request module requires a locked pps pin
                    return false;
                }

            }

        }
        return pinManager.isPinAvailable(alternateName, module);
    }

    @Override
    public void needsFocus(Module module) {
        moduleWindow.needsFocus(module);
    }

    /**
     * Each clock event updates the matching clock in the device model and fires an action event
     * with new and old values only when the value changed, so repeating the same setting fires
     * nothing.
     */
    @Override
    public void pcgSettingChanged(PCGEvent evt) {
        String event = evt.getEventType();
        // This case compares the clock strings before parsing, while the other cases compare the
        // stored numbers after setting them.
        if (event.equals("clockChanged")) {
            //update deviceModel with new clock
            String oldF = deviceModel.getDeviceClockString();
            String newF = (String) evt.getNewValue();
            if (!newF.equals(oldF)) {

                long oldClock = deviceModel.getDeviceClock();
                deviceModel.setNewClock(newF);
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
        } else if (event.equals("poscClockChanged")) {
            long oldClock = deviceModel.getPOSCClock();
            deviceModel.setPOSCClock((String) evt.getNewValue());
            if (oldClock != deviceModel.getPOSCClock()) {
                Debug.println("POSC Clock:  " + deviceModel.getPOSCClock());
                fireActionEvent(0, "poscClockChanged", deviceModel.getPOSCClock(), oldClock);
            }
        } else if (event.equals("frcClockChanged")) {
            long oldClock = deviceModel.getFRCClock();
            deviceModel.setFRCClock((String) evt.getNewValue());
            if (oldClock != deviceModel.getFRCClock()) {
                Debug.println("FRC Clock:  " + deviceModel.getFRCClock());
                fireActionEvent(0, "frcClockChanged", deviceModel.getFRCClock(), oldClock);
            }
        }
    }

    @Override
    public boolean pinExists(String pinAlias) {
        return pinManager.pinExists(pinAlias);
    }

    /**
     * Builds a print action from the printable with the project folder's name and fires it at
     * once.
     */
    @Override
    public void print(MCCPrintable pr) {
        pr.setProjectName(currentProject.getProjectDirectory().getName());
        PrintProvider[] providers = {new MCCPrintProvider(pr)};
        Action printAction = PrintManager.printAction(providers);
        printAction.setEnabled(true);
        printAction.actionPerformed(new ActionEvent(pr, 0, ""));
    }

    /**
     * Synchronized so messages from several threads do not interleave; calls are dropped while no
     * output window is set, including during handleConfigurationBitPin.
     */
    @Override
    public synchronized void printToOutputWindow(String toPrint) {
        if (outputWindowInstance != null) {
            outputWindowInstance.println(toPrint);
            outputWindowInstance.setActive();

        }
    }

    @Override
    public synchronized void printToOutputWindow(String toPrint, Color colorOfText) {
        if (outputWindowInstance != null) {
            outputWindowInstance.println(toPrint, colorOfText);
            outputWindowInstance.setActive();

        }
    }

    /**
     * Open-project events close the plugin when the current project was closed and no project
     * remains open. Main-project events close it when no project was set, reshow it when another
     * project is selected, and on a configuration change reshow it for a new device or mark
     * everything for regeneration and reshow it for a new toolchain.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Project hotProj = HotProject.getProject();
        if (OpenProjects.PROPERTY_OPEN_PROJECTS.equals(evt.getPropertyName())) {
            List<Project> oldOpenProjectsList = Arrays.asList((Project[]) evt.getOldValue());
            List<Project> newOpenProjectsList = Arrays.asList((Project[]) evt.getNewValue());

            Set<Project> closedProjectsSet = new LinkedHashSet<Project>(oldOpenProjectsList);
            closedProjectsSet.removeAll(newOpenProjectsList);
            // Closed projects are the old list minus the new one: old [A, B] and new [B] leave
            // [A].
            Project[] closedProjects = closedProjectsSet.toArray(new Project[closedProjectsSet.size()]);
            for (Project project : closedProjects) {
                if (project.equals(currentProject)) {
                    // When the current project closes but others are still open, nothing is done
                    // besides returning.
                    if (newOpenProjectsList.isEmpty() && reshower == null && closer == null) {
                        promptForForcedSave("");
                        closer = new ClosePlugin(false);
                        SwingUtilities.invokeLater(closer);
                    }
                    return;
                }
            }
        } else {
            if (hotProj != null) {
                if (this.currentProject == null) {
                    if (this.closer == null) {
                        this.closer = new ClosePlugin(true);
                        /*
                         It is not guaranteed that the main project will be read at this point as this only signals the IDE
                         that a different project has been selected.
                         The same applies when the user selects an open project.
                         */
                        SwingUtilities.invokeLater(closer);
                    }
                } else if (this.currentProject != hotProj) {
                    if (reshower == null && closer == null) {
                        reshower = new ReshowPlugin("You have selected a different project \n"
                                + "If you continue, all current settings will be lost! ");
                        SwingUtilities.invokeLater(reshower);
                    }
                } else if (hotProj == this.currentProject && evt.getPropertyName().equals("hot.configuration")) {
                    MPLABProject.extract(currentProject);
                    String processor = MPLABProject.getProcessor();
                    if (processor != null && !processor.equals(deviceModel.getSelectedDevice())) {
                        /*
                         This is a special condition: device has changed in the main project.
                         */
                        if (reshower == null) {
                            reshower = new ReshowPlugin(null);
                            SwingUtilities.invokeLater(reshower);
                        }
                    } else {
                        // A toolchain or version change alone keeps the device, so all used
                        // managers and modules are marked for regeneration before the reshow.
                        if (MPLABProject.isCompilerNew()) {
                            markAllForRegeneration();
                            if (reshower == null) {
                                reshower = new ReshowPlugin("You have selected a different compiler \n"
                                        + "If you continue without saving, any changes since the last Code Generation will be lost!\n\n");
                                SwingUtilities.invokeLater(reshower);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void releasePin(Pin pin) {
        if (pinManager != null && pin != null) {
            pinManager.deselectPin(pin);
        }
    }

    @Override
    public void removeAlert(Module module) {
        if (moduleWindow != null) {
            moduleWindow.refreshSelectedModules();
        }
    }

    /**
     * When the last interrupt of any module goes, the Interrupt Manager entry is removed and the
     * manager cleaned up.
     */
    @Override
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
     * Unlike addToGenerateList this does not check whether the name is present; List.remove simply
     * does nothing for a missing name.
     */
    @Override
    public void removeFromGenerateList(Generatable module) {
        if (module instanceof ModuleMode) {
            deviceModel.removeNeedGeneration((ModuleMode) module);
        }
        generateList.remove(module.getName());
        moduleWindow.refreshSelectedModules();
        displayGenerateMessage();
    }

    @Override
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

    @Override
    public void removeNeedsFocus(Module module) {
        moduleWindow.needsFocus(module);
    }

    @Override
    public void reportAlert(Module module) {
        if (moduleWindow != null) {
            moduleWindow.refreshSelectedModules();
        }
    }

    /**
     * Same locked-pin rule as isPinAvailable: returns null instead of selecting the pin.
     */
    @Override
    public Pin requestPin(String pinName, Module module) {
        if (!isReloading) { // when reloading we should ignore locked pps pins as they were not registered as locked pps pins
            if (isEnablingModule) {
                if (pinManager.isPPSFunction(pinName, module) && getDeviceFamily().equals("mcu08")) {
                    return null;
                }
            }
        }

        return pinManager.selectPin(pinName, module);
    }

    /**
     * Lets the user save the printable as an image: one filter per ImageIO reader suffix with PNG
     * preselected, the filter's first extension appended when missing, and the dialog reopened
     * when the user declines to overwrite. Stops after one file is written or when the dialog is
     * cancelled.
     */
    @Override
    public void saveAsImage(MCCPrintable pr, Dimension preferredPrintSize) {
        pr.setProjectName(currentProject.getProjectDirectory().getName());
        final JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        String[] readerFileSuffixes = ImageIO.getReaderFileSuffixes();
        FileFilter selectedf = null;
        fc.setAcceptAllFileFilterUsed(false);
        for (String s : readerFileSuffixes) {
            FileFilter newFilter = new FileNameExtensionFilter("" + s.toUpperCase(Locale.ENGLISH) + " file", s);
            fc.addChoosableFileFilter(newFilter);
            if (s.equals("png")) {
                selectedf = newFilter;
            }
        }
        if (selectedf != null) {
            fc.setFileFilter(selectedf);
        }
        // Falls back to the first offered filter when PNG was not among the suffixes.
        if (fc.getFileFilter() == null) {
            fc.setFileFilter(fc.getChoosableFileFilters()[0]);
        }
        boolean done = false;
        while (!done && fc.showSaveDialog(WindowManager.getDefault().getMainWindow()) == JFileChooser.APPROVE_OPTION) {
            File fileName = fc.getSelectedFile();
            FileNameExtensionFilter fileFilter = (FileNameExtensionFilter) fc.getFileFilter();
            String[] extensions = fileFilter.getExtensions();

            if (!fileName.getPath().endsWith("." + extensions[0])) {
                fileName = new File(fileName.getPath() + "." + extensions[0]);
            }
            if (fileName.exists()) {
                NotifyDescriptor notification = new NotifyDescriptor(
                        "A file named " + fileName.getName() + " exists.\nDo you want to overwrite it?",
                        "Remove module",
                        NotifyDescriptor.YES_NO_OPTION,
                        NotifyDescriptor.WARNING_MESSAGE,
                        null,
                        NotifyDescriptor.NO_OPTION);
                if (DialogDisplayer.getDefault().notify(notification) == NotifyDescriptor.NO_OPTION) {
                    continue;
                }
            }
            done = true;
            // The page is the print size plus a 10-pixel margin per side: preferred 800x600 gives
            // an 820x620 image with the printable area at (10, 10).
            PageFormat pf = new PageFormat();
            Paper paper = new Paper();
            paper.setSize(preferredPrintSize.width + 20, preferredPrintSize.height + 20);
            paper.setImageableArea(10, 10, preferredPrintSize.width, preferredPrintSize.height);
            pf.setPaper(paper);

            BufferedImage bi = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
            final Graphics graphics = bi.getGraphics();
            final Graphics newGraphics = graphics.create();
            // White is filled through a second Graphics on the same image, so the printable then
            // draws over a white background instead of black.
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
     * Dispatches by source: main window events, module window events, and pin selection events
     * from the pin manager.
     */
    @Override
    public void viewerChanged(ViewerEvent evt) {
        Object source = evt.getSource();
        if (source.equals(mainWindow)) {
            pcgTopComponentsViewerChanged(evt);
        } else if (source.equals(moduleWindow)) {
            modulesWindowViewerChanged(evt);
        } else if (source.equals(pinManager)) {
            Pin lastModifiedPin = (Pin) evt.getValue();
            if (evt.getProperty().equals("pinSelected")) {
                // The using module may refuse the pin; a non-null reason deselects it again, and
                // an empty reason does so without a message.
                String pinAllocated = lastModifiedPin.getUsingModule().getUsedMode().pinAllocated(lastModifiedPin);
                if (pinAllocated != null) {// we could not allocated pin
                    if (!pinAllocated.isEmpty()) {
                        printToOutputWindow("MCC: Module refused pin because: " + pinAllocated);
                    }
                    pinManager.deselectPin(lastModifiedPin);
                }
            } else if (evt.getProperty().equals("pinDeselected")) {
                lastModifiedPin.getUsingModule().getUsedMode().pinDeallocated(lastModifiedPin);
            }
        }
    }

    /**
     * Always closes the pin window and releases the device model, managers and generate list; only
     * with isClosing does it also remove project listeners and close the module, main and output
     * windows. The finally block clears class-level state even when teardown throws.
     */
    @Override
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
            if (pinManWin != null) {
                pinManWin.closeByUs();
            }
            if (isClosing) {
                if (moduleWindow != null) {
                    moduleWindow.closeByUs();
                    moduleWindow.removeViewerListener(this);
                }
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
                //remove enabled modules loop
                List<Module> enabledModules = deviceModel.getEnabledModules();
                // Walks from the end, which keeps the remaining indices valid if removing a module
                // shrinks the list.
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
                pinManager.removePinListener(PluginManager.this);
                pinManager.cleanUp();
                pinManager = null;
            }

            if (moduleWindow != null) {
                moduleWindow.cleanUp();
            }
            if (mainWindow != null) {
                mainWindow.setGenerateMessage(-1);
                mainWindow.cleanUp();
            }
            generateList.clear();
        } catch (Exception e) {
            log.log(Level.SEVERE, "", e);
        } finally {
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

    @Override
    protected void handleConfigurationBitPin(ConfigurationBit configBit) {
        // The output window is set aside during this call, so messages printed while the pin
        // manager handles the bit are dropped; it is restored afterwards.
        OutputWindowImpl temporary = outputWindowInstance;
        outputWindowInstance = null;
        pinManager.handleConfigurationBitPin(configBit);
        outputWindowInstance = temporary;
    }

    @Override
    protected Pin lockPin(FunctionalityManager manager, String pinAlias) {
        return pinManager.lockPin(manager, pinAlias);
    }

    /**
     * Closes the pin window and resets its button when the released module leaves no pins to
     * display.
     */
    @Override
    protected void releaseModule(Module requester, Module requestedModule, ModuleEventListener pel) {
        super.removeUsing(requester, requestedModule, pel);
        if (moduleWindow != null) {
            moduleWindow.refreshSelectedModules();
        }
        if (pinManager != null && !pinManager.hasPinsToDisplay()) {
            if (pinManWin != null) {
                pinManWin.closeByUs();
                mainWindow.setPinManagerButtonState(false);
            }
        }
    }

    /**
     * Full control requires canTakeOverModule to return something other than -1. Returns null for
     * an unknown module, the requester itself or a module already under control; otherwise enables
     * it when needed and records the requester as a user unless enabling put it under control.
     */
    @Override
    protected Module requestModule(Module requester, String requestedModule, String requestedModuleMode, ModuleEventListener mel, boolean fullControl) {
        if (fullControl) {
            int canTakeOverModuleStatus = canTakeOverModule(requestedModule);
            if (canTakeOverModuleStatus == -1) {
                return null;
            }
        }
        Module enableModule = deviceModel.getModule(requestedModule);
        if (enableModule == null || enableModule == requester || enableModule.isUnderControl()) {
            enableModule = null;
        } else {
            if (!deviceModel.getEnabledModules().contains(enableModule) && (!isReloading || fullControl)) {
                // while reloading, only modules requested with full control are enabled here
                enableModule(requestedModule, requestedModuleMode);
            }
            if (!enableModule.isUnderControl()) {
                super.addUsingModule(enableModule, requester, mel, fullControl);
            }
            moduleWindow.refreshSelectedModules();
        }

        return enableModule;
    }

    /**
     * Needs the IDE's main project: with none, an error is shown and the window or plugin closed;
     * with an unsupported device, the supported list is shown and the plugin closed. For a
     * supported device it sets the UI colors, reads the product version, opens the main window,
     * registers listeners once and starts loading.
     */
    @Override
    protected final void show() {
        currentProject = HotProject.getProject();
        SaxParser parser = new SaxParser(new File(this.base.getAbsolutePath() + File.separator + "xmlfiles"));
        if (currentProject != null) {
            MPLABProject.extract(currentProject);
            String processor = MPLABProject.getProcessor();
            if (processor != null) {
                boolean supportedProcessor = parser.isDeviceSupported(processor);
                if (supportedProcessor) {
                    Color color;
                    // On other systems the panel background is copied into a plain Color; on Mac a
                    // fixed light gray is used.
                    if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).
                            contains("mac")) {
                        color = new Color(226, 226, 226);
                    } else {
                        color = UIManager.getColor("Panel.background");
                        color = new Color(color.getRGB());
                    }
                    UIManager.getDefaults().put("PCG.warningColor", Color.BLACK);
                    UIManager.getDefaults().put("PCG.backgroundColor", color);
                    try {
                        SaxParser saxParser = new SaxParser(new File(this.base.getAbsolutePath() + File.separator + "xmlfiles"));
                        Map<String, Map<String, Property>> pluginConfigurationMap = saxParser.getPluginConfigurationMap();
                        Map<String, Property> generalProperties = pluginConfigurationMap.get("general");
                        Property versionProperty = generalProperties.get("productVersion");
                        // The current version is kept when the property is missing or has an empty
                        // name.
                        this.version = (versionProperty == null || versionProperty.getName().isEmpty()) ? version : versionProperty.getValue();
                        saxParser.cleanUp();
                    } catch (Exception e) {
                        Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not read the productVersion from the XML file!");
                    }
                    this.updateOptions();
                    if (mainWindow == null) {
                        mainWindow = CMTopComponent.findInstance();
                        Mode windowMode = WindowManager.getDefault().findMode("editor");
                        if (windowMode != null) {
                            windowMode.dockInto(mainWindow);
                        }
                    }
                    if (!this.hotProjListener) {
                        HotProject.addPropertyChangeListener(this);
                        this.hotProjListener = true;
                    }
                    mainWindow.enablee();
                    mainWindow.addViewerListener(this);
                    mainWindow.setBackgroundColor(color);
                    if (!mainWindow.isOpened()) {
                        mainWindow.open();
                    }
                    mainWindow.disableGenerateCodeButton();
                    mainWindow.requestActive();
                    // load returns at once; the windows are filled later by Load on the event
                    // thread.
                    this.load(processor);
                    // The flags keep listeners from being registered twice across reshows, since
                    // cleanUp removes them only when closing.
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
                    DialogDescriptor descriptor = new DialogDescriptor(containerPanel, "MCC Supported Devices", true, opt, opt[0], DialogDescriptor.DEFAULT_ALIGN, null, null);
                    descriptor.setMessageType(DialogDescriptor.PLAIN_MESSAGE);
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
                    new Object[]{"OK"}, "OK");
            DialogDisplayer.getDefault().notify(descriptor);
            if (mainWindow != null && mainWindow.isOpened()) {
                mainWindow.close();
            } else {
                this.closePlugin();
            }
        }
        parser.cleanUp();
    }

    @Override
    protected boolean showYesNoConfirmation(String title, String message) {
        // No is the default, and any answer other than Yes, including closing the dialog, returns
        // false.
        NotifyDescriptor notification = new NotifyDescriptor(
                message,
                title,
                NotifyDescriptor.YES_NO_OPTION,
                NotifyDescriptor.WARNING_MESSAGE,
                null,
                NotifyDescriptor.NO_OPTION);
        Object notify = DialogDisplayer.getDefault().notify(notification);
        return notify == NotifyDescriptor.YES_OPTION;
    }

    @Override
    protected void unlockPin(FunctionalityManager manager, Pin pin) {
        pinManager.unlockPin(manager, pin);
    }

    /**
     * Reads the options each time it is called; defaults are remove files yes, delete files no,
     * and confirm before removing a module or pin yes.
     */
    protected final void updateOptions() {
        removeFilesFromProject = NbPreferences.forModule(
                PluginManager.class).getBoolean("CMRemoveFiles", true);
        deleteFilesFromProject = NbPreferences.forModule(
                PluginManager.class).getBoolean("CMDeleteFiles", false);
        askBeforeRemoveModule = NbPreferences.forModule(
                PluginManager.class).getBoolean("CMRemoveModule", true);
        askBeforeRemovePin = NbPreferences.forModule(PluginManager.class).getBoolean("CMRemovePin", true);
    }

    /**
     * "system" and "interrupt manager" (any case) show the matching manager's viewer; any other
     * name shows that module's current mode viewer and clears its focus flag. Unknown names change
     * nothing.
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
                    Module viewModule = deviceModel.getModule(selectedModule);
                    if (viewModule != null) {
                        viewModule.setNeedsFocus(false);
                        mainWindow.setView(selectedModuleTitle, viewModule.getUsedMode().getViewer());
                    }
                }
            }
        }
    }

    void bringToFront() {
    }

    private void closePlugin() {
        this.isClosing = true;
        cleanUp();
    }

    /**
     * This method will create the file generation configuration file and add
     * it to the project's external files.
     *
     * @param project
     *
     * @return the created configuration file
     */
    private File createConfiguration(Project project) {
        // Creates device_config.mcc in the project folder and lists it under External Files,
        // replacing an item whose name differs. A failure is logged and the result comes from a
        // null file object.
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
                importantFilesFolder.addItem(ItemFactory.createItem(projectFold, config.getNameExt()));
            } else {
                if (!item.getFileObject().getNameExt().equals(config.getNameExt())) {
                    importantFilesFolder.removeItem(item);
                    importantFilesFolder.addItem(ItemFactory.createItem(projectFold, config.getNameExt()));
                }
            }
        } catch (IOException ex) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, "Could not create the configuration file" + projectFold.getPath() + "/" + "device_config" + ".pcg", ex);
        }
        return FileUtil.toFile(config);
    }

    /**
     * The tooltip lists each pending name separated by line breaks: ["EUSART1", "TMR0"] gives
     * "<html>Modules which need to be generated:<br>EUSART1<br>TMR0</html>".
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
     * Order matters: pin patterns are set before enableMode, the pin window opens and the module
     * is added to it, then the model and extra actions follow. Any exception resets the module and
     * drops its pin patterns, and the module is returned either way.
     */
    private Module enableModule(Module module, String mode) {
        ModuleMode newModule = super.setActiveMode(module, mode);

        try {
            boolean hasPins = pinManager.hasPins(module);
            if (hasPins && newModule.hasPinPatterns()) { //we need to set the pin patterns if any
                pinManager.setPinPatterns(module.getModuleName(), newModule.getPinPatterns());
            }
            //there is a possibility that these methods also cause exceptions.
            newModule.enableMode();
            newModule.updateViewer();
            if (hasPins) {
                openPinManagerWindow();
                pinManager.addDisplayableModule(module);
            }
            deviceModel.addEnabledModule(module);
            newModule.additionalActions();
            if (!isReloading) {
                moduleWindow.addEnabledModule(module, true);//we sort the modules when reloading
                //we do not want to enable the module here when reloading as this will lead to some weird behavior in the moduleWindow
            }
        } catch (Exception ex) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, "There was an exception when trying to enable the module " + newModule.getModuleName(), ex);
            try {
                resetModule(module);
                pinManager.removePinPatterns(module.getModuleName());
            } catch (Exception e) {
                log.log(Level.SEVERE, "", e);
            }
            printToOutputWindow("Could not enable the " + newModule.getModeName() + " for the " + module.getModuleName() + " module. Please report this issue on the forum or at help@vendor.example!", Color.RED);
        }
        return module;
    }

    /**
     * Returns null for a null name or a name the device model does not know.
     */
    private Module enableModule(String moduleName, String mode) {
        if (moduleName != null) {
            Module module = deviceModel.getModule(moduleName);
            if (module != null) {
                return this.enableModule(module, mode);
            }
        }
        return null;
    }

    /**
     * Returns device_config.mcc from the project folder or null; when found it is also added to
     * External Files if not yet listed.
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
                importantFilesFolder.addItem(ItemFactory.createItem(projectFold, configuration.getNameExt()));
            }
        }
        return configuration;
    }

    /**
     * The listener fires when the task ends, including after DataLoader closed the plugin, which
     * is why Load checks mainWindow first.
     */
    private void load(String processor) {
        TaskListener listener = new TaskListener() {
            @Override
            public void taskFinished(Task task) {
                /**
                 * When the loading of the pcg xml file is finished the UI is
                 * updated. The class which is passed for invokeLater must
                 * implement the Runnable interface.
                 */
                SwingUtilities.invokeLater(new Load());
            }
        };
        RequestProcessor.getDefault().post(new DataLoader(processor)).addTaskListener(listener);

    }

    /**
     * Needs managers and the device model from Load. Used managers are marked failed and queued,
     * and enabled modules other than GPIO and controlled ones are queued.
     */
    private void markAllForRegeneration() {
        for (FunctionalityManager manager : managers) {
            if (manager.isUsed()) {
                manager.codeGenerationFailed();
                this.addToGenerateList(manager);
            }
        }
        List<Module> enabledModules = deviceModel.getEnabledModules();
        for (Module module : enabledModules) {
            //in case we have blocked modules.
            if (!module.getModuleName().equalsIgnoreCase("gpio") && !module.isUnderControl()) {
                this.addToGenerateList(module.getUsedMode());
            }
        }
    }

    /**
     * Pair values carry the mode or title first and the module name second. The enabling flag is
     * set only around the user's addModule so the locked-pin rule applies just then.
     */
    private void modulesWindowViewerChanged(ViewerEvent evt) {
        String event = evt.getProperty();
        if (event.equals("addModule")) {
            Pair pair = (Pair) evt.getValue();
            String moduleName = (String) pair.getValue2();
            String mode = (String) pair.getValue1();
            this.isEnablingModule = true;
            enableModule(moduleName, mode);
            this.isEnablingModule = false;
        } else if (event.equals("removeModule")) {
            Pair pair = (Pair) evt.getValue();
            String moduleName = (String) pair.getValue2();
            Module module = deviceModel.getModule(moduleName);
            removeModule(module);
        } else if (event.equals("removeAll")) {
            NotifyDescriptor notification = new NotifyDescriptor(
                    "Are you sure you want to remove all enabled modules?",
                    "Remove all MCC modules",
                    NotifyDescriptor.YES_NO_OPTION,
                    NotifyDescriptor.QUESTION_MESSAGE,
                    null,
                    NotifyDescriptor.NO_OPTION);
            DialogDisplayer.getDefault().notify(notification);
            Object value = notification.getValue();
            if (value == NotifyDescriptor.YES_OPTION) {
                // Per-module confirmation is turned off during remove-all and restored afterwards;
                // exceptions are caught inside, so the restore is reached.
                boolean temp = askBeforeRemoveModule;
                askBeforeRemoveModule = false;
                try {
                    List<Module> toRemove = ModuleUtils.reorderModulesReversed(deviceModel.getEnabledModules());
                    for (Module module : toRemove) {
                        this.removeModule(module);
                    }
                } catch (Exception e) {
                    log.log(Level.SEVERE, "", e);
                }
                askBeforeRemoveModule = temp;
            }
        } else if (event.equals("regenAll")) {
            markAllForRegeneration();
        } else if (event.equals("selectedModule")) {
            Pair values = (Pair) evt.getValue();
            selectedModule = (String) values.getValue2();
            selectedModuleTitle = (String) values.getValue1();
            this.updateView();
        }
    }

    /**
     * Sets the viewer and opens the window only when it is not already open.
     */
    private void openPinManagerWindow() {
        if (!pinManWin.isOpened()) {
            pinManWin.setViewPort(pinManager.getViewer());
            pinManWin.open();
            pinManWin.requestVisible();
            mainWindow.setPinManagerButtonState(true);
        }
    }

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
            // The system module is always regenerated with any other code.
            if (!this.systemModule.needsGeneration()) { //if we add anything to the generate list we also need to regenerate the system module
                this.systemModule.requestGenerate();
            }
            if (this.needsMigration) {
                NotifyDescriptor notification = new NotifyDescriptor(
                        "MCC will migrate the folders from " + this.oldVersion + " to " + this.version
                        + ". This procedure might cause data corruption so it is recommended that you backup your project"
                        + " before continuing!",
                        "MCC Migration",
                        NotifyDescriptor.DEFAULT_OPTION,
                        NotifyDescriptor.WARNING_MESSAGE,
                        new Object[]{"OK"},
                        "OK");
                DialogDisplayer.getDefault().notify(notification);
            }
            ProgressHandle createHandle = ProgressHandleFactory.createHandle("Generating Code");
            // Built on the event thread so the constructor can read currentProject; the generation
            // itself runs under the progress dialog.
            CodeGeneratorTask tr = new CodeGeneratorTask(createHandle);
            ProgressUtils.showProgressDialogAndRun(tr, createHandle, true);
        } else if (event.equals("showOverlay")) {
            showHelpOverlay();
        } else if (event.equals("showOptions")) {
            OptionsDisplayer.getDefault().open("Embedded/MCCOptions");
        } else if (event.equals("activated")) {
            /**
             * If the ModuleWindow and/or PinManager were previously opened but
             * then closed (via the windows tab), these should be reopened upon
             * selecting the MCC plugin window
             */
            if (moduleWindow != null) {
                if (!moduleWindow.isOpened()) {
                    moduleWindow.open();
                }
            }
            if (pinManWin != null) {
                if (pinManager != null) {
                    if (pinManager.hasPinsToDisplay()) {
                        if (!pinManWin.isOpened()) {
                            pinManWin.open();
                        }
                    }
                }
            }
        }
    }

    /**
     * Skipped while migrating and when nothing awaits generation. On Yes the configuration is
     * saved through a task built with a null handle, without generating code; s is prepended to
     * the question.
     */
    private void promptForForcedSave(String s) {
        if (!this.needsMigration) {
            //we do not ask for anything if we are migrating the configuration. As this might lead to to data corruption we will rather not save.
            if (!generateList.isEmpty()) {
                NotifyDescriptor notification = new NotifyDescriptor(
                        s + "Do you want to save your current configuration?",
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
     * Asks only when askBeforeRemoveModule is set, with No as default. A confirmed removal resets
     * the module, closes the pin window when no pins remain and requests the system module to
     * regenerate.
     */
    private void removeModule(Module module) {
        Object notify = NotifyDescriptor.YES_OPTION;
        if (askBeforeRemoveModule) {
            NotifyDescriptor notification = new NotifyDescriptor(
                    "Are you sure you want to disable the " + module.getModuleName() + "::" + module.getUsedMode().getModeName() + " module ? You will lose all your settings",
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
            if (systemModule != null && !this.systemModule.needsGeneration()) {
                this.systemModule.requestGenerate();
            }
        }
    }

    /**
     * Collects help areas only for windows that are open and showing, so hidden windows add no
     * boxes; the overlay then covers the main IDE window.
     */
    private void showHelpOverlay() {

        Frame frame = WindowManager.getDefault().getMainWindow();
        Rectangle coordinatesPM;
        ArrayList<OverlayAreaObject> areas = new ArrayList<OverlayAreaObject>();
        if (moduleWindow != null && moduleWindow.isShowing() && moduleWindow.isVisible() && moduleWindow.isOpened()) {
            //modulewindow
            Rectangle coordinates = OverlayHelpDisplayer.getCoordinates(frame, moduleWindow.getDRComponent());
            OverlayAreaObject dr = new OverlayAreaObject(coordinates, "Device Resources Area",
                    "All the available and supported peripherals for the selected device are displayed here. Expanding the nodes"
                    + " will reveal instances and different modes of operation.");
            areas.add(dr);
            coordinates = OverlayHelpDisplayer.getCoordinates(frame, moduleWindow.getPRComponent());
            dr = new OverlayAreaObject(coordinates, "Project Resources Area",
                    "All the peripherals which were selected and configured are displayed here. Clicking on one of the entries will "
                    + "display the UI in the \"Composer Area ->\"");
            areas.add(dr);
        }
        if (mainWindow.isVisible()) {
            Rectangle coordinates = OverlayHelpDisplayer.getCoordinates(frame, mainWindow.getComposerComponent());
            OverlayAreaObject dr = new OverlayAreaObject(coordinates, "Composer Area",
                    "In this area you will see the UI for the peripheral you have selected in the \"<- Project Resources Area\". "
                    + "Here you will find all settings which you can configure for the selected peripheral");
            areas.add(dr);
        }
        if (pinManWin != null && pinManWin.isShowing() && pinManWin.isVisible() && pinManWin.isOpened()) {//if closed when tryimg to get coordinates we cause an exception
            coordinatesPM = OverlayHelpDisplayer.getCoordinates(frame, pinManWin.getPinManagerComponent());
            OverlayAreaObject dr = new OverlayAreaObject(coordinatesPM, "This is the Pin Manager Area",
                    ""
            );
            areas.add(dr);
            PinManagerViewer pmv = (PinManagerViewer) pinManager.getViewer();
            Rectangle coordinates = OverlayHelpDisplayer.getCoordinates(frame, pmv.getGraphicalPinManagerComponent());
            // keep the area within the pin manager width
            if (coordinatesPM.width < coordinates.width) {
                coordinates.width = coordinatesPM.width;
            }
            dr = new OverlayAreaObject(coordinates, "",
                    "Graphical Pin Manager \n\n"
                    + "Right click on a pin and select what function you want to allocate for it. "
                    + "Hover over the pins to get live information about the pin.");
            areas.add(dr);
            coordinates = OverlayHelpDisplayer.getCoordinates(frame, pmv.getTabularPinManagerComponent());
            // keep the area within the pin manager width
            if (coordinatesPM.width < coordinates.width) {
                coordinates.width = coordinatesPM.width;
            }
            dr = new OverlayAreaObject(coordinates, "",
                    "Tabular Pin Manager \n\n"
                    + "See what pins are available and where you can use them. "
                    + "Allocate them by clicking on the cell. "
                    + "Hide configured ports by clicking the port name");
            areas.add(dr);
        }
        TextLockedPanel p = new TextLockedPanel(areas, false, null);
        OverlayHelpDisplayer help = new OverlayHelpDisplayer(WindowManager.getDefault().getMainWindow(), p);
        help.setVisible(true);
    }

    /**
     * Blocking information dialog naming the tool version found in the saved configuration.
     */
    private void showMigrationMessage() {
        NotifyDescriptor notification = new NotifyDescriptor(
                "MCC detected a configuration generated by version " + this.oldVersion + ".\n"
                + "It is recomended that you regenerate all the files to benefit from all the updates.\n"
                + "Before regenerating it is recommended to backup your project"
                + " as the migration process might lead to data loss!",
                "MCC Configuration Update", NotifyDescriptor.DEFAULT_OPTION,
                NotifyDescriptor.INFORMATION_MESSAGE, new Object[]{"OK"}, "OK");
        DialogDisplayer.getDefault().notify(notification);
    }

}
