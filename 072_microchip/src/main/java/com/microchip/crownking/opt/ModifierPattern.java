package com.microchip.crownking.opt;

import java.util.ArrayList;
import java.util.List;

/**
 * A "special option": a token matching the expression fires a list of modifiers, which may set,
 * gray or suppress several options at once (for example one switch that turns on a whole group).
 */
public class ModifierPattern extends Pattern
    {
    protected String name;
    protected List<Option.Modifier> modifiers;

    public ModifierPattern(String expr, String name)
        {
        // There is no idref. This pattern changes options only through its modifiers.
        super(expr, null);
        // An empty name falls back to the usage moniker, so -O(?<level>\d) is named -O<level>.
        this.name = (name == null || name.length() == 0) ? toMoniker(expr) : name;
        this.modifiers = new ArrayList<Option.Modifier>();
        }

    public String getName()
        {
        return name;
        }

    public void addModifier(Option.Modifier modifier)
        {
        modifiers.add(modifier);
        }

    public int match(OptionBook book, String token, String nextToken)
        {
        if (!matches(expr, token))
            return 0;
        // Modifiers run in the order they were added. The lookahead token is never consumed.
        for (Option.Modifier modifier : modifiers)
            modifier.modify();
        return 1;
        }
    }
