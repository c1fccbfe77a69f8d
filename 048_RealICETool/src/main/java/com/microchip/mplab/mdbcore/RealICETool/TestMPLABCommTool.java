/*
 * Stands in for a connected RealICE by replaying hex text from two files, and accepts writes
 * without storing them. Reads of pipes 1 and 2 come from InputFile, and other synchronous reads
 * come from the streaming file. Connecting must run first: it opens a Scanner on each file and
 * resets the counter that makes the first non-empty line after connecting be skipped. ReadPipe
 * either parses a block of lines on the calling thread or, when a completion handler is given for
 * any pipe but 3, starts a thread running ReadPipeInThread, which reports through the handler.
 * ReadPipeContinuous repeats ReadPipe on a background thread.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.comm.MPLABCommNotifyInterface;
import com.microchip.mplab.comm.MPLABCommToolInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.open.util.GateSemaphore;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Scanner;

//=================================================================
/**
 * The TestMPLABCommTool class is a test communication tool that reads
 * the tool responses from input files instead of an attached RealICE.
 */
public class TestMPLABCommTool implements MPLABCommToolInterface
{
    /**
     * Only records the files; both scanners stay null until Connecting opens them, so a
     * synchronous read before then fails with a NullPointerException.
     */
    public TestMPLABCommTool(File InputFile, File StreamingFile)
    {

        this.InputFile = InputFile;
        InScanner = null;

        this.StreamingEPFile = StreamingFile;
        StreamingScanner = null;
    }

    /**
     * Returns 1 when both files open and -1 when either cannot be read; if only the streaming file
     * fails, InScanner is already open and stays open. The client argument is not kept.
     */
    public int Connecting(MPLABCommNotifyInterface client)
    {
        int RetVal = 1;

        // Resetting the counter here makes the next read skip the first non-empty line. Nothing
        // else sets it back to 0, so reads after that skip nothing until Connecting runs again.
        CompletebullFlag = 0;

        try
        {
            InScanner = new Scanner(InputFile);
            StreamingScanner = new Scanner(StreamingEPFile);
        }
        catch (IOException ex)
        {
            RetVal = -1;
        }
        return RetVal;
    }

    /**
     * Closes the scanners but keeps the references, so a later read calls hasNextLine on a closed
     * Scanner and gets an IllegalStateException until Connecting runs again. Always returns 1.
     */
    public int ResetTool()
    {
        int RetVal = 1;
        if (InScanner != null)
            InScanner.close();
        if (StreamingScanner != null)
            StreamingScanner.close();
        return RetVal;
    }

    /**
     * Interface and status queries are not simulated: these return -1, and GetDescriptor returns
     * null.
     */
    public int ClaimInterface(int interfaceNumber)
    {
        return -1;
    }

    public int ReleaseInterface(int interfaceNumber)
    {
        return -1;
    }

    public int GetClaimedInterface()
    {
        return -1;
    }

    public Object GetDescriptor(int selection, int subselection)
    {
        return null;
    }

    public int GetStatus(int selection)
    {
        return -1;
    }

//===========================================================
    @Override
    public int WritePipe(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout)
    {
        // Nothing is sent or kept; returning byteCount reports every byte as written.
        int RetVal = -1;
        RetVal = byteCount;
        return RetVal;
    }

    @Override
    public int ReadPipeContinuous(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout)
    {
        // Returns 1 at once without waiting; any data arrives through the loop thread.
        int RetVal = 1;
        Runnable r = new MyRunnable();
        Thread t = new Thread(r);

        // The fields must be filled before t.start(), because the loop thread reads them on every
        // pass of its calls to ReadPipe.
        ContinuousPipeNum = pipeNumber;
        ContinuousPipeType = pipeType;
        ContinuoutByteCount = byteCount;
        ContinuousByteData = data;
        ContinuousCompletionHandler = completionHandler;
        ContinuousTimeout = timeout;

        t.start();
        return RetVal;
    }

