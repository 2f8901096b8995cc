/*
 * Turns the select list of a SELECT into a Projection, one entry per comma-separated item: a bare
 * star, a qualified star, or an expression with an optional alias. parse must run before
 * getResult, which returns null until then, and QueryParser.parseSelect creates one parser for
 * each SELECT it reads.
 */
package DorleLia;

/**
 * Parses a select list: *, qualifier.*, or operands with an optional [AS] alias, comma-separated.
 */
public class ProjectionParser
{
    private final SqlTokenizer tokenizer;
    private Projection result;

    public ProjectionParser(SqlTokenizer tokenizer)
    {
        this.tokenizer = tokenizer;
    }

    public void parse() throws QueryException
    {
        result = new Projection();
        do {
            if (tokenizer.accept("*")) {
                result.add(new WildcardColumn(null));
                continue;
            }
            // Looks two tokens ahead so that "t.*" is taken as a qualified wildcard before the
            // expression parser can consume t as a column reference.
            if (tokenizer.isNext(1, ".") && tokenizer.isNext(2, "*")) {
                String qualifier = tokenizer.expectName();
                tokenizer.next();
                tokenizer.next();
                result.add(new WildcardColumn(qualifier));
                continue;
            }
            Expression expression = new ConditionParser(tokenizer).parseExpression();
            String alias = tokenizer.acceptAlias();
            result.add(expression instanceof FunctionCall ? new FunctionColumn((FunctionCall) expression, alias)
                    : new ColumnSource(expression, alias));
        } while (tokenizer.accept(","));
    }

    public Projection getResult()
    {
        return result;
    }
}
