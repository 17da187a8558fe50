package unnamed;

/**
 * The pages of a tab folder, one over the other; removing the current one makes another current.
 */
public final class TabFolderContainer extends Widget {

	private final TabFolder folder;

	public TabFolderContainer(TabFolder folder, String tagName) {
		super(tagName);
		this.folder = folder;
	}

	public final Layout getLayout() {
		return StaticLayout.LAYOUT;
	}

	public final LayoutData getLayoutData() {
		return BorderLayoutData.CENTER;
	}

	protected final void onChildRemoved(Widget child) {
		if (child == folder.getCurrentTabItem()) {
			folder.selectTab(true, true);
		}
	}
}
