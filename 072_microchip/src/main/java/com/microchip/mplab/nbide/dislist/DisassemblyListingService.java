package com.microchip.mplab.nbide.dislist;

import com.microchip.mplab.debugger.mdb.breakpoints.AddressBreakpoint;
import com.microchip.mplab.debugger.mdb.disassembly.DisassemblyService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.cookies.EditorCookie;
import org.openide.cookies.LineCookie;
import org.openide.loaders.DataObject;
import org.openide.text.Annotation;
import org.openide.text.Line;
import org.openide.text.NbDocument;
import org.openide.util.lookup.ServiceProvider;
import org.openide.windows.TopComponent;

/**
 * The disassembly service over the open disassembly listing: its instruction lines start with the
 * address and the opcode in hex. Addresses are decimal or 0x strings; line numbers are 1-based.
 */
@ServiceProvider(service = DisassemblyService.class)
public class DisassemblyListingService implements DisassemblyService {

    /**
     * An address of 4 to 8 uppercase hex digits at the line start, two or more spaces, then a 4 to
     * 8 digit opcode and a space. For example, "00001A2C  3C08 ..." gives address 0x1A2C = 6700.
     * Lowercase hex never matches.
     */
    private static final Pattern INSTRUCTION = Pattern.compile("^([0-9A-F]{4,8})  +[0-9A-F]{4,8} ");
    /**
     * The annotation that marks the PC. Only showAddress sets it, and that method is synchronized.
     */
    private Annotation current;

    /** The lines of the open listing, or null when none is open. */
    private static List<? extends Line> lines() {
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc instanceof DisassemblyListing) {
                try {
                    // getLines() holds only the lines asked for so far: ask for each of the document's
                    // (loaded here when the listing was just opened and its editor still loads it)
                    DataObject d = DataObject.find(((DisassemblyListing) tc).GetFile());
                    Line.Set set = d.getLookup().lookup(LineCookie.class).getLineSet();
                    List<Line> lines = new ArrayList<>();
                    // One Line per element of the document's line root, so n is the document's
                    // line count.
                    int n = NbDocument.findLineRootElement(d.getLookup().lookup(EditorCookie.class).openDocument()).getElementCount();
                    for (int i = 0; i < n; i++) {
                        lines.add(set.getCurrent(i));
                    }
                    return lines;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** The address of an instruction line's text, or -1. */
    static long address(String text) {
        Matcher m = INSTRUCTION.matcher(text);
        // At most 8 hex digits, so the value always fits a long and is never negative.
        return m.find() ? Long.parseLong(m.group(1), 16) : -1;
    }

    @Override
    public synchronized boolean showAddress(String address) {
        // the previous mark goes first, so an address not listed (the target runs) leaves none
        if (current != null) {
            current.detach();
        }
        Annotation a = annotateAddress(address, "Current PC");
        // Set even when null, so the next call does not detach the same mark twice.
        current = a;
        if (a == null) {
            return false;
        }
        ((Line) a.getAttachedAnnotatable()).show(Line.ShowOpenType.NONE, Line.ShowVisibilityType.NONE);
        return true;
    }

    @Override
    public boolean showBreakpoint(AddressBreakpoint bkp) {
        // Null lines give -1 from lineOf, so the get below is not reached.
        List<? extends Line> lines = lines();
        int line = lineOf(lines, bkp.getAddress());
        if (line < 1) {
            return false;
        }
        // Lines are 1-based; list indexes are 0-based.
        lines.get(line - 1).show(Line.ShowOpenType.NONE, Line.ShowVisibilityType.NONE);
        return true;
    }

    @Override
    public Annotation annotateAddress(String address, final String message) {
        List<? extends Line> lines = lines();
        int line = lineOf(lines, address);
        if (line < 1) {
            return null;
        }
        Annotation a = new Annotation() {
            @Override
            public String getAnnotationType() {
                return "CurrentPC";
            }

            @Override
            public String getShortDescription() {
                return message;
            }
        };
        a.attach(lines.get(line - 1));
        return a;
    }

    @Override
    public int getAddressLine(String address) {
        return lineOf(lines(), address);
    }

    /** The line (1-based) of the address among the listing's lines, or -1. */
    private static int lineOf(List<? extends Line> lines, String address) {
        if (lines != null) {
            try {
                // Long.decode reads decimal, 0x or # hex, and a leading 0 as octal: "0x1A2C" and
                // "6700" both give 6700.
                long a = Long.decode(address);
                // The first line with the address wins if it is listed twice.
                for (int i = 0; i < lines.size(); i++) {
                    if (address(lines.get(i).getText()) == a) {
                        return i + 1;
                    }
                }
            } catch (NumberFormatException e) {
                // not an address
            }
        }
        return -1;
    }

    @Override
    public int getBreakpointLine(AddressBreakpoint bkp) {
        return getAddressLine(bkp.getAddress());
    }

    @Override
    public String getLineAddress(int line) {
        List<? extends Line> lines = lines();
        long a = lines == null || line < 1 || line > lines.size() ? -1 : address(lines.get(line - 1).getText());
        // Returned in decimal. A line out of range, or one that is not an instruction, gives an
        // empty string.
        return a < 0 ? "" : String.valueOf(a);
    }

    @Override
    public boolean isDis(String url) {
        // Only the listing file matches, by the end of its path.
        return url != null && url.endsWith("/disassembly/listing.disasm");
    }
}
