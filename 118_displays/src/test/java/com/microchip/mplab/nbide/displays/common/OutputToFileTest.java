/*
 * Loads a small hex image into a PIC16F877A assembly and builds the program memory hex model on
 * the event thread. It narrows the address column to zero width, writes the table with
 * OutputToFile, and checks that the data word "3005" still appears in the text. The test is
 * skipped when there is no display.
 */
package com.microchip.mplab.nbide.displays.common;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.nbide.displays.models.TModelHex;
import com.microchip.mplab.nbide.displays.models.TableModelKind;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.Lookup;

/**
 * Output to File of the program memory window (PIC16F877A) with the address column dragged to no
 * width: the rows are still written. Runs where a display is (e.g. under xvfb-run).
 */
public class OutputToFileTest {

    @Test
    void aColumnOfNoWidthIsStillWritten(@TempDir File dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The packs folder is set before the assembly is made for the device.
        System.setProperty("packslib.packsfolder", "packs");
        File hex = new File(dir, "loop.hex");
        // movlw 5; movwf 0x20; incf 0x20,f; goto 2
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");
        Assembly asm = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
        asm.getLookup().lookup(Loader.class).Load(hex.getPath());
        StringWriter out = new StringWriter();
        // The Swing table and model are built and used on the event dispatch thread. invokeAndWait
        // wraps anything thrown in here in an InvocationTargetException.
        EventQueue.invokeAndWait(() -> {
            TableModelKind kind = new TableModelKind();
            kind.setModelKind(TableModelKind.eModelKind.eCProgHex);
            TModelHex model = new TModelHex(new JXTable(), asm, kind);
            TableColumn address = model.getColumn(0);
            // TableColumn.setWidth clamps to the minimum width, so the minimum has to drop to 0
            // first, or the column keeps its old minimum.
            address.setMinWidth(0);
            address.setWidth(0);
            // Closing the BufferedWriter flushes its buffer into the StringWriter before the
            // assertion reads it.
            try (BufferedWriter writer = new BufferedWriter(out)) {
                new OutputToFile(model).WriteFileOutput(writer, 0, 0, -1);
            } catch (Exception e) {
                // A Runnable cannot throw checked exceptions, so they are wrapped here to fail the
                // test.
                throw new RuntimeException(e);
            }
        });
        // The whole output is passed as the failure message, so a failing run shows what was
        // written.
        assertTrue(out.toString().contains("3005"), out.toString());
    }
}
