package unnamed;

/**
 * Widget whose layout depends on whether the screen uses a custom layout and whether the widget is
 * ranked.
 */
public final class ScreenBar extends Widget {
   private final boolean ranked;
   private StaticLayoutData cachedLayout;
   private final Screen screen;

   public ScreenBar(Screen screen, String name, boolean ranked) {
      super(name);
      this.screen = screen;
      this.ranked = ranked;
   }

   public final Layout getLayout() {
      return StaticLayout.DEFAULT;
   }

   public final LayoutData getLayoutData() {
      if (this.screen.customLayout) {
         // Built once and reused. Ranked aligns it top-left and unranked aligns it bottom-left.
         if (this.cachedLayout == null) {
            this.cachedLayout = new StaticLayoutData(this.ranked ? Alignment.TOP_LEFT : Alignment.BOTTOM_LEFT, FixedMath.DEFAULT, -1);
         }

         return this.cachedLayout;
      } else if (this.ranked) {
         return BorderLayoutData.NORTH;
      } else {
         return BorderLayoutData.SOUTH;
      }
   }
}