    /**
     * Loop body for ReadPipeContinuous. ReadPipe returns 0 when the lines it reads hold no bytes,
     * so the loop stops on the first nonzero result. With a handler on a pipe other than 3, that
     * is the first call, since ReadPipe starts its own thread and returns 1.
     */
    class MyRunnable implements Runnable
    {
        @Override
        public void run()
        {
            int RetVal = 0;

            // Keep reading until a read returns something other than 0
            while (RetVal == 0)
            {
                RetVal = ReadPipe(ContinuousPipeNum, ContinuousPipeType, ContinuoutByteCount, ContinuousByteData, ContinuousCompletionHandler, ContinuousTimeout);
            }
        }
    }

    /**
     * Static, so one value is shared by every instance; only SetSynchEvent assigns it.
     */
    public static RIEvent SynchEvent;

    /**
     * Captures one read's arguments in its own fields, so several threaded reads started by
     * ReadPipe don't share the Continuous fields that MyRunnable reads.
     */
    class ReceiveRunnable implements Runnable
    {
        int PipeNumber;
        int PipeType;
        int ByteCount;
        byte[] Data;
        MPLABCommCompletionInterface CompletionHandler;
        int Timeout;

        public ReceiveRunnable(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout)
        {
            this.PipeNumber = pipeNumber;
            this.PipeType = pipeType;
            this.ByteCount = byteCount;
            this.Data = data;
            this.CompletionHandler = completionHandler;
            this.Timeout = timeout;
        }

        @Override
        public void run()
        {
            ReadPipeInThread(PipeNumber, PipeType, ByteCount, Data, CompletionHandler, Timeout);

        }
    }

    public static boolean Continuous = true;

    /**
     * Arguments of the most recent ReadPipeContinuous call, read by MyRunnable on each pass.
     */
    private int ContinuousPipeNum;
    private int ContinuousPipeType;
    private int ContinuoutByteCount;
    private byte[] ContinuousByteData;
    private MPLABCommCompletionInterface ContinuousCompletionHandler;
    private int ContinuousTimeout;


