/*
 * An expression made of item expressions, constant only when every item is. It prints through
 * join, which UpdateQuery reuses for its SET list.
 */
package DorleLia;

import java.util.List;

/**
 * The parenthesised list on the right of IN.
 */
public class ValueList extends Expression
{
    private final List<Expression> items;

    public ValueList(List<Expression> items)
    {
        this.items = items;
    }

    public List<Expression> getItems()
    {
        return items;
    }

    @Override
    public boolean isConstant()
    {
        // One non-constant item makes the list non-constant; an empty list counts as constant.
        for (Expression item : items) {
            if (!item.isConstant()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The items' SQL text as "(a, b, c)".
     */
    static String join(List<?> items)
    {
        StringBuilder text = new StringBuilder("(");
        for (int i = 0; i < items.size(); i++) {
            // A separator goes before each item but the first, so an empty list prints as "()".
            text.append(i > 0 ? ", " : "").append(items.get(i));
        }
        return text.append(")").toString();
    }

    @Override
    public String toString()
    {
        return join(items);
    }
}
