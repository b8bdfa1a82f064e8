/*
 * Holds one level's saved progress and writes it to, or reads it from, a data stream in a fixed
 * field order of ten bytes per record.
 */
package app.stage;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SaveRecord {
	public int bestScore;
	public int score;
	public int seconds;
	public short level;
	public boolean cleared;
	public boolean unlocked;
	public byte rank;
	public byte stars;

	public void write(DataOutputStream stream) throws Exception {
		stream.writeShort(this.level);
		// The best score is raised to the current score before writing: a score of 500 over a best
		// of 300 saves 500. score and seconds are never written.
		this.bestScore = this.score > this.bestScore ? this.score : this.bestScore;
		stream.writeInt(this.bestScore);
		stream.writeByte(this.stars);
		stream.writeByte(this.rank);
		stream.writeBoolean(this.unlocked);
		stream.writeBoolean(this.cleared);
	}

	public void read(DataInputStream stream) throws Exception {
		// The read order must mirror write's exactly. score and seconds keep whatever values they
		// already held.
		this.level = stream.readShort();
		this.bestScore = stream.readInt();
		this.stars = stream.readByte();
		this.rank = stream.readByte();
		this.unlocked = stream.readBoolean();
		this.cleared = stream.readBoolean();
	}
}
