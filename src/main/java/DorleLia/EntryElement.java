package DorleLia;

/**
 * An Atom entry: its own "entry" element.
 */
class EntryElement {
  private final TagElement tag = new TagElement("entry");

  TagElement getTag() {
    return tag;
  }
}
