/*
 * Fixed-size list over the first count slots of a backing array, starting at index 0. The
 * constructor stores the given array without copying it, and internalArray returns that same
 * array.
 */
package unnamed;

import java.util.Objects;

public final class ImmutableObjectArray extends BaseImmutableList {
	public static final ImmutableObjectArray EMPTY = new ImmutableObjectArray(new Object[0], 0);
	public final transient Object[] elements;
	public final transient int count;

	public ImmutableObjectArray(Object[] array, int i) {
		this.elements = array;
		this.count = i;
	}

	@Override
	public final int copyInto(Object[] target) {
		Object[] source = this.elements;
		int i = this.count;
		// The target needs at least count slots, otherwise arraycopy throws.
		System.arraycopy(source, 0, target, 0, i);
		return i;
	}

	@Override
	public final int length() {
		return this.count;
	}

	@Override
	public final int offset() {
		return 0;
	}

	@Override
	public final boolean isPartial() {
		return false;
	}

	@Override
	public final Object[] internalArray() {
		return this.elements;
	}

	@Override
	public final Object get(int index) {
		// The index is checked against count, not the array length, so slots past count cannot be
		// reached; a null slot throws NullPointerException.
		IndexChecks.checkElementIndex(index, this.count);
		Object obj = this.elements[index];
		Objects.requireNonNull(obj);
		return obj;
	}

	@Override
	public final int size() {
		return this.count;
	}
}
