/*
 * Plain data record of one challenge: status, message, challenger ids and type, content and
 * leaderboard id.
 */
package ui;

public final class ChallengeInfo {
	public String status;
	public String message;
	public String challengerId;
	public String challengerUid;
	public String content;
	public String leaderboardId;
	public int challengerType;
}
