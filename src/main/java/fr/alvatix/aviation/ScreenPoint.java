/*
 * Immutable pair of floats compared by value. Float.compare makes NaN equal to NaN and tells 0.0
 * apart from -0.0. hashCode hashes the same two values, so equal points hash alike, and only the
 * exact class matches.
 */
package fr.alvatix.aviation;

import java.util.Objects;

public final class ScreenPoint {
    public final float pointX;
    public final float pointY;

    public ScreenPoint(final float x, final float y) {
        this.pointX = x;
        this.pointY = y;
    }


    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;
        else if (other != null && ScreenPoint.class == other.getClass()) {

            return Float.compare(((ScreenPoint) other).pointX, this.pointX) == 0
                    && Float.compare(((ScreenPoint) other).pointY, this.pointY) == 0;
        } else
            return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(Float.valueOf(this.pointX), Float.valueOf(this.pointY));
    }
}
