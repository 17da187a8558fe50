package unnamed;

/**
 * Four side widths. The style sheet lists them as CSS does (top, right, bottom, left), and they are
 * stored in that order in left, top, right and bottom: so left holds the top side, top the right
 * one, right the bottom one and bottom the left one, and the layouts and painting read them so.
 */
public final class Insets
{
  public int left;
  public int bottom;
  public int right;
  public int top;

  public Insets()
  {
    this(0, 0, 0, 0);
  }

  /**
   * Arguments go left, top, right, bottom, not in field order.
   */
  public Insets(int left, int top, int right, int bottom)
  {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }
}
