/*
 * Checks that the highest version is picked by number: fw_v10 must win over fw_v9, which a plain
 * string comparison would rank higher.
 */
package com.microchip.mplab.libs.toolpacksupport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

class ToolPackReleaseImplTest {

    @Test
    void highestVersionComparesNumbers() {
        Path v9 = Path.of("/tool/firmware/fw_v9.hex");
        Path v10 = Path.of("/tool/firmware/fw_v10.hex");
        ToolPackReleaseImpl release = new ToolPackReleaseImpl(null, "1.0.0", List.of(v10, v9));
        assertEquals(v10, release.getPathWithHighestVersion("fw_v\\d+\\.hex"));
    }
}
