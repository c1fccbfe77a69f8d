/*
 * Runs on its own thread and polls the parent consumer until two trace frames are ready, then
 * decodes the frames in cParent.cWorkingTraceFrames into variable-length messages. Each message's
 * length comes from the first cSpecialModeMap entry whose mask and tag match the low bits. Bits
 * that do not finish a message are carried into the next frame. Decoded id/value pairs go to
 * sendToConsumers, which applies each consumer's time throttle and delivers the value as eight
 * bytes. Setting cTraceFramesReady back to 0 hands the frame buffer back, and the volatile cCancel
 * flag stops the loop from another thread.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;

import java.util.ArrayList;

class ProcessFDMT implements Runnable {
    private DefIFlowtrace2DataConsumer cParent;
    private int cState;
    /**
     * Written by cancelProcess on a caller's thread and read on every pass of run, so it is
     * volatile to make the stop request visible to the worker thread.
     */
    private volatile boolean cCancel;
    private long cWorkingMessageFrame;
    private int cWorkingShift;
    private ArrayList<MessageMap> cSpecialModeMap;
    
    public ProcessFDMT(DefIFlowtrace2DataConsumer parent) {
        cParent = parent;
        cState = 0;
        cCancel = false;
        cWorkingMessageFrame = 0;
        cWorkingShift = 0;
        cSpecialModeMap = new ArrayList<>();
        // The entries are checked in this order and the first match wins, so reordering them can
        // change which length is applied to a given bit pattern.
        cSpecialModeMap.add(new MessageMap(0x07, 0x03, 3, 0x2f));
        cSpecialModeMap.add(new MessageMap(0x0f, 0x0f, 4, 0x04));
        cSpecialModeMap.add(new MessageMap(0x0f, 0x07, 4, 0x24));
        cSpecialModeMap.add(new MessageMap(0x03, 0x00, 2, 0x02));
        cSpecialModeMap.add(new MessageMap(0x07, 0x02, 3, 0x24));
        cSpecialModeMap.add(new MessageMap(0x07, 0x06, 3, 0x03));
        cSpecialModeMap.add(new MessageMap(0x03, 0x01, 1, 0x27));
    }
    
    public void cancelProcess() {
        cCancel = true;
    }
    
    public boolean getCancel() {
        return cCancel;
    }
    
    public void run() {
        
        while (!cCancel) {
            // Decoding starts only once the parent reports at least two frames; until then the
            // loop sleeps 15 ms per pass, and interrupts during the sleep are ignored.
            if (cParent.cTraceFramesReady < 2) {
                try {
                    Thread.sleep(15);
                } catch (Exception e) {
                }
            } else {
                //Reset shift
                int infshift = -1;
                // Decoder state is local, so each batch of two frames starts with no carried-over
                // bits.
                long workingMessageFrame = 0, nextWorkingMessageFrame = 0;
                int workingShift = 0;
                long workingMessageValue = 0;
                int workingMessageId = 0;
                int frameIndex = 0;
                
                while (frameIndex < 2) {
                    Thread.yield();
                    
                    long incomingFrame = cParent.cWorkingTraceFrames[frameIndex];
                    
                    // The low six bits hold the frame header; a zero header ends the frame set
                    int header = (int) (incomingFrame & 0x3f);
                    int nrBit;
                    // For example, header 0x3b gives 6+16 = 22 header and payload-skip bits, and a
                    // plain header of 5 gives 11.
                    if (header == 0x3a) nrBit = 6;
                    else if (header == 0x3b) nrBit = 6+16;
                    else if (header == 0x3c) nrBit = 6+16*2;
                    else if (header == 0x3d) nrBit = 6+16*3;
                    else if(header == 0) { frameIndex = 2; continue; }
                    else nrBit = header + 6;
                    
                    // Only the first frame skips nrBit bits; every later frame skips just its
                    // 6-bit header, so a second frame leaves 64-6 = 58 bits to decode.
                    if (infshift == -1) infshift = nrBit;
                    else infshift = 6;
                    nextWorkingMessageFrame = incomingFrame >>> infshift;
                    
                    // Any bits left over from the previous frame sit below the new bits, so a
                    // message can straddle two frames.
                    workingMessageFrame |= nextWorkingMessageFrame << workingShift;
                    boolean firstPass = true;
                    int remBits = 64 - infshift;
                    while (remBits > 0) {
                        int mes = -1;
                        // When no pattern matches, the message is taken to fill all remaining bits
                        // of the frame.
                        int mesLen=remBits;
                        for (MessageMap mm : cSpecialModeMap) {
                            mes = (int) workingMessageFrame & mm.cMask;
                            if (mes == mm.cTagVal) {
                                mesLen = mm.cBitLen;
                                break;
                            }
                        }
                        // If the message is longer than the bits left, decoding of this frame
                        // stops, and the partial bits carry over through workingShift.
                        if (remBits < mesLen) break;
                        // Only mesLen-workingShift bits come from the new frame; for example, 2
                        // carried bits plus a 4-bit message consume 2 new bits.
                        nextWorkingMessageFrame >>>= (mesLen-workingShift);
                        if (mes == 0x03) {
                            // The message id is 4 bits starting at bit 3, and the value is the 32
                            // bits starting at bit 15.
                            workingMessageId = (((int) (workingMessageFrame >>> 3)) & 0xf);
                            workingMessageValue = ((workingMessageFrame >>> 15) & 0xffffffffL);
                            sendToConsumers(workingMessageId, workingMessageValue);
                        }
                        workingMessageFrame = nextWorkingMessageFrame;
                        remBits -= (mesLen-workingShift);
                        workingShift = 0;
                    }
                    workingShift = remBits;
                    // When every bit was consumed, the frame is cleared so that no stale bits are
                    // ORed into the next frame.
                    if (remBits == 0) workingMessageFrame = 0;
                    ++frameIndex;
                }
                
                // The parent's count is reset so the outer loop waits for it to reach 2 again
                // before decoding anything new.
                cParent.cTraceFramesReady = 0;
            }
        }
        // The flag is cleared on exit, so getCancel reports false once the loop has ended and the
        // instance can be run again.
        cCancel = false;
    }
    
    public void sendToConsumers(int id, long value) {
        ArrayList<StreamingDataObject> rtwSDO = cParent.cTdcUtils.getStreamingDataObjectList(1);
        for (StreamingDataObject sdo : rtwSDO) {
            // Only streaming objects whose hardware tag equals the decoded message id receive the
            // value.
            if (sdo.getHWTag() == id) {
                byte[] b = new byte[8];
                int stream;
                int resource;
                int connectionId;
            
                DataConsumerInterface ci = sdo.getConsumer();
                if (ci != null) {
                    
                    boolean skip = false;
                    ConsumerLimits cLimit = (ConsumerLimits) ci.getLimits();
                    if (cLimit != null) {
                        long td = cLimit.getTimeDelay();

                        // Get poll time and update it in the debug tool
                        stream = sdo.getStreamType();
                        resource = sdo.getResource();
                        connectionId = sdo.getConnectionId();
                        ProviderLimits pl = (ProviderLimits) cParent.cTdcUtils.getDebugTool().getLimits(stream, resource,connectionId);
                        // If pl is not null and different, update poll time in pl and setLimits
                        if (pl != null && td != pl.cCurrentPollTime) {
                            pl.cCurrentPollTime = td;
                            cParent.cTdcUtils.getDebugTool().setLimits(stream, resource, connectionId, pl);
                        }
                        // update time to next throttle
                        if (td != 0) {
                            // The map stores the earliest time of the next delivery per consumer;
                            // with td=100, a delivery at t=1000 sets 1100, and a message at t=1050
                            // is then skipped.
                            if (cParent.cConsumerTimeThrottle.containsKey(ci)) {
                                long cd = cParent.cConsumerTimeThrottle.get(ci);
                                if (System.currentTimeMillis() < cd)
                                    skip = true;
                                else
                                    cParent.cConsumerTimeThrottle.put(ci, System.currentTimeMillis()+td);
                            } else {
                                cParent.cConsumerTimeThrottle.put(ci, System.currentTimeMillis()+td);
                            }
                        } else {
                            // A zero delay turns throttling off, so any stored deadline for this
                            // consumer is dropped.
                            if (cParent.cConsumerTimeThrottle.containsKey(ci)) {
                                cParent.cConsumerTimeThrottle.remove(ci);
                            }
                        }
                    }
                    
                    if (!skip) {
                        long address = sdo.getMemoryAccessInfo().getAddress();

                        // The value is written low byte first, so b[0] holds bits 0-7 and b[7]
                        // holds bits 56-63.
                        b[0] = (byte) (value);
                        b[1] = (byte) (value >>> 8);
                        b[2] = (byte) (value >>> 16);
                        b[3] = (byte) (value >>> 24);
                        b[4] = (byte) (value >>> 32);
                        b[5] = (byte) (value >>> 40);
                        b[6] = (byte) (value >>> 48);
                        b[7] = (byte) (value >>> 56);
                        ci.receive(address, 8, b, null);
                    }
                }
            }
        }
    }
}
