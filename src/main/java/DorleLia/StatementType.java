package DorleLia;

/**
 * The kind of a statement; OTHER is any statement that is not SELECT, INSERT, UPDATE or DELETE.
 */
public enum StatementType implements sub
{
    SELECT, INSERT, UPDATE, DELETE, OTHER;
}
