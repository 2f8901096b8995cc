/*
 * Vector of EntryElement objects mirrored onto the entry children of a TagElement. Each add,
 * remove, set and clear changes the tag's children and the vector together, so list index i maps
 * to the child at the first entry position plus i.
 */
package DorleLia;

import java.util.Vector;

class EntryVector extends Vector implements Cloneable {
  TagElement backing;

  EntryVector(TagElement j) {
    backing = j;
  }

  /**
   * E.g. children title, id, entry give 2, so add(1, e) inserts at child index 3; with no entry
   * child the offset is 0.
   */
  private int firstEntryIndex() {
    int i = 0;
    int lim = backing.childCount();

    while ((i < lim) && !(backing.childAt(i).getName().equals("entry"))) {
      i++;
    }

    return i == lim ? 0 : i;
  }

  @Override
  public void add(int i, Object ei) {
    int dx = firstEntryIndex();

    backing.insertChild(((EntryElement) ei).getTag(), dx + i);
    super.add(i, ei);
  }

  @Override
  public boolean add(Object ei) {
    // Appends after all existing children, including any non-entry ones.
    backing.appendChild(((EntryElement) ei).getTag());

    return super.add(ei);
  }

  @Override
  public void clear() {
    while (backing.findChild("entry") != null) {
      backing.removeNamedChild("entry");
    }

    super.clear();
  }

  @Override
  public boolean remove(Object ei) {
    backing.removeChild(((EntryElement) ei).getTag());

    return super.remove(ei);
  }

  @Override
  public Object remove(int i) {
    int dx = firstEntryIndex();

    backing.removeChildAt(dx + i);

    return super.remove(i);
  }

  @Override
  public Object set(int i, Object ei) {
    // The old element's tag is detached before the new one is inserted at the same index.
    Object ck = remove(i);

    add(i, ei);

    return ck;
  }
}
