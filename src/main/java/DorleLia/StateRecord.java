/*
 * Snapshot of parser state tagged by kind. The constructor captures the parser's current context,
 * and one setter then fills the fields for kinds 1 to 5; kind 0 means no setter has run.
 */
package DorleLia;

class StateRecord {
  private ScriptParser parser;
  private Object context;

  private int kind;
  private String firstName;
  private String secondName;
  private String thirdName;
  private int[] values;
  private int start;
  private int length;
  private int index;
  private String text;

  StateRecord(ScriptParser sq) {
    parser = sq;
    context = sq.currentContext;
  }

  /**
   * Setters overwrite kind but leave fields from any earlier setter in place, so readers must go
   * by kind.
   */
  void setSeries(String sn, String ts, String sd, int[] e) {
    kind = 1;
    firstName = sn;
    secondName = ts;
    thirdName = sd;
    values = e;
  }

  void setRange(String ts, String tx, String sf, int lp, int ll) {
    kind = 2;
    firstName = ts;
    secondName = tx;
    thirdName = sf;
    start = lp;
    length = ll;
  }

  void setIndexed(int dx, String tf) {
    kind = 3;
    index = dx;
    text = tf;
  }

  /**
   * Kind 4 keeps its text in secondName, not in text.
   */
  void setText(String cp) {
    kind = 4;
    secondName = cp;
  }

  void setTriple(String nf, String qr, String ef) {
    kind = 5;
    firstName = nf;
    secondName = qr;
    thirdName = ef;
  }

  boolean isEmpty() {
    return kind == 0;
  }
}
