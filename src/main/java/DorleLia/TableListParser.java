/*
 * Reads a FROM list into a left-deep tree of JoinSource nodes over TableRef leaves: each new table
 * joins the tree built so far, so "a, b JOIN c ON x" gives Join(Join(a, b, CROSS), c, INNER, x).
 * Table names are added to the caller's list in the order read, and getResult gives null until
 * parse has run.
 */
package DorleLia;

import java.util.List;

/**
 * Parses a table list: table [[AS] alias] followed by ", table" or "[INNER|LEFT|RIGHT|FULL
 * [OUTER]|CROSS] JOIN table [ON condition]". Each table name is added to the given list.
 */
public class TableListParser
{
    private final SqlTokenizer tokenizer;
    private final List<String> tableNames;
    private RecordSource result;

    public TableListParser(SqlTokenizer tokenizer, List<String> tableNames)
    {
        this.tokenizer = tokenizer;
        this.tableNames = tableNames;
    }

    public void parse() throws QueryException
    {
        result = parseTable(tokenizer, tableNames);
        while (true) {
            String joinType;
            // A comma makes a CROSS join with no condition, and the loop goes on to the next
            // separator.
            if (tokenizer.accept(",")) {
                result = new JoinSource(result, parseTable(tokenizer, tableNames), "CROSS", null);
                continue;
            } else if (tokenizer.isNext("JOIN")) {
                // A bare JOIN is not consumed here; the expect("JOIN") below takes it, just as it
                // takes the JOIN after INNER, LEFT, RIGHT, FULL or CROSS.
                joinType = "INNER";
            } else if (tokenizer.isNext("INNER") || tokenizer.isNext("LEFT") || tokenizer.isNext("RIGHT")
                    || tokenizer.isNext("FULL") || tokenizer.isNext("CROSS")) {
                joinType = tokenizer.next().text.toUpperCase();
                // OUTER is optional and is accepted after any of these words, even INNER or CROSS.
                tokenizer.accept("OUTER");
            } else {
                // Any other token ends the list and is left for the caller.
                return;
            }
            tokenizer.expect("JOIN");
            RecordSource right = parseTable(tokenizer, tableNames);
            Condition on = null;
            // Every join but CROSS must have an ON condition; a CROSS join keeps on as null.
            if (!joinType.equals("CROSS")) {
                tokenizer.expect("ON");
                ConditionParser parser = new ConditionParser(tokenizer);
                parser.parse();
                on = parser.getResult();
            }
            result = new JoinSource(result, right, joinType, on);
        }
    }

    public RecordSource getResult()
    {
        return result;
    }

    /**
     * [catalog.][schema.]name [[AS] alias].
     */
    static TableRef parseTable(SqlTokenizer tokenizer, List<String> tableNames) throws QueryException
    {
        String[] parts = { null, null, tokenizer.expectName() };
        // The name parts shift left on each dot, so "db.dbo.orders" ends with catalog db, schema
        // dbo and name orders; a single name leaves catalog and schema null.
        while (tokenizer.accept(".")) {
            parts[0] = parts[1];
            parts[1] = parts[2];
            parts[2] = tokenizer.expectName();
        }
        if (tableNames != null) {
            tableNames.add(parts[2]);
        }
        return new TableRef(parts[0], parts[1], parts[2], tokenizer.acceptAlias());
    }
}
