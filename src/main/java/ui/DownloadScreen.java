package ui;

// screen 100: shown by startLocal while RetryLoader loads the 精品推荐 page
final class DownloadScreen extends BaseScreen {
	DownloadScreen(GameCanvas owner) {
		// Only the mode and title are set; no content is added.
		mode = 2;
		titleText = "精品推荐";
	}
}
