/*
 * Declares the native entry points, each returning an int status. Their bodies come from the
 * native library that CryptAuthLibIface loads, and a call made before that library is loaded
 * throws UnsatisfiedLinkError.
 */
package com.microchip.mplab.lib.scripting;

public class CrypthAuthLib {
    native int initC(int ifacetype,int devtype,int slave_address,int bus,int baud, int wake_delay,int retries);

    native int read_bytes_zoneC(int zone,int slot, int offset, byte[] data, int length);

    native int write_bytes_zoneC(int zone,int slot, int offset, byte[] data, int length);

    native int read_zoneC(int zone,int slot,int block, int offset, byte[] data, int length);


    native int write_zoneC(int zone,int slot, int block, int offset, byte[] data, int len);
    native int is_lockedC(int zone);
    native int write_config_zoneC(byte []data);

    native int lockC(int zone,int scrc);
    native int lock_data_slotC(int slot);
    native int  secureboot_macC(int mode, byte[] digest, byte[] signature, byte[] num_in,byte[] io_key);

}
