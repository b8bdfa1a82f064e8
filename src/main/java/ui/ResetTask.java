/*
 * Starts itself from its constructor, right after marking the canvas busy, and builds the screen
 * for its id on this thread. The result goes into GameCanvas.screens[0], and then busy is cleared.
 * Id 7 reuses the owner's prebuilt recommendScreen when one exists; any id without a case, such as
 * 112, builds a RankScreen2.
 */
package ui;

// builds the screen of an id in the background while the canvas shows the busy mark
final class ResetTask extends Thread {
	private GameCanvas owner;
	private byte screenId;

	ResetTask(GameCanvas owner, byte screenId) {
		this.owner = owner;
		this.screenId = screenId;
		GameCanvas.setBusy();
		start();
	}

	public final void run() {
		BaseComponent screen;
		switch (screenId) {
		case 1:
			screen = new RankPage();
			break;
		case 2:
			screen = new AchievementScreen();
			break;
		case 3:
			screen = new ChallengeScreen();
			break;
		case 5:
			screen = new FriendScreen2();
			break;
		case 6:
			screen = new MessageScreen();
			break;
		case 7:
			screen = owner.recommendScreen != null ? owner.recommendScreen : new RecommendScreen();
			break;
		case 8:
			screen = new PersonalSettingsPage();
			break;
		case 11:
			screen = new RankSinglePage();
			break;
		case 12:
			screen = new RankScreen();
			break;
		case 32:
			screen = new LevelSelectScreen();
			break;
		case 53:
			screen = new SearchResultScreen();
			break;
		case 111:
			screen = new FriendScreen();
			break;
		default:
			screen = new RankScreen2();
			break;
		}
		GameCanvas.screens[0] = screen;
		GameCanvas.clearBusy();
	}
}
