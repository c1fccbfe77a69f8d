/*
 * Runs an external command and collects its standard output and standard error as lists of lines,
 * together with its exit status. simpleExecute builds the argument array, starts the process and
 * hands both streams to readFully. readFully drains each stream on its own thread, so neither pipe
 * can fill up and stall the child while the other is being read. Only after both readers finish
 * does simpleExecute wait for the exit code.
 */
package com.microchip.mplab.nbide.embedded.api;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MCHPProcessUtils {

    public static ProcessResult simpleExecute(String cmd, String[] args) throws Exception {
        // The command goes in slot 0 and the arguments follow it, so cmd "ls" with args {"-l"}
        // becomes {"ls", "-l"}. A null args array throws before anything runs.
        String[] commandWithArgs = new String[args.length + 1];
        commandWithArgs[0] = cmd;
        System.arraycopy(args, 0, commandWithArgs, 1, args.length);
        Process p = Runtime.getRuntime().exec(commandWithArgs);
        ProcessResult res = readFully(new InputStreamReader(p.getInputStream()), new InputStreamReader(p.getErrorStream()));
        int retv = p.waitFor();
        res.setStatus(retv);
        return res;
    }

    private static ProcessResult readFully(Reader output, Reader error) throws Exception {
        final ProcessResult res = new ProcessResult();
        final List<Exception> ex = new ArrayList<>();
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
        outputThread.join();
        errorThread.join();
        // Reader failures are collected under a lock. Only the first one is rethrown, and only
        // after both threads have been joined, so neither thread is left running.
        if (!ex.isEmpty()) {
            throw ex.get(0);
        }
        return res;
    }

    private static List<String> readFully(Reader r) throws Exception {
        List<String> res = new LinkedList<>();
        BufferedReader in = new BufferedReader(r);
        String line = in.readLine();
        while (line != null) {
            res.add(line);
            line = in.readLine();
        }
        return res;
    }
}
