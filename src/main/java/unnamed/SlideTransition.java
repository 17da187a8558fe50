package unnamed;

public final class SlideTransition implements Transition {

	/**
	 * The alignment argument is ignored; the transition keeps no state.
	 */
	public SlideTransition(Alignment alignment) {
	}
}
