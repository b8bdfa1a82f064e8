package game.entity;

import java.io.DataInputStream;

import game.Game;
import game.GameCanvas;

/**
 * A set of triggers that will be activated by another actor/trigger set.
 */
public class TriggerSet
{

  public short id;

  /**
   * The number of times this set can be activated before it is disabled. If
   * the value is {@code -1}, it can be executed any number of times.
   */
  public short lifetime;

  /**
   * The number of triggers contained in this set.
   */
  public short count;

  /**
   * The actor type of each trigger.
   */
  public short[] types;

  /**
   * The actor parameter of each trigger.
   */
  public short[] params;

  /**
   * The command passed to each trigger's actor.
   */
  public byte[] commands;


  /**
   * Loads and prepares the set for use.
   * 
   * @param in
   * @throws Exception
   */
  public void load(DataInputStream in) throws Exception
  {
    id = in.readShort();
    lifetime = in.readShort();
    count = in.readShort();
    // Each record is a short type, a short param and a byte command. A negative count makes the
    // array allocation throw.
    types = new short[count];
    params = new short[count];
    commands = new byte[count];
    for (int i = 0; i < count; i++)
    {
      types[i] = in.readShort();
      params[i] = in.readShort();
      commands[i] = in.readByte();
    }
  }


  /**
   * Executes the triggers contained within the set, and decrements its
   * lifetime.
   * 
   * @return Whether or not the set has been executed successfully.
   */
  public boolean fire()
  {
    boolean executed = false;

    if (isAlive())
    {
      for (int i = 0; i < count; i++)
      {
        // special triggers
        if (types[i] == 51)
        {
          GameCanvas.runScript(params[i]);
          executed = true;
          continue;
        }

        // and general ones
        else
        {
          Entity a = (Entity) Game.world.findInGroup(types[i], params[i]);
          // Triggers whose actor isn't found are skipped. |= keeps one success from being lost,
          // and every trigger still runs.
          if (a != null) executed |= a.command(commands[i]);
        }
      }

      // only count the execution if one of the actors responded
      if (executed) tick();
    }

    return executed;
  }


  /**
   * @return Whether or not the trigger set still has execution lifetime left
   * in it.
   */
  public boolean isAlive()
  {
    // -1 lives forever. 0 and any other negative value are dead.
    return (lifetime == -1 || lifetime > 0);
  }


  /**
   * Makes the trigger set lose some of its {@link #lifetime}.
   */
  public void tick()
  {
    // Leaves -1 (and other negatives) unchanged.
    if (lifetime > 0) lifetime--;
  }

}
