/*
 * Reads and writes a project's configuration descriptor: as a decoder whose element callbacks fill
 * a MakeConfigurationBook, and as an encoder that walks the same book. While decoding,
 * startElement opens state, and endElement consumes each element's text into it, passing elements
 * inside a conf to endConfElement. That state is a stack of open folders, the conf being built,
 * the last makeArtifact seen and a source-roots flag. Each conf gets an aux object from every
 * registered provider plus option sets for its toolchain and platform tool; their decoders are
 * registered while the conf is open and removed at its end. Only end() hands the finished confs
 * and active index to the book, then initializes the platform tools' option sets.
 */
package com.microchip.mplab.nbide.embedded.makeproject.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeArtifact;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObjectProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LibraryItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LoadableItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeCustomizationConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.StringConfiguration;

import java.beans.PropertyChangeSupport;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.netbeans.modules.cnd.api.xml.AttrValuePair;
import org.netbeans.modules.cnd.api.xml.VersionException;
import org.netbeans.modules.cnd.api.xml.XMLDecoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoderStream;
import org.openide.filesystems.FileUtil;
import org.openide.util.Lookup;
import org.xml.sax.Attributes;

/**
 * The codec of a configurationDescriptor element: the logical folders and their items, the
 * source roots, the project makefile's name, and each conf with its tools set, its make
 * customization, the auxiliary objects the registered providers make for it (each read by its
 * own codec, under its id), the libraries it links, the images it loads with its own and the
 * files it excludes from its build; and which conf is active. It writes the same elements as it
 * reads.
 */
class ConfigurationXMLCodec extends XMLDecoder implements XMLEncoder {

    /**
     * Written in the opening element, and passed to checkVersion when a file's opening element is
     * read.
     */
    static final int CURRENT_VERSION = 65;

    /**
     * Filled while decoding and read while encoding. Folders, items, source roots and the makefile
     * name are set as their elements end, but the confs only in end().
     */
    private final MakeConfigurationBook book;
    /**
     * Stack of open logicalFolder elements. The top receives itemPath elements and nested folders.
     */
    private final Deque<Folder> folders = new ArrayDeque<>();
    /**
     * Confs in the order their elements close; defaultConf's index refers to these positions.
     */
    private final List<Configuration> confs = new ArrayList<>();
    /**
     * Aux objects and option sets of the conf being read. Their changed flags are cleared when the
     * conf ends, so the values set while reading are not left marked as changed.
     */
    private final List<ConfigurationAuxObject> currentAuxObjects = new ArrayList<>();
    /**
     * Decoders registered for the conf being read. They are deregistered and the list emptied when
     * the conf ends, so the next conf's elements do not reach this conf's objects.
     */
    private final List<XMLDecoder> currentDecoders = new ArrayList<>();
    /**
     * Platform-tool option sets paired with their confs, held until end() because their
     * initialization needs the conf to be in the book. The LinkedHashMap keeps reading order.
     */
    private final Map<OptionConfiguration, MakeConfiguration> toolOptionConfs = new LinkedHashMap<>();
    /**
     * The conf whose element is open, or null outside any conf. Elements go to endConfElement only
     * while it is set, and an item element outside a conf is ignored.
     */
    private MakeConfiguration currentConf;
    /**
     * True only between sourceRootList's start and end, so Elem elements elsewhere are not taken
     * as source roots.
     */
    private boolean inSourceRoots;
    /**
     * The most recently started makeArtifact. The enclosing linker or loadable project item ends
     * after it and takes it from here.
     */
    private MakeArtifact artifact;
    /**
     * Active conf index from defaultConf; stays 0 when that element is absent.
     */
    private int activeIndex;

    ConfigurationXMLCodec(MakeConfigurationBook book) {
        this.book = book;
    }

    @Override
    protected String tag() {
        return "configurationDescriptor";
    }

    @Override
    protected void start(Attributes atts) throws VersionException {
        // Runs on the opening element, before any child element is decoded.
        checkVersion(atts, tag(), CURRENT_VERSION);
    }

