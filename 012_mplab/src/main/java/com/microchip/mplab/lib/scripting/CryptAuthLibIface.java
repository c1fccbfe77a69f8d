/*
 * Connects a native authentication-chip library and a script runner in both directions. The
 * constructor tries once to load the native library and records the outcome in valid. Every device
 * operation checks valid first, converts Python byte arrays to Java arrays and calls the matching
 * native method. A nonzero status becomes a message on the runner's error writer followed by a
 * RuntimeException. The hal methods go the other way: they call script functions named by prefix
 * plus a fixed suffix, so the script supplies the transport.
 */
package com.microchip.mplab.lib.scripting;

import com.microchip.mplab.libs.scripting.runner.BasicScriptRunner;

import org.python.core.PyByteArray;

public class CryptAuthLibIface extends CrypthAuthLib {
    public final BasicScriptRunner runner;
    /**
     * Script callbacks are looked up as this prefix plus a suffix, e.g. "atca_cb_" + "send" gives
     * "atca_cb_send". Changing it renames every callback the script must define.
     */
    public String prefix = "atca_cb_";

    /**
     * valid is final and must be assigned here, so initialize runs exactly once per instance.
     */
    CryptAuthLibIface(BasicScriptRunner aRunner) {
        runner = aRunner;
        valid = initialize();
    }


    final boolean valid;

