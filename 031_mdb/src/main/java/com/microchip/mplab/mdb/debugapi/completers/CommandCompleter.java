/*
 * Completes a command line in two stages. At the first word, it offers one candidate for each
 * distinct lower-cased command name. At later words, it looks up the first word case-insensitively
 * and builds a fresh instance of that command's class. It passes that instance to the init
 * callback and feeds it the words between the name and the cursor. Completion is then handed to
 * the completer the instance returns.
 */
package com.microchip.mplab.mdb.debugapi.completers;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jline.reader.Candidate;
import org.jline.reader.Completer;
import org.jline.reader.LineReader;
import org.jline.reader.ParsedLine;
import org.openide.util.Exceptions;

/**
 * This is not a normal Completer. It has two level of completion. First level
 * is to complete the name of the command, second level is by delegation, using
 * a Completer that is provided by the GDBMICommand instance.
 */
public class CommandCompleter implements Completer {

  private Map<String, GDBMICommand> nameToCommand = Collections.EMPTY_MAP;
  private Collection<Candidate> candidates = Collections.EMPTY_SET;
  private final Consumer<GDBMICommand> commandInitCallback;

  public CommandCompleter(Collection<GDBMICommand> commands, Consumer<GDBMICommand> commandInitCallback) {

    this.commandInitCallback = commandInitCallback;
    candidates = commands.stream()
        .map((cmd) -> cmd.getName().toLowerCase())
        .distinct()
        .map((name) -> new Candidate(name, name, "Commands", null, null, null, true))
        .collect(Collectors.toSet());

    // When two commands share a lower-cased name, the merge function keeps the first one.
    nameToCommand = commands.stream()
        .collect(Collectors.toMap(
            cmd -> cmd.getName().toLowerCase(),
            cmd -> cmd,
            (oldVal, newVal) -> oldVal)
        );
  }

  @Override
  public void complete(LineReader reader, ParsedLine commandLine, List<Candidate> candidates) {

    if (commandLine.wordIndex() == 0) {
      candidates.addAll(this.candidates);
    } else {
      try {
        List<String> words = commandLine.words();
        String commandName = words.get(0).toLowerCase();

        if (nameToCommand.containsKey(commandName)) {
          GDBMICommand command = nameToCommand.get(commandName);
          // Each completion works on a new instance, so arguments added below never carry over
          // between calls; the class needs an accessible no-argument constructor.
          GDBMICommand activeCommand = command.getClass().newInstance();

          commandInitCallback.accept(activeCommand);

          // For example, with words ["break", "main", "x"] and the cursor on word 2, only "main"
          // is added; the command name and the word being typed are left out.
          words.stream()
              .limit(commandLine.wordIndex())
              .skip(1)
              .forEachOrdered((word) -> activeCommand.addArgument(word));

          Completer cmdCompleter = activeCommand.getCompleter();
          cmdCompleter.complete(reader, commandLine, candidates);
        }

      } catch (InstantiationException | IllegalAccessException ex) {
        // If instantiation fails, the trace is printed and no candidates are added.
        Exceptions.printStackTrace(ex);
      }
    }
  }
}
