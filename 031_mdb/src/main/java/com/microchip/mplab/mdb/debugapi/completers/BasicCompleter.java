package com.microchip.mplab.mdb.debugapi.completers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jline.reader.Candidate;
import org.jline.reader.Completer;
import org.jline.reader.LineReader;
import org.jline.reader.ParsedLine;

/**
 * Offers a fixed set of candidates; the line reader picks those matching the word typed.
 */
public class BasicCompleter implements Completer {

    private final Collection<Candidate> candidates;

    public BasicCompleter(Collection<Candidate> candidates) {
        // Copied, so later changes to the caller's collection do not change what is offered.
        this.candidates = new ArrayList<>(candidates);
    }

    @Override
    public void complete(LineReader reader, ParsedLine commandLine, List<Candidate> candidates) {
        // Every candidate is added whatever was typed; the line reader does the filtering.
        candidates.addAll(this.candidates);
    }
}
