/*
 * Tokenizes the whole SQL text in the constructor into a list that always ends with one END token,
 * then serves that list through the cursor current, which peek, next, accept and expect read or
 * move. Parsers save the cursor with mark and go back with reset to try another reading. The
 * RESERVED set decides when a plain word may stand as a name or alias, and quoteIdentifier uses
 * the same set to bracket names that would not read back as one word.
 */
package DorleLia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Splits SQL text into tokens: words (X#TEMP is one word), quoted names ([..], "..", `..`),
 * strings with '' escapes, numbers, operators and ?. The parsers read one shared stream.
 */
public class SqlTokenizer
{
    /**
     * Token kinds; END is only ever the single last token.
     */
    public static final int WORD = 0, NAME = 1, STRING = 2, NUMBER = 3, SYMBOL = 4, PARAMETER = 5, END = 6;

    /** Words that end a table list or a select item instead of being taken as an alias. */
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE",
            "ON", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "ORDER", "GROUP", "LIMIT", "UNION",
            "SET", "VALUES", "AND", "OR", "NOT", "AS", "IS", "IN", "LIKE", "EXISTS", "NULL", "ASC", "DESC", "BY"));

    public static class Token
    {
        public final int type;
        public final String text;
        public final int position;

        Token(int type, String text, int position)
        {
            this.type = type;
            this.text = text;
            this.position = position;
        }
    }

    private final List<Token> tokens = new ArrayList<Token>();
    private final ParameterList parameters = new ParameterList();
    private int current = 0;

    public SqlTokenizer(String sql) throws QueryException
    {
        int i = 0;
        int n = sql.length();
        // Each branch moves i past exactly one token or past skipped text; whitespace and comments
        // add no token.
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (sql.startsWith("--", i)) {
                // A line comment stops before its newline, which the whitespace branch then skips.
                while (i < n && sql.charAt(i) != '\n') {
                    i++;
                }
            } else if (sql.startsWith("/*", i)) {
                int end = sql.indexOf("*/", i + 2);
                // An unclosed block comment swallows the rest of the text without an error.
                i = end < 0 ? n : end + 2;
            } else if (c == '\'' || (c == 'N' || c == 'n') && i + 1 < n && sql.charAt(i + 1) == '\'') {
                StringBuilder text = new StringBuilder();
                // Jumps just past the opening quote whether or not a prefix came first: for N'ab'
                // at 0, indexOf gives 1 and i becomes 2.
                i = sql.indexOf('\'', i) + 1;
                while (true) {
                    if (i >= n) {
                        throw syntaxError(start, "'", "a closing quote");
                    }
                    if (sql.charAt(i) == '\'') {
                        // A doubled quote inside a string is one quote, so 'it''s' gives the text
                        // it's.
                        if (i + 1 < n && sql.charAt(i + 1) == '\'') {
                            text.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    text.append(sql.charAt(i++));
                }
                tokens.add(new Token(STRING, text.toString(), start));
            } else if (c == '[' || c == '"' || c == '`') {
                // A bracket closes with ], the other quotes with themselves; the name ends at the
                // first closing character, with no escape for it.
                int end = sql.indexOf(c == '[' ? ']' : c, i + 1);
                if (end < 0) {
                    throw syntaxError(start, String.valueOf(c), "the end of the quoted name");
                }
                tokens.add(new Token(NAME, sql.substring(i + 1, end), start));
                i = end + 1;
            } else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))) {
                // Dots are taken in any number, so 1.2.3 becomes one NUMBER token; its form is not
                // checked here.
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                tokens.add(new Token(NUMBER, sql.substring(start, i), start));
            } else if (Character.isLetter(c) || c == '_' || c == '@' || c == '#') {
                // Letters, digits and _ @ # $ continue a word, so X#TEMP and @var are single
                // words, though $ cannot start one.
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_@#$".indexOf(sql.charAt(i)) >= 0)) {
                    i++;
                }
                tokens.add(new Token(WORD, sql.substring(start, i), start));
            } else if (c == '?') {
                tokens.add(new Token(PARAMETER, "?", start));
                i++;
            } else {
                String two = i + 1 < n ? sql.substring(i, i + 2) : "";
                // Two-character operators are tried first: <= becomes one token, while <5 gives <
                // and then a number.
                String symbol = Arrays.asList("<=", ">=", "<>", "!=", "||").contains(two) ? two : String.valueOf(c);
                // A single character outside the allowed set fails here; a lone ! is rejected
                // because only != lists it.
                if (symbol.length() == 1 && "=<>(),.*;+-/%|".indexOf(c) < 0) {
                    throw syntaxError(start, symbol, "a valid character");
                }
                tokens.add(new Token(SYMBOL, symbol, start));
                i += symbol.length();
            }
        }
        // The END token sits at the text length, so an error at the end reports that position.
        tokens.add(new Token(END, "", n));
    }

    /**
     * The ? parameters met so far, in order.
     */
    public ParameterList getParameters()
    {
        return parameters;
    }

    public Token peek()
    {
        return peek(0);
    }

    public Token peek(int ahead)
    {
        // Looking past the end clamps to the END token, so any lookahead is safe.
        return tokens.get(Math.min(current + ahead, tokens.size() - 1));
    }

    public Token next()
    {
        Token token = peek();
        // The cursor never passes END, so calls at the end keep returning END.
        if (token.type != END) {
            current++;
        }
        return token;
    }

    public int mark()
    {
        return current;
    }

    public void reset(int mark)
    {
        current = mark;
    }

    public boolean atEnd()
    {
        return peek().type == END;
    }

    /**
     * True when the token ahead is the keyword or symbol text (keywords in any case).
     */
    public boolean isNext(String text)
    {
        return isNext(0, text);
    }

    public boolean isNext(int ahead, String text)
    {
        Token token = peek(ahead);
        // Only WORD and SYMBOL tokens match, so a quoted [FROM] is never read as the keyword.
        return (token.type == WORD || token.type == SYMBOL) && token.text.equalsIgnoreCase(text);
    }

    /**
     * Takes the token ahead when it is the keyword or symbol text.
     */
    public boolean accept(String text)
    {
        if (isNext(text)) {
            current++;
            return true;
        }
        return false;
    }

    public void expect(String text) throws QueryException
    {
        if (!accept(text)) {
            throw error(text);
        }
    }

    /**
     * Takes a plain or quoted name.
     */
    public String expectName() throws QueryException
    {
        Token token = peek();
        // A plain reserved word is refused as a name; quoting it makes it a NAME and accepts it.
        if (token.type != NAME && (token.type != WORD || RESERVED.contains(token.text.toUpperCase()))) {
            throw error("a name");
        }
        current++;
        return token.text;
    }

    /**
     * Takes an optional alias: AS name, or a name that is not a keyword.
     */
    public String acceptAlias() throws QueryException
    {
        if (accept("AS")) {
            return expectName();
        }
        Token token = peek();
        // Without AS a quoted name or a non-reserved word is an alias; in FROM t WHERE, WHERE is
        // reserved so t gets no alias.
        if (token.type == NAME || token.type == WORD && !RESERVED.contains(token.text.toUpperCase())) {
            current++;
            return token.text;
        }
        return null;
    }

    /**
     * A syntax error at the token ahead, naming what was expected.
     */
    public QueryException error(String expected)
    {
        Token token = peek();
        // At END the message reads near 'end of statement' instead of an empty text.
        return syntaxError(token.position, token.type == END ? "end of statement" : token.text, expected);
    }

    private static QueryException syntaxError(int position, String near, String expected)
    {
        return ErrorFactory.create(1064, "Syntax error at position {0} near '{1}': expected {2}.", position, near, expected);
    }

    /**
     * The name as SQL text, in brackets when it is not a plain word.
     */
    public static String quoteIdentifier(String name)
    {
        // An empty name, a leading digit or a reserved word forces brackets: order becomes
        // [order], 1x becomes [1x].
        boolean plain = !name.isEmpty() && !Character.isDigit(name.charAt(0)) && !RESERVED.contains(name.toUpperCase());
        for (int i = 0; plain && i < name.length(); i++) {
            // Any character outside letters, digits and _ @ # $ also forces brackets, so a b
            // becomes [a b].
            plain = Character.isLetterOrDigit(name.charAt(i)) || "_@#$".indexOf(name.charAt(i)) >= 0;
        }
        return plain ? name : "[" + name + "]";
    }
}
