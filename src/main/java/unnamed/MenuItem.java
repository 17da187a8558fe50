/*
 * A list cell whose click runs the normal handling and then sends the enclosing MenuPopup's menu
 * back.
 */
package unnamed;

public class MenuItem extends ListCell {
    public MenuItem() {
        this("menuitem");
    }

    public MenuItem(final String tagName) {
        super(tagName);
    }

    public boolean handleClick() {
        final Widget target = this.parent;
        super.handleClick();
        if (target != null && target instanceof MenuPopup) {
            ((MenuPopup) target).getMenu().goBack();
        }

        return true;
    }
}
