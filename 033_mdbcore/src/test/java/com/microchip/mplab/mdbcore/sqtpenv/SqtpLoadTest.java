package com.microchip.mplab.mdbcore.sqtpenv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loading a serial number (SQTP) file only reads it.
 */
class SqtpLoadTest {

    @Test
    void aMissingFileIsReportedAndNotCreated(@TempDir File dir) {
        File missing = new File(dir, "serials.num");
        assertEquals(SQTPEnvironment.SQTPError.NO_FILE_FOUND,
                new sqtp(new CommonAssemblyData(null)).LoadSQTP(missing.getPath()));
        assertFalse(missing.exists());
    }
}
