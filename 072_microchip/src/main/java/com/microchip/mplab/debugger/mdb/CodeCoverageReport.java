package com.microchip.mplab.debugger.mdb;

import com.microchip.mplab.mdb.debugapi.IOOutputStream;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.simulator.CodeCoverage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputWriter;

/**
 * The simulator's code coverage report (the command-line debugger's) printed to the debug session's
 * output tab.
 */
class CodeCoverageReport extends com.microchip.mplab.mdb.debugapi.CodeCoverageReport {

    CodeCoverageReport(CodeCoverage codeCoverage, Assembly assembly, InputOutput io) {
        // The report writes to an output stream, so the tab's character writer is wrapped as one.
        super(codeCoverage, assembly, new IOOutputStream(new TabStream(io.getOut())));
    }

    /** Bytes printed by the report, handed to the tab's writer as text at each flush. */
    private static class TabStream extends ByteArrayOutputStream {

        private final OutputWriter writer;

        TabStream(OutputWriter writer) {
            this.writer = writer;
        }

        /**
         * Synchronized like ByteArrayOutputStream's writes, so no write slips between reading the
         * bytes and reset.
         */
        @Override
        public synchronized void flush() {
            // Bytes are decoded as UTF-8 at each flush; reset then clears them so the next flush
            // prints only newer output.
            writer.print(new String(toByteArray(), StandardCharsets.UTF_8));
            writer.flush();
            reset();
        }
    }
}
