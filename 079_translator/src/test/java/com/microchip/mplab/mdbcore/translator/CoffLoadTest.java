/*
 * Loads a COFF image through the program file provider found in the global lookup and merges it
 * into the translator of a new PIC16F877A assembly. It then checks the address of one symbol and
 * the source line at one address.
 */
package com.microchip.mplab.mdbcore.translator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderFactory;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.Lookup;

/**
 * A COFF image linked by gputils (prog.asm says how) merged into the translator of a PIC16F877A
 * assembly, from the dist/ folder the COFF reader takes the project's root from: its symbols and
 * lines are found.
 */
public class CoffLoadTest {

    @Test
    void coffSymbolsAndLinesAreMerged(@TempDir File dir) throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        // The temporary folder starts empty, so the dist path is created before the copy;
        // Files.copy without options fails if the target already exists.
        File cof = new File(dir, "dist/default/production/prog.cof");
        cof.getParentFile().mkdirs();
        Files.copy(getClass().getResourceAsStream("prog.cof"), cof.toPath());
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
        IProgramFile program = Lookup.getDefault().lookup(IProgramFileProviderFactory.class)
                .getProvider(cof.getPath(), assembly.GetDevice());
        assertTrue(program.Load());
        ITranslator translator = assembly.getLookup().lookup(ITranslator.class);
        translator.MergeProgram(program, true);

        assertEquals(0x20L, translator.symbolFromName("count", 0).Address());
        ISourceLine line = translator.sourceLinesFromAddress(2, false).result.getFirst();
        assertEquals(10L, line.Line());
        // The path is passed as the message, so a failure shows which file the line came from.
        assertTrue(line.File().endsWith("prog.asm"), line.File());
    }
}
