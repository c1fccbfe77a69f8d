/*
 * Narrows a large, fixed set of candidates for the word being typed. Exact case-insensitive
 * matches pass through unchanged. Candidates that start with the word are grouped by their
 * candidate group plus the next character after the typed prefix. A group larger than the limit
 * collapses into one incomplete candidate whose value is the group's common prefix, with its size
 * shown in the display text.
 */
package com.microchip.mplab.mdb.debugapi.completers;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jline.reader.Candidate;
import org.jline.reader.Completer;
import org.jline.reader.LineReader;
import org.jline.reader.ParsedLine;

public class MyriadCompleter implements Completer {

  /**
   * Largest group of prefix matches shown one by one before it is collapsed.
   */
  private int maxCandidatesForEachPrefix = 10;
  private final Collection<Candidate> candidates;

  public MyriadCompleter(Collection<Candidate> candidates) {
    this.candidates = candidates;
  }

  public void setMaxCandidatesForEachPrefix(int maxCandidatesForEachPrefix) {
    this.maxCandidatesForEachPrefix = maxCandidatesForEachPrefix;
  }

  @Override
  public void complete(LineReader reader, ParsedLine commandLine, List<Candidate> candidates) {

    String word = commandLine.word();

    Stream<Candidate> matchedCandidates = this.candidates.stream()
        .filter((candidate) -> (candidate.value().equalsIgnoreCase(word)));

    // Exact matches are left out here, and unlike them this prefix test is case-sensitive.
    Stream<Candidate> prefixCandidates = this.candidates.stream()
        .filter((candidate) -> (!candidate.value().equalsIgnoreCase(word)))
        .filter((candidate) -> (candidate.value().startsWith(word)))
        // group by +1 char
        .collect(Collectors.groupingBy((candidate) -> {
          // A value that starts with the word but differs from it is at least one character
          // longer, so this substring stays in range; for example, word "ma" keys "main", "malloc"
          // and "map" as "mai", "mal" and "map".
          return (candidate.group()
              + candidate.value().substring(0, word.length() + 1));
        }))
        .entrySet().stream()
        .map((entry) -> {
          int count = entry.getValue().size();
          // For example, with the limit at 10, twelve candidates keyed "mal" become one candidate
          // showing "...(12)" after their common prefix; it is marked incomplete, so the word
          // stays open for further typing.
          if (count > maxCandidatesForEachPrefix) {

            String group = entry.getValue().get(0).group();
            String name = entry.getValue().stream()
                .map((candidate) -> (candidate.value()))
                .reduce((name1, name2) -> (findCommonPrefix(name1, name2)))
                .get();
            return Collections.singleton(new Candidate(
                name, name + "...(" + count + ")", group, null, null, null, false));
          }
          // Groups at or under the limit pass through unchanged.
          return entry.getValue();
        })
        .flatMap(Collection::stream);

    // Exact matches come first; the order of prefix groups follows the map returned by groupingBy.
    List<Candidate> finalCandidateList = Stream.concat(matchedCandidates, prefixCandidates)
        .collect(Collectors.toList());

    candidates.addAll(finalCandidateList);
  }

  /**
   * Returns the longest common leading part of the two strings; reduce over a non-empty group
   * always yields a value for get().
   */
  private static String findCommonPrefix(String str1, String str2) {
    int i = 0;
    int minLength = Math.min(str1.length(), str2.length());
    while (i < minLength && str1.charAt(i) == str2.charAt(i)) {
      i++;
    }
    return str1.substring(0, i);
  }
}
