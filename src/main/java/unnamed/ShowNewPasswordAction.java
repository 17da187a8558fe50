/*
 * An action that opens the /new_pw_pp.xml popup; it does not keep the request.
 */
package unnamed;

final class ShowNewPasswordAction implements Action {

	ShowNewPasswordAction(HttpRequest data) {
	}

	public final boolean execute() {
		org.kalmeo.kuix.core.Kuix.showPopupBox("/new_pw_pp.xml", (Entity) null);
		return true;
	}

}
