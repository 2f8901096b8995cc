/*
 * Bundles a name with a string array; count is taken from the array's length at construction, so a
 * null array throws.
 */
package DorleLia;

class StringArrayHolder {
    public String name = "";
    public int count = 0;
    public String[] items = new String[0];

    StringArrayHolder(String name, String[] items) {
        this.name = name;
        this.count = items.length;
        this.items = items;
    }
}
