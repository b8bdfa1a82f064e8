package ui;

// startLocal: builds the 精品推荐 page (screen 7)
final class RetryLoader extends Thread {
	private GameCanvas owner;

	RetryLoader(GameCanvas owner) {
		this.owner = owner;
	}

	public final void run() {
		// Built on this thread; once set, ResetTask's case 7 takes it instead of building another.
		owner.recommendScreen = new RecommendScreen();
	}
}
