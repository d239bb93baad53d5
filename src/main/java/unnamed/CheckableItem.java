/*
 * Holds a label, a value and a selection flag for one checkable entry.
 */
package unnamed;

public final class CheckableItem {
    public String label;
    public String value;
    public boolean selected;
}
