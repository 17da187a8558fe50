package unnamed;

import org.kalmeo.kuix.core.Kuix;

final class PlaceholderContainer extends Widget {

    private final Choice owner;

    PlaceholderContainer(Choice owner, String tagName) {
        super(tagName);
        this.owner = owner;
    }

    /**
     * Keyboard and layout follow the selected widget when there is one.
     */
    public final Alignment getAlignment() {
        if (Choice.getSelected(this.owner) != null) {
            return Choice.getSelected(this.owner).getAlignment();
        }
        return super.getAlignment();
    }

    public final Spacing getSpacing() {
        if (Choice.getSelected(this.owner) != null) {
            return Choice.getSelected(this.owner).getSpacing();
        }
        return super.getSpacing();
    }

    /**
     * Also syncs content. With a selection, the placeholder takes the selected option's children
     * when empty or showing the default label, and the label is dropped. With no selection and no
     * child, it adds a label showing the owner's default text, or the PLEASE_SELECT text.
     */
    public final Layout getLayout() {
        if (Choice.getSelected(this.owner) != null) {
            if (this.getChild() == null || this.getChild() == Choice.getDefaultWidget(this.owner)) {
                this.takeChildrenFrom(Choice.getSelected(this.owner));
                Choice.setDefaultWidget(this.owner, null);
            }
            return Choice.getSelected(this.owner).getLayout();
        }
        if (this.getChild() == null) {
            String s = (Choice.getDefaultText(this.owner) != null) ? Choice.getDefaultText(this.owner) : Kuix.getMessage("PLEASE_SELECT");
            Choice.setDefaultWidget(this.owner, new TextLabel().setText(s));
            this.addChild(Choice.getDefaultWidget(this.owner));
        }
        return super.getLayout();
    }
}
