package com.ericsson.indoormaps.model;

import java.io.Serializable;

/**
 * A rectangular area given by its top, left, bottom and right values.
 */
public class Bounds implements Serializable {
  /**
   * The y axis grows downward: contains and getHeight expect top <= bottom and left <= right.
   * Reversed values give a negative size.
   */
  private float top;
  private float left;
  private float bottom;
  private float right;

  /**
   * All edges are zero, so only the point (0, 0) is contained.
   */
  public Bounds() {
    this.top = 0;
    this.left = 0;
    this.bottom = 0;
    this.right = 0;
  }

  /**
   * @param top top value of the bounds.
   * @param left left value of the bounds.
   * @param bottom bottom value of the bounds.
   * @param right right value of the bounds.
   */
  public Bounds(float top, float left, float bottom, float right) {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  public float getTop() {
    return this.top;
  }

  public void setTop(float top) {
    this.top = top;
  }

  public float getBottom() {
    return this.bottom;
  }

  public void setBottom(float bottom) {
    this.bottom = bottom;
  }

  public float getLeft() {
    return this.left;
  }

  public void setLeft(float left) {
    this.left = left;
  }

  public float getRight() {
    return this.right;
  }

  public void setRight(float right) {
    this.right = right;
  }

  /**
   * @return the height of the bounds, i.e. {@code bottom - top}.
   */
  public float getHeight() {
    return this.bottom - this.top;
  }

  /**
   * @return the width of the bounds, i.e. {@code right - left}.
   */
  public float getWidth() {
    return this.right - this.left;
  }

  /**
   * @param x the x component of the coordinate to test containment for.
   * @param y the y component of the coordinate to test containment for.
   * @return true if the given coordinate is within the bounds.
   */
  public boolean contains(float x, float y) {
    // All four edges are inclusive: contains(left, top) and contains(right, bottom) are both true.
    return x >= this.left && x <= this.right && y >= this.top && y <= this.bottom;
  }

  /**
   * The hash depends on mutable fields. A Bounds changed after being put in a HashSet or HashMap
   * key can no longer be found there.
   */
  @Override
  public final int hashCode() {
    // Uses floatToIntBits like equals, so 0.0f and -0.0f differ and NaN equals NaN.
    final int prime = 31;
    int result = 1;
    result = prime * result + Float.floatToIntBits(this.bottom);
    result = prime * result + Float.floatToIntBits(this.left);
    result = prime * result + Float.floatToIntBits(this.right);
    result = prime * result + Float.floatToIntBits(this.top);
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class match, so an instance of a subclass never equals a plain Bounds.
    if (getClass() != obj.getClass()) {
      return false;
    }
    Bounds other = (Bounds) obj;
    if (Float.floatToIntBits(this.bottom) != Float.floatToIntBits(other.bottom)) {
      return false;
    }
    if (Float.floatToIntBits(this.left) != Float.floatToIntBits(other.left)) {
      return false;
    }
    if (Float.floatToIntBits(this.right) != Float.floatToIntBits(other.right)) {
      return false;
    }
    if (Float.floatToIntBits(this.top) != Float.floatToIntBits(other.top)) {
      return false;
    }
    return true;
  }

  @Override
  public final String toString() {
    return "top: " + this.top + " bottom: " + this.bottom + " left: " + this.left + " right: " + this.right;
  }

  /**
   * @return the x center of the bounds.
   */
  public float getCenterX() {
    // For example, left 10 and right 30 give width 20 and centre 10 + 20 / 2 = 20.
    return getLeft() + (getWidth() / 2);
  }

  /**
   * @return the y center of the bounds.
   */
  public float getCenterY() {
    return getTop() + (getHeight() / 2);
  }
}
