/*
 * Reads an Intel HEX image into a flat byte array using the intelhex Parser with two listeners.
 * The whole input is first copied into memory so the parser's stream can be reset and parsed
 * again. One pass with a RangeDetector finds the address span, and a second pass with a BinWriter
 * fills the buffer. GetByteSize runs only the first pass, and the stream is rewound after each
 * pass so the same reader can be called again.
 */
package com.microchip.mplab.mdbcore.common.debug;

import com.microchip.mplab.mdbcore.common.intelhex.IntelHexException;
import com.microchip.mplab.mdbcore.common.intelhex.Parser;
import com.microchip.mplab.mdbcore.common.intelhex.Region;
import com.microchip.mplab.mdbcore.common.intelhex.listeners.BinWriter;
import com.microchip.mplab.mdbcore.common.intelhex.listeners.RangeDetector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;

import org.openide.util.Exceptions;

public class HexFileReader {

    /**
     * An in-memory copy of the input that the Parser built in each constructor reads from, so
     * resetting it rewinds the parser's source.
     */
    private InputStream hexFileStream;
    private Parser parser;

    /**
     *
     * @param fileName
     * @exception FileNotFoundException
     */
    public HexFileReader(String fileName)  throws FileNotFoundException{

        // A null, empty or blank name, or a path that does not exist, is reported as
        // FileNotFoundException before anything is opened.
        if (fileName == null || fileName.trim().isEmpty()) {
            throw new FileNotFoundException("Filename is emtpy");
        }

        File hexFile = new File(fileName);
        if (!hexFile.exists()) {
            throw new FileNotFoundException("File (" + fileName + ") does not exist");
        }

        // try-with-resources closes the file once its bytes are copied, and only the copy is used
        // after that.
        try (FileInputStream fileStream = new FileInputStream(hexFile)) {
            this.hexFileStream = makeInputStreamResettable(fileStream);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        parser = new Parser(hexFileStream);
    }

    public HexFileReader(InputStream stream) throws NullPointerException,IOException {
        if (stream == null) {
            throw new NullPointerException("Inputstream can not be null");
        }
        // The caller's stream is read to its end here and is not closed.
        this.hexFileStream = makeInputStreamResettable(stream);
        parser = new Parser(hexFileStream);
    }

    /**
     * Read hex-file to byte array.
     *
     * @param startAddr
     * @param rangeStart Sets value of the range start if both rangeStart and
     * rangeEnd is vaild (not equal -1)
     * @param rangeEnd Sets value of the range end if both rangeStart and
     * rangeEnd is vaild (not equal -1)
     * @return byte array
     * @exception DataFormatException
     */
    public byte[] ReadHexFile(final int[] startAddr, final int rangeStart, final int rangeEnd) throws DataFormatException {
        Region outputRegion;
        try {
            outputRegion = getOutputRegion();
        } catch (IntelHexException | IOException ex) {
            throw new DataFormatException(ex.getMessage());
        }

        // The detected range is replaced only when both bounds are given and the end is above the
        // start. For example, 0x100 and 0x1FF are applied, while equal bounds or a bound of -1
        // keep the detected range.
        if ((rangeStart != -1) && (rangeEnd != -1) && (rangeEnd > rangeStart)) {
            outputRegion.setAddressStart(rangeStart);
            outputRegion.setAddressEnd(rangeEnd);
        }

        boolean minimize = false;
        ByteArrayOutputStream binBuffer = new ByteArrayOutputStream();
        BinWriter writer = new BinWriter(outputRegion, binBuffer, minimize);

        parser.setDataListener(writer);

        try {
            parser.parse();
            // Rewinding after the second pass lets later calls parse from the start again.
            hexFileStream.reset();
        } catch (IOException | IntelHexException ex) {
            throw new DataFormatException(ex.getMessage());
        }
        // startAddr is an out-parameter: only element 0 is written, with the region start narrowed
        // to int.
        startAddr[0] = (int) outputRegion.getAddressStart();
        return binBuffer.toByteArray();
    }

    /**
     *
     * @param startAddress this array is filed up by start address
     * @return size of computed byte array
     * @throws DataFormatException when region can not be obtained
     */
    public int GetByteSize(final int[] startAddress) throws DataFormatException {
        Region outputRegion = null;

        try {
            outputRegion = getOutputRegion();
        } catch (IntelHexException | IOException ex) {
            throw new DataFormatException(ex.getMessage());
        }
        // Uses the same out-parameter convention, and the returned length is also narrowed to int.
        startAddress[0] = (int) outputRegion.getAddressStart();

        return (int) outputRegion.getLength();
    }

    private Region getOutputRegion() throws IntelHexException, IOException {
        RangeDetector rangeDetector = new RangeDetector();
        parser.setDataListener(rangeDetector);
        parser.parse();

        // For the ByteArrayInputStream built in the constructors, reset returns to the beginning
        // because no mark has been set.
        if (hexFileStream.markSupported()) {
            hexFileStream.reset();
            return rangeDetector.getFullRangeRegion();
        } else {
            throw new IOException("InputStream (type: " + hexFileStream.getClass().getSimpleName() + ") does not support reset");
        }
    }

    private InputStream makeInputStreamResettable(final InputStream input) throws IOException {
        final ByteArrayOutputStream sink = new ByteArrayOutputStream();
        copyInputStream(input, sink);
        return new ByteArrayInputStream(sink.toByteArray());
    }

    private void copyInputStream(final InputStream source, final OutputStream target) throws IOException {
        int length;
        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
        byte[] buf = new byte[8192];
        while ((length = source.read(buf)) != -1) {
            target.write(buf, 0, length);
        }
    }
}
