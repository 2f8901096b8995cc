package DorleLia;

/**
 * Stand-in for the outside AS2 engine's entry: a named entry, or a detail with tag, type, oid and
 * data.
 */
class Entry {
  String name;
  int tag;
  String type;
  String oid;
  String data;

  Entry(String name) {
    this.name = name;
  }

  Entry(int tag, String type, String oid, String data) {
    this.tag = tag;
    this.type = type;
    this.oid = oid;
    this.data = data;
  }
}
