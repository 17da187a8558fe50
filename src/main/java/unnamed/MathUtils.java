/*
 * Static helpers for clamping ints and floats, integer powers, and counting the values two byte
 * arrays share.
 */
package unnamed;

public final class MathUtils {

    private static int two = FixedMath.toInt( FixedMath.toFixed ( 2 ) );
    private static int five = FixedMath.toInt( FixedMath.toFixed ( 5 ) );

    private MathUtils() {}

    /**
     * Min wins when it exceeds max: clamp(7, 10, 5) gives 10.
     */
    public static int clamp( int value, int min, int max ) {
        return Math.max( min, Math.min( max, value ) );
    }

    public static float clampFloat( float value, float min, float max ) {
        return Math.max( min, Math.min( max, value ) );
    }

    /**
     * Multiplies power times, so a power of zero or below returns 1; power(3, 4) is 81.
     */
    public static int power( int value, int power ) {
        int result = 1;
        for( int i = 0; i < power; i++ ) {
            result *= value;
        }

        return result;
    }


    /**
     * Counts merge0 entries that are non-negative and occur in merge1, each entry at most once;
     * duplicates in merge0 count again, so {1,1,-1} with {1,-1} gives 2. A null array gives 0.
     */
    public static byte countMatchingNonNegative( byte[] merge0, byte[] merge1 ) {
        if( merge0 == null || merge1 == null ) {
            return 0;
        }

        byte res = 0;
        for( int i = 0; i < merge0.length; i++ ) {
            for( int j = 0; j < merge1.length; j++ ) {
                if( merge0[ i ] == merge1[ j ] && merge0[ i ] >= 0 ) {
                    res++;
                    break;
                }
            }
        }

	return res;
    }

    /**
     * Negatives count here, so the same arrays give 3.
     */
    public static byte countMatching( byte[] merge0, byte[] merge1 ) {
        if( merge0 == null || merge1 == null ) {
            return 0;
        }

        byte res = 0;
        for( int i = 0; i < merge0.length; i++ ) {
            for( int j = 0; j < merge1.length; j++ ) {
                if( merge0[ i ] == merge1[ j ] ) {
                    res++;
                    break;
                }
            }
        }

	return res;
    }

}
