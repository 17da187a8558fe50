package unnamed;

final class ChoiceRadioGroup extends RadioGroup {

    private final Choice owner;

    ChoiceRadioGroup(Choice owner, String tagName) {
        super(tagName);
        this.owner = owner;
    }

    public final String getTagName() {
        return "radiogroup";
    }

    /**
     * On a change, the old selection, if it has no child, takes back the placeholder's children;
     * then the new one is recorded. Updating the placeholder and closing the view happen on every
     * call, reselection included.
     */
    public final void select(RadioOption radioButton, boolean init) {
        if (radioButton != Choice.getSelected(this.owner)) {
            if (Choice.getSelected(this.owner) != null && Choice.getSelected(this.owner).getChild() == null) {
                Choice.getSelected(this.owner).takeChildrenFrom(Choice.getPlaceholder(this.owner));
            }
            Choice.setSelected(this.owner, radioButton);
        }
        Choice.getPlaceholder(this.owner).invalidate();
        Choice.closeView(this.owner);
        super.select(radioButton, init);
    }
}
