/*
 * Builds a prebuilt-image project in a temporary folder from the test project's
 * configurations.xml, loads prog.elf into that project's assembly, and generates the listing by
 * creating a listing file and wrapping its editor support. The listing text is then checked, along
 * with DisassemblyListingService.address on chosen lines. indexOf finds a source line by its
 * number, so the line just below it can be checked.
 */
package com.microchip.mplab.nbide.dislist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.loader.Loader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.modules.ModuleInfo;
import org.openide.util.Lookup;

/**
 * The disassembly listing of the prebuilt image prog.elf (PIC16F877A) loaded into the project's
 * device: the listing file opened through its data object is generated with each instruction
 * under its source line (by the line table, not in address order), and the disassembly service
 * finds the instruction line of an address.
 */
class DisassemblyListingTest {

    @Test
    void theListingShowsTheProgramAndTheServiceFindsAnAddressLine(@TempDir File dir) throws Exception {
        // An absolute packs path is set before any project or device is looked up.
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        Lookup.getDefault().lookup(ModuleInfo.class);
        // The test project folder is two levels above its configurations.xml.
        Path prj = new File(getClass().getResource("/com/microchip/makegenerator/prj/nbproject/configurations.xml").toURI()).toPath().getParent().getParent();
        Files.createDirectories(dir.toPath().resolve("nbproject"));
        // Conf pic16 is switched from type 2 to type 4, and a prebuiltImage element is added after
        // the target device; each replace only acts if the text matches exactly, and otherwise the
        // copy is left unchanged.
        Files.writeString(dir.toPath().resolve("nbproject/configurations.xml"), Files.readString(prj.resolve("nbproject/configurations.xml"))
                .replace("<conf name=\"pic16\" type=\"2\">", "<conf name=\"pic16\" type=\"4\">")
                .replace("<targetDevice>PIC16F877A</targetDevice>", "<targetDevice>PIC16F877A</targetDevice><prebuiltImage>prog.elf</prebuiltImage>"));
        // prog.elf is copied next to the configuration, so the relative name in prebuiltImage
        // points into the project folder.
        Files.copy(getClass().getResourceAsStream("/com/microchip/mplab/debugger/mdb/prog.elf"), dir.toPath().resolve("prog.elf"));
        Project project = ProjectManager.getDefault().findProject(FileUtil.toFileObject(dir));
        project.getLookup().lookup(AssemblyProvider.class).getAssembly().getLookup().lookup(Loader.class).Load(dir + "/prog.elf");
        FileObject file = FileUtil.createData(project.getProjectDirectory(), "disassembly/listing.disasm");
        DisasmEditorSupport support = DataObject.find(file).getLookup().lookup(DisasmEditorSupport.class);
        // Constructing DisassemblyListing on the support writes the listing into the file, which
        // is read straight after with no other step.
        new DisassemblyListing(support);

        List<String> lines = file.asLines();
        assertTrue(lines.get(0).startsWith("Disassembly Listing for "), lines.get(0));
        String call = lines.stream().filter(l -> l.contains("CALL")).findFirst().orElse("");
        // The first CALL line, once trimmed, is the address 0002, the opcode 2004 and the
        // instruction.
        assertEquals("0002  2004     CALL 0x4", call.trim());
        // address parses the leading hex field, so 0002 gives 2.
        assertEquals(2, DisassemblyListingService.address(call));
        // The fourth listing line is not an instruction line, so address gives -1.
        assertEquals(-1, DisassemblyListingService.address(lines.get(3)));
        // each instruction under its own line, as the ELF's line table places it
        assertEquals(4, DisassemblyListingService.address(lines.get(indexOf(lines, "5:") + 1)));
        assertEquals(5, DisassemblyListingService.address(lines.get(indexOf(lines, "6:") + 1)));
        assertEquals(3, DisassemblyListingService.address(lines.get(indexOf(lines, "11:") + 1)));
    }

    private static int indexOf(List<String> lines, String source) {
        return lines.indexOf(lines.stream().filter(l -> l.startsWith(source + " ")).findFirst().orElse(""));
    }
}
