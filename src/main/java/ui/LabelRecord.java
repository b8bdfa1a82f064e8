package ui;

public final class LabelRecord {
	public String label;
	public String value;
	public String hint;
	public String icon;

	public LabelRecord() {
		label = value = "";
		hint = icon = "";
	}
}
