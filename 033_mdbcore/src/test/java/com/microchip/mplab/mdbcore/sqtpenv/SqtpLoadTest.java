/*
 * Checks, in a fresh temporary folder per test, what loading a serial-number file and copying an
 * environment report. Loading goes through sqtp, built on a CommonAssemblyData with a null
 * argument, and returns an SQTPEnvironment.SQTPError. Copying goes through
 * SQTPEnvImpl.copyEnvironment and returns a boolean.
 */
package com.microchip.mplab.mdbcore.sqtpenv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loading a serial number (SQTP) file only reads it; copying an environment says whether it
 * worked.
 */
class SqtpLoadTest {

    @Test
    void aMissingFileIsReportedAndNotCreated(@TempDir File dir) {
        // The file is never written, so the load finds nothing; the later exists check also proves
        // that loading did not create the file.
        File missing = new File(dir, "serials.num");
        assertEquals(SQTPEnvironment.SQTPError.NO_FILE_FOUND,
                new sqtp(new CommonAssemblyData(null)).LoadSQTP(missing.getPath()));
        assertFalse(missing.exists());
    }

    @Test
    void aUsedUpFileEndingInALineBreakIsExhausted(@TempDir File dir) throws Exception {
        File num = new File(dir, "serials.num");
        // The same file is rewritten with LF and then CRLF line endings, and both must give
        // FILE_EXHAUSTED, so the result must not depend on which line break ends each line.
        Files.writeString(num.toPath(), ";0400000001020304F2\n:00000001FF\n");
        assertEquals(SQTPEnvironment.SQTPError.FILE_EXHAUSTED,
                new sqtp(new CommonAssemblyData(null)).LoadSQTP(num.getPath()));
        Files.writeString(num.toPath(), ":020000040000FA\r\n;0400000001020304F2\r\n:00000001FF\r\n");
        assertEquals(SQTPEnvironment.SQTPError.FILE_EXHAUSTED,
                new sqtp(new CommonAssemblyData(null)).LoadSQTP(num.getPath()));
    }

    @Test
    void aCopyBetweenLocalFoldersReportsSuccess(@TempDir File dir) throws Exception {
        File pm3 = new File(dir, "src/env/env.PM3");
        Files.createDirectories(pm3.toPath().getParent());
        Files.writeString(pm3.toPath(), "PM3");
        File dst = new File(dir, "dst");
        assertTrue(dst.mkdir());
        assertTrue(new SQTPEnvImpl().copyEnvironment(pm3.getPath(), dst.getPath(), "env", "env"));
        assertTrue(new File(dst, "env/env.PM3").isFile());
    }
}