    @Override
    protected void end() {
        // The array follows reading order, so activeIndex picks the conf at that position. With no
        // conf elements the array is empty.
        book.init(confs.toArray(new Configuration[0]), activeIndex);
        // the tool's option sets start from the tool's defaults once their confs are in the book (a
        // tool's runtime properties read the conf's assembly); the values read stay
        toolOptionConfs.forEach((optionConf, conf) -> {
            // The copy must be taken before initialize and put back after it; in the other order
            // the defaults would replace the values read from the file.
            Properties read = optionConf.cloneProperties();
            optionConf.initialize(book, conf);
            optionConf.putProperties(read);
            optionConf.clearChanged();
        });
    }

    @Override
    public void encode(XMLEncoderStream xes) {
        xes.elementOpen(tag(), CURRENT_VERSION);
        // The whole folder tree is written first as one nested logicalFolder element. The reader
        // maps an outermost folder named root onto the book's own folder and nests any other
        // folder under it.
        encodeFolder(xes, book.getLogicalFolders());
        List<String> sourceRoots = book.getSourceRoots();
        // An empty list writes no sourceRootList element at all, and the reader then adds no
        // roots.
        if (!sourceRoots.isEmpty()) {
            xes.elementOpen("sourceRootList");
            for (String root : sourceRoots) {
                xes.element("Elem", root);
            }
            xes.elementClose("sourceRootList");
        }
        xes.element("projectmakefile", book.getProjectMakefileName());
        xes.elementOpen("confs");
        for (Configuration conf : book.getConfs().getConfs()) {
            // Each conf receives every project item so encodeConf can list the items that conf
            // excludes. The cast matches the reader, which creates only MakeConfiguration confs.
            encodeConf(xes, (MakeConfiguration) conf, book.getProjectItems());
        }
        xes.elementClose("confs");
        // the first conf is made active where none is, as the reader always did
        xes.element("defaultConf", Integer.toString(Math.max(0, book.getConfs().getConfigurtions().indexOf(book.getConfs().getActive()))));
        xes.elementClose(tag());
    }

    /**
     * Writes a folder as a logicalFolder element holding its subfolders first and then its items'
     * paths. The reader pushes each folder at its start and adds each itemPath to the top of the
     * stack, so this nesting rebuilds the same tree. A missing projectFiles attribute reads back
     * as true.
     */
    private static void encodeFolder(XMLEncoderStream xes, Folder folder) {
        xes.elementOpen("logicalFolder", new AttrValuePair[]{
            new AttrValuePair("name", folder.getName()),
            new AttrValuePair("displayName", folder.getDisplayName()),
            new AttrValuePair("projectFiles", Boolean.toString(folder.isProjectFiles()))});
        for (Folder sub : folder.getFolders()) {
            encodeFolder(xes, sub);
        }
        for (Item item : folder.getItems()) {
            xes.element("itemPath", item.getPath());
        }
        xes.elementClose("logicalFolder");
    }

