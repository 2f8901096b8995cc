package DorleLia;

/**
 * A script parser as far as StateRecord sees it: the context it is in now.
 */
class ScriptParser {
  Object currentContext;
}
