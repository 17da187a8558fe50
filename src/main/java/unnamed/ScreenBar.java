package unnamed;

/**
 * Widget whose layout depends on whether the screen uses a custom layout and whether it is
 * the top bar.
 */
public final class ScreenBar extends Widget {
   private final boolean top;
   private StaticLayoutData cachedLayout;
   private final Screen screen;

   public ScreenBar(Screen screen, String tagName, boolean top) {
      super(tagName);
      this.screen = screen;
      this.top = top;
   }

   public final Layout getLayout() {
      return StaticLayout.DEFAULT;
   }

   public final LayoutData getLayoutData() {
      if (this.screen.customLayout) {
         // Built once and reused. The top bar aligns top-left and the bottom bar bottom-left.
         if (this.cachedLayout == null) {
            this.cachedLayout = new StaticLayoutData(this.top ? Alignment.TOP_LEFT : Alignment.BOTTOM_LEFT, FixedMath.DEFAULT, -1);
         }

         return this.cachedLayout;
      } else if (this.top) {
         return BorderLayoutData.NORTH;
      } else {
         return BorderLayoutData.SOUTH;
      }
   }
}