    /**
     * Writes one conf: tools set, make customization, the optional makeTool, linker libraries,
     * loadables, aux objects and excluded items. type is the configuration type's numeric value,
     * which the reader trims and parses back. The reader matches the conf's children by name, but
     * the option sets' decoders only exist once platformTool and languageToolchain have ended, so
     * the aux objects' elements must follow toolsSet.
     */
    private static void encodeConf(XMLEncoderStream xes, MakeConfiguration conf, Item[] items) {
        xes.elementOpen("conf", new AttrValuePair[]{
            new AttrValuePair("name", conf.getName()),
            new AttrValuePair("type", Integer.toString(conf.getConfigurationType().getValue()))});
        xes.elementOpen("toolsSet");
        xes.element("targetDevice", conf.getDevice().getValue());
        xes.element("targetHeader", conf.getHeader().getValue());
        xes.element("targetPluginBoard", conf.getPluginBoard().getValue());
        xes.element("platformTool", conf.getPlatformTool().getValue());
        xes.element("platformToolSN", conf.getPlatformToolSN().getValue());
        xes.element("languageToolchain", conf.getLanguageToolchain().getMetaID().getValue());
        xes.element("languageToolchainDir", conf.getLanguageToolchain().getDir().getValue());
        xes.element("languageToolchainVersion", conf.getLanguageToolchain().getVersion().getValue());
        xes.element("prebuiltImage", conf.getPrebuiltImage().getValue());
        xes.elementClose("toolsSet");
        MakeCustomizationConfiguration mcc = conf.getMakeCustomizationConfiguration();
        xes.elementOpen("makeCustomizationType");
        xes.element("makeCustomizationPreStepEnabled", Boolean.toString(mcc.isApplyPreBuildStep()));
        xes.element("makeCustomizationPreStep", mcc.getPreBuildStep());
        xes.element("makeCustomizationPostStepEnabled", Boolean.toString(mcc.isApplyPostBuildStep()));
        xes.element("makeCustomizationPostStep", mcc.getPostBuildStep());
        xes.element("makeCustomizationPutChecksumInUserID", Boolean.toString(mcc.isPutChecksumInUserID()));
        xes.element("makeCustomizationEnableLongLines", Boolean.toString(mcc.isHandleLongLines()));
        xes.element("makeCustomizationNormalizeHexFile", Boolean.toString(mcc.isNormalizeHexFile()));
        xes.elementClose("makeCustomizationType");
        // These elements are written only for user-makefile confs. When they are absent, the
        // reader leaves these fields as the new conf had them.
        if (conf.isUserMakefileConfiguration()) { // the user makefile's commands and images
            xes.elementOpen("makeTool");
            xes.element("buildCommandWorkingDir", conf.getWorkingDirectory().getValue());
            xes.element("buildCommand", conf.getBuildCommand().getValue());
            xes.element("debugBuildCommand", conf.getDebugBuildCommand().getValue());
            xes.element("cleanCommand", conf.getCleanCommand().getValue());
            xes.element("imageName", conf.getImageName().getValue());
            xes.element("debugImageName", conf.getDebugImageName().getValue());
            xes.element("userIncludedPaths", conf.getUserIncludedPaths().getValue());
            xes.element("userMacros", conf.getUserMacros().getValue());
            xes.elementClose("makeTool");
        }
        xes.elementOpen("linkerTool");
        xes.elementOpen("linkerLibItems");
        for (LibraryItem lib : conf.getLinkerConfiguration().getLibrariesConfiguration().getValue()) {
            // A project library is written with its artifact so the reader can rebuild a
            // LibraryItem.ProjectItem. Any other library is written by path and read back as a
            // LibraryItem.FileItem.
            if (lib instanceof LibraryItem.ProjectItem) {
                encodeArtifact(xes, "linkerLibProjectItem", ((LibraryItem.ProjectItem) lib).getMakeArtifact());
            } else {
                xes.element("linkerLibFileItem", lib.getPath());
            }
        }
        xes.elementClose("linkerLibItems");
        xes.elementClose("linkerTool");
        xes.elementOpen("loading");
        for (LoadableItem loadable : conf.getLoading().getExtraLoadables().getValue()) {
            // isProject picks the form. Non-project loadables are written by path and come back as
            // LoadableItem.FileItem.
            if (loadable.isProject()) {
                encodeArtifact(xes, "loadableProjectItem", loadable.getMakeArtifact());
            } else {
                xes.element("loadableFileItem", loadable.getPath());
            }
        }
        xes.elementClose("loading");
        // Each aux object writes its own elements through its encoder, in the order getAuxObjects
        // gives.
        for (ConfigurationAuxObject aux : conf.getAuxObjects()) {
            aux.getXMLEncoder().encode(xes);
        }
        // the files this configuration leaves out of its build
        for (Item item : items) {
            // Only excluded items are written, each with ex set to true. An item with no element
            // keeps the excluded value it already had when the file is read.
            if (item.getItemConfiguration(conf).getExcluded().getValue()) {
                xes.element("item", new AttrValuePair[]{new AttrValuePair("path", item.getPath()), new AttrValuePair("ex", "true")});
            }
        }
        xes.elementClose("conf");
    }

