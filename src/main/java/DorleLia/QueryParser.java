/*
 * A recursive-descent parser over a SqlTokenizer. parse runs parseStatement, allows only an
 * optional semicolon after it, then binds the given values to the collected ? parameters.
 * parseStatement dispatches on the first keyword. UPDATE, DELETE and each SELECT share parseWhere,
 * and every statement object is built with the tokenizer's parameter list.
 */
package DorleLia;

/**
 * The SQL parser: SELECT (with UNION [ALL]), INSERT, UPSERT, UPDATE and DELETE. parse(sql) gives
 * the statement; its compile() gives the Query that TableAccess.executeQuery runs.
 */
public class QueryParser
{
    /**
     * Parses one statement (an optional ; may end it); the values are bound to its ? in order.
     */
    public static SqlStatement parse(String sql, Object... values) throws QueryException
    {
        SqlTokenizer tokenizer = new SqlTokenizer(sql);
        SqlStatement statement = parseStatement(tokenizer);
        tokenizer.accept(";");
        // Anything left after the optional semicolon, such as a second statement, fails with "end
        // of statement" as the expected token.
        if (!tokenizer.atEnd()) {
            throw tokenizer.error("end of statement");
        }
        // Binding stops at the shorter of the two lists: with three values and two ? markers the
        // third value is dropped, and markers beyond the values are left unset. A null varargs
        // array binds nothing.
        for (int i = 0; values != null && i < values.length && i < statement.getParameters().size(); i++) {
            statement.getParameters().get(i).setValue(values[i]);
        }
        return statement;
    }

    public static SqlStatement parseStatement(SqlTokenizer tokenizer) throws QueryException
    {
        if (tokenizer.isNext("SELECT")) {
            SqlStatement query = parseSelect(tokenizer);
            // Each UNION makes the query so far the left operand, so A UNION B UNION ALL C becomes
            // Compound(Compound(A, B, false), C, true).
            while (tokenizer.accept("UNION")) {
                boolean all = tokenizer.accept("ALL");
                query = new CompoundStatement(tokenizer.getParameters(), query, parseSelect(tokenizer), all);
            }
            return query;
        }
        boolean upsert = tokenizer.isNext("UPSERT");
        if (upsert || tokenizer.isNext("INSERT")) {
            // Consumes the INSERT or UPSERT keyword that isNext only peeked at; the upsert flag
            // later picks the statement class.
            tokenizer.next();
            tokenizer.expect("INTO");
            return parseInsert(tokenizer, upsert);
        }
        if (tokenizer.accept("UPDATE")) {
            TableRef table = TableListParser.parseTable(tokenizer, null);
            tokenizer.expect("SET");
            ColumnList<ColumnValue> columns = new ColumnList<ColumnValue>();
            ConditionParser parser = new ConditionParser(tokenizer);
            do {
                String name = tokenizer.expectName();
                tokenizer.expect("=");
                // One ConditionParser serves every SET expression, and each assignment target is a
                // bare name with no table qualifier.
                columns.add(new ColumnValue(name, parser.parseExpression()));
            } while (tokenizer.accept(","));
            return parseWhere(tokenizer, new UpdateQuery(tokenizer.getParameters(), table, columns));
        }
        if (tokenizer.accept("DELETE")) {
            tokenizer.expect("FROM");
            TableRef table = TableListParser.parseTable(tokenizer, null);
            return parseWhere(tokenizer, new DeleteQuery(tokenizer.getParameters(), table));
        }
        throw tokenizer.error("SELECT, INSERT, UPSERT, UPDATE or DELETE");
    }

    /**
     * SELECT list [FROM tables] [WHERE condition] [ORDER BY items] [LIMIT n].
     */
    public static SelectStatement parseSelect(SqlTokenizer tokenizer) throws QueryException
    {
        tokenizer.expect("SELECT");
        SelectStatement select = new SelectStatement(tokenizer.getParameters());
        ProjectionParser projection = new ProjectionParser(tokenizer);
        projection.parse();
        select.setProjection(projection.getResult());
        if (tokenizer.accept("FROM")) {
            TableListParser tables = new TableListParser(tokenizer, null);
            tables.parse();
            select.setFrom(tables.getResult());
        }
        parseWhere(tokenizer, select);
        if (tokenizer.accept("ORDER")) {
            tokenizer.expect("BY");
            do {
                Expression item = new ConditionParser(tokenizer).parseExpression();
                boolean descending = tokenizer.accept("DESC");
                // ASC is only swallowed when DESC is absent, so an item defaults to ascending
                // order.
                if (!descending) {
                    tokenizer.accept("ASC");
                }
                select.getOrderBy().add(new OrderByItem(item, descending));
            } while (tokenizer.accept(","));
        }
        if (tokenizer.accept("LIMIT")) {
            // LIMIT accepts only a number literal, not a ? parameter. Text that Integer.parseInt
            // cannot read, such as a value beyond int range, throws NumberFormatException rather
            // than QueryException.
            if (tokenizer.peek().type != SqlTokenizer.NUMBER) {
                throw tokenizer.error("a number");
            }
            select.setLimit(Integer.parseInt(tokenizer.next().text));
        }
        return select;
    }

    /**
     * Returns the statement it was given, so callers can return the call directly.
     */
    private static SqlStatement parseWhere(SqlTokenizer tokenizer, SqlStatement statement) throws QueryException
    {
        if (tokenizer.accept("WHERE")) {
            ConditionParser parser = new ConditionParser(tokenizer);
            parser.parse();
            statement.setWhere(parser.getResult());
        }
        return statement;
    }

    /**
     * table [(columns)] VALUES (values) | table [(columns)] SELECT ...
     */
    private static SqlStatement parseInsert(SqlTokenizer tokenizer, boolean upsert) throws QueryException
    {
        TableRef table = TableListParser.parseTable(tokenizer, null);
        ColumnList<ColumnValue> columns = new ColumnList<ColumnValue>();
        if (tokenizer.accept("(")) {
            do {
                String name = tokenizer.expectName();
                // Each listed column starts with a reference to its own name as its value; a
                // VALUES list overwrites that value.
                columns.add(new ColumnValue(name, new ColumnReference(null, name)));
            } while (tokenizer.accept(","));
            tokenizer.expect(")");
        }
        SelectStatement select = null;
        if (tokenizer.isNext("SELECT")) {
            select = parseSelect(tokenizer);
        } else {
            tokenizer.expect("VALUES");
            tokenizer.expect("(");
            ConditionParser parser = new ConditionParser(tokenizer);
            // Exactly one value is read per listed column. With no column list the loop is skipped
            // and ")" must follow "(" at once. For (a, b) VALUES (1, 2, 3), the third value fails
            // because ")" is expected where "," appears.
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    tokenizer.expect(",");
                }
                columns.get(i).setValue(parser.parseExpression());
            }
            tokenizer.expect(")");
        }
        ParameterList parameters = tokenizer.getParameters();
        return upsert ? new UpsertQuery(parameters, table, columns, select) : new InsertQuery(parameters, table, columns, select);
    }
}
