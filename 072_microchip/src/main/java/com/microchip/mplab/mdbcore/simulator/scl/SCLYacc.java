/*
 * A recursive-descent parser with a one-token lookahead, driven by a character scanner over a
 * PushbackReader that can take back two characters. yyparse loads the first token and then reads
 * design units until end of input. Each grammar method reads tokens through the accept/expect
 * helpers and calls a YaccUtil action as soon as its construct is recognized, so the actions run
 * in source order. The current token lives in tok, text, value and tokenLine, which every grammar
 * method shares. init must run before yyparse, because advance uses dataStore and lexUtil. Any
 * error is thrown as SyntaxError and unwinds to yyparse, so parsing stops at the first error.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.scl.Range.RangeDirection;
import com.microchip.mplab.mdbcore.simulator.scl.Tree.TreeOperator;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Parser of the stimulus control language (SCL), a VHDL-like language. It reads one source text
 * and runs the semantic actions of YaccUtil as each construct is recognized; the actions build the
 * symbol and type tables and the code of each process.
 * <pre>
 * design_file        : { design_unit } EOF
 * design_unit        : package_decl | configuration | testbench | process_statement | declaration
 * package_decl       : PACKAGE id IS { declaration } END [PACKAGE] [id] ;
 * configuration      : CONFIGURATION FOR string IS { declaration } END [CONFIGURATION] ;
 * testbench          : TESTBENCH FOR string IS { declaration } BEGIN { process_statement } END [TESTBENCH] ;
 * declaration        : TYPE id IS type_definition ;
 *                    | VARIABLE id {, id} : subtype_indication [:= expression] ;
 *                    | FILE id : subtype_indication ;
 *                    | SHARED LABEL id {, id} ;
 *                    | SHARED VARIABLE id [AT expression] {, id [AT expression]} ;
 * type_definition    : ( enumeration_literal {, enumeration_literal} )
 *                    | RANGE simple_expr (TO|DOWNTO) simple_expr [ UNITS id ; { id = literal id ; } END UNITS ]
 *                    | ARRAY ( type_mark RANGE <> {, type_mark RANGE <>} ) OF subtype_indication
 *                    | ACCESS subtype_indication
 *                    | FILE OF type_mark
 * process_statement  : [id :] PROCESS [( name {, name} )] [IS] { declaration } BEGIN { statement } END PROCESS [id] ;
 * statement          : WAIT [ON name {, name}] [UNTIL expression] [FOR expression] ;
 *                    | IF expression THEN {statement} {ELSIF expression THEN {statement}} [ELSE {statement}] END IF ;
 *                    | [WHILE expression] LOOP {statement} END LOOP [id] ;
 *                    | EXIT [WHEN expression] ;
 *                    | REPORT expression [SEVERITY expression] ;
 *                    | name &lt;= expression ;   | name := expression ;
 *                    | id [( [id =&gt;] expression {, [id =&gt;] expression} )] ;
 * expression         : relation { (AND|OR|XOR|NAND|NOR) relation }
 * relation           : simple_expr [ (==|/=|!=|&lt;|&lt;=|&gt;|&gt;=) simple_expr ]
 * simple_expr        : term { (+|-|&amp;) term }
 * term               : factor { (*|/) factor }
 * factor             : NOT primary | - primary | + primary | primary
 * primary            : literal [unit_name] | ( expression ) | id ( [arguments] ) | name
 * name               : id { . id }
 * </pre>
 * Comments run from "//" or "--" to the end of the line. Keywords are not case sensitive.
 */
public class SCLYacc {

    /** Token kinds of the scanner. */
    protected enum Tok {
        /**
         * lexUtil.debug receives tok.ordinal(), so reordering these constants changes the numbers
         * it is given.
         */
        EOF, IDENTIFIER, KEYWORD, INTEGER, REAL, CHARACTER, STRING, BIT_STRING, DELIMITER
    }

    /**
     * Matched against the lower-cased word, so keywords are not case sensitive; a word added here
     * can no longer be used as an identifier, which is why "label" and "at" are tested with isWord
     * instead.
     */
    protected static final String[] KEYWORDS = {
        "access", "and", "array", "begin", "configuration", "downto", "else", "elsif", "end",
        "exit", "false", "file", "for", "if", "is", "loop", "nand", "nor", "not", "of", "on",
        "or", "package", "process", "range", "report", "severity", "shared", "testbench", "then",
        "to", "true", "type", "units", "until", "variable", "wait", "when", "while", "xor"
    };

    /**
     * Created with a pushback depth of 2 because peekSecondChar must push back two characters.
     */
    protected PushbackReader reader;
    /**
     * Null until init is called; advance reads the line counter from it.
     */
    protected SCLDataStore dataStore = null;
    protected YaccUtil yaccUtil = null;
    protected LexUtil lexUtil = null;

    /** value of the last token read, as the scanner hands it to the parser */
    public SCLYaccVal yylval = null;

    // scanner state
    protected Tok tok = Tok.EOF;       // current (lookahead) token
    /**
     * Set to "end of input" at end of input, which unexpected prints without quotes.
     */
    protected String text = "";        // its text (lower case for keywords)
    /**
     * Reset to null on every advance; only literal tokens set it.
     */
    protected Object value = null;     // its decoded value
    /**
     * Taken after blanks and comments are skipped, so an error reported through yyerror names the
     * line where the offending token starts.
     */
    protected int tokenLine = 1;       // line the current token starts on

