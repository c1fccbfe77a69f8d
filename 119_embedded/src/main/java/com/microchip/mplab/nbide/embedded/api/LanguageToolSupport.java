package com.microchip.mplab.nbide.embedded.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a tool and looks for a pattern in what it prints.
 */
public class LanguageToolSupport {

    /**
     * Static helpers only; no instances.
     */
    private LanguageToolSupport() {
    }

    /** As the five-argument form with one argument, reading one stream only. */
    public static Matcher findInOutput(String path, String arg, String regex, boolean stdout) throws IOException {
        return findInOutput(path, new String[]{arg}, regex, stdout, false);
    }

    /**
     * Runs path with args and returns the matcher of the first output line in which regex is
     * found; null when no line has it. stdout picks the stream read (standard output, else
     * standard error); both reads both, the chosen one first.
     */
    public static Matcher findInOutput(String path, String[] args, String regex, boolean stdout, boolean both) throws IOException {
        List<String> cmd = new ArrayList<String>();
        cmd.add(path);
        for (String a : args) {
            cmd.add(a);
        }
        Process p = new ProcessBuilder(cmd).start();
        // Closing the tool's input gives it end of file at once, so it is never left waiting for
        // input.
        p.getOutputStream().close();
        List<String> out = readLines(new BufferedReader(new InputStreamReader(p.getInputStream())));
        List<String> err = readLines(new BufferedReader(new InputStreamReader(p.getErrorStream())));
        try {
            // An interrupt ends the wait but sets the thread's interrupt flag again. The lines
            // already read are still searched.
            p.waitFor();
        } catch (InterruptedException x) {
            Thread.currentThread().interrupt();
        }
        // A new list, so the addAll below leaves out and err unchanged.
        List<String> lines = new ArrayList<String>(stdout ? out : err);
        if (both) {
            lines.addAll(stdout ? err : out);
        }
        // A malformed regex throws only here, after the tool has already run.
        Pattern pattern = Pattern.compile(regex);
        for (String line : lines) {
            Matcher m = pattern.matcher(line);
            // find, not matches, so the pattern may sit anywhere in the line. The matcher returned
            // still holds this match, so its groups can be read.
            if (m.find()) {
                return m;
            }
        }
        return null;
    }

    private static List<String> readLines(BufferedReader in) throws IOException {
        List<String> lines = new ArrayList<String>();
        String line;
        while ((line = in.readLine()) != null) {
            lines.add(line);
        }
        return lines;
    }
}
