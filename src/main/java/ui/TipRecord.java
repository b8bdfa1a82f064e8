package ui;

public final class TipRecord {
	public String label;
	public String value;
	public String hint;
	public String icon;

	public TipRecord() {
		label = value = "";
		hint = icon = "";
	}
}
