package sdk.client.api;

// The game's side of the community client: plays the level of a challenge.
public interface Callback {
	void startLevel(String levelId);
}
