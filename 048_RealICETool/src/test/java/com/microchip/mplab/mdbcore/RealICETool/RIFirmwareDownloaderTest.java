package com.microchip.mplab.mdbcore.RealICETool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class RIFirmwareDownloaderTest {

    /** Every file name is answered with the given hex image; returns the RS download data. */
    private static byte[] rsDownloadData(String hex) throws Exception {
        MPLABDocumentLocator image = new MPLABDocumentLocator() {
            @Override
            public InputStream locateDoc() {
                // A new stream on each call, so every lookup reads the whole image from its start.
                return new ByteArrayInputStream(hex.getBytes(StandardCharsets.US_ASCII));
            }
        };
        RIFirmwareDownloader downloader = new RIFirmwareDownloader("ap___01_010203.hex", 8, "010203rs.hex", 0, null, 0,
                null, image, null, 0, null);
        downloader.SetCurrentFWVersions(null, null);
        // The int[1] argument receives a value from the call; only the returned bytes are checked.
        return downloader.GetDownloadData(RIFirmwareDownloader.FWType.RS, new int[1]);
    }

    /** The 16-byte image at address 0, packed to 12 bytes, in one zero-padded 96-byte block. */
    private static byte[] packedBlock() {
        // 96 bytes: the 12 packed bytes followed by 84 zero bytes.
        byte[] expected = new byte[96];
        System.arraycopy(new byte[] {1, 2, 3, 7, 5, 6, 9, 10, 11, 15, 13, 14}, 0, expected, 0, 12);
        return expected;
    }

    /** The RS image, packed from 16 to 12 bytes, is padded with zeros to one whole 96-byte block. */
    @Test
    void rsImageIsPaddedToWholeBlock() throws Exception {
        // One Intel HEX data record of 16 bytes at address 0, then the end-of-file record.
        assertArrayEquals(packedBlock(), rsDownloadData(":100000000102030405060708090A0B0C0D0E0F1068\n:00000001FF\n"));
    }

    /** A start linear address record (type 5), as compilers write one, is no data and reads as nothing. */
    @Test
    void startAddressRecordIsNotData() throws Exception {
        // The middle record, type 05, holds a four-byte start address; the result must equal the
        // image without it.
        String hex = ":100000000102030405060708090A0B0C0D0E0F1068\n:0400000500000000F7\n:00000001FF\n";
        assertArrayEquals(packedBlock(), rsDownloadData(hex));
    }
}
