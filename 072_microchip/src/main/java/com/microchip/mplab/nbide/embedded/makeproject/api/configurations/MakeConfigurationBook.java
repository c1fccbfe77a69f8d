package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ConfigurationXMLWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.project.Project;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * The book of an embedded project: its configurations and which one is active, its logical
 * folders with the file items, its source roots and the name of its project makefile.
 */
public class MakeConfigurationBook extends ConfigurationBook {

    /**
     * The misspelling is part of the public name, so renaming it changes the API.
     */
    public static final String DEFAULT_PROJECT_MAKFILE_NAME = "Makefile";

    private final String baseDir;
    private String projectMakefileName = DEFAULT_PROJECT_MAKFILE_NAME;
    /**
     * The root of every logical folder. It is made once, and the book keeps it for its whole life.
     */
    private final Folder logicalFolders = new Folder(null, "root", "root", true, Folder.Kind.ROOT);
    private final List<String> sourceRoots = new ArrayList<>();
    private boolean modified;
    private Project project;
    private Folder externalFileItems;
    /**
     * Copy-on-write, so a listener may add listeners while an event is being fired without
     * breaking the loop.
     */
    private final List<ChangeListener> libraryItemsListeners = new CopyOnWriteArrayList<>();
    private final List<ChangeListener> loadableItemsListeners = new CopyOnWriteArrayList<>();

    public MakeConfigurationBook(String baseDir) {
        this.baseDir = baseDir;
        // Links the root back to this book before any folder or item is added under it.
        logicalFolders.setConfigurationBook(this);
    }

    /**
     * The book of the project (its ConfigurationBookProvider's), or null when it has none.
     */
    public static MakeConfigurationBook getMakeConfigurationDescriptor(Project project) {
        // A project whose lookup holds no provider has no book, so callers must allow for null.
        ConfigurationBookProvider provider = project.getLookup().lookup(ConfigurationBookProvider.class);
        return provider == null ? null : provider.getConfigurationBook();
    }

    /**
     * The logical folder of the project's important files (those outside its sources).
     */
    public void setExternalFileItems(Folder folder) {
        externalFileItems = folder;
    }

    /**
     * Adds a library that every configuration's image is linked with.
     */
    public void addLibraryItem(LibraryItem item) {
        for (Configuration conf : getConfs().getConfs()) {
            ((MakeConfiguration) conf).getLinkerConfiguration().getLibrariesConfiguration().add(item);
        }
        modified = true;
        // Action 0 means added. The flag tells listeners whether the item is another project. The
        // book is marked modified before listeners run, so they already see it as unsaved.
        fire(libraryItemsListeners, new LibraryItemChangeEvent(this, 0, item instanceof LibraryItem.ProjectItem));
    }

    /**
     * Takes the library of the item's path out of every configuration.
     */
    public void removeLibraryItem(LibraryItem item) {
        remove(conf -> conf.getLinkerConfiguration().getLibrariesConfiguration(), item);
        // Action 1 means removed. The item given is only matched by path, so any item with the
        // same path works.
        fire(libraryItemsListeners, new LibraryItemChangeEvent(this, 1, item instanceof LibraryItem.ProjectItem));
    }

    /**
     * The libraries of all configurations, each path once.
     */
    public List<LibraryItem> getLibraryItems() {
        return items(conf -> conf.getLinkerConfiguration().getLibrariesConfiguration());
    }

    public boolean hasLibraryItem(LibraryItem item) {
        return Arrays.stream(getConfs().getConfs()).anyMatch(conf -> ((MakeConfiguration) conf).isLibraryItemUsed(item));
    }

    /**
     * Libraries are linked into the active configuration's image.
     */
    public boolean canHaveLibraryItem() {
        // Checked for null first, because a book with no configurations has no active one.
        return getActiveConfiguration() != null && getActiveConfiguration().isLinkerConfiguration();
    }

    public void addLibraryItemsChangeListener(ChangeListener listener) {
        libraryItemsListeners.add(listener);
    }

