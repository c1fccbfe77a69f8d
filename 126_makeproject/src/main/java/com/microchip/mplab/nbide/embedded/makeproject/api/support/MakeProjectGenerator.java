package com.microchip.mplab.nbide.embedded.makeproject.api.support;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectFactory;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.UUID;

import org.netbeans.api.project.ProjectManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbBundle;

/**
 * Makes a new embedded project on disk: the project folder with nbproject/project.xml (its name
 * and creation UUID), nbproject/configurations.xml (the configurations and logical folders) and
 * the project makefile, which runs the makefiles the build generates in nbproject.
 */
public class MakeProjectGenerator {

    /** The project makefile: its targets run the generated nbproject/Makefile-impl.mk. */
    private static final String PROJECT_MAKEFILE
            = "# The project's own makefile: its targets run the generated ones in nbproject/ (CONF=<conf>\n"
            + "# picks another configuration than the first).\n"
            + "build: .build-post\n.build-pre:\n.build-post: .build-impl\n\n"
            + "clean: .clean-post\n.clean-pre:\n.clean-post: .clean-impl\n\n"
            + "help: .help-post\n.help-pre:\n.help-post: .help-impl\n\n"
            + "include nbproject/Makefile-impl.mk\ninclude nbproject/Makefile-variables.mk\n";

    private MakeProjectGenerator() {
    }

    /**
     * Writes the project and returns it as the project manager opens it.
     *
     * @param dir the project folder (made when missing)
     * @param hostDir the folder of a suite's host project (suites are not made here: not used)
     * @param prjName the project's name
     * @param makefileName the project makefile's name (null: "Makefile")
     * @param confs the configurations; the first is the active one
     * @param sourceFolders folders added as source roots, or null
     * @param sourceFoldersFilter not used by embedded projects (null)
     * @param importantItems files put in the Important Files folder, or null
     * @param addDefaultLogicalFolders whether the project gets the standard logical folders
     * @param mainFile a file put in the Source Files folder, or null
     */
    public static MakeProject createProject(File dir, String hostDir, String prjName, String makefileName,
            MakeConfiguration[] confs, Iterator<String> sourceFolders, String sourceFoldersFilter,
            Iterator<String> importantItems, boolean addDefaultLogicalFolders, String mainFile) throws IOException {
        // The folder is normalized first, so the book's path and the folder handed to the project
        // manager name the same place; missing folders are created.
        dir = FileUtil.normalizeFile(dir);
        FileObject dirFO = FileUtil.createFolder(dir);
        FileObject nbproject = FileUtil.createFolder(dirFO, "nbproject"); // NOI18N
        if (makefileName == null) {
            makefileName = MakeConfigurationBook.DEFAULT_PROJECT_MAKFILE_NAME;
        }

        MakeConfigurationBook book = new MakeConfigurationBook(dir.getPath());
        book.setProjectMakefileName(makefileName);
        // Index 0 makes the first configuration the active one.
        book.init(confs, 0);
        Folder root = book.getLogicalFolders();
        Folder sourceFolder = null;
        Folder importantFolder = null;
        // Without the default folders, sourceFolder and importantFolder stay null, so
        // importantItems and mainFile are dropped without notice.
        if (addDefaultLogicalFolders) {
            root.addNewFolder("HeaderFiles", getString("HeaderFilesTxt"), true, Folder.Kind.SOURCE_LOGICAL_FOLDER); // NOI18N
            root.addNewFolder("LinkerScript", getString("LinkerFilesTxt"), true, Folder.Kind.SOURCE_LOGICAL_FOLDER); // NOI18N
            sourceFolder = root.addNewFolder("SourceFiles", getString("SourceFilesTxt"), true, Folder.Kind.SOURCE_LOGICAL_FOLDER); // NOI18N
            importantFolder = root.addNewFolder("ExternalFiles", getString("ImportantFilesTxt"), false, Folder.Kind.IMPORTANT_FILES_FOLDER); // NOI18N
        }
        // Source roots are added whether or not the default folders exist.
        while (sourceFolders != null && sourceFolders.hasNext()) {
            book.addSourceRoot(sourceFolders.next());
        }
        while (importantItems != null && importantItems.hasNext() && importantFolder != null) {
            importantFolder.addItem(new Item(importantItems.next()));
        }
        if (mainFile != null && sourceFolder != null) {
            sourceFolder.addItem(new Item(mainFile));
        }
        // The configurations are saved first; when that fails, no project.xml and no makefile are
        // written, though the folder and nbproject may already exist.
        if (!book.save()) {
            throw new IOException("Cannot write the configurations of " + dir); // NOI18N
        }
        writeFile(nbproject, "project.xml", projectXml(prjName)); // NOI18N
        // An existing makefile is kept as it is; only a missing one gets PROJECT_MAKEFILE.
        if (dirFO.getFileObject(makefileName) == null) {
            writeFile(dirFO, makefileName, PROJECT_MAKEFILE);
        }
        // The project is looked up last, once project.xml is on disk; if no project is found, null
        // passes through the cast and is returned.
        return (MakeProject) ProjectManager.getDefault().findProject(dirFO);
    }

    /**
     * Each call writes a new random creation UUID; only the name varies with the input.
     */
    private static String projectXml(String prjName) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" // NOI18N
                + "<project xmlns=\"http://www.netbeans.org/ns/project/1\">\n" // NOI18N
                + "    <type>" + MakeProjectFactory.PROJECT_TYPE + "</type>\n" // NOI18N
                + "    <configuration>\n" // NOI18N
                + "        <data xmlns=\"http://www.netbeans.org/ns/make-project/1\">\n" // NOI18N
                + "            <name>" + escape(prjName) + "</name>\n" // NOI18N
                + "            <creation-uuid>" + UUID.randomUUID() + "</creation-uuid>\n" // NOI18N
                + "            <make-project-type>0</make-project-type>\n" // NOI18N
                + "        </data>\n" // NOI18N
                + "    </configuration>\n" // NOI18N
                + "</project>\n"; // NOI18N
    }

    /**
     * Escapes "&" first, so that the "&" of the entities added after it is not escaped again:
     * "a<b&c" gives "a&lt;b&amp;c". Quotes are left alone, which element text allows.
     */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); // NOI18N
    }

    /**
     * Replaces the content of an existing file. The text is written as UTF-8, the encoding its XML
     * declaration names.
     */
    private static void writeFile(FileObject folder, String name, String text) throws IOException {
        FileObject fo = folder.getFileObject(name);
        if (fo == null) {
            fo = folder.createData(name);
        }
        try (OutputStream out = fo.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The keys are looked up in the bundle of MakeConfigurationBook, so they must exist there.
     */
    private static String getString(String key) {
        return NbBundle.getMessage(MakeConfigurationBook.class, key);
    }
}
