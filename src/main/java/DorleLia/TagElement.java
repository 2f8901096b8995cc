/*
 * Keeps a tag's children in a list, so their order and indexes matter; names are compared
 * case-sensitively.
 */
package DorleLia;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML element: its name and its ordered child elements.
 */
class TagElement {
  private final String name;
  private final List<TagElement> children = new ArrayList<TagElement>();

  TagElement(String name) {
    this.name = name;
  }

  String getName() {
    return name;
  }

  int childCount() {
    return children.size();
  }

  TagElement childAt(int i) {
    return children.get(i);
  }

  /**
   * The child already at i and those after it move one place right; i may equal childCount, which
   * appends.
   */
  void insertChild(TagElement child, int i) {
    children.add(i, child);
  }

  void appendChild(TagElement child) {
    children.add(child);
  }

  /**
   * The first child of that name, or null.
   */
  TagElement findChild(String childName) {
    for (TagElement child : children) {
      if (child.getName().equals(childName)) {
        return child;
      }
    }

    return null;
  }

  /**
   * Only the first child with that name is removed; when none matches, findChild gives null and
   * the list stays as it is.
   */
  void removeNamedChild(String childName) {
    children.remove(findChild(childName));
  }

  void removeChild(TagElement child) {
    children.remove(child);
  }

  void removeChildAt(int i) {
    children.remove(i);
  }
}
