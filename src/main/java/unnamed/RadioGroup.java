package unnamed;

final class RadioGroup extends RadioGroup2 {

    private final Owner2 owner;

    RadioGroup(Owner2 owner, String tagName) {
        super(tagName);
        this.owner = owner;
    }

    public final String getTagName() {
        return "radiogroup";
    }

    /**
     * On a change, the old selection is attached to the placeholder if it has no child, then the
     * new one is recorded. Updating the placeholder and closing the view happen on every call,
     * reselection included.
     */
    public final void select(RadioOption radioButton, boolean init) {
        if (radioButton != Owner2.getSelected(this.owner)) {
            if (Owner2.getSelected(this.owner) != null && Owner2.getSelected(this.owner).getChild() == null) {
                Owner2.getSelected(this.owner).attachTo(Owner2.getPlaceholder(this.owner));
            }
            Owner2.setSelected(this.owner, radioButton);
        }
        Owner2.getPlaceholder(this.owner).invalidate();
        Owner2.closeView(this.owner);
        super.select(radioButton, init);
    }
}
