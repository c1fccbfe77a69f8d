package com.microchip.mplab.libs.atmelice.implementations.protocol.adapter;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.implementations.MemoryType;

/**
 * This interface represents the core programming functionality, implemented
 * on top of one of the following protocols: {@link Mk3Avr8GenericProtocol},
 * {@link IspProtocol} or {@link TpiProtocol}.
 */
public interface ProgrammingAdapter {

    /**
     * Depending on the kind of programmer this method may also do some
     * processing.
     *
     * {@link Mk3Avr8GenericProtocolProgrammingAdapter} takes care of target
     * activation and validation of the device signature.
     *
     * @throws RI4ControllerException
     */
    void progModeEnter() throws RI4ControllerException;

    /**
     * Some protocols and devices require that a chip erase takes place with the
     * enter programming mode call or right after. If this functionality is not
     * required, programModeEnter() in combination with chipErase() will still
     * provide the correct functionality.
     *
     * @throws RI4ControllerException
     */
    void progModeEnterAndChiperase() throws RI4ControllerException;

    /**
     * Correctly leave the programming mode.
     *
     * @throws RI4ControllerException
     */
    void progModeLeave() throws RI4ControllerException;

    /**
     * Entirely erase the chip.
     *
     * @throws RI4ControllerException
     */
    void chipErase() throws RI4ControllerException;

    /**
     * Write user data to a memory area denoted by the {@code memoryType}
     * parameter. The {@code startAddress} indicates where the specified data
     * resides in the targets memory. The {@code numBytes} specifies how many
     * bytes should be written.
     *
     * @param memoryType
     * @param startAddress
     * @param numBytes
     * @param data
     * @throws RI4ControllerException if something goes wrong during writing
     */
    void write(MemoryType memoryType, int startAddress, int numBytes, byte[] data) throws RI4ControllerException;

    /**
     * Overloaded version of {@link #write(MemoryType, int, int, byte[])} for
     * single byte accesses. Internally this will allocate a new byte array and
     * call the generic {@code write(...)} method.
     *
     * @param memoryType
     * @param address
     * @param data
     * @throws RI4ControllerException if something goes wrong during writing
     */
    default void write(MemoryType memoryType, int address, byte data) throws RI4ControllerException {
        // Wraps the byte in a one-element array so every write goes through the block method.
        write(memoryType, address, 1, new byte[]{data});
    }

    /**
     * Read data from a memory area denoted by the {@code memoryType} parameter.
     * The {@code startAddress} indicates where the specified data resides in
     * the targets memory. The {@code numBytes} specifies how many bytes should
     * be read.
     *
     * @param memoryType
     * @param startAddress
     * @param numBytes
     * @return data which was read from the targets memory
     * @throws RI4ControllerException if something goes wrong during reading
     */
    byte[] read(MemoryType memoryType, int startAddress, int numBytes) throws RI4ControllerException;

    /**
     * Overloaded version of {@link #read(MemoryType, int, int)} for single byte
     * accesses. Internally this will eventually call the aforementioned method.
     *
     * @param memoryType
     * @param address
     * @return the byte read from the targets memory
     * @throws RI4ControllerException if something goes wrong during reading
     */
    default byte read(MemoryType memoryType, int address) throws RI4ControllerException {
        // Takes only element 0; it assumes the block read returns at least one byte for numBytes
        // 1.
        return read(memoryType, address, 1)[0];
    }

}
