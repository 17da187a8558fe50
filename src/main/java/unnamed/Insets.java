package unnamed;

/**
 * Four side widths. The style sheet lists them as CSS does (top, right, bottom, left).
 */
public final class Insets
{
  public int top;
  public int left;
  public int bottom;
  public int right;

  public Insets()
  {
    this(0, 0, 0, 0);
  }

  /**
   * Arguments go top, right, bottom, left, as in CSS, not in field order.
   */
  public Insets(int top, int right, int bottom, int left)
  {
    this.top = top;
    this.right = right;
    this.bottom = bottom;
    this.left = left;
  }
}