    /**
     * Another project's output, in an element of the given name.
     */
    private static void encodeArtifact(XMLEncoderStream xes, String itemName, MakeArtifact artifact) {
        xes.elementOpen(itemName);
        // DOP comes from getDebuggableFile(true). BL is the build flag as text, which the reader
        // treats as true unless it is exactly false.
        xes.element("makeArtifact", new AttrValuePair[]{
            new AttrValuePair("PL", artifact.getProjectLocation()),
            new AttrValuePair("CN", artifact.getConfigurationName()),
            new AttrValuePair("OP", artifact.getOutput()),
            new AttrValuePair("DOP", artifact.getDebuggableFile(true)),
            new AttrValuePair("BL", Boolean.toString(artifact.getBuild()))});
        xes.elementClose(itemName);
    }

    /**
     * Handles elements that carry attributes or open state. Elements whose content is text are
     * handled when they end.
     */
    @Override
    protected void startElement(String name, Attributes atts) {
        switch (name) {
            case "makeArtifact":
                // PL, CN, OP and DOP go to the constructor in that order, matching encodeArtifact.
                // An absent attribute gives null.
                artifact = new MakeArtifact(atts.getValue("PL"), atts.getValue("CN"), atts.getValue("OP"), atts.getValue("DOP"));
                // Build defaults to true: a missing BL and any text other than false both give
                // true.
                artifact.setBuild(!"false".equals(atts.getValue("BL")));
                break;
            case "logicalFolder": {
                String folderName = atts.getValue("name");
                String displayName = atts.getValue("displayName");
                boolean projectFiles = !"false".equals(atts.getValue("projectFiles"));
                Folder folder;
                // Only an outermost folder named root maps onto the book's existing root folder.
                // Any other outermost folder becomes a child of that root, and nested folders
                // become children of the stack's top. In every case the folder is pushed so that
                // its end can pop it.
                if (folders.isEmpty() && "root".equals(folderName)) {
                    folder = book.getLogicalFolders();
                } else {
                    Folder parent = folders.isEmpty() ? book.getLogicalFolders() : folders.peek();
                    // A missing displayName falls back to the folder name. Folders read here
                    // always get the SOURCE_LOGICAL_FOLDER kind.
                    folder = parent.addNewFolder(folderName, displayName == null ? folderName : displayName,
                            projectFiles, Folder.Kind.SOURCE_LOGICAL_FOLDER);
                }
                folders.push(folder);
                break;
            }
            case "sourceRootList":
                inSourceRoots = true;
                break;
            case "conf":
                // The type attribute is required; it is trimmed and parsed as a decimal int.
                int type = Integer.parseInt(atts.getValue("type").trim());
                currentConf = new MakeConfiguration(book.getBaseDir(), atts.getValue("name"), type);
                // One PropertyChangeSupport per conf, with the new conf as its source, is shared
                // by all of that conf's provider aux objects.
                PropertyChangeSupport pcs = new PropertyChangeSupport(currentConf);
                // Every provider found in the default Lookup adds one initialized aux object to
                // this conf. The object's decoder stays registered until the conf ends, so the
                // elements under its id inside this conf reach it.
                for (ConfigurationAuxObjectProvider provider : Lookup.getDefault().lookupAll(ConfigurationAuxObjectProvider.class)) {
                    ConfigurationAuxObject aux = provider.factoryCreate(book.getBaseDir(), pcs);
                    aux.initialize();
                    currentConf.addAuxObject(aux);
                    currentAuxObjects.add(aux);
                    registerConfDecoder(aux.getXMLDecoder());
                }
                break;
            case "item":
                // An item is applied only inside a conf, and only when the book already has a
                // project item at that path. In files written by encode, the folders come before
                // the confs, so their items exist by then. Exactly true excludes the item; any
                // other ex value, including none, marks it as not excluded.
                Item item = currentConf == null ? null : book.findProjectItemByPath(atts.getValue("path"));
                if (item != null) {
                    item.getItemConfiguration(currentConf).getExcluded().setValue("true".equals(atts.getValue("ex")));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void endElement(String name, String currentText) {
        // The cases below return, so their elements never reach endConfElement. Every other
        // element's text goes there, but only while a conf is open.
        switch (name) {
            case "logicalFolder":
                // Pops the folder pushed at its start, making its parent the top again.
                folders.pop();
                return;
            case "itemPath":
                // Each item goes into the innermost open logicalFolder. Its path text is passed
                // unchanged, together with the project base directory as a FileObject.
                folders.peek().addItem(new Item(FileUtil.toFileObject(FileUtil.normalizeFile(new java.io.File(book.getBaseDir()))), currentText));
                return;
            case "Elem":
                if (inSourceRoots) {
                    book.addSourceRoot(currentText);
                }
                return;
            case "sourceRootList":
                inSourceRoots = false;
                return;
            case "projectmakefile":
                book.setProjectMakefileName(currentText);
                return;
            case "defaultConf":
                // The text is trimmed before parsing, so surrounding whitespace is accepted. The
                // index refers to positions in confs.
                activeIndex = Integer.parseInt(currentText.trim());
                return;
            case "conf":
                // Teardown runs here, after every child of the conf has been decoded: decoders
                // removed, change flags cleared, then the conf appended to confs, where its
                // position becomes its index.
                for (XMLDecoder decoder : currentDecoders) {
                    deregisterXMLDecoder(decoder);
                }
                currentDecoders.clear();
                for (ConfigurationAuxObject aux : currentAuxObjects) {
                    aux.clearChanged();
                }
                currentAuxObjects.clear();
                confs.add(currentConf);
                // Cleared so that elements after the conf, such as defaultConf, are not passed to
                // endConfElement.
                currentConf = null;
                return;
            default:
                break;
        }
        if (currentConf != null) {
            endConfElement(name, currentText);
        }
    }

    /**
     * Registers the decoder of one of the current conf's objects; the same decoder is deregistered
     * at the conf's end (getXMLDecoder makes a new one on each call).
     */
    private void registerConfDecoder(XMLDecoder decoder) {
        currentDecoders.add(decoder);
        registerXMLDecoder(decoder);
    }

    /**
     * The option sets of the configuration's toolchain, with their grammars' defaults, read from
     * the elements of their ids that follow.
     */
    private void addOptionConfigurations() {
        LanguageToolchainMeta meta = currentConf.getLanguageToolchain().getToolchainMeta();
        // With no meta for the toolchain ID just read, the conf gets no toolchain option sets. Ids
        // without a signature are skipped.
        if (meta == null) {
            return;
        }
        for (String id : meta.getConfigurationObjectIDs()) {
            if (meta.getSignature(id) == null) {
                continue;
            }
            OptionConfiguration optionConf = new OptionConfiguration(id, meta.getSignature(id));
            // Initialized at once, before any of its elements are read, so the values read are set
            // over its defaults. The platform tool's set instead waits for end().
            optionConf.initialize(book, currentConf);
            currentConf.addAuxObject(optionConf);
            currentAuxObjects.add(optionConf);
            registerConfDecoder(optionConf.getXMLDecoder());
        }
    }

    /**
     * The option set of the configuration's platform tool (its properties, e.g. the simulator's
     * trace options), read from the element of its id that follows, as the Properties page writes
     * it; the assembly hands these to the tool's session. It starts from the tool's defaults in
     * end(), when its conf is in the book.
     */
    private void addPlatformToolOptionConfiguration(String toolID) {
        PlatformToolMeta meta = PlatformToolMetaManager.getTool(toolID);
        // No option set is made for an unknown tool id, or for a tool whose configuration object
        // id has no signature.
        if (meta == null || meta.getSignature(meta.getConfigurationObjectID()) == null) {
            return;
        }
        OptionConfiguration optionConf = new OptionConfiguration(meta.getConfigurationObjectID(), meta.getSignature(meta.getConfigurationObjectID()));
        // Not initialized here; end() initializes it with this conf after book.init.
        toolOptionConfs.put(optionConf, currentConf);
        currentConf.addAuxObject(optionConf);
        currentAuxObjects.add(optionConf);
        registerConfDecoder(optionConf.getXMLDecoder());
    }

    /**
     * Sets the conf field that the element's name selects, from the element's text. Names not
     * listed are ignored.
     */
    private void endConfElement(String name, String text) {
        MakeCustomizationConfiguration mcc = currentConf.getMakeCustomizationConfiguration();
        switch (name) {
            case "targetDevice":
                currentConf.getDevice().setValue(text);
                break;
            case "targetHeader":
                currentConf.getHeader().setValue(text);
                break;
            case "targetPluginBoard":
                currentConf.getPluginBoard().setValue(text);
                break;
            case "platformTool":
                currentConf.getPlatformTool().setValue(text);
                // Reading platformTool also adds that tool's option set, so the tool's options
                // element must come later in the same conf to be decoded.
                addPlatformToolOptionConfiguration(text);
                break;
            case "platformToolSN":
                currentConf.getPlatformToolSN().setValue(text);
                break;
            case "languageToolchain":
                // The toolchain's option sets are added as soon as its ID is read, before the dir
                // and version elements that follow are set.
                currentConf.getLanguageToolchain().setMetaID(new StringConfiguration(null, text));
                addOptionConfigurations();
                break;
            case "languageToolchainDir":
                currentConf.getLanguageToolchain().setDir(new StringConfiguration(null, text));
                break;
            case "languageToolchainVersion":
                currentConf.getLanguageToolchain().setVersion(new StringConfiguration(null, text));
                break;
            case "prebuiltImage":
                currentConf.getPrebuiltImage().setValue(text);
                break;
            case "makeCustomizationPreStepEnabled":
                mcc.setApplyPreBuildStep(Boolean.parseBoolean(text));
                break;
            case "makeCustomizationPreStep":
                mcc.setPreBuildStep(text);
                break;
            case "makeCustomizationPostStepEnabled":
                mcc.setApplyPostBuildStep(Boolean.parseBoolean(text));
                break;
            case "makeCustomizationPostStep":
                mcc.setPostBuildStep(text);
                break;
            case "makeCustomizationPutChecksumInUserID":
                mcc.setPutChecksumInUserID(Boolean.parseBoolean(text));
                break;
            case "makeCustomizationEnableLongLines":
                mcc.setHandleLongLines(Boolean.parseBoolean(text));
                break;
            case "makeCustomizationNormalizeHexFile":
                mcc.setNormalizeHexFile(Boolean.parseBoolean(text));
                break;
            case "buildCommandWorkingDir":
                currentConf.getWorkingDirectory().setValue(text);
                break;
            case "buildCommand":
                currentConf.getBuildCommand().setValue(text);
                break;
            case "debugBuildCommand":
                currentConf.getDebugBuildCommand().setValue(text);
                break;
            case "cleanCommand":
                currentConf.getCleanCommand().setValue(text);
                break;
            case "imageName":
                currentConf.getImageName().setValue(text);
                break;
            case "debugImageName":
                currentConf.getDebugImageName().setValue(text);
                break;
            case "userIncludedPaths":
                currentConf.getUserIncludedPaths().setValue(text);
                break;
            case "userMacros":
                currentConf.getUserMacros().setValue(text);
                break;
            case "linkerLibProjectItem":
                // Takes the artifact from the most recently started makeArtifact, which in files
                // written by encode is the one nested inside this element.
                currentConf.getLinkerConfiguration().getLibrariesConfiguration().add(new LibraryItem.ProjectItem(artifact));
                break;
            case "linkerLibFileItem":
                // A file item keeps only the element's text, as its path.
                currentConf.getLinkerConfiguration().getLibrariesConfiguration().add(new LibraryItem.FileItem(text));
                break;
            case "loadableProjectItem":
                currentConf.getLoading().getExtraLoadables().add(new LoadableItem.ProjectItem(artifact));
                break;
            case "loadableFileItem":
                currentConf.getLoading().getExtraLoadables().add(new LoadableItem.FileItem(text));
                break;
            default:
                break;
        }
    }
}
