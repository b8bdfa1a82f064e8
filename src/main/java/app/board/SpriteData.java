/*
 * Parses a binary sprite description from a ByteSource into three tables of shorts: rectangles,
 * per-frame part layouts and frame definitions. The tables are then served through index lookups.
 * The constructor reads all the bytes. parse checks a 4-byte tag and a version byte, then
 * parseBody reads rects, part layouts and frame definitions in that fixed order. Each part-layout
 * and frame-definition row starts with its own length and counts, so the accessors find fields at
 * fixed offsets from a row's start. Only getPartRect checks an index itself; the other accessors
 * rely on Java array bounds checks.
 */
package app.board;

import app.util.ByteSource;
import app.geom.Rect;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteData {
	/**
	 * One row per frame: size, entry count, wide flag, duration, then the entry values, so row
	 * lengths differ.
	 */
	private short[][] frameDefs;
	private int frameDefCount;
	/**
	 * One row per frame: size, part count, rect count, position count and four bounds values, then
	 * 4 shorts per part, 4 per rect and 2 per position.
	 */
	private short[][] frameParts;
	private int framePartCount;
	/**
	 * Each rect holds x, y, width and height in that order.
	 */
	private short[][] rects;
	private int rectCount;
	
	/**
	 * On any failure the stack trace is printed and the tables stay null with zero counts, so
	 * later accessors would throw.
	 */
	public SpriteData(ByteSource bytes) {
        DataInputStream din = null;
        try {
            byte[] data = bytes.getBytes();
            din = new DataInputStream(new ByteArrayInputStream(data));
            this.parse(din);
            din.close();
            din = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
	void parse(DataInputStream in) throws Exception {
		// The first int must equal the format tag, otherwise parsing stops before any table is
		// filled.
		if (in.readInt() != 0x53505258) {
			throw new Exception("invalid SpriteX format\n");
		}
		// A single version byte selects the layout parseBody reads, and any other value is
		// rejected.
		if (in.readByte() == 0x21) {
			this.parseBody(in);
		} else {
			throw new Exception("version no matching\n");
		}
	}
	
	private void parseBody(DataInputStream in) throws IOException, Exception {
		int i = 0;
		
		// header byte, skipped
		in.readByte();
		
		// ---- read rects.
		this.rectCount = in.readInt();
		this.rects = new short[this.rectCount][4];
		for (i=0; i<this.rectCount; i++) {
			// Every field is read as a 4-byte int and narrowed to short, so values outside
			// -32768..32767 wrap.
			this.rects[i][0] = (short) in.readInt();
			this.rects[i][1] = (short) in.readInt();
			this.rects[i][2] = (short) in.readInt();
			this.rects[i][3] = (short) in.readInt();
		}
		
		// ---- read frames parts
		this.framePartCount = in.readInt();
		this.frameParts = new short[this.framePartCount][];
		int size, partCount, rectCount, posCount, j;
		int ipart = 0;
		for (i=0; i<this.framePartCount; i++) {
			partCount = in.readInt();
			rectCount = in.readInt();
			posCount = in.readInt();
			
			// 8 header values, then 4 per part, 4 per rect and 2 per position
			size = 8 + 4*partCount + 4*rectCount + 2*posCount;
			
			// For example, 2 parts, 1 rect and 3 positions give 8+8+4+6 = 26 shorts, and that size
			// is itself stored cast to short.
			this.frameParts[i] = new short[size];
			this.frameParts[i][ipart++] = (short) size;
			
			this.frameParts[i][ipart++] = (short) partCount; // part count
			this.frameParts[i][ipart++] = (short) rectCount; // rect count
			this.frameParts[i][ipart++] = (short) posCount; // pos count
			
			// These four values are the bounds, in the order top, bottom, left, right used by the
			// getBounds accessors.
			this.frameParts[i][ipart++] = (short) in.readInt();
			this.frameParts[i][ipart++] = (short) in.readInt();
			this.frameParts[i][ipart++] = (short) in.readInt();
			this.frameParts[i][ipart++] = (short) in.readInt();
			
			for (j=0; j<partCount; j++) {
				// image, x, y, transform
				this.frameParts[i][ipart+0] = (short) in.readInt();
				this.frameParts[i][ipart+1] = (short) in.readInt();
				this.frameParts[i][ipart+2] = (short) in.readInt();
				this.frameParts[i][ipart+3] = (short) in.readInt();
				ipart+=4;
			}
			for (j=0; j<rectCount; j++) {
				// x, y, width, height
				this.frameParts[i][ipart+0] = (short) in.readInt();
				this.frameParts[i][ipart+1] = (short) in.readInt();
				this.frameParts[i][ipart+2] = (short) in.readInt();
				this.frameParts[i][ipart+3] = (short) in.readInt();
				ipart+=4;
			}
			for (j=0; j<posCount; j++) {
				this.frameParts[i][ipart+0] = (short) in.readInt();
				this.frameParts[i][ipart+1] = (short) in.readInt();
				ipart+=2;
			}
			// ipart goes back to zero so that each frame row is filled from its own start.
			ipart = 0;
		}
		
		// ---- read frame definitions
		this.frameDefCount = in.readInt();
		this.frameDefs = new short[this.frameDefCount][];
		
		int wflag, props;
		int ifdef = 0;
		for (i=0; i<this.frameDefCount; i++) {
			props = in.readInt();
			// The flag is a signed byte, and only the value 1 selects wide entries; every other
			// value is read as narrow.
			wflag = in.readByte();
			
			if (wflag == 1) {
				//wide frame: size, props, wflag, duration, then 2 values per prop
				size = 4 + (2 * props);
			} else {
				//narrow frame: size, props, wflag, duration, then 1 value per prop
				size = 4 + (1 * props);
			}
			
			this.frameDefs[i] = new short[size];
			this.frameDefs[i][ifdef++] = (short) size;
			
			this.frameDefs[i][ifdef++] = (short) props;
			this.frameDefs[i][ifdef++] = (short) wflag;
			this.frameDefs[i][ifdef++] = (short) in.readInt();
			
			if (wflag == 1) {
				// read frames as wide frame
				for (j=0; j<props; j++) {
					this.frameDefs[i][ifdef++] = (short) in.readInt();
					this.frameDefs[i][ifdef++] = (short) in.readInt();
				}
			} else {
				//read frames as narrow frame
				for (j=0; j<props; j++) {
					this.frameDefs[i][ifdef++] = (short) in.readInt();
				}
			}
			ifdef = 0;
		}
	}
	
	/**
	 * Returns an array of length getFrameCount(), which is empty when no frames were parsed.
	 */
	int[] getFrameDurations() {
		int frameCount = this.getFrameCount();
		int[] durations = new int[frameCount];
		
		for (int i=0; i<frameCount; i++) {
			durations[i] = this.getFrameDuration(i);
		}
		return durations;
	}
	
	int getFrameCount() {return frameDefCount;}
	int getFrameEntryCount(int index) {
		return frameDefs[index][1]; // # of entries
	}
	int getFrameDuration(int index) {
		return frameDefs[index][3]; // duration
	}
	boolean isWideFrame(int index) {
		if (frameDefs[index][2] == 1) return true;
		return false;
	}
	public int getFrameValue(int frameIndex, int entryIndex) {
		if (this.isWideFrame(frameIndex)) {
			// A wide entry takes two shorts and this returns the first of the pair; entry 2 reads
			// index 8 in a wide frame and index 6 in a narrow one.
			return frameDefs[frameIndex][4 + (entryIndex<<1)];
		}
		return frameDefs[frameIndex][4 + entryIndex];
	}
	
	public int getRectX(int index) {return rects[index][0];} 
	public int getRectY(int index) {return rects[index][1];}
	public int getRectWidth(int index) {return rects[index][2];}
	public int getRectHeight(int index) {return rects[index][3];}
	
	int getPartCount(int frameIndex) {
		return frameParts[frameIndex][1];
	}
	int getPartImage(int frameIndex, int index) {
		// Parts begin at index 8 and take four shorts each, so part 1 of a frame starts at 12.
		return frameParts[frameIndex][8 + (index<<2)];
	}
	int getPartX(int frameIndex, int index) {
		return frameParts[frameIndex][8 + (index<<2) + 1];
	}
	int getPartY(int frameIndex, int index) {
		return frameParts[frameIndex][8 + (index<<2) + 2];
	}
	int getPartTransform(int frameIndex, int index) {
		return frameParts[frameIndex][8 + (index<<2) + 3];
	}

	public Rect getPartRect(int frameIndex, int index) {
		// Rects follow all the parts, so with 2 parts rect 0 starts at 8+8 = 16 and rect 1 at 20.
		int xIndex = 8 + (this.getPartCount(frameIndex)<<2) + (index << 2);
		// Returns null when the start index is at or past the end of the frame row.
		if (xIndex  >= frameParts[frameIndex].length) return null;
		
		short x, y, w, h;
		x = frameParts[frameIndex][xIndex];xIndex++;
		y = frameParts[frameIndex][xIndex];xIndex++;
		w = frameParts[frameIndex][xIndex];xIndex++;
		h = frameParts[frameIndex][xIndex];
		
		return new Rect(x, y, w, h);
	}
	
	public int getBoundsTop(int frameIndex) {
		return frameParts[frameIndex][4];
	}
	
	public int getBoundsBottom(int frameIndex) {	
		return frameParts[frameIndex][5];
	}
	
	public int getBoundsLeft(int frameIndex) {
		return frameParts[frameIndex][6];
	}
	
	public int getBoundsRight(int frameIndex) {
		return frameParts[frameIndex][7];
	}
	
	public int getBoundsWidth(int frameIndex) {
		// Width and height are differences of the stored edges, so left 3 and right 10 give 7.
		return this.getBoundsRight(frameIndex) - this.getBoundsLeft(frameIndex);
	}
	public int getBoundsHeight(int frameIndex) {
		return this.getBoundsBottom(frameIndex) - this.getBoundsTop(frameIndex);
	}
	
	/**
	 * The rect is placed at the left and top edges, and its size is those edge differences.
	 */
	public Rect getBoundsRect(int frameIndex) {
		int x, y, w, h;
		x = this.getBoundsLeft(frameIndex);
		y = this.getBoundsTop(frameIndex);
		w = this.getBoundsWidth(frameIndex);
		h = this.getBoundsHeight(frameIndex);
		return new Rect(x, y, w, h);
	}
}