    /** Raised on a syntax error; yyparse reports it through yyerror. */
    protected static class SyntaxError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        /**
         * Unchecked, so it can unwind through every grammar method without throws clauses and is
         * caught only in yyparse.
         */
        SyntaxError(String message) {
            super(message);
        }
    }

    public SCLYacc(Reader reader) {
        this.reader = new PushbackReader(reader, 2);
    }

    /**
     * Binds the parser to the data store of the SCL session: creates the semantic actions
     * (YaccUtil, which registers itself in the store) and the literal decoders.
     */
    public void init(SCLDataStore sclDataStore) {
        dataStore = sclDataStore;
        yaccUtil = new YaccUtil(sclDataStore);
        lexUtil = new LexUtil(sclDataStore);
    }

    /**
     * Parses the whole input.
     * @return 0 when the text was accepted, 1 on a syntax error (reported through yyerror)
     */
    public int yyparse() {
        try {
            // Loads the first token; every grammar method expects tok to hold the first token it
            // has not yet consumed.
            advance();
            while (tok != Tok.EOF) {
                // Each call either consumes at least one token or throws, since designUnit falls
                // back to declaration, which throws on anything it does not recognize; so this
                // loop cannot spin on one token.
                designUnit();
            }
            return 0;
        } catch (SyntaxError e) {
            // There is no recovery: only the first error is reported, and the rest of the text is
            // left unread.
            yyerror(e.getMessage());
            return 1;
        }
    }

    /**
     * Reports a syntax error with the line it was found on.
     */
    public void yyerror(String message) {
        String error = "SCL " + message + String.format(" line(%d)", tokenLine);
        MessageHandler messageHandler = null;
        // Without a data store, simulator store or message handler, the message goes to standard
        // error instead.
        if (dataStore != null && dataStore.getSimulatorDataStore() != null) {
            messageHandler = dataStore.getSimulatorDataStore().getMessageHandler();
        }
        if (messageHandler != null) {
            messageHandler.outputError(error);
        } else {
            System.err.println(error);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // SCANNER
    /////////////////////////////////////////////////////////////////////////////////////////////

    protected int peekChar() {
        // At end of input the -1 is not pushed back (unread skips it), so the next read returns -1
        // again.
        int c = readChar();
        unread(c);
        return c;
    }

    /** the character after the next one */
    protected int peekSecondChar() {
        // Both characters are pushed back in reverse order, so c1 is read first again.
        int c1 = readChar();
        int c2 = readChar();
        unread(c2);
        unread(c1);
        return c2;
    }

    /**
     * Only this method counts newlines; peeks read through readChar and push the character back,
     * so a newline is counted once, when it is actually consumed.
     */
    protected int takeChar() {
        int c = readChar();
        if (c == '\n') {
            lexUtil.incrementCurrentLineNumber();
        }
        return c;
    }

    protected int readChar() {
        try {
            return reader.read();
        } catch (IOException e) {
            // Read failures become syntax errors, so yyparse reports them and returns 1.
            throw new SyntaxError("read error: " + e.getMessage());
        }
    }

    protected void unread(int c) {
        // -1 marks end of stream and has no character to push back.
        if (c != -1) {
            try {
                reader.unread(c);
            } catch (IOException e) {
                throw new SyntaxError("read error: " + e.getMessage());
            }
        }
    }

    /** Reads the next token into tok/text/value. */
    protected void advance() {
        // Skipping first lets tokenLine be the line of the token's first character, not the line
        // of a preceding comment.
        skipBlanksAndComments();
        tokenLine = dataStore.getCurrentLineNumber();
        value = null;
        int c = peekChar();
        if (c == -1) {
            tok = Tok.EOF;
            text = "end of input";
            return;
        }
        StringBuilder sb = new StringBuilder();
        // An identifier starts with a letter or underscore and goes on through letters, digits and
        // underscores; Character.isLetter also accepts non-ASCII letters.
        if (Character.isLetter(c) || c == '_') {
            while (Character.isLetterOrDigit(peekChar()) || peekChar() == '_') {
                sb.append((char) takeChar());
            }
            String word = sb.toString();
            // bit string literal: B"0101", O"17", X"1F"
            if (word.length() == 1 && "bBoOxX".indexOf(word.charAt(0)) >= 0 && peekChar() == '"') {
                sb.append(quoted('"'));
                String literal = sb.toString();
                tok = Tok.BIT_STRING;
                text = literal;
                try {
                    switch (Character.toLowerCase(word.charAt(0))) {
                        case 'b':
                            // The binary decoder receives the whole literal, prefix and quotes
                            // included.
                            value = lexUtil.decodeBitStrLitB(literal);
                            break;
                        case 'o':
                            // substring(2, length - 1) drops the letter and both quotes, so X"1F"
                            // hands "1F" to the decoder.
                            value = lexUtil.decodeBitStrLitO(literal.substring(2, literal.length() - 1));
                            break;
                        default:
                            value = lexUtil.decodeBitStrLitX(literal.substring(2, literal.length() - 1));
                            break;
                    }
                } catch (NumberFormatException e) {
                    throw new SyntaxError("syntax error: bad bit string literal " + literal);
                }
                lexUtil.debug(tok.ordinal(), literal);
                return;
            }
            // Identifiers keep their spelling in text, while keywords are stored lower-cased, so
            // isKeyword must be called with lower-case spellings.
            String lower = word.toLowerCase();
            tok = Tok.IDENTIFIER;
            text = word;
            for (String keyword : KEYWORDS) {
                if (keyword.equals(lower)) {
                    tok = Tok.KEYWORD;
                    text = lower;
                    break;
                }
            }
            lexUtil.debug(tok.ordinal(), text);
            return;
        }
        // A number always starts with a digit; a leading sign is a separate delimiter that factor
        // turns into negation.
        if (Character.isDigit(c)) {
            number(sb);
            lexUtil.debug(tok.ordinal(), text);
            return;
        }
        if (c == '"') {
            // The token text keeps its surrounding quotes; decodeQString receives them as well.
            String literal = quoted('"');
            tok = Tok.STRING;
            text = literal;
            value = lexUtil.decodeQString(literal);
            return;
        }
        // Exactly one character must sit between the apostrophes, so 'ab' or a lone apostrophe
        // fails; the value is the character's code, 48 for '0'.
        if (c == '\'') {
            takeChar();
            int ch = takeChar();
            if (ch == -1 || takeChar() != '\'') {
                throw new SyntaxError("syntax error: bad character literal");
            }
            tok = Tok.CHARACTER;
            text = "'" + (char) ch + "'";
            value = Integer.valueOf(ch);
            return;
        }
        // delimiters, two characters first
        takeChar();
        int c2 = peekChar();
        // At end of input a blank stands in for c2, so no two-character delimiter can match.
        String two = "" + (char) c + (char) (c2 == -1 ? ' ' : c2);
        switch (two) {
            // "<=" serves as both less-or-equal and signal assignment; which one it is depends on
            // the grammar method that meets it, not on the scanner.
            case "<=":
            case ":=":
            case "==":
            case "/=":
            case "!=":
            case ">=":
            case "=>":
            case "<>":
                takeChar();
                tok = Tok.DELIMITER;
                text = two;
                return;
            default:
                break;
        }
        // A lone '!' is not accepted; it is valid only as part of "!=".
        if ("();:,.=<>+-*/&".indexOf(c) >= 0) {
            tok = Tok.DELIMITER;
            text = String.valueOf((char) c);
            return;
        }
        // Any other character, such as '#' outside a based literal or '[', ends the parse.
        throw new SyntaxError("syntax error: unexpected character '" + (char) c + "'");
    }

    protected void skipBlanksAndComments() {
        while (true) {
            int c = peekChar();
            if (c == -1) {
                return;
            }
            if (Character.isWhitespace(c)) {
                takeChar();
                continue;
            }
            // A comment needs two equal characters, so "/-" is not one; any "--", even inside an
            // expression such as a--b, starts a comment. The newline is left in place so that it
            // is taken as whitespace and counted.
            if ((c == '/' || c == '-') && peekSecondChar() == c) {
                while (peekChar() != '\n' && peekChar() != -1) {
                    takeChar();
                }
                continue;
            }
            return;
        }
    }

    /** reads a quoted literal (quotes included); a doubled quote stands for one quote */
    protected String quoted(char quote) {
        StringBuilder sb = new StringBuilder();
        // The opening quote is kept in the result.
        sb.append((char) takeChar());
        while (true) {
            int c = takeChar();
            // String literals cannot span lines.
            if (c == -1 || c == '\n') {
                throw new SyntaxError("syntax error: unterminated string literal");
            }
            sb.append((char) c);
            // A doubled quote keeps both characters in the text, so "a""b" comes back as written,
            // and decoding it is left to the caller's decoder.
            if (c == quote) {
                if (peekChar() == quote) {
                    sb.append((char) takeChar());
                } else {
                    break;
                }
            }
        }
        return sb.toString();
    }

    /** decimal, real, based (16#FF#) or 0x hex literal */
    protected void number(StringBuilder sb) {
        // The 0x form is recognized only after a leading 0; 0x1F gives text "0x1F" and passes "1F"
        // to decodeHexLitInt. When no x follows, the 0 stays in sb and the decimal loop below goes
        // on from it.
        if (peekChar() == '0') {
            sb.append((char) takeChar());
            if (peekChar() == 'x' || peekChar() == 'X') {
                takeChar();
                StringBuilder hex = new StringBuilder();
                while (Character.digit(peekChar(), 16) >= 0 || peekChar() == '_') {
                    hex.append((char) takeChar());
                }
                tok = Tok.INTEGER;
                text = "0x" + hex;
                try {
                    value = lexUtil.decodeHexLitInt(hex.toString());
                } catch (NumberFormatException e) {
                    throw new SyntaxError("syntax error: bad hex literal " + text);
                }
                return;
            }
        }
        // Underscores are kept in the digits handed to the decoders.
        while (Character.isDigit(peekChar()) || peekChar() == '_') {
            sb.append((char) takeChar());
        }
        try {
            // For 16#FF# the whole text "16#FF#" goes to decodeBaseLitInt; any letter is accepted
            // between the hashes here, so checking the digits against the base is left to the
            // decoder.
            if (peekChar() == '#') {
                sb.append((char) takeChar());
                while (Character.digit(peekChar(), 36) >= 0 || peekChar() == '_') {
                    sb.append((char) takeChar());
                }
                if (peekChar() != '#') {
                    throw new SyntaxError("syntax error: bad based literal " + sb);
                }
                sb.append((char) takeChar());
                tok = Tok.INTEGER;
                text = sb.toString();
                value = lexUtil.decodeBaseLitInt(text);
                return;
            }
            boolean real = false;
            // The dot is consumed before the next character is checked, so "1." is an error, not
            // an integer followed by a '.' delimiter; "3.14" becomes a REAL.
            if (peekChar() == '.') {
                takeChar();
                if (!Character.isDigit(peekChar())) {
                    throw new SyntaxError("syntax error: bad real literal " + sb + ".");
                }
                real = true;
                sb.append('.');
                while (Character.isDigit(peekChar()) || peekChar() == '_') {
                    sb.append((char) takeChar());
                }
            }
            // An exponent is also read after an integer, so "1e3" stays INTEGER and its full text,
            // exponent included, goes to decodeDecLitInt; "10ms" does not start an exponent and
            // splits into 10 and the identifier ms.
            if (peekChar() == 'e' || peekChar() == 'E') {
                sb.append((char) takeChar());
                if (peekChar() == '+' || peekChar() == '-') {
                    sb.append((char) takeChar());
                }
                while (Character.isDigit(peekChar())) {
                    sb.append((char) takeChar());
                }
            }
            text = sb.toString();
            if (real) {
                tok = Tok.REAL;
                value = lexUtil.decodeDecLitReal(text);
            } else {
                tok = Tok.INTEGER;
                value = lexUtil.decodeDecLitInt(text);
            }
        } catch (NumberFormatException e) {
            throw new SyntaxError("syntax error: bad numeric literal " + sb);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // TOKEN HELPERS
    /////////////////////////////////////////////////////////////////////////////////////////////

    protected boolean isKeyword(String keyword) {
        return tok == Tok.KEYWORD && text.equals(keyword);
    }

    protected boolean isDelimiter(String delimiter) {
        return tok == Tok.DELIMITER && text.equals(delimiter);
    }

    /** an identifier with this spelling, case ignored (words that are keywords only in context) */
    protected boolean isWord(String word) {
        // Used for "label" and "at", which are not in KEYWORDS and so arrive as identifiers.
        return tok == Tok.IDENTIFIER && text.equalsIgnoreCase(word);
    }

    /**
     * The token is consumed only on a match; otherwise tok is left untouched for the next
     * alternative.
     */
    protected boolean acceptKeyword(String keyword) {
        if (isKeyword(keyword)) {
            advance();
            return true;
        }
        return false;
    }

    protected boolean acceptDelimiter(String delimiter) {
        if (isDelimiter(delimiter)) {
            advance();
            return true;
        }
        return false;
    }

    /**
     * Unlike accept, a mismatch ends the parse with an "expected ... but found ..." message.
     */
    protected void expectKeyword(String keyword) {
        if (!acceptKeyword(keyword)) {
            throw unexpected("'" + keyword + "'");
        }
    }

    protected void expectDelimiter(String delimiter) {
        if (!acceptDelimiter(delimiter)) {
            throw unexpected("'" + delimiter + "'");
        }
    }

    /**
     * Returns the identifier as written, not lower-cased.
     */
    protected String expectIdentifier() {
        if (tok != Tok.IDENTIFIER) {
            throw unexpected("an identifier");
        }
        String id = text;
        advance();
        return id;
    }

    protected SyntaxError unexpected(String expected) {
        // At end of input the message reads, for example, "expected ';' but found end of input".
        String found = (tok == Tok.EOF) ? text : "'" + text + "'";
        return new SyntaxError("syntax error: expected " + expected + " but found " + found);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // DESIGN UNITS AND DECLARATIONS
    /////////////////////////////////////////////////////////////////////////////////////////////

    protected void designUnit() {
        // The package name and the optional closing name are read but not passed to yaccUtil; the
        // declarations inside go to the same actions as top-level ones.
        if (acceptKeyword("package")) {
            expectIdentifier();
            expectKeyword("is");
            while (!isKeyword("end")) {
                declaration();
            }
            expectKeyword("end");
            acceptKeyword("package");
            if (tok == Tok.IDENTIFIER) {
                advance();
            }
            expectDelimiter(";");
        } else if (acceptKeyword("configuration")) {
            expectKeyword("for");
            if (tok != Tok.STRING) {
                throw unexpected("a device name string");
            }
            advance();
            expectKeyword("is");
            while (!isKeyword("end")) {
                declaration();
            }
            expectKeyword("end");
            acceptKeyword("configuration");
            expectDelimiter(";");
        } else if (acceptKeyword("testbench")) {
            expectKeyword("for");
            if (tok != Tok.STRING) {
                throw unexpected("a device name string");
            }
            advance();
            expectKeyword("is");
            while (!isKeyword("begin")) {
                declaration();
            }
            expectKeyword("begin");
            while (!isKeyword("end")) {
                processStatement();
            }
            expectKeyword("end");
            acceptKeyword("testbench");
            expectDelimiter(";");
        } else if (isKeyword("process") || tok == Tok.IDENTIFIER) {
            processStatement();
        } else {
            // Anything else must be a declaration, or declaration throws.
            declaration();
        }
    }

    protected void declaration() {
        if (acceptKeyword("type")) {
            String id = expectIdentifier();
            // The type symbol is created before its definition is parsed and is completed by
            // fullTypeDeclaration only after the closing ';'.
            Symbol typeSymbol = yaccUtil.typeIdentifier(id);
            expectKeyword("is");
            TypeDefinition typeDefinition = typeDefinition();
            expectDelimiter(";");
            yaccUtil.fullTypeDeclaration(typeSymbol, typeDefinition);
        } else if (acceptKeyword("variable")) {
            // identifierList starts a new list when given null and appends to it otherwise, so
            // "variable a, b : integer;" yields [a, b] and one variableDeclaration call.
            ArrayList<String> ids = yaccUtil.identifierList(null, expectIdentifier());
            while (acceptDelimiter(",")) {
                ids = yaccUtil.identifierList(ids, expectIdentifier());
            }
            expectDelimiter(":");
            SubtypeIndication subtype = subtypeIndication();
            Tree initial = null;
            // The initial value is optional; initial stays null without ":=".
            if (acceptDelimiter(":=")) {
                initial = expression();
            }
            expectDelimiter(";");
            yaccUtil.variableDeclaration(ids, subtype, initial);
        } else if (acceptKeyword("file")) {
            String id = expectIdentifier();
            expectDelimiter(":");
            SubtypeIndication subtype = subtypeIndication();
            expectDelimiter(";");
            yaccUtil.fileDeclaration(id, subtype);
        } else if (acceptKeyword("shared")) {
            // "shared label" declares each listed name through sharedLabelDeclaration.
            if (isWord("label")) {
                advance();
                do {
                    yaccUtil.sharedLabelDeclaration(expectIdentifier());
                } while (acceptDelimiter(","));
            } else if (acceptKeyword("variable")) {
                do {
                    String id = expectIdentifier();
                    // With "at", the expression after it gives the variable's location; without
                    // it, a plain shared variable is declared.
                    if (isWord("at")) {
                        advance();
                        yaccUtil.sharedLocationDeclaration(id, expression());
                    } else {
                        yaccUtil.sharedVariableDeclaration(id);
                    }
                } while (acceptDelimiter(","));
            } else {
                throw unexpected("'label' or 'variable'");
            }
            // One ';' ends the whole comma-separated list.
            expectDelimiter(";");
        } else {
            throw unexpected("a declaration");
        }
    }

    protected SubtypeIndication subtypeIndication() {
        // A subtype indication here is only a type name; no constraint follows it.
        return yaccUtil.subTypeIndication(expectIdentifier());
    }

    protected Tree typeMark() {
        String id = expectIdentifier();
        // The identifier is wrapped as simple name, then name, then type mark.
        return yaccUtil.typeMark(yaccUtil.nameFromSimpleName(yaccUtil.simpleName(id)));
    }

    protected TypeDefinition typeDefinition() {
        // An enumeration such as ('0', '1') of type bit: literals are collected into one list in
        // source order, which fixes their positions.
        if (acceptDelimiter("(")) {
            ArrayList<Symbol> literals = yaccUtil.enumerationLiterals(null, enumerationLiteral());
            while (acceptDelimiter(",")) {
                literals = yaccUtil.enumerationLiterals(literals, enumerationLiteral());
            }
            expectDelimiter(")");
            return yaccUtil.enumerationTypeDefinition(literals);
        }
        // "range 0 to 255" alone gives a numeric type; with units, as for time, "ps" is the base
        // unit and "ns = 1000 ps" a secondary unit of quantity 1000 over base name ps.
        if (acceptKeyword("range")) {
            Range range = rangeConstraint();
            if (acceptKeyword("units")) {
                Symbol baseUnit = yaccUtil.primaryUnitDeclaration(expectIdentifier());
                expectDelimiter(";");
                ArrayList<SecondaryUnitDeclaration> secondaryUnits = null;
                while (!isKeyword("end")) {
                    String unitName = expectIdentifier();
                    expectDelimiter("=");
                    Symbol quantity = abstractLiteral();
                    // abstractLiteral returns null without consuming anything when the token is
                    // not a number.
                    if (quantity == null) {
                        throw unexpected("a numeric literal");
                    }
                    String baseName = expectIdentifier();
                    expectDelimiter(";");
                    secondaryUnits = yaccUtil.secondaryUnitsDeclaration(secondaryUnits,
                            yaccUtil.secondaryUnitDeclaration(unitName, quantity, baseName));
                }
                expectKeyword("end");
                expectKeyword("units");
                return yaccUtil.physicalTypeDefinition(range, baseUnit, secondaryUnits);
            }
            return yaccUtil.numericTypeDefinition(range);
        }
        // For "array (integer range <>) of character" each index is a type mark followed by "range
        // <>", and the element type is the subtype indication after "of".
        if (acceptKeyword("array")) {
            expectDelimiter("(");
            ArrayList<Tree> indexes = null;
            do {
                Tree mark = typeMark();
                expectKeyword("range");
                expectDelimiter("<>");
                indexes = yaccUtil.indexSubtypeDefinitions(indexes, mark);
            } while (acceptDelimiter(","));
            expectDelimiter(")");
            expectKeyword("of");
            return yaccUtil.unconstrainedArrayDefinition(indexes, subtypeIndication());
        }
        if (acceptKeyword("access")) {
            return yaccUtil.accessTypeDefinition(subtypeIndication());
        }
        if (acceptKeyword("file")) {
            expectKeyword("of");
            return yaccUtil.fileTypeDefinition(typeMark());
        }
        throw unexpected("a type definition");
    }

    protected Symbol enumerationLiteral() {
        // A character literal is taken through its decoded value, not its text.
        if (tok == Tok.CHARACTER) {
            Object literal = value;
            advance();
            return yaccUtil.characterLiteral(literal);
        }
        // true and false are keywords, so they are accepted explicitly here; this is what lets
        // "type boolean is (false, true)" parse.
        if (tok == Tok.IDENTIFIER || isKeyword("true") || isKeyword("false")) {
            String id = text;
            advance();
            return yaccUtil.enumerationLiteral(id);
        }
        throw unexpected("an enumeration literal");
    }

    protected Range rangeConstraint() {
        // Bounds are simple expressions, so no comparison is allowed in them; -2147483648 is
        // parsed as the negation of a literal.
        Tree left = simpleExpression();
        RangeDirection direction;
        if (acceptKeyword("to")) {
            direction = RangeDirection.TO;
        } else if (acceptKeyword("downto")) {
            direction = RangeDirection.DOWNTO;
        } else {
            throw unexpected("'to' or 'downto'");
        }
        Tree right = simpleExpression();
        return yaccUtil.rangeConstraint(direction, left, right);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PROCESSES AND STATEMENTS
    /////////////////////////////////////////////////////////////////////////////////////////////

    protected void processStatement() {
        String label = null;
        // A leading identifier is a label and must be followed by ':'.
        if (tok == Tok.IDENTIFIER) {
            label = expectIdentifier();
            expectDelimiter(":");
        }
        expectKeyword("process");
        ArrayList<Tree> sensitivity = null;
        if (acceptDelimiter("(")) {
            do {
                sensitivity = yaccUtil.sensitivityList(sensitivity, name());
            } while (acceptDelimiter(","));
            expectDelimiter(")");
        }
        // "is" is optional after the header.
        acceptKeyword("is");
        // The process symbol is created before its declarations and statements are parsed, and
        // handed to processStatement only after the closing ';'.
        Symbol processSymbol = yaccUtil.processIdentifier(label, sensitivity);
        if (sensitivity != null) {
            // The sensitivity list is also stored on the process symbol's type.
            processSymbol.getType().setSensitivity(sensitivity);
        }
        while (!isKeyword("begin")) {
            declaration();
        }
        expectKeyword("begin");
        statements();
        expectKeyword("end");
        expectKeyword("process");
        if (tok == Tok.IDENTIFIER) {
            advance();
        }
        expectDelimiter(";");
        yaccUtil.processStatement(processSymbol);
    }

    /** statements up to END, ELSIF or ELSE */
    protected void statements() {
        // Stops at end, elsif or else and leaves that token to the caller. At end of input the
        // check gives the message "expected 'end'" instead of the one statement would give.
        while (!isKeyword("end") && !isKeyword("elsif") && !isKeyword("else")) {
            if (tok == Tok.EOF) {
                throw unexpected("'end'");
            }
            statement();
        }
    }

    protected void statement() {
        // The wait clauses are read in the fixed order on, until, for, each optional; "wait;"
        // passes null for all three.
        if (acceptKeyword("wait")) {
            ArrayList<Tree> sensitivity = null;
            Tree condition = null;
            Tree timeout = null;
            if (acceptKeyword("on")) {
                do {
                    sensitivity = yaccUtil.sensitivityList(sensitivity, name());
                } while (acceptDelimiter(","));
            }
            if (acceptKeyword("until")) {
                condition = expression();
            }
            if (acceptKeyword("for")) {
                timeout = expression();
            }
            expectDelimiter(";");
            yaccUtil.waitStatement(sensitivity, condition, timeout);
        } else if (acceptKeyword("if")) {
            Tree condition = expression();
            expectKeyword("then");
            // The if actions run in nesting order (ifPrimary, then ifElif per branch, ifElse, and
            // ifEnd after "end if;"), with the actions of each branch's statements called in
            // between.
            yaccUtil.ifPrimary(condition);
            statements();
            while (acceptKeyword("elsif")) {
                condition = expression();
                expectKeyword("then");
                yaccUtil.ifElif(condition);
                statements();
            }
            if (acceptKeyword("else")) {
                yaccUtil.ifElse();
                statements();
            }
            expectKeyword("end");
            expectKeyword("if");
            expectDelimiter(";");
            yaccUtil.ifEnd();
        } else if (acceptKeyword("while")) {
            // The condition goes to iterationScheme before the body is parsed; a plain loop passes
            // null instead.
            Tree condition = expression();
            expectKeyword("loop");
            yaccUtil.iterationScheme(condition);
            loopBody();
        } else if (acceptKeyword("loop")) {
            yaccUtil.iterationScheme(null);
            loopBody();
        } else if (acceptKeyword("exit")) {
            Tree condition = null;
            if (acceptKeyword("when")) {
                condition = expression();
            }
            expectDelimiter(";");
            yaccUtil.exitStatement(condition);
        } else if (acceptKeyword("report")) {
            Tree report = expression();
            Tree severity = null;
            if (acceptKeyword("severity")) {
                severity = expression();
            }
            expectDelimiter(";");
            yaccUtil.reportStatement(report, severity);
        } else if (tok == Tok.IDENTIFIER) {
            String id = text;
            advance();
            if (isDelimiter("(")) {
                ArrayList<Tree> arguments = actualParameterPart();
                expectDelimiter(";");
                yaccUtil.procedureCall(id, arguments);
                return;
            }
            if (acceptDelimiter(";")) {
                yaccUtil.procedureCall(id, null);
                return;
            }
            Tree target = selectedNames(yaccUtil.nameFromSimpleName(yaccUtil.simpleName(id)));
            if (acceptDelimiter("<=")) {
                Tree source = expression();
                expectDelimiter(";");
                yaccUtil.signalAssignmentStatement(target, source);
            } else if (acceptDelimiter(":=")) {
                Tree source = expression();
                expectDelimiter(";");
                yaccUtil.variableAssignmentStatement(target, source);
            } else {
                throw unexpected("'<=' or ':='");
            }
        } else {
            throw unexpected("a statement");
        }
    }

    protected void loopBody() {
        // An else or elsif left by statements makes expectKeyword("end") fail here.
        statements();
        expectKeyword("end");
        expectKeyword("loop");
        if (tok == Tok.IDENTIFIER) {
            advance();
        }
        expectDelimiter(";");
        // Called after "end loop", so the body's actions come between iterationScheme and
        // loopStatement.
        yaccUtil.loopStatement();
    }

    /** ( [designator =>] expression {, ...} ); null for an empty list */
    protected ArrayList<Tree> actualParameterPart() {
        expectDelimiter("(");
        ArrayList<Tree> arguments = null;
        // "()" gives null, the same as when no list is written.
        if (acceptDelimiter(")")) {
            return null;
        }
        do {
            arguments = yaccUtil.actualParameterList(arguments, actualParameter());
        } while (acceptDelimiter(","));
        expectDelimiter(")");
        return arguments;
    }

    protected Tree actualParameter() {
        // The identifier is consumed before the check for "=>". If "=>" does not follow, it is the
        // start of the expression, and expressionAfterIdentifier continues from it; in f(x => 1, y
        // + 2) the first argument is 1 and the second y + 2.
        if (tok == Tok.IDENTIFIER) {
            // a named association "designator => expression": the designator is only checked
            // for form, arguments are matched by position
            String id = text;
            advance();
            if (acceptDelimiter("=>")) {
                return expression();
            }
            return expressionAfterIdentifier(id);
        }
        return expression();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // NAMES AND EXPRESSIONS
    /////////////////////////////////////////////////////////////////////////////////////////////

    protected Tree name() {
        String id = expectIdentifier();
        return selectedNames(yaccUtil.nameFromSimpleName(yaccUtil.simpleName(id)));
    }

    /**
     * Dotted names fold to the left: a.b.c becomes selectedName(selectedName(a, b), c).
     */
    protected Tree selectedNames(Tree prefix) {
        Tree name = prefix;
        while (acceptDelimiter(".")) {
            name = yaccUtil.selectedName(name, expectIdentifier());
        }
        return name;
    }

    protected Tree expression() {
        // Precedence rises inward: factorTail binds * and /, relation applies + - & through
        // simpleTail and then one comparison, and logicalTail handles the logical operators. "a +
        // b * c < 4" parses as (a + (b * c)) < 4.
        return logicalTail(relation(factorTail(factor())));
    }

    /** the rest of an expression whose first identifier was already read */
    protected Tree expressionAfterIdentifier(String id) {
        // Same chain as expression, but the first primary is built from an identifier the caller
        // has already consumed.
        return logicalTail(relation(factorTail(identifierPrimary(id))));
    }

    protected Tree logicalTail(Tree left) {
        // The logical operators are parsed so that their operands are consumed, and
        // yaccUtil.unsupportedFeature is called for each one.
        while (isKeyword("and") || isKeyword("or") || isKeyword("xor") || isKeyword("nand")
                || isKeyword("nor")) {
            advance();
            Tree right = relation(factorTail(factor()));
            yaccUtil.unsupportedFeature();
            left = right;
        }
        return left;
    }

    /** relation whose first term's first factor is given */
    protected Tree relation(Tree firstTerm) {
        Tree left = simpleTail(firstTerm);
        TreeOperator operator = null;
        // Only one comparison is taken, so in "a < b < c" the second '<' is left to the caller and
        // causes a syntax error; "/=" and "!=" both mean inequality.
        if (isDelimiter("==")) {
            operator = TreeOperator.EQUALITY;
        } else if (isDelimiter("/=") || isDelimiter("!=")) {
            operator = TreeOperator.INEQUALITY;
        } else if (isDelimiter(">=")) {
            operator = TreeOperator.GREATER_THAN_OR_EQUAL;
        } else if (isDelimiter(">")) {
            operator = TreeOperator.GREATER;
        } else if (isDelimiter("<=")) {
            // Inside an expression "<=" is less-or-equal; at statement level the target is read by
            // selectedNames, not relation, so there "<=" is seen as assignment.
            operator = TreeOperator.LESS_THAN_OR_EQUAL;
        } else if (isDelimiter("<")) {
            operator = TreeOperator.LESS_THAN;
        }
        if (operator == null) {
            return left;
        }
        advance();
        Tree right = simpleExpression();
        return yaccUtil.relationComparison(operator, left, right);
    }

    protected Tree simpleExpression() {
        return simpleTail(factorTail(factor()));
    }

    /** adding operators after the first term */
    protected Tree simpleTail(Tree left) {
        // Left-associative: a - b - c becomes (a - b) - c. For '&' the right term is parsed,
        // unsupportedFeature is called, and left stays as it was.
        while (isDelimiter("+") || isDelimiter("-") || isDelimiter("&")) {
            String operator = text;
            advance();
            Tree right = factorTail(factor());
            if (operator.equals("&")) {
                yaccUtil.unsupportedFeature();
            } else {
                left = yaccUtil.relationArithmetic(operator.equals("+") ? TreeOperator.ADDITION
                        : TreeOperator.SUBTRACTION, left, right);
            }
        }
        return left;
    }

    /** multiplying operators after the first factor */
    protected Tree factorTail(Tree left) {
        // Left-associative as well: a / b * c becomes (a / b) * c.
        while (isDelimiter("*") || isDelimiter("/")) {
            TreeOperator operator = isDelimiter("*") ? TreeOperator.MULTIPLICATION
                    : TreeOperator.DIVISION;
            advance();
            left = yaccUtil.relationArithmetic(operator, left, factor());
        }
        return left;
    }

    protected Tree factor() {
        // A unary operator applies to a primary, not a factor, so "- a * b" is (-a) * b; a leading
        // '+' is simply dropped.
        if (acceptKeyword("not")) {
            return yaccUtil.relationNot(primary());
        }
        if (acceptDelimiter("-")) {
            return yaccUtil.expressionNegate(primary());
        }
        acceptDelimiter("+");
        return primary();
    }

    protected Tree primary() {
        switch (tok) {
            case INTEGER:
            case REAL: {
                Symbol literal = abstractLiteral();
                // A number directly followed by an identifier is a physical literal: "10 ns" gives
                // abstractLiteral(10, "UniversalInteger") and then physicalLiteral with the unit
                // name ns.
                if (tok == Tok.IDENTIFIER) {
                    // physical literal: abstract_literal unit_name
                    Tree unit = yaccUtil.nameFromSimpleName(yaccUtil.simpleName(expectIdentifier()));
                    literal = yaccUtil.physicalLiteral(literal, unit);
                }
                return yaccUtil.makePrimaryFromLiteral(literal);
            }
            case CHARACTER: {
                Object literal = value;
                advance();
                return yaccUtil.makePrimaryFromLiteral(yaccUtil.characterLiteral(literal));
            }
            case STRING:
            // Bit strings go through stringLiteral just as quoted strings do, using the value the
            // scanner decoded.
            case BIT_STRING: {
                Object literal = value;
                advance();
                return yaccUtil.makePrimaryFromLiteral(yaccUtil.stringLiteral(literal));
            }
            case IDENTIFIER: {
                String id = text;
                advance();
                return identifierPrimary(id);
            }
            case KEYWORD:
                if (isKeyword("true") || isKeyword("false")) {
                    // text is already lower-cased, so Boolean.valueOf yields TRUE only for "true".
                    Boolean literal = Boolean.valueOf(text);
                    advance();
                    return yaccUtil.makePrimaryFromLiteral(yaccUtil.abstractLiteral(literal, "boolean"));
                }
                // Reached only from nested primary calls, such as "- not x", because factor takes
                // a leading not itself.
                if (acceptKeyword("not")) {
                    return yaccUtil.relationNot(primary());
                }
                break;
            case DELIMITER:
                // Parentheses only group: the inner tree is returned with no node of its own.
                if (acceptDelimiter("(")) {
                    Tree inner = expression();
                    expectDelimiter(")");
                    return inner;
                }
                if (acceptDelimiter("-")) {
                    return yaccUtil.expressionNegate(primary());
                }
                break;
            default:
                break;
        }
        throw unexpected("an expression");
    }

    /** a primary starting with an identifier already read: function call or name */
    protected Tree identifierPrimary(String id) {
        if (isDelimiter("(")) {
            return yaccUtil.functionCall(id, actualParameterPart());
        }
        // The lookup happens at parse time, so a function is called without parentheses only if it
        // is already in the symbol table when the parser meets it; otherwise the identifier is
        // read as a name.
        Symbol symbol = dataStore.getSymbolTableIdentifier().retrieveSymbol(id);
        if (symbol != null && symbol.getType() != null && symbol.getType().isFunction()) {
            // a function called without parentheses, such as "now"
            return yaccUtil.functionCall(id, null);
        }
        return selectedNames(yaccUtil.nameFromSimpleName(yaccUtil.simpleName(id)));
    }

    /** integer or real literal at the current token; null if it is neither */
    protected Symbol abstractLiteral() {
        Symbol literal = null;
        if (tok == Tok.INTEGER) {
            // Integers are typed "UniversalInteger" and reals "UniversalReal"; yylval is set
            // before advance because value belongs to the token being consumed.
            literal = yaccUtil.abstractLiteral(value, "UniversalInteger");
        } else if (tok == Tok.REAL) {
            literal = yaccUtil.abstractLiteral(value, "UniversalReal");
        } else {
            return null;
        }
        yylval = new SCLYaccVal(literal);
        advance();
        return literal;
    }
}
