package com.microchip.crownking.opt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Takes a value out of the command line and gives it to an option. Written either as one token,
 * expr (e.g. "--output=(?<file>.+)"), or as two, firstexpr for the token and secondexpr for the
 * token after it (e.g. "-o" and "(?<file>.+)"), which then consumes both. The value given to idref
 * is the group named submatchname, else the first group, else (two-token form) the whole second
 * token; idref2 gets submatchname2, else the second group. Nested patterns are then tried on the
 * first value, the first one that matches wins.
 */
public class SubmatchPattern extends Pattern
    {
    protected String firstExpr;
    protected String secondExpr;
    protected String idref2;
    protected String submatchName;
    protected String submatchName2;

    public SubmatchPattern(String expr, String firstExpr, String secondExpr,
                           String idref, String idref2, String submatchName, String submatchName2)
        {
        super(expr, idref);
        this.firstExpr = firstExpr;
        this.secondExpr = secondExpr;
        // An empty idref2 becomes null so that assign skips the second value.
        this.idref2 = (idref2 == null || idref2.length() == 0) ? null : idref2;
        this.submatchName = submatchName;
        this.submatchName2 = submatchName2;
        }

    public int match(OptionBook book, String token, String nextToken)
        {
        List<Matcher> matchers = new ArrayList<Matcher>();
        List<String> groups = new ArrayList<String>();
        int count = 0;

        if (expr != null && expr.length() > 0)
            {
            // The expressions are compiled on every call. The one-token form is tried first and
            // wins over the two-token form.
            Matcher m = java.util.regex.Pattern.compile(expr).matcher(token);
            if (m.matches())
                {
                matchers.add(m);
                addGroups(m, groups);
                count = 1;
                }
            }

        // The two-token form needs a non-empty next token. At the end of the line ("" as
        // lookahead) it can't match.
        if (count == 0 && firstExpr != null && firstExpr.length() > 0
            && secondExpr != null && secondExpr.length() > 0 && nextToken != null && nextToken.length() > 0)
            {
            Matcher m1 = java.util.regex.Pattern.compile(firstExpr).matcher(token);
            Matcher m2 = java.util.regex.Pattern.compile(secondExpr).matcher(nextToken);
            if (m1.matches() && m2.matches())
                {
                matchers.add(m1);
                matchers.add(m2);
                addGroups(m1, groups);
                addGroups(m2, groups);
                // A second expression without groups contributes the whole next token. With "-o"
                // and ".+", the tokens "-o out.hex" give "out.hex". Groups of firstexpr still come
                // before it.
                if (m2.groupCount() == 0)
                    groups.add(nextToken);
                count = 2;
                }
            }

        if (count == 0)
            return 0;

        // Positions 0 and 1 count groups across both expressions, firstexpr's groups first.
        String value = submatch(matchers, submatchName, groups, 0);
        String value2 = submatch(matchers, submatchName2, groups, 1);

        // assign ignores a null value, so a group that is absent or did not take part leaves its
        // option unchanged.
        assign(book, idref, value);
        assign(book, idref2, value2);

        // Nested patterns get "" as lookahead, so a nested two-token pattern never matches. What
        // they consume is not added to count.
        if (value != null)
            {
            for (Pattern pattern : patterns)
                {
                if (pattern.match(book, value, "") > 0)
                    break;
                }
            }
        return count;
        }

    private static void addGroups(Matcher m, List<String> groups)
        {
        for (int n = 1; n <= m.groupCount(); n++)
            groups.add(m.group(n));
        }

    private static String submatch(List<Matcher> matchers, String name, List<String> groups, int index)
        {
        // Once a name is given there is no positional fallback: the result is null when no matcher
        // has a value for that name.
        if (name != null && name.length() > 0)
            {
            for (Matcher m : matchers)
                {
                try
                    {
                    // A named group that took no part in the match gives null, and the search
                    // moves on to the next matcher.
                    String value = m.group(name);
                    if (value != null)
                        return value;
                    }
                catch (IllegalArgumentException x)
                    {
                    // No group of that name in this expression; try the next one.
                    }
                }
            return null;
            }
        return index < groups.size() ? groups.get(index) : null;
        }

    public String getUsageMoniker()
        {
        if (expr != null && expr.length() > 0)
            return toMoniker(expr);
        // toMoniker gives "" for null, so a missing secondexpr does not throw here.
        String second = toMoniker(secondExpr);
        if (submatchName != null && submatchName.length() > 0 && second.indexOf('<') < 0)
            second = "<" + submatchName + ">";
        return toMoniker(firstExpr) + " " + second;
        }
    }
