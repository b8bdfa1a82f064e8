/*
 * Holds one user's profile and game data as returned for rankings and friends. Text fields start
 * as empty strings so they can be displayed without checks. toString joins the fields into one
 * line.
 */
package ui;

import javax.microedition.lcdui.Image;

public final class UserInfo {
	public String account;
	public String password;
	public String userName;
	public String province;
	public String city;
	public String pictureUrl;
	public Image picture;
	public String signature;
	private String gameName;
	public int score;
	public int rank;
	public String gameFeint;
	public String achieveCount;
	public String completeDate;

	public UserInfo() {
		// account, password and pictureUrl start as null, and the signature starts as a fixed
		// non-empty text.
		password = account = null;
		userName = "";
		province = "";
		city = "";
		picture = null;
		signature = "开心";
		gameName = "";
		gameFeint = "";
		achieveCount = "";
		completeDate = "";
	}

	/**
	 * The achieve and online parts of this text are fixed values, 0 and false, rather than fields.
	 */
	public final String toString() {
		return (new StringBuffer("User name ")).append(userName).append(" province ").append(province)
				.append("  city ").append(city).append(" profilePictureUrl  ").append(pictureUrl).append(" sig ")
				.append(signature).append(" gameName ").append(gameName).append(" achieve ").append(0)
				.append(" score ").append(score).append(" rank ").append(rank).append(" online ").append(false)
				.append("  gameFeint ").append(gameFeint).toString();
	}
}