    /**
     * Returns false instead of throwing when the library cannot be found, which lets construction
     * succeed without it. System.loadLibrary maps the base name to the platform's own file name.
     */
    boolean initialize() {
        try {
            String dllName = "cryptoauth";
            System.loadLibrary(dllName);
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
        return true;
    }


    /**
     * Each hal call ignores the script function's result and reports 0. Functions that take no
     * arguments are called with a null argument array.
     */
    public int halinit() {
        runner.executeFunctionIfPresent(prefix + "init", (Object[]) null);
        return 0;
    }


    public int halpostinit()
    {
        runner.executeFunctionIfPresent(prefix + "postinit", (Object[]) null);
        return 0;
    }


    /**
     * Copies all pb.size() bytes, reading through a flag-0 buffer view.
     */
    protected byte[] pyToByte(PyByteArray pb) {
        int len = pb.size();
        byte byteArray[] = new byte[len];
        pb.getBuffer(0).copyTo(0, byteArray, 0, len);
        return byteArray;
    }

    /**
     * Copies the first len bytes of d into a new Python array of length len, so d must hold at
     * least len bytes.
     */
    protected PyByteArray byteToPy(byte[] d, int len) {
        PyByteArray pb = new PyByteArray(len);
        pb.getBuffer(1).copyFrom(d, 0, 0, len);
        return pb;
    }

    /**
     * Only the first txlength bytes of txdata reach the script, together with the word address.
     */
    public int halsend(int word_address, byte[] txdata, int txlength) {
        PyByteArray pb = byteToPy(txdata, txlength);
        runner.executeFunctionIfPresent(prefix + "send", word_address, pb);
        return 0;
    }



    /**
     * The script fills pOut and must return an Integer byte count. Only when that count is
     * positive are that many bytes copied into out_data, so the count must not exceed bufSize or
     * out_data.length. A zero or negative count is passed back unchanged.
     */
    public int halreceive(int word_address, byte[] out_data, int bufSize) {
        PyByteArray pOut = new PyByteArray(bufSize);
        Object on =runner.executeFunctionIfPresent(prefix + "receive", word_address, pOut);
        int n = (Integer)on;
        if ( n > 0)
            pOut.getBuffer(0).copyTo(0, out_data, 0, n);
        return n;
    }

    public int halwake() {
        runner.executeFunctionIfPresent(prefix + "wake", (Object[]) null);
        return 0;
    }



    public int halidle() {
        runner.executeFunctionIfPresent(prefix + "idle", (Object[]) null);
        return 0;
    }

    public int halsleep() {
        runner.executeFunctionIfPresent(prefix + "sleep", (Object[]) null);
        return 0;
    }

    public int halrelease() {
        runner.executeFunctionIfPresent(prefix + "release", (Object[]) null);
        return 0;
    }



    /**
     * A negative native result means failure. Otherwise any nonzero value reads as locked, e.g. 1
     * gives true and 0 gives false.
     */
    public boolean is_locked(int zone) {
        if(!valid)
            throw new RuntimeException("Missing crypt auth DLL");
        int l = is_lockedC( zone);
        if(l < 0)
            throw new RuntimeException("Failed reading locked state");
        return (l != 0);
    }

    /**
     * All four arrays are copied in full from their Python forms before the native call. The
     * result follows the is_locked rule: a negative value throws and a nonzero value returns true.
     */
    public boolean secureboot_mac(int mode, PyByteArray pdigest, PyByteArray psignature, PyByteArray pnum_in, PyByteArray pio_key) {
        if(!valid)
            throw new RuntimeException("Missing crypt auth DLL");
        byte digest[] = pyToByte( pdigest);
        byte signature[] = pyToByte( psignature);
        byte num_in[] = pyToByte( pnum_in);
        byte io_key[] = pyToByte( pio_key);
        int l = secureboot_macC( mode, digest, signature, num_in,io_key);
        if(l < 0)
            throw new RuntimeException("Failed booting device");
        return (l != 0);
    }

    /**
     * Status returned by atcab_init when the native library did not load, so callers can test a
     * code instead of catching an exception.
     */
    public final int ATCA_NOLIB = 0x81;
    /**
     * Unlike init, this reports failure only through the returned code: ATCA_NOLIB when the
     * library is unloaded, otherwise the native status unchanged.
     */
    public int atcab_init(int ifacetype,int devtype,int slave_address,int bus,int baud, int wake_delay,int retries) {
        if(!valid) // lib not loaded
            return ATCA_NOLIB;
        return initC(ifacetype,devtype, slave_address, bus, baud, wake_delay, retries);
    }

    /**
     * Makes the same native call as atcab_init, but a nonzero status is written to the runner's
     * error writer and then thrown.
     */
    public void init(int ifacetype,int devtype,int slave_address,int bus,int baud, int wake_delay,int retries) {
        if(!valid)
            throw new RuntimeException("Missing crypt auth DLL");

        int l = initC( ifacetype,devtype, slave_address, bus, baud, wake_delay, retries);
        if(l != 0) {
            runner.stdErrWriter.write("atcab.init error  " + Integer.toString(l));
            throw new RuntimeException("Failed during atcab.init ");
        }
    }

    /**
     * Reads into a fresh Java array and copies it into pdata from index 0 only after success, so
     * pdata is untouched on failure. pdata must hold at least length bytes.
     */
    public void read_bytes_zone(int zone,int slot, int offset, PyByteArray pdata, int length) {
        if(!valid)
            throw new RuntimeException("Missing crypt auth DLL");
        byte data[] = new byte[length];
        int l = read_bytes_zoneC( zone, slot, offset, data, length);
        if(l != 0) {
            runner.stdErrWriter.write("atcab.read_bytes_zone error  "+Integer.toString(l));
            throw new RuntimeException("Failed during atcab.read_bytes_zone ");
        }
        pdata.getBuffer(1).copyFrom(data,0,0,length);
    }

    /**
     * The whole of pdata is copied and passed along with length, so the native side receives both.
     */
    public void write_bytes_zone(int zone,int slot, int offset, PyByteArray pdata, int length) {
        if(!valid)
            throw new RuntimeException("Missing crypt auth DLL");
        byte data[] = pyToByte( pdata);
        int l = write_bytes_zoneC( zone, slot, offset,data, length);
        if(l != 0) {
            runner.stdErrWriter.write("atcab.write_bytes_zone error  "+Integer.toString(l));
            throw new RuntimeException("Failed during atcab.write_bytes_zone ");
        }
    }

    /**
     * Uses the same read-then-copy order as read_bytes_zone, with an added block index.
     */
    public void read_zone(int zone,int slot,int block, int offset, PyByteArray pdata, int length) {
        if(!valid)
            throw new RuntimeException("Missing crypt auth DLL");
        byte data[] = new byte[length];
        int l = read_zoneC( zone,slot,block, offset, data, length);
        if(l != 0) {
            runner.stdErrWriter.write("atcab.read_zone error  "+Integer.toString(l));
            throw new RuntimeException("Failed during atcab.read_zone");
        }
        pdata.getBuffer(1).copyFrom(data,0,0,length);
    }

    public void write_zone(int zone,int slot,int block, int offset, PyByteArray pdata, int len) {
        if(!valid)
            throw new RuntimeException("Missing crypt auth DLL");
        byte data[] = pyToByte( pdata);
        int l = write_zoneC( zone,slot, block, offset,data, len);
        if(l != 0) {
            runner.stdErrWriter.write("atcab.write_zone error  "+Integer.toString(l));
            throw new RuntimeException("Failed during atcab.write_zone");
        }
    }

    /**
     * Sends the whole Python array as the configuration data, so its length comes from pdata
     * alone.
     */
    public void write_config_zone(PyByteArray  pdata) {
        if(!valid)
            throw new RuntimeException("Missing crypt auth DLL");
        byte data[] = pyToByte( pdata);
        int l = write_config_zoneC( data);
        if(l != 0) {
            runner.stdErrWriter.write("atcab.write_config_zone error  "+Integer.toString(l));
            throw new RuntimeException("Failed during atcab.write_config_zone");
        }
    }


    public void lock(int zone,int scrc) {
        if(!valid)
            throw new RuntimeException("Missing crypt auth DLL");
        int l = lockC( zone, scrc);
        if(l != 0) {
            runner.stdErrWriter.write("atcab.lock error  "+Integer.toString(l));
            throw new RuntimeException("Failed during atcab.lock");
        }
    }
    public void lock_data_slot(int slot) {
        if(!valid)
            throw new RuntimeException("Missing crypt auth DLL");
        int l = lock_data_slotC( slot);
        if(l != 0) {
            runner.stdErrWriter.write("atcab.lock_data_slot error  "+Integer.toString(l));
            throw new RuntimeException("Failed during atcab.lock_data_slot");
        }
    }

}
