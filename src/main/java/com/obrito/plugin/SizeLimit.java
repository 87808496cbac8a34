/*
 * Holds an immutable pair of non-negative sizes, compared and hashed by value so equal limits
 * match as map keys or set members; toString gives text such as 12x14.
 */
package com.obrito.plugin;

/**
 * A symbol size bound in modules (width x height), for TextCompactor's smallest and largest
 * symbol.
 */
public final class SizeLimit {

    public final int width;
    public final int height;

    public SizeLimit(int width, int height) {
        // Zero is accepted; only negative sizes are rejected, with no message.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException();
        }
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(other instanceof SizeLimit)) {
            return false;
        }
        SizeLimit limit = (SizeLimit) other;
        return width == limit.width && height == limit.height;
    }

    @Override
    public int hashCode() {
        return width * 32713 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
