/*
 * Supplies localized message text for code in this package. Each static method passes its own name
 * as the key to NbBundle.getMessage, which looks that key up in the resource bundle of this
 * class's package. Any arguments are substituted into the message's numbered placeholders in the
 * order they are given. Methods without parameters return fixed text, while the others take Object
 * arguments, so numbers, names or addresses can be inserted as they are.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.adapter;

import org.openide.util.NbBundle;

/**
 * The class is package-private, so only classes in this package can call these methods.
 */
class Bundle {

    static String BlockSizeMultipleOf2() {
        return NbBundle.getMessage(Bundle.class, "BlockSizeMultipleOf2");
    }

    /**
     * The property name fills placeholder {0} of the CouldNotFindISPProperty text.
     */
    static String CouldNotFindISPProperty(Object Name_of_property_that_was_looked_up) {
        return NbBundle.getMessage(Bundle.class, "CouldNotFindISPProperty", Name_of_property_that_was_looked_up);
    }

    static String FailedToEnterProgrammingMode() {
        return NbBundle.getMessage(Bundle.class, "FailedToEnterProgrammingMode");
    }

    static String InvalidDeviceSignature() {
        return NbBundle.getMessage(Bundle.class, "InvalidDeviceSignature");
    }

    static String IspMemoryReadFlashFailedToFindFlashSegment() {
        return NbBundle.getMessage(Bundle.class, "IspMemoryReadFlashFailedToFindFlashSegment");
    }

    /**
     * The architecture fills {0} and the memory type fills {1}, so swapping the arguments swaps
     * where they appear in the message.
     */
    static String IspMemoryTypeNotSupported(Object Architecture_that_we_are_connecting_to, Object Memory_type) {
        return NbBundle.getMessage(Bundle.class, "IspMemoryTypeNotSupported", Architecture_that_we_are_connecting_to, Memory_type);
    }

    static String IspNotHandlingMemoryType(Object Name_of_memory_type) {
        return NbBundle.getMessage(Bundle.class, "IspNotHandlingMemoryType", Name_of_memory_type);
    }

    static String IspReadFuseAddressNotHandled(Object Address_that_are_not_handled) {
        return NbBundle.getMessage(Bundle.class, "IspReadFuseAddressNotHandled", Address_that_are_not_handled);
    }

    static String IspTooManyBytesToRead(Object Number_of_bytes) {
        return NbBundle.getMessage(Bundle.class, "IspTooManyBytesToRead", Number_of_bytes);
    }

    static String IspWriteFuseAddressNotHandled(Object Address_that_are_not_handled) {
        return NbBundle.getMessage(Bundle.class, "IspWriteFuseAddressNotHandled", Address_that_are_not_handled);
    }

    static String IspWriteLockAddressNotHandled(Object Address_that_are_not_handled) {
        return NbBundle.getMessage(Bundle.class, "IspWriteLockAddressNotHandled", Address_that_are_not_handled);
    }

    static String LockNotAtZero() {
        return NbBundle.getMessage(Bundle.class, "LockNotAtZero");
    }

    static String MemoryTypeNotSupported(Object Name_of_memory_type) {
        return NbBundle.getMessage(Bundle.class, "MemoryTypeNotSupported", Name_of_memory_type);
    }

    static String MoreThanOneLockByte() {
        return NbBundle.getMessage(Bundle.class, "MoreThanOneLockByte");
    }

    static String NeedISPProtocol() {
        return NbBundle.getMessage(Bundle.class, "NeedISPProtocol");
    }

    static String NeedTPIProtocol() {
        return NbBundle.getMessage(Bundle.class, "NeedTPIProtocol");
    }

    /**
     * The byte count fills {0} and the block size fills {1}.
     */
    static String NumberOfBytesBiggerThanBlockSize(Object Number_of_bytes, Object Block_size) {
        return NbBundle.getMessage(Bundle.class, "NumberOfBytesBiggerThanBlockSize", Number_of_bytes, Block_size);
    }

    /**
     * The attempted count fills {0} and the maximum fills {1}.
     */
    static String TooManyBytesInFuseWrite(Object Number_of_bytes_that_was_tried_to_write, Object Maximum_number_of_bytes) {
        return NbBundle.getMessage(Bundle.class, "TooManyBytesInFuseWrite", Number_of_bytes_that_was_tried_to_write, Maximum_number_of_bytes);
    }

    /**
     * The private constructor prevents instances; every member is static.
     */
    private Bundle() {
    }
}