    /**
     * Adds an image that every configuration loads with its own.
     */
    public void addLoadableItem(LoadableItem item) {
        for (Configuration conf : getConfs().getConfs()) {
            ((MakeConfiguration) conf).getLoading().getExtraLoadables().add(item);
        }
        modified = true;
        fire(loadableItemsListeners, new LoadableItemChangeEvent(this, 0, item.isProject()));
    }

    /**
     * Takes the image of the item's path out of every configuration.
     */
    public void removeLoadableItem(LoadableItem item) {
        remove(conf -> conf.getLoading().getExtraLoadables(), item);
        fire(loadableItemsListeners, new LoadableItemChangeEvent(this, 1, item.isProject()));
    }

    /**
     * The loadables of all configurations, each path once.
     */
    public List<LoadableItem> getLoadableItems() {
        return items(conf -> conf.getLoading().getExtraLoadables());
    }

    public boolean hasLoadableItem(LoadableItem item) {
        return Arrays.stream(getConfs().getConfs()).anyMatch(conf -> ((MakeConfiguration) conf).isLoadableItemUsed(item));
    }

    /**
     * The active configuration's image can be combined with other images.
     */
    public boolean canHaveLoadableItem() {
        return getActiveConfiguration() != null && getActiveConfiguration().canHaveLoadableItem();
    }

    public void addLoadableItemsChangeListener(ChangeListener listener) {
        loadableItemsListeners.add(listener);
    }

    /**
     * The project's linked resources (path macros such as ${MACRO1} and their folders); this
     * model keeps none.
     */
    public HashMap<String, String> getLinkedResources() {
        // A new empty map on each call, so changes to it are not kept, and getLinkedResourceValue
        // always gives null.
        return new HashMap<>();
    }

    public String getLinkedResourceValue(String key) {
        return getLinkedResources().get(key);
    }

    /**
     * Merges the lists of all configurations, keeping the first item seen for each path, in
     * configuration order. For example, A holds [x, y] and B holds [y', z] with y' on y's path,
     * giving [x, y, z].
     */
    private <T extends AbstractItem> List<T> items(Function<MakeConfiguration, VectorConfiguration<T>> of) {
        Map<String, T> items = new LinkedHashMap<>();
        for (Configuration conf : getConfs().getConfs()) {
            for (T item : of.apply((MakeConfiguration) conf).getValue()) {
                items.putIfAbsent(item.getPath(), item);
            }
        }
        return new ArrayList<>(items.values());
    }

    /**
     * Every entry of that path goes, duplicates included. The list is copied, filtered and set
     * back, so the vector's value is replaced rather than edited in place. The book is marked
     * modified even when nothing matched.
     */
    private <T extends AbstractItem> void remove(Function<MakeConfiguration, VectorConfiguration<T>> of, AbstractItem item) {
        for (Configuration conf : getConfs().getConfs()) {
            VectorConfiguration<T> items = of.apply((MakeConfiguration) conf);
            List<T> kept = new ArrayList<>(items.getValue());
            kept.removeIf(i -> i.getPath().equals(item.getPath()));
            items.setValue(kept);
        }
        modified = true;
    }

    /**
     * Listeners run on the calling thread. One that throws stops the rest from being told.
     */
    private static void fire(List<ChangeListener> listeners, ChangeEvent event) {
        for (ChangeListener listener : listeners) {
            listener.stateChanged(event);
        }
    }

    /**
     * The project of this book, or null while it has none.
     */
    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * The project folder.
     */
    public String getBaseDir() {
        return baseDir;
    }

    public FileObject getProjectDirFileObject() {
        return FileUtil.toFileObject(new File(baseDir));
    }

    public String getProjectMakefileName() {
        return projectMakefileName;
    }

    public void setProjectMakefileName(String projectMakefileName) {
        this.projectMakefileName = projectMakefileName;
    }

    /**
     * The root of the project's logical folders.
     */
    public Folder getLogicalFolders() {
        return logicalFolders;
    }

