package com.microchip.mplab.mdbcore.program;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.Lookup;

/**
 * A HEX file for the shipped mid-range device, read through the provider that the registered
 * factory picks.
 */
public class HexProgramFileTest {

    @BeforeAll
    static void packs() {
        // Set before any lookup runs. The folder is relative, so it is resolved against the
        // working directory of the test run.
        System.setProperty("packslib.packsfolder", "packs");
    }

    @Test
    void hexLoadsIntoCodeBlocksAtWordAddresses(@TempDir File dir) throws Exception {
        File hex = new File(dir, "loop.hex");
        // movlw 5; movwf 0x20; incf 0x20,f; goto 2
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");
        IProgramFileProviderFactory factory = Lookup.getDefault().lookup(IProgramFileProviderFactory.class);
        IProgramFile program = factory.getProvider(hex.getPath(), "PIC16F877A");
        assertTrue(program.Load());
        List<CODEBLOCK> blocks = new ArrayList<CODEBLOCK>(program.getCodeBlocks());
        assertEquals(1, blocks.size());
        assertEquals(0L, blocks.get(0).getAddress());
        assertEquals(8, blocks.get(0).getSize());
        // Words are stored low byte first: 05 30 is 0x3005, which is movlw 5. Only the block's 8
        // bytes are compared.
        assertArrayEquals(new byte[] {0x05, 0x30, (byte) 0xA0, 0x00, (byte) 0xA0, 0x0A, 0x02, 0x28},
                java.util.Arrays.copyOf(blocks.get(0).getCode(), 8));
    }
}
