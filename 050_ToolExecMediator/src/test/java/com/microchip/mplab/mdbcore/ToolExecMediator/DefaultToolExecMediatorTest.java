/*
 * Checks that DefaultToolExecMediator can load a program executive from a custom tool pack release
 * alone. A one-record HEX file is written to a temporary folder, and a proxy release hands it back
 * from getFilesThatMatch. The test then expects the loaded buffer to hold that record's data.
 */
package com.microchip.mplab.mdbcore.ToolExecMediator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultToolExecMediatorTest {

    /**
     * JUnit creates this folder before the test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /** An exec that only the custom tool pack release holds (no tool folder given) is loaded from it. */
    @Test
    void execOnlyInCustomReleaseLoads() throws Exception {
        // One data record whose length byte is 04, then the end-of-file record.
        Path hex = Files.writeString(dir.resolve("pe.hex"), ":0400000001020304F2\n:00000001FF\n");
        ExecDesc desc = new ExecDesc();
        desc.setFilename("pe.hex");
        desc.setFileType(ToolExecMediator.FileType.FT_HEX);
        desc.setMemory("BUFFER");
        desc.setLoadAt(Long.MAX_VALUE);
        DefaultToolExecMediator mediator = new DefaultToolExecMediator();
        // Every method of this proxy other than getFilesThatMatch answers null; no tool folder is
        // set, so the file can only come from this list.
        mediator.setCustomToolpackRelease((ToolPackRelease) Proxy.newProxyInstance(ToolPackRelease.class.getClassLoader(),
                new Class<?>[] {ToolPackRelease.class}, (p, m, a) -> m.getName().equals("getFilesThatMatch") ? List.of(hex) : null));

        // 4 is the byte count of the single data record.
        assertEquals(4, mediator.LoadExec(desc).elementAt(0).getByteBuffer().length);
    }
}
