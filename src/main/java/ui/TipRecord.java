package ui;

/**
 * A data holder with four strings that all start as empty strings, never null.
 */
public final class TipRecord {
	public String name;
	public String imageUrl;
	public String detailsUrl;
	public String playerCount;

	public TipRecord() {
		name = imageUrl = "";
		detailsUrl = playerCount = "";
	}
}
