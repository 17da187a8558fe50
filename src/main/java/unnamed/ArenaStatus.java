/*
 * Holds the arena screen's bound state: a status text, an animated-background flag and two button
 * flags, served by key through getProperty. Boolean values are returned as text through
 * BooleanUtil.toText. The setters notify a change only when the value really changes.
 */
package unnamed;

import org.kalmeo.kuix.core.Kuix;

public final class ArenaStatus extends Entity {

	private BgPointer bgPtr;

	private boolean startEnabled = false;

	private boolean stopEnabled = false;

	private String status;

	private boolean bgAnimated = false;

	public ArenaStatus() {
		bgPtr = new BgPointer(3, 4, 0x24a8db);
		status = Kuix.getMessage("WAITING");
	}

	public final void setStatus(String status) {
		// A null status is ignored, so the previous text stays and no change is announced.
		if (status != null) {
			this.status = status;
			notifyPropertyChanged("status");
		}
	}

	public final void setBgAnimated(boolean ani) {
		if (ani != bgAnimated) {
			bgAnimated = ani;
			notifyPropertyChanged("bgAni");
		}
	}

	protected final Object getProperty(String key) {
		if ("status".equals(key)) {
			return status;
		}
		if ("bgPtr".equals(key)) {
			return bgPtr;
		}
		if ("bgAni".equals(key)) {
			return BooleanUtil.toText(bgAnimated);
		}
		if ("isStartEnabled".equals(key)) {
			return BooleanUtil.toText(startEnabled);
		}
		if ("isStopEnabled".equals(key)) {
			return BooleanUtil.toText(stopEnabled);
		}
		return null;
	}

}
