/*
 * Turns streamed target bytes into hex dump lines, each with an ASCII column, and posts them as
 * messages to one output tab through the MessageMediator found in the global Lookup. receive
 * copies the bytes and starts a thread that groups them by the display width (1, 2 or 4 bytes).
 * Each completed 16-address line is sent at once, and bytes that do not fill a group are carried
 * over to the next receive. flush pads and sends a partial line, then resets the address so the
 * next receive starts a fresh line. cIsDone is a busy flag shared by receive, flush and write:
 * while it is false, receive returns -11, and write and flush return 0 without doing anything.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

import java.awt.Color;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public class DefAppOutConsumer implements DataConsumerInterface {

    /**
     * Idle flag. receive clears it, and the worker thread sets it back only after the whole packet
     * is formatted, so isDone reports whether that background work has finished.
     */
    private boolean cIsDone = true;
    private MessageMediator cMsgMed;
    private boolean cAlwaysFlush;
    /**
     * Address of the next byte to print. Zero means no address has been seeded yet, so receive
     * takes the destination of the first packet after construction or after a flush.
     */
    private long cPreviousIndex;
    /**
     * Partial hex line under construction. It is null between lines, and flush uses that null to
     * tell that nothing is pending.
     */
    private String cHexValues;
    private String cAscii;
    private String cTabLabel;
    private Color cTextColor;
    private int cStreamWidth;
    /**
     * Number of bytes kept in cLeftoverBytes from the previous packet that did not fill a 2- or
     * 4-byte group (0 to 3).
     */
    private int cLeftoverCount;
    private byte[] cLeftoverBytes;

    {
        cMsgMed = Lookup.getDefault().lookup(MessageMediator.class);
        cAlwaysFlush = false;
        cPreviousIndex = 0;
        cHexValues = null;
        cAscii = null;
        cTabLabel = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/StreamingDataStrings").getString("DEFAPPOUTCONSUMER_TABLABEL");
        cTextColor = Color.BLACK;
        cStreamWidth = 1;
        cLeftoverCount = 0;
        cLeftoverBytes = new byte[4];

    }

    /**
     * Does nothing while a packet is being formatted, because it returns 0 at once when cIsDone is
     * false. The padding routine is chosen by the current width.
     */
    public synchronized int flush() {
        if (!cIsDone) {
            return 0;
        }
        cIsDone = false;
        if (cHexValues != null) {
            switch (cStreamWidth) {
                case 1: {
                    HandleByteFlush();
                    break;
                }
                case 2: {
                    HandleWordFlush();
                    break;
                }
                case 4: {
                    HandleDWordFlush();
                    break;
                }
                default: {
                    break;
                }
            }
        }
        cIsDone = true;
        return 0;
    }

    public void setAlwaysFlush(boolean select) {
        cAlwaysFlush = select;
    }

    public void setColor(Color newColor) {
        cTextColor = newColor;
    }

    /**
     * A null label restores the default tab label from the resource bundle.
     */
    public void setTabLabel(String label) {
        if (label == null) {
            cTabLabel = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/StreamingDataStrings").getString("DEFAPPOUTCONSUMER_TABLABEL");
        } else {
            cTabLabel = label.substring(0);
        }
    }

    /**
     * Any width other than 1, 2 or 4 is ignored and the previous width is kept.
     */
    public void setDataDisplayWidth(int width) {
        if (width == 1 || width == 2 || width == 4) {
            cStreamWidth = width;
        }
    }

    /**
     * Sends any pending partial line first, then an empty message. It passes true as the fourth
     * Message argument, where every other message here passes false.
     */
    public void clear() {
        String s = "";
        flush();
        Message mess = new Message(s, cTabLabel, cTextColor, true, false);
        cMsgMed.handleMessage(mess, 5);
    }

    /**
     * Posts the text directly, with no hex formatting, to the same tab and in the same colour as
     * the dump.
     */
    public int write(String text) {
        if (!cIsDone) {
            return 0;
        }
        cIsDone = false;

        Message mess = new Message(text, cTabLabel, cTextColor, false, false);
        cMsgMed.handleMessage(mess, 5);
        cIsDone = true;

        return 0;
    }

    @Override
    public synchronized int receive(long destination, int count, byte[] data, Object originator) {
        if (!cIsDone) {
            return -11;
        }
        cIsDone = false;

        long mAddress = destination;
        final int mCount = count;
        // The bytes are cloned because the caller gets control back before the worker thread reads
        // them.
        final byte[] mData = data.clone();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The address is seeded only when it is zero. Later packets continue from the
                // running address, so their destination is ignored.
                if (cPreviousIndex == 0) {
                    cPreviousIndex = mAddress;
                }

                switch (cStreamWidth) {
                    case 1: {
                        HandleByteStream(mCount, mData);
                        break;
                    }

                    case 2: {
                        HandleWordStream(mCount, mData);
                        break;
                    }

                    case 4: {
                        HandleDWordStream(mCount, mData);
                        break;
                    }

                    default: {
                        break;
                    }
                }

                // Auto-flush runs under the object lock. cIsDone is set true briefly because flush
                // returns immediately while the flag is false, and it is cleared again until the
                // thread's final line.
                if (cHexValues != null) {
                    if (cAlwaysFlush) {
                        synchronized (DefAppOutConsumer.this) {
                            cIsDone = true;
                            flush();
                            cIsDone = false;
                        }
                    }
                }

                cIsDone = true;
            }
        });
        t.start();

        // Returns before formatting happens. Completion shows only through isDone.
        return 0;
    }

    /**
     * The connection id is dropped, and the call is handled like the plain receive.
     */
    public synchronized int receive(int connectionId, long destination, int count, byte[] data,
            Object originator) {
        return receive(destination, count, data, originator);
    }

    @Override
    public synchronized int receiveNoThreading(long destination, int count, byte[] data,
            Object originator) {
        // The non-threaded, cloning and Object-based receive variants all return -4 and do
        // nothing. reset does the same.
        return -4;
    }

    public synchronized int receiveNoThreading(int connectionId, long destination, int count, byte[] data,
            Object originator) {
        return -4;
    }

    public synchronized int receiveClone(long destination, int count, byte[] data,
            Object originator) {
        return -4;
    }

    public synchronized int receiveClone(int connectionId, long destination, int count, byte[] data,
            Object originator) {
        return -4;
    }

    public synchronized int receive(Object data, Object originator) {
        return -4;
    }

    public synchronized int receiveNoThreading(Object data, Object originator) {
        return -4;
    }

    public synchronized int receiveClone(Object data, Object originator) {
        return -4;
    }

    @Override
    public Object getLimits() {
        return null;
    }

    @Override
    public boolean isDone() {
        return cIsDone;
    }

    public int reset() {
        return -4;
    }

    /**
     * Prints each byte as "%02X " and adds an extra space after each 8-byte half. A line starts
     * when the address is a multiple of 16, and the line is sent after the byte at an address
     * ending in F. Example: from address 0x1000, sixteen bytes give "0x00001000: " plus 16 hex
     * values plus the 16-character ASCII text.
     */
    private void HandleByteStream(int mCount, byte[] mData) {
        for (int i = 0; i < mCount; i++) {
            //check for special cases
            if (cPreviousIndex % 16 == 0) {
                //fresh line
                cHexValues = String.format("0x%08X: ", cPreviousIndex);
                cAscii = "";
            }
            //show byte value
            cHexValues += String.format("%02X ", mData[i]);
            //check for special case
            if ((cPreviousIndex + 1) % 8 == 0) {//check for special case
                cHexValues += " ";
            }

            //check for ascii value
            if (mData[i] >= 0x20 && mData[i] < 0x7F) {
                // Bytes are signed, so values 0x80 and above are negative and fail the test. Only
                // 0x20 to 0x7E become characters, and everything else becomes '.'.
                cAscii += new String(new byte[]{mData[i]});
            } else {
                cAscii += ".";
            }

            //check if we are at end of line
            if ((cPreviousIndex + 1) % 16 == 0) {
                cHexValues += cAscii + "\n";
                Message mess = new Message(cHexValues, cTabLabel, cTextColor, false, false);
                cMsgMed.handleMessage(mess, 5);
                cHexValues = null;
                cAscii = null;
            }

            cPreviousIndex += 1;
        }
    }

    /**
     * Pairs bytes little-endian, with the earlier byte as the low half. Example: with one byte L
     * carried over and six new bytes D0 to D5, it dumps D0L, then D2D1 and D4D3, and keeps D5 for
     * the next packet.
     */
    private void HandleWordStream(int mCount, byte[] mData) {
        int k;
        int i = 0;
        if (mCount == 0) {
            return; //there is nothing to do
        }
        if (cLeftoverCount > 0) {
            //hi bytes is first new byte, low byte is leftover
            DumpWord(mData[0], cLeftoverBytes[0]);
            i = 1;
            --mCount;
        }
        //save any odd bytes
        cLeftoverCount = mCount % 2;

        //process rest
        k = (mCount - cLeftoverCount);
        for (; i < k; i += 2) {
            DumpWord(mData[i + 1], mData[i]);
        }
        if (cLeftoverCount > 0) {
            cLeftoverBytes[0] = mData[i];
        }
    }

    /**
     * Prints the word high byte first but writes its ASCII in memory order, low byte first. Each
     * call advances the address by 2, so a line holds 8 words, with the extra space after every
     * fourth word.
     */
    private void DumpWord(byte highByte, byte lowByte) {
        //check for special cases
        if (cPreviousIndex % 16 == 0) {
            //fresh line
            cHexValues = String.format("0x%08X: ", cPreviousIndex);
            cAscii = "";
        }
        //show byte values
        cHexValues += String.format("%02X%02X ", highByte, lowByte);
        //check for special case
        if ((cPreviousIndex + 2) % 8 == 0) {
            //check for special case
            cHexValues += " ";
        }

        //handle ascii character
        //check for ascii value
        if (lowByte >= 0x20 && lowByte < 0x7F) {
            cAscii += new String(new byte[]{lowByte});
        } else {
            cAscii += ".";
        }
        if (highByte >= 0x20 && highByte < 0x7F) {
            cAscii += new String(new byte[]{highByte});
        } else {
            cAscii += ".";
        }


        //check if we are at end of line
        if ((cPreviousIndex + 2) % 16 == 0) {
            cHexValues += cAscii + "\n";
            Message mess = new Message(cHexValues, cTabLabel, cTextColor, false, false);
            cMsgMed.handleMessage(mess, 5);
            cHexValues = null;
            cAscii = null;
        }

        cPreviousIndex += 2;
    }

    /**
     * Groups bytes into little-endian 32-bit values. If the carried-over bytes plus the new ones
     * still make fewer than 4, all of them are appended to cLeftoverBytes and nothing is printed.
     */
    private void HandleDWordStream(int mCount, byte[] mData) {
        int k;
        int i = 0;
        int j; //loop counter
        if (mCount == 0) {
            return; //there is nothing to do
        }
        if (cLeftoverCount > 0) {
            if (cLeftoverCount + mCount < 4) {
                //not enough incoming bytes to process leftover bytes
                for (i = 0; i < mCount; ++i, ++cLeftoverCount) {
                    cLeftoverBytes[cLeftoverCount] = mData[i];
                }
                return;
            }

            // Carried-over bytes are the lowest bytes of the value. Example: with two carried
            // bytes L0 and L1 and new bytes D0 and D1, the value printed is D1 D0 L1 L0, and
            // processing resumes at i = 2.
            switch (cLeftoverCount) {
                case 1: {
                    DumpDWord(mData[0 + 2], mData[0 + 1], mData[0 + 0], cLeftoverBytes[0]);
                    i = 3;
                    mCount -= 3;
                    break;
                }

                case 2: {
                    DumpDWord(mData[0 + 1], mData[0 + 0], cLeftoverBytes[1], cLeftoverBytes[0]);
                    i = 2;
                    mCount -= 2;
                    break;
                }

                case 3: {
                    DumpDWord(mData[0 + 0], cLeftoverBytes[2], cLeftoverBytes[1], cLeftoverBytes[0]);
                    i = 1;
                    --mCount;
                    break;
                }

                default: {
                    break;
                }
            }
        }
        //save any odd bytes
        cLeftoverCount = mCount % 4;

        //process rest
        k = (mCount - cLeftoverCount);
        for (; i < k; i += 4) {
            DumpDWord(mData[i + 3], mData[i + 2], mData[i + 1], mData[i]);
        }
        if (cLeftoverCount > 0) {
            for (j = 0; j < cLeftoverCount; ++j, ++i) {
                cLeftoverBytes[j] = mData[i];
            }
        }
    }

    /**
     * Prints the value most significant byte first but writes its ASCII in memory order. Each call
     * advances the address by 4, giving four values per line with the extra space after the second
     * one.
     */
    private void DumpDWord(byte highHByte, byte lowHByte, byte highLByte, byte lowLByte) {
        //check for special cases
        if (cPreviousIndex % 16 == 0) {
            //fresh line
            cHexValues = String.format("0x%08X: ", cPreviousIndex);
            cAscii = "";
        }
        //show byte values
        cHexValues += String.format("%02X%02X%02X%02X ", highHByte, lowHByte, highLByte, lowLByte);
        //check for special case
        if ((cPreviousIndex + 4) % 8 == 0) {
            //check for special case
            cHexValues += " ";
        }

        //handle ascii character
        //check for ascii value
        if (lowLByte >= 0x20 && lowLByte < 0x7F) {
            cAscii += new String(new byte[]{lowLByte});
        } else {
            cAscii += ".";
        }
        if (highLByte >= 0x20 && highLByte < 0x7F) {
            cAscii += new String(new byte[]{highLByte});
        } else {
            cAscii += ".";
        }
        if (lowHByte >= 0x20 && lowHByte < 0x7F) {
            cAscii += new String(new byte[]{lowHByte});
        } else {
            cAscii += ".";
        }
        if (highHByte >= 0x20 && highHByte < 0x7F) {
            cAscii += new String(new byte[]{highHByte});
        } else {
            cAscii += ".";
        }


        //check if we are at end of line
        if ((cPreviousIndex + 4) % 16 == 0) {
            cHexValues += cAscii + "\n";
            Message mess = new Message(cHexValues, cTabLabel, cTextColor, false, false);
            cMsgMed.handleMessage(mess, 5);
            cHexValues = null;
            cAscii = null;
        }

        cPreviousIndex += 4;
    }

    /**
     * Fills the rest of the line with "--" placeholders and '.' characters up to the next
     * 16-address boundary, then sends it. Example: at address 0x1005 it adds 11 placeholders.
     * Resetting the address to zero makes the next receive reseed from its destination.
     */
    private void HandleByteFlush() {
        while (cPreviousIndex % 16 != 0) {
            cHexValues += "-- ";

            if ((cPreviousIndex + 1) % 8 == 0) {//check for special case
                cHexValues += " ";
            }

            cAscii += ".";
            cPreviousIndex += 1;
        }
        //send it
        cHexValues += cAscii + "\n";
        Message mess = new Message(cHexValues, cTabLabel, cTextColor, false, false);
        cMsgMed.handleMessage(mess, 5);

        cPreviousIndex = 0;
        cHexValues = null;
        cAscii = null;
    }

    /**
     * Same as the byte flush, but each placeholder stands for one 2-byte word, so the address
     * steps by 2 and the ASCII column gains two dots per step.
     */
    private void HandleWordFlush() {
        while (cPreviousIndex % 16 != 0) {
            cHexValues += "---- ";

            if ((cPreviousIndex + 2) % 8 == 0) {//check for special case
                cHexValues += " ";
            }

            cAscii += "..";
            cPreviousIndex += 2;
        }
        //send it
        cHexValues += cAscii + "\n";
        Message mess = new Message(cHexValues, cTabLabel, cTextColor, false, false);
        cMsgMed.handleMessage(mess, 5);

        cPreviousIndex = 0;
        cHexValues = null;
        cAscii = null;

    }

    /**
     * Placeholders stand for 4-byte values, so the address steps by 4 and the ASCII column gains
     * four dots per step. Carried-over bytes in cLeftoverBytes are not touched here.
     */
    private void HandleDWordFlush() {
        while (cPreviousIndex % 16 != 0) {
            cHexValues += "-------- ";

            if ((cPreviousIndex + 4) % 8 == 0) {//check for special case
                cHexValues += " ";
            }

            cAscii += "....";
            cPreviousIndex += 4;
        }
        //send it
        cHexValues += cAscii + "\n";
        Message mess = new Message(cHexValues, cTabLabel, cTextColor, false, false);
        cMsgMed.handleMessage(mess, 5);

        cPreviousIndex = 0;
        cHexValues = null;
        cAscii = null;
    }
}
