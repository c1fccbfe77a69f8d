package com.microchip.crownking.opt;

import com.microchip.crownking.opt.util.PermissiveBooleanConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * One rule of an option grammar: a regular expression that command-line tokens are matched
 * against, and what a match does to the options of a book. Expressions must match the whole
 * token. Patterns nested in another pattern run only through their parent.
 */
public abstract class Pattern
    {
    protected String expr;
    protected String idref;
    protected List<Pattern> patterns;

    public Pattern(String expr, String idref)
        {
        this.expr = expr;
        // The decoders give "" for an absent idref; it is kept as null so usage texts skip it.
        this.idref = (idref == null || idref.length() == 0) ? null : idref;
        this.patterns = new ArrayList<Pattern>();
        }

    /**
     * Tries the token, with the token after it ("" at the end) as lookahead. Returns how many
     * tokens the match consumed: 0 for no match, 1 for the token, 2 for the token and the
     * lookahead.
     */
    public abstract int match(OptionBook book, String token, String nextToken);

    /**
     * The option this pattern sets, or null.
     */
    public String getIDRef()
        {
        return idref;
        }

    public String getExpr()
        {
        return expr;
        }

    /**
     * How the pattern is written on a command line, for usage texts: the expression with regular
     * expression escapes removed and each named group (?<name>...) shown as <name>.
     */
    public String getUsageMoniker()
        {
        return toMoniker(expr);
        }

    public void addPattern(Pattern pattern)
        {
        patterns.add(pattern);
        }

    public List<Pattern> getPatterns()
        {
        return patterns;
        }

    protected static boolean matches(String expr, String token)
        {
        // A null or empty expression never matches, and neither does a null token.
        if (expr == null || expr.length() == 0 || token == null)
            return false;
        // String.matches needs the whole token to match, so -O\d accepts "-O2" but not "-O2x".
        return token.matches(expr);
        }

    /**
     * Gives text to an option of any kind: a boolean option takes it as a boolean, a range option
     * as a number, others (string, list, enum, complex) as text.
     */
    protected static void assign(OptionBook book, String idref, String value)
        {
        // A null idref or value is a no-op. This lets callers pass a submatch that may be absent.
        if (idref == null || value == null)
            return;
        Option option = book.getOption(idref);
        if (option == null)
            return;
        if (option instanceof BooleanOption)
            {
            // str2bool gives null for text it can't read as a boolean; the option then stays as it
            // was.
            Boolean b = PermissiveBooleanConversion.str2bool(value);
            if (b != null)
                book.assignOption(idref, b.booleanValue());
            }
        else if (option instanceof RangeOption)
            {
            try
                {
                // The value is parsed as a decimal int after trimming, so " 12 " gives 12.
                option.assign(Integer.parseInt(value.trim()));
                }
            catch (NumberFormatException x)
                {
                // Text that is no number leaves the range option as it was.
                }
            }
        else
            book.assignOption(idref, value);
        }

    protected static String toMoniker(String expr)
        {
        if (expr == null)
            return "";
        // A named group is replaced only when its body holds no ')'. (?<n>\d+) gives <n>, but
        // (?<n>(a|b)) gives <n>).
        String s = expr.replaceAll("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>[^)]*\\)", "<$1>");
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < s.length(); n++)
            {
            char c = s.charAt(n);
            // A backslash is dropped and the next character kept, so \-\-help gives --help. A lone
            // backslash at the very end is kept.
            if (c == '\\' && n + 1 < s.length())
                {
                sb.append(s.charAt(++n));
                continue;
                }
            sb.append(c);
            }
        return sb.toString();
        }
    }
