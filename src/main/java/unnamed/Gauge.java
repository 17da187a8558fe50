package unnamed;

/**
 * A gauge: a bar ("gaugebar") showing "value", a part of 1 such as 0.62. When focused, left and
 * right change the value by "increment".
 */
public final class Gauge extends FocusableWidget {

	private int value;
	private int increment = 10;

	public Gauge() {
		super("gauge");
		addChild(new GaugeBar(this, "gaugebar"));
	}

	public final boolean setAttribute(String name, String value) {
		if ("value".equals(name)) {
			setValue(parse(value));
		} else if ("increment".equals(name)) {
			increment = parse(value);
		} else {
			return super.setAttribute(name, value);
		}
		return true;
	}

	public final Object getAttribute(String name) {
		if ("value".equals(name)) {
			return FixedMath.format(FixedMath.divide(value, 100));
		}
		return super.getAttribute(name);
	}

	private void setValue(int value) {
		this.value = Math.max(0, Math.min(100, value));
		invalidate();
	}

	public final Layout getLayout() {
		return StaticLayout.LAYOUT;
	}

	public final boolean onKeyEvent(byte type, int keyCode) {
		if ((type == 10 || type == 12) && (keyCode == 4 || keyCode == 8)) {
			setValue(value + (keyCode == 8 ? increment : -increment));
			return true;
		}
		return super.onKeyEvent(type, keyCode);
	}

	/**
	 * A part of 1 ("0.62") in hundredths.
	 */
	static int parse(String fraction) {
		int dot = fraction.indexOf('.');
		if (dot < 0) {
			return Integer.parseInt(fraction.trim()) * 100;
		}
		String hundredths = (fraction.substring(dot + 1) + "00").substring(0, 2);
		return (dot > 0 ? Integer.parseInt(fraction.substring(0, dot).trim()) * 100 : 0) + Integer.parseInt(hundredths);
	}

	/**
	 * The layout data of the bar: value percent of the width.
	 */
	static LayoutData getBarLayoutData(Gauge gauge) {
		return new StaticLayoutData(Alignment.LEFT, FixedMath.divide(Math.max(1, gauge.value), 100), FixedMath.ONE);
	}
}
