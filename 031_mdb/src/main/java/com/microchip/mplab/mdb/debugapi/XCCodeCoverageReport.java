/*
 * Reads everything through the one assembly given at construction: the report type from its tool
 * properties, and the coverage service from its lookup. isReportTypeSet tells whether a report is
 * wanted, and isXCCodeCoverageSetInELF whether the loaded program carries coverage data.
 * generateReport prints each entry's address ranges and then a totals line.
 */
package com.microchip.mplab.mdb.debugapi;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonCodeCoverageException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CodeCoverageEntry;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CodeCoverageResults;

import java.util.List;
import java.util.Properties;

import org.openide.util.Pair;

/**
 * Code coverage written by the compiler into the program (ELF instrumentation): the covered and
 * not covered address ranges of each coverage entry, read from the target through the assembly's
 * CodeCoverageResults. Reported only when the tool property xccodecoverage.reporttype is set.
 */
public class XCCodeCoverageReport {

    public static final String REPORT_TYPE_PROPERTY = "xccodecoverage.reporttype";

    private final Assembly assembly;

    public XCCodeCoverageReport(Assembly assembly) {
        this.assembly = assembly;
    }

    private String getReportType() {
        Properties props = (assembly != null) ? assembly.GetToolProperties() : null;
        // A missing assembly, property set or property all give "", and trimming makes " none "
        // count as "none".
        return (props != null) ? props.getProperty(REPORT_TYPE_PROPERTY, "").trim() : "";
    }

    public boolean isReportTypeSet() {
        String type = getReportType();
        // A blank value or "none" (any case) turns the report off; any other text turns it on.
        return !type.isEmpty() && !type.equalsIgnoreCase("none");
    }

    private CodeCoverageResults getResults() {
        // Looked up again on every call rather than cached, so it follows what the assembly's
        // lookup holds at that moment.
        return (assembly != null) ? assembly.getLookup().lookup(CodeCoverageResults.class) : null;
    }

    /** True when the program loaded carries the compiler's code coverage information. */
    public boolean isXCCodeCoverageSetInELF() {
        CodeCoverageResults results = getResults();
        return results != null && results.hasCodeCoverageInfo();
    }

    public void generateReport(IOOutputStream outputStream) {
        CodeCoverageResults results = getResults();
        if (results == null) {
            outputStream.println("XC code coverage: no code coverage service in this session.");
            return;
        }
        try {
            // Calculated before the header is printed, so if this throws, the only output is the
            // message line in the catch.
            List<CodeCoverageEntry> entries = results.calculateCodeCoverageResults();
            long covered = 0;
            long notCovered = 0;
            long points = 0;
            outputStream.println("XC code coverage report (" + getReportType() + ")");
            for (CodeCoverageEntry entry : entries) {
                points += entry.getNumCoveragePoints();
                List<Pair<Long, Long>> cov = entry.getAddressRanges(CodeCoverageEntry.eCoverageStatus.COVERED);
                List<Pair<Long, Long>> notCov = entry.getAddressRanges(CodeCoverageEntry.eCoverageStatus.NOT_COVERED);
                // Counts ranges, not addresses: an entry with two covered ranges and one not
                // covered adds 2 and 1.
                covered += cov.size();
                notCovered += notCov.size();
                for (Pair<Long, Long> r : cov) {
                    outputStream.println(String.format("  covered     0x%X - 0x%X", r.first(), r.second()));
                }
                for (Pair<Long, Long> r : notCov) {
                    outputStream.println(String.format("  not covered 0x%X - 0x%X", r.first(), r.second()));
                }
            }
            // Totals are summed over all entries, so an empty list prints "0 coverage point(s): 0
            // range(s) covered, 0 range(s) not covered".
            outputStream.println(String.format("%d coverage point(s): %d range(s) covered, %d range(s) not covered", points, covered, notCovered));
        } catch (MDBCommonCodeCoverageException e) {
            outputStream.println("XC code coverage: " + e.getMessage());
        }
    }
}
