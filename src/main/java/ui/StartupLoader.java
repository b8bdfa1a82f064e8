package ui;

// start2: signs in, reads the module switches, then builds the feed (screen 0)
final class StartupLoader extends Thread {
	private GameCanvas owner;

	StartupLoader(GameCanvas owner) {
		this.owner = owner;
	}

	public final void run() {
		GameCanvas.loginWithRetry();
		GameCanvas.loadModules();
		owner.mainScreen = new FeedScreen();
	}
}