    @Override
    public int ReadPipe(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout)
    {
        // Stays 0 when no bytes are gathered. Pipes 1 and 2 read InputFile and every other pipe
        // reads the streaming file.
        int RetVal = 0;
        int NumBytes = 0;
        Queue<byte[]> ByteQueue = new LinkedList<byte[]>();
        byte[] OutBytes = null;
        int OutByteSize = 0;
        byte[] ByteArray;
        Converters Con = new Converters();
        int i = 0;
        Iterator<byte[]> iter;
        Scanner TempScanner;

        // Support for reading from the separate HidRead input file version
        if ((pipeNumber == 1) || (pipeNumber == 2))
            TempScanner = InScanner;
        else
            TempScanner = StreamingScanner;

        // Any pipe but 3 with a handler takes the threaded path, and ReadPipeInThread reads only
        // InScanner. A handler-carrying read on pipe 4 or above therefore takes lines from
        // InputFile, not the streaming file. Returning 1 means the read was started.
        if ((completionHandler != null) && (pipeNumber != 3))
        {
            RetVal = 1;
            Runnable r = new ReceiveRunnable(pipeNumber, pipeType, byteCount, data, completionHandler, timeout);
            Thread t = new Thread(r);
            t.start();
            return RetVal;
        }

        // Single thread reads; the first line read is skipped
        while (TempScanner.hasNextLine())
        {
            // Reads one block. An empty line or a line starting with a space ends it, lines
            // starting with '*' are skipped, and other lines are parsed as hex by Converters, with
            // null results dropped. The ending line is consumed too, so the next read starts after
            // it.
            String nLine = TempScanner.nextLine();
            if (nLine.length() > 0)
            {
                // The counter is 0 only for the first non-empty line after Connecting; that line
                // is consumed and counted without being parsed.
                if (CompletebullFlag != 0)
                {
                    char NextChar = nLine.charAt(0);
                    if (NextChar != ' ')
                    {
                        if (nLine.charAt(0) != '*')
                        {
                            ByteArray = Con.GetHexByteArray(nLine);
                            if (ByteArray != null)
                            {
                                ByteQueue.add(ByteArray);
                                OutByteSize += ByteArray.length;
                            }
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                CompletebullFlag++;
            }
            else
            {
                break;
            }
        }
        // Joins the queued arrays in order and copies at most byteCount bytes into data. Example:
        // lines giving 3 and 2 bytes make OutByteSize 5; with byteCount 4 the first 4 bytes are
        // copied and 4 is returned. data must hold that many bytes.
        if (OutByteSize > 0)
        {
            OutBytes = new byte[OutByteSize];

            iter = ByteQueue.iterator();
            while (iter.hasNext())
            {
                ByteArray = iter.next();
                System.arraycopy(ByteArray, 0, OutBytes, i, ByteArray.length);
                i += ByteArray.length;
            }
            if (i >= 0)
            {
                if (i > byteCount)
                    i = byteCount;
                System.arraycopy(OutBytes, 0, data, 0, i);
                RetVal = i;
            }
        }
        // Only a pipe-3 read reaches here with a handler. The handler's return value replaces the
        // byte count, and the handler is not called when no bytes were read.
        if ((completionHandler != null) && (RetVal > 0))
        {
            RetVal = completionHandler.ReadComplete(0, 0, pipeNumber, RetVal, RetVal);
        }

        return RetVal;
    }

    /**
     * Parses blocks the same way as ReadPipe but on a ReceiveRunnable thread, always from
     * InScanner, and always ending in a ReadComplete call; when no bytes are read, the handler
     * gets -1 as both counts. It advances the same scanner and counter as synchronous reads of
     * pipes 1 and 2.
     */
    private int ReadPipeInThread(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout)
    {
        int RetVal = -1;
        int NumBytes = 0;
        Queue<byte[]> ByteQueue = new LinkedList<byte[]>();
        byte[] OutBytes = null;
        int OutByteSize = 0;
        byte[] ByteArray;
        Converters Con = new Converters();
        int i = 0;
        Iterator<byte[]> iter;

        while (InScanner.hasNextLine())
        {
            String nLine = InScanner.nextLine();
            if (nLine.length() > 0)
            {
                if (CompletebullFlag != 0)
                {
                    char NextChar = nLine.charAt(0);
                    if (NextChar != ' ')
                    {
                        if (nLine.charAt(0) != '*')
                        {
                            ByteArray = Con.GetHexByteArray(nLine);
                            if (ByteArray != null)
                            {
                                ByteQueue.add(ByteArray);
                                OutByteSize += ByteArray.length;
                            }
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                CompletebullFlag++;
            }
            else
            {
                break;
            }
        }
        if (OutByteSize > 0)
        {
            OutBytes = new byte[OutByteSize];

            iter = ByteQueue.iterator();
            while (iter.hasNext())
            {
                ByteArray = iter.next();
                System.arraycopy(ByteArray, 0, OutBytes, i, ByteArray.length);
                i += ByteArray.length;
            }
            if (i >= 0)
            {
                if (i > byteCount)
                    i = byteCount;
                System.arraycopy(OutBytes, 0, data, 0, i);
                RetVal = i;
            }
        }
        RetVal = completionHandler.ReadComplete(0, 0, pipeNumber, RetVal, RetVal);

        return RetVal;
    }

    /**
     * Cancelling and disconnecting are not simulated; both return -1.
     */
    public int CancelPipeTransfer(int pipeAddress)
    {
        return -1;
    }

    @Override
    public int Disconnect()
    {
        return -1;
    }
//=============================================================
    private int CompletebullFlag = 0;
    /**
     * InputFile feeds pipes 1 and 2 and every threaded read, and the streaming file feeds other
     * synchronous reads. The package-visible scanners stay null until Connecting.
     */
    private File InputFile;
    Scanner InScanner;

    private File StreamingEPFile;

    Scanner StreamingScanner;

    /**
     * @param Event
     */
    public static void SetSynchEvent(RIEvent Event)
    {
        SynchEvent = Event;
    }

    /**
     * The remaining operations are not simulated; each throws UnsupportedOperationException.
     */
    public int CancelWritePipeTransfer(int pipeNumber)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int CancelReadPipeTransfer(int pipeNumber)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int Connect(MPLABCommNotifyInterface arg0)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int ReadPipeAndWait(int arg0, int arg1, int arg2, byte[] arg3, MPLABCommCompletionInterface arg4, int arg5, GateSemaphore arg6)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int Connect()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean Attach(Observer who, Object what)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean Detach(Observer who, Object what)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void Notify(Object what)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object GetDescriptor(int selection, int subselection, int additionalInfo) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int SetConfiguration(int selection, Object what) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String GetProvider() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int CancelReadPipeContinuous(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
