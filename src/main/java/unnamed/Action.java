package unnamed;

/**
 * A false result means unfinished, as TimeoutAction returns until its delay passes.
 */
public interface Action {
	/**
	 * Runs the action.
	 * @return true once the action is finished
	 */
	boolean execute();
}
