package unnamed;

public final class SlideTransition implements Transition {

	/**
	 * The alignment argument is ignored; the handler keeps no state.
	 */
	public SlideTransition(Alignment alignment) {
	}
}
