/*
 * Runs an external program and collects its standard output and standard error as lists of lines,
 * together with its exit status. Both streams are read to their end on two separate threads before
 * the caller waits for the process, and the first read failure is rethrown.
 */
package com.microchip.mplab.nbide.embedded.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MCHPProcessUtils {

    /**
     * The command becomes element zero and the arguments follow, so cmd "make" with args
     * {"-j","2"} runs as {"make","-j","2"}.
     */
    public static ProcessResult simpleExecute(String cmd, String[] args) throws Exception {
        String[] commandWithArgs = new String[args.length + 1];
        commandWithArgs[0] = cmd;
        System.arraycopy(args, 0, commandWithArgs, 1, args.length);

        Process p = Runtime.getRuntime().exec(commandWithArgs);
        // Both pipes are drained before waitFor, so a child that writes a lot to either stream
        // does not stall on a full pipe while this thread waits for it to exit.
        ProcessResult res = readFully(new InputStreamReader(p.getInputStream()), new InputStreamReader(p.getErrorStream()));
        int retv = p.waitFor();
        res.setStatus(retv);

        return res;
    }

    public static ProcessResult simpleExecute(String cmd, String[] args, File currentDir) throws Exception {
        String[] commandWithArgs = new String[args.length + 1];
        commandWithArgs[0] = cmd;
        System.arraycopy(args, 0, commandWithArgs, 1, args.length);

        // A null environment makes the child inherit this process's environment, and currentDir
        // sets its working directory.
        Process p = Runtime.getRuntime().exec(commandWithArgs, null, currentDir);
        ProcessResult res = readFully(new InputStreamReader(p.getInputStream()), new InputStreamReader(p.getErrorStream()));
        int retv = p.waitFor();
        res.setStatus(retv);

        return res;
    }

    private static ProcessResult readFully(Reader output, Reader error) throws Exception {
        final ProcessResult res = new ProcessResult();
        final List<Exception> ex = new ArrayList<Exception>();

        Thread outputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    res.setOutput(readFully(output));
                } catch (Exception e) {
                    synchronized (ex) {
                        ex.add(e);
                    }
                }
            }

        });

        Thread errorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    res.setError(readFully(error));
                } catch (Exception e) {
                    synchronized (ex) {
                        ex.add(e);
                    }
                }
            }
        });

        outputThread.setPriority(Thread.MAX_PRIORITY);
        errorThread.setPriority(Thread.MAX_PRIORITY);
        outputThread.start();
        errorThread.start();
        // Joining both threads means each stream has been read to its end, or has failed, before
        // anything is returned.
        outputThread.join();
        errorThread.join();

        if (!ex.isEmpty()) {
            // Only the first recorded failure is thrown, and any later one is dropped.
            throw ex.get(0);
        }

        return res;
    }

    private static List<String> readFully(Reader r) throws Exception {
        List<String> res = new LinkedList<String>();

        BufferedReader in = new BufferedReader(r);
        // Lines are added without their terminators until readLine returns null at end of stream,
        // so an empty stream gives an empty list.
        String line = in.readLine();
        while (line != null) {
            res.add(line);
            line = in.readLine();
        }

        return res;
    }
}
