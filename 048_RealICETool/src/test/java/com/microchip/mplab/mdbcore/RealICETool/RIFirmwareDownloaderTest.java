package com.microchip.mplab.mdbcore.RealICETool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class RIFirmwareDownloaderTest {

    /** Every file name is answered with the same 16-byte image at address 0. */
    private static final MPLABDocumentLocator IMAGE = new MPLABDocumentLocator() {
        @Override
        public InputStream locateDoc() {
            return new ByteArrayInputStream(":100000000102030405060708090A0B0C0D0E0F1068\n:00000001FF\n".getBytes(StandardCharsets.US_ASCII));
        }
    };

    /** The RS image, packed from 16 to 12 bytes, is padded with zeros to one whole 96-byte block. */
    @Test
    void rsImageIsPaddedToWholeBlock() throws Exception {
        RIFirmwareDownloader downloader = new RIFirmwareDownloader("ap___01_010203.hex", 8, "010203rs.hex", 0, null, 0,
                null, IMAGE, null, 0, null);
        downloader.SetCurrentFWVersions(null, null);

        byte[] expected = new byte[96];
        System.arraycopy(new byte[] {1, 2, 3, 7, 5, 6, 9, 10, 11, 15, 13, 14}, 0, expected, 0, 12);
        assertArrayEquals(expected, downloader.GetDownloadData(RIFirmwareDownloader.FWType.RS, new int[1]));
    }

    /** A start linear address record (type 5), as compilers write one, is no data and reads as nothing. */
    @Test
    void startAddressRecordIsNotData() throws Exception {
        String hex = ":100000000102030405060708090A0B0C0D0E0F1068\n:0400000500000000F7\n:00000001FF\n";
        MPLABDocumentLocator image = new MPLABDocumentLocator() {
            @Override
            public InputStream locateDoc() {
                return new ByteArrayInputStream(hex.getBytes(StandardCharsets.US_ASCII));
            }
        };
        RIFirmwareDownloader downloader = new RIFirmwareDownloader("ap___01_010203.hex", 8, "010203rs.hex", 0, null, 0,
                null, image, null, 0, null);
        downloader.SetCurrentFWVersions(null, null);

        byte[] expected = new byte[96];
        System.arraycopy(new byte[] {1, 2, 3, 7, 5, 6, 9, 10, 11, 15, 13, 14}, 0, expected, 0, 12);
        assertArrayEquals(expected, downloader.GetDownloadData(RIFirmwareDownloader.FWType.RS, new int[1]));
    }
}
