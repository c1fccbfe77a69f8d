package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeListener;

import org.netbeans.modules.cnd.api.project.NativeFileItem;
import org.openide.filesystems.FileObject;
import org.openide.util.ChangeSupport;

/**
 * A logical folder of a project: named sub folders and file items, kept in memory.
 */
public class Folder {

    public enum Kind {
        ROOT,
        SOURCE_LOGICAL_FOLDER,
        IMPORTANT_FILES_FOLDER
    }

    /**
     * Null only for the root. getConfigurationBook walks up to the root, so only the root's book
     * field is ever read.
     */
    private final Folder parent;
    private final String name;
    private final String displayName;
    private final boolean projectFiles;
    private final Kind kind;
    private final List<Folder> folders = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private MakeConfigurationBook configurationBook;
    /**
     * fireChange runs inside this folder's synchronized methods, so listeners are called while the
     * folder's lock is held.
     */
    private final ChangeSupport changes = new ChangeSupport(this);

    public Folder(Folder parent, String name, String displayName, boolean projectFiles, Kind kind) {
        this.parent = parent;
        this.name = name;
        this.displayName = displayName;
        this.projectFiles = projectFiles;
        this.kind = kind;
    }

    public Folder getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isProjectFiles() {
        return projectFiles;
    }

    public Kind getKind() {
        return kind;
    }

    /**
     * The book whose logical folders this folder belongs to (set on the root).
     */
    public MakeConfigurationBook getConfigurationBook() {
        return parent != null ? parent.getConfigurationBook() : configurationBook;
    }

    void setConfigurationBook(MakeConfigurationBook configurationBook) {
        this.configurationBook = configurationBook;
    }

    public synchronized List<Folder> getFolders() {
        // Returns a copy, so callers can iterate while other threads add or remove entries.
        return new ArrayList<>(folders);
    }

    public synchronized List<Item> getItems() {
        return new ArrayList<>(items);
    }

    /**
     * The items of this folder and of all its sub folders, this folder's first.
     */
    public synchronized List<Item> getAllItems() {
        List<Item> all = new ArrayList<>(items);
        for (Folder folder : folders) {
            // Each sub folder's lock is taken while this one's is held, so locks are always taken
            // parent before child.
            all.addAll(folder.getAllItems());
        }
        return all;
    }

    /**
     * As getAllItems, as the native files of the project.
     */
    public synchronized List<NativeFileItem> getAllItemsAsList() {
        // The copy only widens the element type, since Item implements NativeFileItem.
        return new ArrayList<>(getAllItems());
    }

    /**
     * The folder's settings in the given configuration.
     */
    public FolderConfiguration getFolderConfiguration(Configuration conf) {
        return new FolderConfiguration(this, conf);
    }

    /**
     * A sub folder of sources.
     */
    public Folder addNewFolder(String name, String displayName, boolean projectFiles) {
        return addNewFolder(name, displayName, projectFiles, Kind.SOURCE_LOGICAL_FOLDER);
    }

    /**
     * Drops every sub folder and item.
     */
    public synchronized void removeAll() {
        folders.clear();
        items.clear();
    }

    /**
     * The sub folders, with theirs (depth first) when recursive.
     */
    public synchronized List<Folder> getAllFolders(boolean recursive) {
        List<Folder> all = new ArrayList<>();
        for (Folder folder : folders) {
            all.add(folder);
            if (recursive) {
                all.addAll(folder.getAllFolders(true));
            }
        }
        return all;
    }

    public synchronized Folder addNewFolder(String name, String displayName, boolean projectFiles, Kind kind) {
        Folder folder = new Folder(this, name, displayName, projectFiles, kind);
        folders.add(folder);
        changes.fireChange();
        return folder;
    }

    public synchronized boolean removeFolder(Folder folder) {
        return fired(folders.remove(folder));
    }

    public synchronized Item addItem(Item item) {
        // A null item is ignored: nothing is added, no change fires, and null is returned.
        if (item != null) {
            items.add(item);
            // The item's folder is its only path to the book, and so to the project and the active
            // configuration.
            item.setFolder(this);
            changes.fireChange();
        }
        return item;
    }

    /**
     * Listens to the folder's sub folders and items being added or removed (the project view).
     */
    public void addChangeListener(ChangeListener listener) {
        changes.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changes.removeChangeListener(listener);
    }

    private boolean fired(boolean changed) {
        if (changed) {
            changes.fireChange();
        }
        return changed;
    }

    /**
     * Adds an item as the user's action (a new file of the project): the book has unsaved
     * changes.
     */
    public Item addItemAction(Item item) {
        // The change fires before the book is patched.
        addItem(item);
        MakeConfigurationBook book = getConfigurationBook();
        if (book != null) {
            book.patch();
        }
        return item;
    }

    public synchronized boolean removeItem(Item item) {
        return fired(items.remove(item));
    }

    /**
     * Removes the first item of this folder whose path equals the given one.
     */
    public synchronized boolean removeItemByPath(String path) {
        for (Item item : items) {
            if (item.getPath().equals(path)) {
                // Removing inside the loop is fine because the method returns at once, before the
                // iterator steps again.
                return fired(items.remove(item));
            }
        }
        return false;
    }

    /**
     * The first item of this folder whose file name equals the given one, or null.
     */
    public synchronized Item findItemByName(String name) {
        for (Item item : items) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The direct sub folder with the given name, or null.
     */
    public synchronized Folder findFolderByName(String name) {
        for (Folder folder : folders) {
            if (folder.getName().equals(name)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * The sub folder reached by following the '/'-separated folder names of the path, or null.
     */
    public Folder findFolderByPath(String path) {
        Folder folder = this;
        // Leading, trailing and doubled slashes give empty parts, which are skipped. "a//b/" finds
        // a then b, and "" or "/" gives this folder.
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            // Each step locks only the folder it looks in; the walk as a whole holds no lock.
            folder = folder.findFolderByName(part);
            if (folder == null) {
                return null;
            }
        }
        return folder;
    }

    /**
     * The existing files of the items of this folder and all its sub folders; with
     * projectFilesOnly, sub folders not holding project files are skipped.
     */
    public synchronized Set<FileObject> getAllItemsAsFileObjectSet(boolean projectFilesOnly) {
        // The LinkedHashSet keeps files in the order first seen and drops a file that two items
        // share.
        Set<FileObject> set = new LinkedHashSet<>();
        for (Item item : items) {
            FileObject fo = item.getFileObject();
            if (fo != null) {
                set.add(fo);
            }
        }
        for (Folder folder : folders) {
            // The filter applies only to sub folders: this folder's own items are always included.
            if (!projectFilesOnly || folder.isProjectFiles()) {
                set.addAll(folder.getAllItemsAsFileObjectSet(projectFilesOnly));
            }
        }
        return set;
    }
}
