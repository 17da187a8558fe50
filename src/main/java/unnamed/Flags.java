package unnamed;

public final class Flags {
    private static boolean high = false;

    public static void setHigh(boolean val) {
        high = val;
    }

    /**
     * Returns 2 when high is set and 1 otherwise, so it stays 1 until setHigh(true).
     */
    public static int getSlots() {
        return high ? 2 : 1;
    }
}
