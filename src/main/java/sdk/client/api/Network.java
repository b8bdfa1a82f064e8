package sdk.client.api;

public final class Network {
	// logged in to the community server
	public static boolean isConnected() {
		return ui.GameCanvas.currentUser != null;
	}
}
