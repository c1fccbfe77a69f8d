/*
 * Holds the byte codes placed into MegaDfu command packets: one-byte memory selectors (EnumValue)
 * and command/sub-command pairs (FieldCommand). Each constant takes int literals and narrows them
 * to bytes once, at construction. MegaDfuProtocol writes these bytes after its own command
 * identifier.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

public class MegaDfuCommands {

    /**
     * Implemented by memory selectors that fill the second byte of a program-start or display-data
     * header.
     */
    public interface EnumValue {
        public byte value();
    }

    /**
     * Implemented by commands whose two bytes follow the command identifier in a read, write or
     * change-base-address header.
     */
    public interface FieldCommand {
        public byte command();
        public byte subCommand();
    }
    
    public static enum ProgStartMemory implements EnumValue {
        FLASH(0x00), EEPROM(0x01);
        private final byte value;
        private ProgStartMemory(int value) {
            this.value = (byte) value;
        }

        @Override 
        public byte value() {
            return value;
        }
    }
    
    public static enum DisplayDataType implements EnumValue {
        FLASH(0x00), BLANK_CHECK(0x01), EEPROM(0x02);

        private final byte value;
        
        private DisplayDataType(int value) {
            this.value = (byte) value;
        }

        @Override
        public byte value() {
            return value;
        }
    }     
    
    public static enum Read implements FieldCommand {
        BOOTLOADER_VERSION(0x00, 0x00),
        DEVICE_BOOT_1(0x00, 0x01),
        DEVICE_BOOT_2(0x00, 0x02),
        MANUFACTURER_CODE(0x01, 0x30),
        FAMILY_CODE(0x01, 0x31),
        PRODUCT_NAME(0x01, 0x60),
        PRODUCT_REVISION(0x01, 0x61);

        private final byte command;
        private final byte subCommand;
        
        private Read(int command, int subCommand) {
            this.command = (byte) command;
            this.subCommand = (byte) subCommand;
        }

        @Override
        public byte command() {
            return command;
        }

        @Override
        public byte subCommand() {
            return subCommand;
        }        
    }
    
    public static enum Write implements FieldCommand {
        /**
         * 0xFF is passed as an int and narrowed to the byte -1 by the constructor, because a byte
         * literal cannot hold it.
         */
        CHIP_ERASE(0x00, 0xFF),
        /**
         * CHANGE_BASE_ADDRESS uses the same pair (0x03, 0x00). Only the identifier MegaDfuProtocol
         * sends in front tells them apart: 0x04 for writes and 0x06 for base-address changes.
         */
        HARDWARE_RESET(0x03, 0x00),
        LJMP(0x03, 0x01);

        private final byte command;
        private final byte subCommand;
        
        private Write(int command, int subCommand) {
            this.command = (byte) command;
            this.subCommand = (byte) subCommand;
        }

        @Override
        public byte command() {
            return command;
        }

        @Override
        public byte subCommand() {
            return subCommand;
        }   
    }
    
    public static enum BaseAddress implements FieldCommand {
        CHANGE_BASE_ADDRESS(0x03, 0x00);
        
        private final byte command;
        private final byte subCommand;
        
        private BaseAddress(int command, int subCommand) {
            this.command = (byte) command;
            this.subCommand = (byte) subCommand;
        }

        @Override 
        public byte command() {
            return command;
        }

        @Override 
        public byte subCommand() {
            return subCommand;
        }       
    }
}
