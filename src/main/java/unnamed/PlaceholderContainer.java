package unnamed;

import org.kalmeo.kuix.core.Kuix;

final class PlaceholderContainer extends Widget {

    private final Owner2 owner;

    PlaceholderContainer(Owner2 owner, String tagName) {
        super(tagName);
        this.owner = owner;
    }

    /**
     * Keyboard and layout follow the selected widget when there is one.
     */
    public final Alignment getAlignment() {
        if (Owner2.getSelected(this.owner) != null) {
            return Owner2.getSelected(this.owner).getAlignment();
        }
        return super.getAlignment();
    }

    public final Spacing getSpacing() {
        if (Owner2.getSelected(this.owner) != null) {
            return Owner2.getSelected(this.owner).getSpacing();
        }
        return super.getSpacing();
    }

    /**
     * Also syncs content. With a selection, the placeholder attaches to it when empty or showing
     * the default label, and the label is dropped. With no selection and no child, it adds a label
     * showing the owner's default text, or the PLEASE_SELECT text.
     */
    public final Layout getLayout() {
        if (Owner2.getSelected(this.owner) != null) {
            if (this.getChild() == null || this.getChild() == Owner2.getDefaultWidget(this.owner)) {
                this.attachTo(Owner2.getSelected(this.owner));
                Owner2.setDefaultWidget(this.owner, (Widget) null);
            }
            return Owner2.getSelected(this.owner).getLayout();
        }
        if (this.getChild() == null) {
            String s = (Owner2.getDefaultText(this.owner) != null) ? Owner2.getDefaultText(this.owner) : Kuix.a_13("PLEASE_SELECT");
            Owner2.setDefaultWidget(this.owner, new TextLabel().setText(s));
            this.addChild(Owner2.getDefaultWidget(this.owner));
        }
        return super.getLayout();
    }
}
