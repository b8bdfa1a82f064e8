package ui;

/**
 * A record with sender, content and date strings that start empty. The two ids start as null and
 * status starts at 0.
 */
public final class RankRecord {
	public String msgId;
	public String senderId;
	public String sender;
	public String content;
	public String date;
	public int status;

	public RankRecord() {
		sender = "";
		content = "";
		date = "";
	}
}
