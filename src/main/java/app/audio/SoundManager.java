/*
 * Keeps named, prefetched MMAPI players and decides which one plays. loadAll turns each resource
 * into a realized and prefetched Player through addPlayer. Each player's position in three
 * parallel vectors is recorded under its name. play resolves a name to that index, and playIndex
 * applies priority rules against the player last started, tracked in currentIndex. clear closes
 * every player and resets all state so loading can start again.
 */
package app.audio;

import app.util.ByteSource;
import app.util.MediaFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {

    /**
     * Element i of players, volumeControls and priorities belongs to the same sound, so entries
     * are only added or removed together.
     */
    private Vector players = new Vector();

    private Vector volumeControls = new Vector();

    private Vector priorities = new Vector();

    /**
     * The player most recently started by playIndex, or -1 when nothing has played since
     * construction or clear.
     */
    private int currentIndex = -1;

    /**
     * When true, starting a different sound stops the one playing; when false the earlier player
     * keeps running.
     */
    private boolean stopOnSwitch;
    
    private Hashtable indexByName;

    public SoundManager(boolean stopOnSwitch) {
        this.stopOnSwitch = stopOnSwitch;
        indexByName = new Hashtable();
    }

    /**
     * A name already in the table is skipped, so loading a resource twice keeps the first player
     * and priority. Names ending in "mid" get a MIDI player and all others a general one. The
     * priorities array is read at the same position as resources.
     */
    public void loadAll(String dir, String[] resources, int[] priorities) {
        MediaFactory mediaFactory = new MediaFactory(dir);
        ByteSource[] sources = mediaFactory.openAll(resources);

        for (int i = 0; i < sources.length; i++) {
            String resource = resources[i];
            int priority = priorities[i];
            if (!indexByName.containsKey(resource)) {
                Player player = (resource.endsWith("mid")) ? sources[i].createMidiPlayer() : sources[i].createPlayer();
                // addPlayer yields -1 when preparation fails, and that -1 is still stored under
                // the name, so the range check in playIndex ignores later plays of it.
                int index = addPlayer(player, priority);
                indexByName.put(resource, new Integer(index));
            }
        }
    }

    public void load(String dir, String resource, int priority) {
        loadAll(dir, new String[] { resource }, new int[] { priority });
    }    
    
    public void play(String resource, int loopCount, boolean restart) {
        int index = indexOf(resource);
        playIndex(index, loopCount, restart);
    }
    
    public void play(String resource, int loopCount) {
        play(resource, loopCount, true);
    }

    /**
     * When nothing has played, getCurrentName gives null, indexOf maps it to -1 and nothing
     * happens.
     */
    public void loopCurrent(int loopCount) {
        play(getCurrentName(), loopCount, true);
    }    

    private int indexOf(String resource) {
        if (resource == null) return -1;
        Integer index = (Integer) indexByName.get(resource);
        return (index == null ? -1 : index.intValue());
    }

    /**
     * Reverse lookup that scans the name table for the key whose index equals currentIndex.
     */
    public String getCurrentName() {
        String match = null;
        int index = getCurrentIndex();
        if (index == -1) return match;
        
        Enumeration keys = indexByName.keys();
        while(keys.hasMoreElements()) {
            String key = (String) keys.nextElement();

            int keyIndex = indexOf(key);
            if (keyIndex == index) {
                match = key;
                break;
            }
        }
        
        return match;
    }
    
    
    /**
     * Realizing and prefetching before storing lets start run with little delay. A failure closes
     * the player and adds nothing, keeping the vectors aligned.
     */
    private int addPlayer(Player player, int priority) {
        int index = -1;
        try {
            player.realize();
            player.prefetch();
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            players.addElement(player);
            volumeControls.addElement(vc);
            priorities.addElement(new Integer(priority));
            index = players.size() - 1;
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                player.close();
            }
        }
        return index;
    }

    /**
     * These rules apply only while the current player is started. A different sound of lower
     * priority is ignored: with current priority 5, a request at 3 returns, while 5 or more takes
     * over. The same sound with restart false is left playing.
     */
    private void playIndex(int index, int loopCount, boolean restart) {
        int max = getCount() - 1;
        if (index < 0 || index > max) return;
        try {
            Player player = getPlayer(index);
            int priority = getPriority(index);
            if (currentIndex != -1) {
                Player currentPlayer = getPlayer(currentIndex);
                int currentPriority = getPriority(currentIndex);
                if (currentPlayer.getState() == Player.STARTED) {
                    if (currentIndex != index) {
                        if (priority < currentPriority) return;
                        if (stopOnSwitch) {
                            currentPlayer.stop();
                        }
                    } else {
                        if (!restart) return;
                    }
                }
            }
            // Without restart, a stopped player resumes from where it stopped.
            if (restart) player.setMediaTime(0L);
            // The loop count is set only in the prefetched state, not on a player that is already
            // started.
            if (player.getState()== Player.PREFETCHED) player.setLoopCount(loopCount);
            player.start();
            currentIndex = index;
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (currentIndex != -1) {
                Player player = getPlayer(currentIndex);
                if (player.getState() == Player.STARTED) player.stop();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public boolean isStopped() {
        boolean result = true;
        if (currentIndex != -1) {
            Player player = getPlayer(currentIndex);
            if (player.getState() == Player.STARTED) result = false;
        }
        return result;
    }

    /**
     * Resetting currentIndex keeps stop and isStopped away from the closed players.
     */
    public void clear() {
        for (int i = 0, count = getCount(); i < count; i++)
            getPlayer(i).close();
        
        players.removeAllElements();
        volumeControls.removeAllElements();
        priorities.removeAllElements();
        currentIndex = -1;
        indexByName.clear();
    }

    /**
     * Clamps to 0..100, e.g. 150 becomes 100 and -5 becomes 0. Level 0 mutes each control, and any
     * positive level unmutes it before the level is set.
     */
    public void setVolume(int volume) {
        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }
        for (int i = 0, count = getCount(); i < count; i++) {
            VolumeControl vc = getVolumeControl(i);
            if (vc == null) continue; // a player without volume control (MicroEmulator's wav players)
            boolean mute = vc.isMuted();
            if (volume <= 0) {
                if (!mute) vc.setMute(true);
            } else {
                if (mute) vc.setMute(false);
            }
            vc.setLevel(volume);
        }
    }    
    
    public int getCount() {
        return players.size();
    }    
    
    private Player getPlayer(int index) {
        return (Player) players.elementAt(index);
    }

    private VolumeControl getVolumeControl(int index) {
        return (VolumeControl) volumeControls.elementAt(index);
    }

    private int getPriority(int index) {
        Integer priority = (Integer) priorities.elementAt(index);
        return priority.intValue();
    }

    private int getCurrentIndex() {
        return currentIndex;
    }

}
