package unnamed;

public final class Flags {
    private static boolean touchScreen = false;

    public static void setTouchScreen(boolean val) {
        touchScreen = val;
    }

    /**
     * Returns 2 when touchScreen is set and 1 otherwise, so it stays 1 until setTouchScreen(true).
     */
    public static int getTouchScale() {
        return touchScreen ? 2 : 1;
    }
}
