package unnamed;

public class MenuItem extends ListCell {
    public MenuItem() {
        this("menuitem");
    }

    public MenuItem(final String tagName) {
        super(tagName);
    }

    public boolean handleClick() {
        final Widget target = this.contentWidget;
        super.handleClick();
        if (target != null && target instanceof ContentHolder) {
            ((ContentHolder) target).getContent().onDestroy();
        }

        return true;
    }
}
