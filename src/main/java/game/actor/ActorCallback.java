/*
 * Declares two callbacks, each receiving the AnimatedActor concerned, for finish and trigger
 * events.
 */
package game.actor;

public interface ActorCallback{
	void onFinished(AnimatedActor actor);
	
	void onTrigger(AnimatedActor actor);
}
