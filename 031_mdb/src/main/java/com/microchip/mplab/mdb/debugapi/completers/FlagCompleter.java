package com.microchip.mplab.mdb.debugapi.completers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jline.reader.Candidate;
import org.jline.reader.Completer;
import org.jline.reader.LineReader;
import org.jline.reader.ParsedLine;

public class FlagCompleter implements Completer {

  /**
   * Keyed by flag character, so adding a second flag with the same id replaces the first one.
   */
  private Map<Character, Flag> flags = new HashMap<>();
  private final String prefix;
  private final boolean onlyOne;

  public FlagCompleter(String prefix, boolean onlyOne) {
    this.prefix = prefix;
    this.onlyOne = onlyOne;
  }

  public FlagCompleter(String prefix) {
    this(prefix, false);
  }

  @Override
  public void complete(LineReader reader, ParsedLine commandLine, List<Candidate> candidates) {
    // Flags are written together in one word, e.g. with prefix "-" the word "-ab" holds flags 'a'
    // and 'b'.
    String word = commandLine.word();

    Function<String, Function<Flag, Candidate>> flagToCandidate = (pre) -> {
      return (flag) -> {
        // The prefix passed in is the whole current word, so each candidate adds one more flag to
        // what has already been typed, e.g. "-a" plus 'b' gives "-ab".
        String name = pre + flag.id;
        // Candidates are marked incomplete, so no space is added after them and more flags can
        // follow.
        return new Candidate(name, name, flag.catagory, flag.description, null, null, false);
      };
    };

    // Suggest options when flag is selected already
    if (word.startsWith(prefix)) {

      // What flags have already been used
      List<Character> existingFlags = commandLine
          .word().substring(prefix.length()).chars().mapToObj(v -> (char)v)
          .distinct()
          .collect(Collectors.toList());

      // If more than one flag is NOT allowed and there's already a flag
      // there should not be more suggestions
      if (!onlyOne || existingFlags.isEmpty()) {

        // What catagories are currently represented in this command
        List<String> existingCatagories = commandLine
            .word().substring(prefix.length()).chars().mapToObj(v -> (char)v)
            .map(c -> flags.containsKey(c) ? flags.get(c).catagory : "")
            .distinct()
            .filter(c -> !c.isEmpty())
            .collect(Collectors.toList());

        // Any flag of a non-empty catagory is filtered out once a flag of that
        // catagory has been used; already used flags are filtered out as well.
        Stream<Flag> allowed = flags.values().stream()
            .filter(flag -> !existingCatagories.contains(flag.catagory)
                && !existingFlags.contains(flag.id));

        // Convert flags into candidates
        List<Candidate> newCandidates = allowed
            .map(flagToCandidate.apply(word)).collect(Collectors.toList());

        candidates.addAll(newCandidates);
      }
    } else {
      // Causes initial suggestions to be populated
      List<Candidate> newCandidates = flags.values().stream()
          .map(flagToCandidate.apply(prefix)).collect(Collectors.toList());

      candidates.addAll(newCandidates);
    }
  }

  public void add(Flag flag) {
    flags.put(flag.id, flag);
  }

  public static class Flag {
    protected final char id;
    protected final String description;
    protected final String catagory;

    public Flag(char id, String description, String catagory) {
      this.id = id;
      this.description = description;
      this.catagory = catagory;
    }

    public Flag(char id, String description) {
      this(id, description, "");
    }
  }
}
