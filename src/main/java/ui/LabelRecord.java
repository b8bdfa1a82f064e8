/*
 * A data holder with four strings that all start as empty strings rather than null.
 */
package ui;

public final class LabelRecord {
	public String title;
	public String type;
	public String parentId;
	public String boardId;

	public LabelRecord() {
		title = type = "";
		parentId = boardId = "";
	}
}
