package unnamed;

import android.graphics.Insets;

public final class Request {

    /**
     * A constant instance with left == top == right == bottom == 0.
     */
    public static final Request ZERO = new Request(0, 0, 0, 0);

    /**
     * Left inset.
     */
    public final int left;

    /**
     * Top inset.
     */
    public final int top;

    /**
     * Right inset.
     */
    public final int right;

    /**
     * Bottom inset.
     */
    public final int bottom;

    public Request(final int left, final int top, final int right, final int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Returns an {@link Request} instance with the appropriate values.
     *
     * @param left   Left inset
     * @param top    Top inset
     * @param right  Right inset
     * @param bottom Bottom inset
     * @return {@link #ZERO} if left == 0 and top == 0 and right == 0 and bottom == 0;
     * otherwise, a new {@link Request} instance is returned.
     */
    public static Request of(int left, int top, int right, int bottom) {
        return
                left == 0 && top == 0 && right == 0 && bottom == 0 ?
                        ZERO :
                        new Request(left, top, right, bottom);
    }

    /**
     * Returns an {@link Request} instance with the appropriate values.
     *
     * @param insets The {@link Insets} from which the values should be obtained.
     * @return The {@link Request} instance.
     */
    public static Request fromInsets(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * Returns an {@link android.graphics.Insets android.graphics.Insets} with the respective insets.
     *
     * @return The {@link android.graphics.Insets android.graphics.Insets} instance with the respective insets.
     */
    public final Insets toInsets() {
        return Insets.of(left, top, right, bottom);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || Request.class != other.getClass()) {
            return false;
        }
        Request that = (Request) other;

        return this.bottom == that.bottom
                && this.left == that.left
                && this.right == that.right
                && this.top == that.top;
    }

    @Override
    public final int hashCode() {
        int result = this.left;
        result = 31 * result + this.top;
        result = 31 * result + this.right;
        result = 31 * result + this.bottom;
        return result;
    }

    @Override
    public final String toString() {
        return "Insets{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }
}
