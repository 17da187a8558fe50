package unnamed;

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
