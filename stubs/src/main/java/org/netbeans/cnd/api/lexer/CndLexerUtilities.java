// Stands in for the NetBeans C/C++ lexer utilities (org.netbeans.cnd.api.lexer), which are not
// published to Maven Central: only the members the project's code calls.
package org.netbeans.cnd.api.lexer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class CndLexerUtilities {

    /** The C keywords (C99/C11). */
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
            "auto", "break", "case", "char", "const", "continue", "default", "do", "double", "else",
            "enum", "extern", "float", "for", "goto", "if", "inline", "int", "long", "register",
            "restrict", "return", "short", "signed", "sizeof", "static", "struct", "switch",
            "typedef", "union", "unsigned", "void", "volatile", "while", "_Alignas", "_Alignof",
            "_Atomic", "_Bool", "_Complex", "_Generic", "_Imaginary", "_Noreturn", "_Static_assert",
            "_Thread_local"));

    private CndLexerUtilities() {
    }

    /**
     * @return true when text is a C keyword
     */
    public static boolean isKeyword(String text) {
        return KEYWORDS.contains(text);
    }
}
