/*
 * Holds an operations list and a FragmentManager reference, plus an index that starts at -1 and
 * shows in toString only once set.
 */
package unnamed;

import java.util.ArrayList;

public final class BackStackEntry {
  public final ArrayList operations;
  public int index;
  public boolean added;
  public final FragmentManager fragmentManager;

  public BackStackEntry(FragmentManager fragmentManager) {
    if (fragmentManager == null) {
      throw null;
    } else {
      this.operations = new ArrayList();
      this.index = -1;
      this.fragmentManager = fragmentManager;
    }
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder(128);
    builder.append("BackStackEntry{");
    builder.append(Integer.toHexString(System.identityHashCode(this)));
    // A negative index, such as the initial -1, prints like BackStackEntry{1a2b3c}; index 4 prints
    // BackStackEntry{1a2b3c #4}.
    if (this.index >= 0) {
      builder.append(" #");
      builder.append(this.index);
    }

    builder.append("}");
    return builder.toString();
  }
}