    /**
     * Every file item of the project's logical folders.
     */
    public Item[] getProjectItems() {
        return logicalFolders.getAllItems().toArray(new Item[0]);
    }

    /**
     * The item with the given path (as written in the project), or null.
     */
    public Item findProjectItemByPath(String path) {
        // A linear scan with exact string comparison, so the path must be spelled as the project
        // stores it. The first match wins.
        for (Item item : getProjectItems()) {
            if (item.getPath().equals(path)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The paths of the items of the named top logical folder (e.g. "LibraryFiles") that the
     * configuration does not exclude, escaped for make; none when there is no such folder.
     */
    public List<String> getFilesFromLogicalFolder(String folderName, MakeConfiguration conf) {
        List<String> res = new ArrayList<>();
        for (String path : getNonEscapedFilesFromLogicalFolder(folderName, conf)) {
            res.add(escapeOddCharactersKeepingDriveLettersForMakeDependencies(path));
        }
        return res;
    }

    /**
     * As getFilesFromLogicalFolder, the paths as they are.
     */
    public List<String> getNonEscapedFilesFromLogicalFolder(String folderName, MakeConfiguration conf) {
        List<String> res = new ArrayList<>();
        Folder folder = logicalFolders.findFolderByName(folderName);
        if (folder != null) {
            for (Item item : folder.getAllItems()) {
                // Exclusion is per configuration, so the same folder gives different lists for
                // different configurations.
                if (!item.getItemConfiguration(conf).getExcluded().getValue()) {
                    res.add(item.getPath());
                }
            }
        }
        return res;
    }

    /**
     * The linker scripts of the project (the "LinkerScript" folder).
     */
    public List<String> getFilesFromLinkerFolder(MakeConfiguration conf) {
        return getNonEscapedFilesFromLogicalFolder("LinkerScript", conf);
    }

    /**
     * The path with the characters make treats specially (blank, '#', '$', ':' but a drive
     * letter's) escaped with a backslash.
     */
    public static String escapeOddCharactersKeepingDriveLetters(String path) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            // Only a colon at index 1 after a letter is kept as a drive colon. For example, "C:/my
            // dir/a#b:c" becomes "C:/my\ dir/a\#b\:c".
            boolean driveColon = c == ':' && i == 1 && Character.isLetter(path.charAt(0));
            if ((c == ' ' || c == '#' || c == '$' || c == ':') && !driveColon) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * As escapeOddCharactersKeepingDriveLetters, for a prerequisite of a make rule: '\\' becomes
     * '/' first.
     */
    public static String escapeOddCharactersKeepingDriveLettersForMakeDependencies(String path) {
        // Backslashes are turned into slashes before escaping. The other way round, the escapes
        // just added would be turned into slashes too.
        return escapeOddCharactersKeepingDriveLetters(path.replace('\\', '/'));
    }

    /**
     * The option set (e.g. "C30-LD") of the named configuration: the configuration's own, made on
     * first use from the toolchain's grammar for it (with the grammar's defaults), or empty when
     * the toolchain has no grammar of that id. Options are kept per configuration, so itemPath
     * selects nothing more. Null only for an unknown configuration.
     */
    public OptionConfiguration getSynthesizedOptionConfiguration(String confName, String id, String itemPath) {
        MakeConfiguration conf = (MakeConfiguration) getConfs().getConf(confName);
        if (conf == null) {
            return null;
        }
        // An option set made earlier is returned as it is, so edits to it persist between calls.
        ConfigurationAuxObject aux = conf.getAuxObject(id);
        if (aux instanceof OptionConfiguration) {
            return (OptionConfiguration) aux;
        }
        LanguageToolchainMeta meta = conf.getLanguageToolchain().getToolchainMeta();
        // A toolchain without metadata, or without a grammar for the id, gives a null signature.
        // The set is then kept empty and skips initialization.
        OptionConfiguration optionConf = new OptionConfiguration(id, meta == null ? null : meta.getSignature(id));
        if (optionConf.getSignature() != null) {
            optionConf.initialize(this, conf);
        }
        // The grammar's defaults just set do not count as changes made by the user.
        optionConf.clearChanged();
        // Stored with the configuration, so the next call for the same id finds it instead of
        // making a new set.
        conf.addAuxObject(optionConf);
        return optionConf;
    }

    /**
     * A copy of the project's source roots (folder paths relative to the project folder).
     */
    public synchronized List<String> getSourceRoots() {
        // A copy made under the lock, so callers can iterate it while another thread replaces the
        // roots.
        return new ArrayList<>(sourceRoots);
    }

    public synchronized void setSourceRoots(List<String> paths) {
        sourceRoots.clear();
        sourceRoots.addAll(paths);
        modified = true;
    }

    public synchronized void addSourceRoot(String path) {
        // Duplicates are not checked, so the same path can be added twice.
        sourceRoots.add(path);
    }

    /**
     * Takes newList as the source roots when it differs from oldList.
     */
    public synchronized void checkForChangedSourceRoots(List<String> oldList, List<String> newList) {
        // List equality depends on order, so the same roots in another order count as a change.
        if (!oldList.equals(newList)) {
            sourceRoots.clear();
            sourceRoots.addAll(newList);
            modified = true;
        }
    }

    public synchronized boolean isModified() {
        return modified;
    }

    /**
     * Takes in a change made directly to one of the book's configuration objects: the book has
     * unsaved changes.
     */
    public synchronized void patch() {
        modified = true;
    }

    /**
     * Writes the book to nbproject/configurations.xml of the project folder (made when missing)
     * and marks it saved; false when it could not be written.
     */
    public synchronized boolean save() {
        try {
            // Makes the project folder when it does not exist.
            FileObject projectDirectory = FileUtil.createFolder(new File(baseDir));
            new ConfigurationXMLWriter(projectDirectory, this).write();
        } catch (IOException ex) {
            Logger.getLogger(MakeConfigurationBook.class.getName()).log(Level.WARNING, "Failed to save " + baseDir, ex);
            // The book keeps its modified flag, so the unsaved changes still show.
            return false;
        }
        modified = false;
        return true;
    }

    /**
     * As save(), with the message shown when the book could not be written.
     */
    public boolean save(String failureMessage) {
        // Not synchronized, so the dialog is shown without holding the book's lock; save() takes
        // the lock only while writing.
        boolean saved = save();
        if (!saved) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(failureMessage, NotifyDescriptor.WARNING_MESSAGE));
        }
        return saved;
    }

    @Override
    public Configuration defaultConf(String name, int type) {
        // Every new configuration gets this book's project folder as its base.
        return new MakeConfiguration(baseDir, name, type);
    }

    /**
     * The active configuration, or null when there is none.
     */
    public MakeConfiguration getActiveConfiguration() {
        // Every configuration of this book must be a MakeConfiguration, or this cast fails.
        return (MakeConfiguration) getConfs().getActive();
    }

    /**
     * A loadable item (another project or an image loaded with this one) was added (0) or removed (1).
     */
    public static class LoadableItemChangeEvent extends ChangeEvent {

        /**
         * 0 for added, 1 for removed, as fired by addLoadableItem and removeLoadableItem.
         */
        private final int action;
        private final boolean project;

        public LoadableItemChangeEvent(Object source, int action, boolean project) {
            super(source);
            this.action = action;
            this.project = project;
        }

        public int getAction() {
            return action;
        }

        /**
         * The item is another project.
         */
        public boolean isProject() {
            return project;
        }
    }

    /**
     * A library item (another project or a library file) was added (0) or removed (1).
     */
    public static class LibraryItemChangeEvent extends ChangeEvent {

        /**
         * 0 for added, 1 for removed, as fired by addLibraryItem and removeLibraryItem.
         */
        private final int action;
        private final boolean project;

        public LibraryItemChangeEvent(Object source, int action, boolean project) {
            super(source);
            this.action = action;
            this.project = project;
        }

        public int getAction() {
            return action;
        }

        /**
         * The item is another project.
         */
        public boolean isProject() {
            return project;
        }
    }
}
