/*
 * Offers completions for one argument position and hands later words on to successor nodes, so
 * linked nodes form a tree of allowed argument sequences. For each word before the last, a node
 * decides whether that word is finished. It is finished when it equals, ignoring case, a complete
 * candidate from the node's completer, or when the matcher accepts it. If so, the node passes the
 * next index to every successor. At the last word, the node supplies candidates itself. Unique
 * group names are recorded in one collection shared by the whole traversal, so once a group is
 * passed, its other members are skipped.
 */
package com.microchip.mplab.mdb.debugapi.completers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.jline.reader.Candidate;
import org.jline.reader.Completer;
import org.jline.reader.LineReader;
import org.jline.reader.ParsedLine;
import org.jline.reader.impl.completer.NullCompleter;

public class ArgumentCompleter implements Completer {

  protected Completer completer = NullCompleter.INSTANCE;
  protected Collection<ArgumentCompleter> successors = new ArrayList<>();
  /**
   * Accepts a typed word as this argument even when it is not among the completer's candidates.
   */
  protected Function<String, Boolean> matcher;
  /**
   * When present, only the first node of this name whose word is finished lets completion
   * continue; later nodes of the same name return at once.
   */
  protected Optional<String> uniqueGroupName = Optional.empty();

  public Optional<String> getUniqueGroupName() {
    return uniqueGroupName;
  }

  public void setUniqueGroupName(String uniqueGroupName) {
    this.uniqueGroupName = Optional.of(uniqueGroupName);
  }

  public ArgumentCompleter() {
    // Any non-empty word finishes a bare node, which suits free-form values.
    this.matcher = (String s) -> !s.isEmpty();
  }

  public ArgumentCompleter(Completer completer) {
    this.completer = completer;
    // With the matcher always false, a word finishes only by equalling a complete candidate from
    // the wrapped completer.
    this.matcher = (String s) -> false;
  }

  public ArgumentCompleter(Candidate candidate) {
    // An empty candidate value acts as a wildcard: every non-empty word finishes the argument.
    if (candidate.value().isEmpty()) {
      this.matcher = (String s) -> !s.isEmpty();
    } else {
      this.matcher = (String s) -> s.equalsIgnoreCase(candidate.value());
    }
    this.completer = (LineReader reader, ParsedLine commandLine, List<Candidate> candidates) -> {
      candidates.add(candidate);
    };
  }

  public ArgumentCompleter(Collection<Candidate> newCandidates) {
    this.completer = (LineReader reader, ParsedLine commandLine, List<Candidate> candidates) -> {
      candidates.addAll(newCandidates);
    };
    // Case-insensitive match against any of the given values, whether or not those candidates are
    // marked complete.
    this.matcher = (String s) -> newCandidates.stream().anyMatch((candidate) -> (s.equalsIgnoreCase(candidate.value())));
  }

  public ArgumentCompleter(String value, String display, String description, boolean complete) {
    this(new Candidate(value, display, null, description, null, null, complete));
  }

  public ArgumentCompleter(String value, String display, String description) {
    this(value, display, description, true);
  }

  public ArgumentCompleter(String value, String description) {
    this(value, value, description);
  }

  public ArgumentCompleter(String value) {
    this(value, value, null);
  }

  public void setMatcher(Function<String, Boolean> matcher) {
    this.matcher = matcher;
  }

  public void addSuccessors(ArgumentCompleter... argumentCompleters) {
    Collections.addAll(successors, argumentCompleters);
  }

  public void addSuccessors(List<ArgumentCompleter> argumentCompleters) {
    successors.addAll(argumentCompleters);
  }

  @Override
  public void complete(LineReader reader, ParsedLine commandLine, List<Candidate> candidates) {
    // Starts at word 0 with an empty set of visited unique groups.
    complete(reader, commandLine, candidates, 0, new ArrayList<>());
  }

  public void complete(LineReader reader, ParsedLine commandLine,
      List<Candidate> candidates, int index, Collection<String> uniqueGroupsVisited) {

    if (uniqueGroupName.isPresent() && uniqueGroupsVisited.contains(uniqueGroupName.get())) {
      return;
    }

    // check if this the end of commandLine, if not, try complete successors
    if ((commandLine.words().size() - 1) > index) {

      // Candidates are gathered into a scratch list here so that they are only used to test the
      // word and never reach the caller.
      List<Candidate> oldCandidates = new ArrayList<>();
      completer.complete(reader, commandLine, oldCandidates);
      // For example, with a complete candidate "run" and words ["RUN", "x"] at index 0, the word
      // counts as finished.
      boolean candidateCompleted = oldCandidates.stream()
          .anyMatch((candidate) -> (candidate.complete()
          && candidate.value().equalsIgnoreCase(commandLine.words().get(index))));
      boolean matcherPassed = matcher.apply(commandLine.words().get(index));
      boolean argumentFinished = candidateCompleted || matcherPassed;

      if (argumentFinished) {
        // The group is recorded before the successors run, and the collection is shared rather
        // than copied, so siblings visited later in the same pass also see it.
        if (uniqueGroupName.isPresent()) {
          uniqueGroupsVisited.add(uniqueGroupName.get());
        }

        // Each successor tests word index + 1 itself; one that does not match adds nothing.
        successors.forEach((successor) -> {
          successor.complete(reader, commandLine, candidates, index + 1, uniqueGroupsVisited);
        });
      }
      return;

    } else {
      // this is end of commandLine, wordIndex should == argumentIndex
      // @TODO: word could have space in middle, which requires proper completer

      // match the current word first
      if (matcher.apply(commandLine.word())) {
        // At the last word, commandLine.word() is the word under the cursor, so this relies on the
        // cursor word being the word at this index; an accepted partial word is offered as a
        // candidate of its own.
        candidates.add(new Candidate(commandLine.word()));
        matcher.apply(commandLine.word());
      }

      // The completer's candidates are added whether or not they start with the current word.
      completer.complete(reader, commandLine, candidates);
    }
  }
}
