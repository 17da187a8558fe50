/*
 * Declares no members beyond those it inherits from Callback.
 */
package unnamed;

public interface Observer extends Callback {
}
