/*
 * Computes a two-argument arctangent in doubles without Math.atan2. atan2 deals with the
 * near-vertical case and the quadrants, atanReduce maps a non-negative ratio into a narrow range,
 * and atanApprox evaluates a rational approximation there.
 */
package unnamed;

public final class Atan2Math {

    private static double atanApprox(double x) {

        double x2 = x * x;

        return (((((x2 * 16.15364129822302 + 268.42548195503974) * x2 +
                1153.029351540485) * x2 + 1780.406316433197) * x2 +
                896.7859740366387) / (((((x2 + 58.95697050844462) * x2 +
                        536.2653740312153) * x2 + 1666.7838148816338) * x2 + 2079.33497444541) * x2 +
                896.7859740366387)) * x;
    }


    /**
     * Uses atan(x) = π/2 - atan(1/x) and atan(x) = π/4 + atan((x-1)/(x+1)), so atanApprox only
     * sees small arguments. Callers pass x of zero or more.
     */
    private static double atanReduce(double x) {

        if  (x < 0.41421356237309503) {
            // | x | < tan 22.5
            return atanApprox( x);

        } else  if  (x > 2.414213562373095) {
            // | x | > tan 67.5
            return Math.PI / 2.0 - atanApprox(1.0  / x);
        } else {
            // 0.4142135623730950488  <= | x | <= 2.414213562373095049
            return Math.PI / 4.0 + atanApprox((x -1.0 ) / (x + 1.0));
        }
    }


    public static double atan2(double y, double x) {

        // True when x is negligible next to y: y 1 and x 1e-20 give π/2, picked by the sign of y.
        if (y + x == y) {

            return y >= 0.0 ?
                    (Math.PI / 2.0) :
                    -(Math.PI / 2.0);
        }
        double r;
        double a;

        r = y / x;
        a = (r > 0.0 ? atanReduce(r) :	-atanReduce(-r));

        // For x below zero the angle moves by π into the left half-plane: y 1 and x -1 give r -1,
        // then a -π/4, then 3π/4.
        if  (x < 0.0) {

            if  (a <= 0.0) {
                a += Math.PI;
            } else {
                a -= Math.PI;
            }

        }
        return  a;
    }
}
