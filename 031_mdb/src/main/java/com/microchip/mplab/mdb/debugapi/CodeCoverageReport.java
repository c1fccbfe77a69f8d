package com.microchip.mplab.mdb.debugapi;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.simulator.CodeCoverage;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import static com.microchip.mplab.logger.MPLABLogger.mplog;

/**
 * Code coverage of a tool that counts executed instructions (the simulator): counting starts when
 * the report is made; Display prints, on a worker thread, each executed address with its count
 * and source line.
 */
public class CodeCoverageReport {

    private final CodeCoverage codeCoverage;
    private final Assembly assembly;
    private final IOOutputStream outputStream;
    private Thread reportThread = null;

    public CodeCoverageReport(CodeCoverage codeCoverage, Assembly assembly, IOOutputStream outputStream) {
        this.codeCoverage = codeCoverage;
        this.assembly = assembly;
        this.outputStream = outputStream;
        // Counting starts here, so the counts cover only what runs after the report is made.
        codeCoverage.startCodeCoverage();
    }

    /** Forgets the counts gathered so far; counting goes on. */
    public void Reset() {
        waitForReportToComplete();
        codeCoverage.resetCodeCoverage();
    }

    /** Prints the report of the counts gathered so far. */
    public void Display() {
        // One report at a time. The previous one is printed in full before a new copy is taken, so
        // reports never interleave.
        waitForReportToComplete();
        // A copy, so the tool may go on counting while the report is written.
        final TreeMap<Long, Long> counts = new TreeMap<>(codeCoverage.retrieveCodeCoverage());
        reportThread = new Thread(() -> print(counts), "Code coverage report");
        reportThread.start();
    }

    private void print(TreeMap<Long, Long> counts) {
        // Without an assembly or a translator, the Source column stays empty on every line.
        ITranslator translator = (assembly != null) ? assembly.getLookup().lookup(ITranslator.class) : null;
        StringBuilder sb = new StringBuilder();
        sb.append("Code coverage: ").append(counts.size()).append(" instruction address(es) executed\n");
        sb.append(String.format("%-12s %-12s %s%n", "Address", "Count", "Source"));
        // The TreeMap copy lists addresses in ascending order.
        for (Map.Entry<Long, Long> e : counts.entrySet()) {
            String source = "";
            if (translator != null) {
                try {
                    ITranslator.AddrToLn ln = translator.addressToSourceLine(e.getKey());
                    if (ln != null && ln.bSuccess) {
                        source = ln.file + ":" + ln.lLine;
                    }
                } catch (TranslatorException ex) {
                    // A failed lookup only leaves that line's source empty. The report goes on.
                    mplog.log(Level.FINEST, ex.getMessage());
                }
            }
            // Hex digits are uppercase with no leading zeros. For example, address 420 with count
            // 3 prints 0x1A4 padded to 12 columns, then 3.
            sb.append(String.format("0x%-10X %-12d %s%n", e.getKey(), e.getValue(), source));
        }
        outputStream.print(sb.toString());
        outputStream.flush();
    }

    /** Waits until a report being printed is complete. */
    public void waitForReportToComplete() {
        // A local copy, so the null check and the join see the same thread.
        Thread t = reportThread;
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early. The flag is set again, and reportThread is
                // still cleared below.
                Thread.currentThread().interrupt();
            }
            reportThread = null;
        }
    }
}
