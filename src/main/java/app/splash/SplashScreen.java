/*
 * Runs a start-up splash as a state machine: an intro logo for 1.5 seconds, then a yes/no prompt
 * in full mode, then a timed three-piece logo animation, and finally a finished state that callers
 * poll with isFinished. paint draws the current state and also advances the intro timer, while
 * update handles the prompt keys and advances the animation steps, so both must be called every
 * frame. setScreenSize must run before the first paint, because it computes the logo and button
 * positions that drawing reads. One timer serves both the intro delay and each animation step.
 */
package app.splash;

import app.board.FrameSet;
import app.draw.BaseCanvas;
import app.draw.DrawUtil;
import app.geom.Rect;
import app.util.ByteSource;
import app.util.MediaFactory;

import game.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SplashScreen {

	private short[] yOffsets = new short[] { 16, 14, 5, 1, -3, -2, 2, };

	private short[] types = new short[] { 18, 15, -2, 0, };

	/**
	 * Instance initializers run in declaration order, so yOffsets and types must stay above this
	 * table. Each row holds three pairs, one per logo piece, of a frame code and a value, followed
	 * by the step's duration in ms at index 6. Code -1 hides the piece, code 5 reads the value as
	 * one of types, and any other code indexes logoImages with the value as a vertical offset.
	 * Rows 1 to 32 last 40 ms each, so the run takes at least 500 + 32 × 40 + 1000 = 2780 ms.
	 */
	private short[][] steps = new short[][] {
			// 0
			new short[] { 2, yOffsets[6], 0, yOffsets[6], 1, yOffsets[6], 500 },
			// 1
			new short[] { 2, yOffsets[2], 0, yOffsets[2], 1, yOffsets[2], stepMs },
			// 2
			new short[] { 2, yOffsets[1], 0, yOffsets[1], 1, yOffsets[1], stepMs },
			// 3
			new short[] { 2, yOffsets[0], 0, yOffsets[0], 1, yOffsets[0], stepMs, 2 },
			// 4
			new short[] { -1, types[0], -1, types[0], -1, types[0], stepMs },
			// 5
			new short[] { -1, types[0], 5, types[0], -1, types[0], stepMs },
			// 6
			new short[] { -1, types[0], 5, types[1], -1, types[0], stepMs },
			// 7
			new short[] { -1, types[0], 5, types[2], -1, types[0], stepMs },
			// 8
			new short[] { -1, types[0], 5, types[3], -1, types[0], stepMs },
			// 9
			new short[] { -1, types[0], 5, types[0], -1, types[0], stepMs },
			// 10
			new short[] { -1, types[0], 5, types[1], 5, types[0], stepMs, 1 },
			// 11
			new short[] { -1, types[0], 5, types[2], 5, types[1], stepMs },
			// 12
			new short[] { 5, types[0], 5, types[3], 5, types[2], stepMs },
			// 13
			new short[] { 5, types[1], 5, types[0], 5, types[3], stepMs },
			// 14
			new short[] { 5, types[2], 5, types[1], 5, types[0], stepMs },
			// 15
			new short[] { 5, types[3], 5, types[2], 5, types[1], stepMs },
			// 16
			new short[] { 5, types[0], 5, types[3], 5, types[2], stepMs },
			// 17
			new short[] { 5, types[1], 5, types[0], 5, types[3], stepMs },
			// 18
			new short[] { 5, types[2], 2, yOffsets[0], 5, types[0], stepMs },
			// 19
			new short[] { 5, types[3], 2, yOffsets[1], 5, types[1], stepMs },
			// 20
			new short[] { 5, types[0], 2, yOffsets[2], 5, types[2], stepMs },
			// 21
			new short[] { 5, types[1], 2, yOffsets[3], 5, types[3], stepMs },
			// 22
			new short[] { 5, types[2], 2, yOffsets[4], 5, types[0], stepMs },
			// 23
			new short[] { 5, types[3], 2, yOffsets[5], 5, types[1], stepMs },
			// 24
			new short[] { 3, yOffsets[0], 2, yOffsets[6], 5, types[2], stepMs },
			// 25
			new short[] { 3, yOffsets[1], 2, yOffsets[6], 5, types[3], stepMs },
			// 26
			new short[] { 3, yOffsets[2], 2, yOffsets[6], 5, types[0], stepMs },
			// 27
			new short[] { 3, yOffsets[3], 2, yOffsets[6], 5, types[1], stepMs },
			// 28
			new short[] { 3, yOffsets[4], 2, yOffsets[6], 5, types[2], stepMs },
			// 29
			new short[] { 3, yOffsets[5], 2, yOffsets[6], 5, types[3], stepMs },
			// 30
			new short[] { 3, yOffsets[6], 2, yOffsets[6], 4, yOffsets[0], stepMs },
			// 31
			new short[] { 3, yOffsets[6], 2, yOffsets[6], 4, yOffsets[1], stepMs },
			// 32
			new short[] { 3, yOffsets[6], 2, yOffsets[6], 4, yOffsets[2], stepMs },
			// 33
			new short[] { 3, yOffsets[6], 2, yOffsets[6], 4, yOffsets[6], 1000 }, };

	/**
	 * Set only by handleInput, so it stays false when the prompt is skipped outside full mode.
	 */
	private boolean accepted = false;

	public boolean isAccepted() {
		return this.accepted;
	}

	private boolean fullMode;

	public SplashScreen(boolean isFull) {
		fullMode = isFull;
		loadImages();
		setState(STATE_INTRO);
	}

	public void setScreenSize(int width, int height, boolean mirror) {

		this.screenWidth = width;
		this.screenHeight = height;
		this.centerX = this.screenWidth / 2;
		this.centerY = this.screenHeight / 2;
		this.mirrored = mirror;

		// locate screen
		screenIndex = 0;
		for (int s = 0; s < screenSizes.length; s++) {
			if (width == screenSizes[s][0] && height == screenSizes[s][1]) {
				screenIndex = (byte) (s + 1);
				break;
			}
		}

		layoutLogo();
		layoutButtons();
	}

	private void layoutLogo() {
		int x = 0;
		int y = 0;
		// case 8:
		int offsetX0 = 26;
		int offsetY0 = 36;
		// case 4, 5, 6, 7, 9:
		int offsetX1 = 9;
		int offsetY1 = 58;
		// case 10, 11, 13:
		int offsetX2 = 42;
		int offsetY2 = 95;
		// case 12:
		int offsetX3 = 82;
		int offsetY3 = 58;

		int logoWidth = 156;
		int logoHeight = 112;

		// known screens: offsets relative to half of the reference screen size
		switch (screenIndex) {
		case 8:
			x = offsetX0 + centerX - 104;
			y = offsetY0 + centerY - 104;
			break;
		// On 240×320 (index 11), centerX 120 and centerY 160 cancel the subtractions, which leaves
		// the logo at 42, 95.
		case 10:
		case 11:
		case 13:
			x = offsetX2 + centerX - 120;
			y = offsetY2 + centerY - 160;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
			x = offsetX1 + centerX - 88;
			y = offsetY1 + centerY - 110;
			break;
		case 12:
			x = offsetX3 + centerX - 160;
			y = offsetY3 + centerY - 120;
			break;
		// Unlisted sizes, including indexes 0 to 3, center the box; on 128×128, (128 − 156) >> 1
		// places it at x = −14.
		default:
			x = (screenWidth - logoWidth) >> 1;
			y = (screenHeight - logoHeight) >> 1;
			break;
		}
		this.logoRect = new Rect(x, y, logoWidth, logoHeight);
	}

	private void loadImages() {

		if (!imagesLoaded) {
			MediaFactory factory = new MediaFactory("/r0");

			ByteSource[] sources = null;

			if (this.fullMode) {
				sources = factory.openAll(new String[] { "GLogo.png", "yes.png", "no.png", "yesorno.png",
						"line.png", });
				logoImage = sources[0].toFrameSet();
				yesImage = sources[1].toFrameSet();
				noImage = sources[2].toFrameSet();
				yesNoImage = sources[3].toFrameSet();
				lineImage = sources[4].toFrameSet();
			} else {
				sources = factory.openAll(new String[] { "GLogo.png" });
				logoImage = sources[0].toFrameSet();
			}

			imagesLoaded = true;
		}
	}

	private void loadAnimationImages() {

		// The guard makes the loads and the frame-time switch happen once, even though both prompt
		// keys and the non-full intro call this method.
		if (!animationImagesLoaded) {
			MediaFactory factory = new MediaFactory("/r0");

			ByteSource[] sources = null;

			// load logo images
			String[] files = new String[6];
			this.logoImages = new FrameSet[files.length];
			for (int i = 0; i < files.length; i++) {
				// Builds the names logo0.png to logo5.png, so valid logoImages indexes run from 0
				// to 5.
				files[i] = "logo" + i + ".png";
			}
			sources = factory.openAll(files);
			for (int i = 0; i < sources.length; i++) {
				logoImages[i] = sources[i].toFrameSet();
			}

			// load background and extra logos
			sources = factory.openAll(new String[] { "bg.png", "logo51.png", "logo52.png", });
			this.bgImage = sources[0].toFrameSet();
			this.logoImage51 = sources[1].toFrameSet();
			this.logoImage52 = sources[2].toFrameSet();

			// Sets the global frame time to 40 ms for the animation; restoreFrameTime puts back
			// the value saved here when the run ends.
			useStepFrameTime();

			animationImagesLoaded = true;
		}
	}

	private void releaseImages() {
		logoImage = null;
		bgImage = null;
		logoImages = null;
		logoImage51 = null;
		logoImage52 = null;
		if (music != null) {
			music.close();
			music = null;
		}
	}

	private void startMusic() {
		try {
			ByteSource midiSource = new MediaFactory("/r0").open("sound.mid");
			music = midiSource.createPlayer();
			// Realizing and prefetching before start acquire the MIDI resources up front;
			// VolumeControl levels run from 0 to 100.
			music.realize();
			music.prefetch();
			VolumeControl volCont = (VolumeControl) music.getControl("VolumeControl");
			if (volCont != null) {
				volCont.setLevel(60);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playMusic() {
		try {
			if (music != null) {
				music.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void useStepFrameTime() {
		savedFrameMs = BaseCanvas.targetFrameMs;
		BaseCanvas.targetFrameMs = stepMs;
	}

	private void restoreFrameTime() {
		BaseCanvas.targetFrameMs = savedFrameMs;
	}

	/**
	 * The first call arms the timer with the given delay and returns false. A later call returns
	 * true once that delay has passed and disarms the timer, so the next call arms it again. Each
	 * step therefore lasts its delay plus at least one extra call, and a different delay passed
	 * while the timer is running is ignored.
	 */
	private boolean hasTimerElapsed(int delay) {

		boolean elapsed = false;

		if (!timerRunning) {
			timerStart = System.currentTimeMillis();
			timerDelay = delay;
			timerRunning = true;
		} else {
			long now = System.currentTimeMillis();
			if (now - timerStart >= timerDelay) {
				elapsed = true;
				timerRunning = false;
			}
		}
		return elapsed;
	}

	private void drawLogo(Graphics g) {
		int height = this.logoImage.getFirstHeight();
		int pX = this.centerX;
		// logoY is the height kept for the prompt below, and the logo is centered in the remaining
		// space; outside full mode logoY is 0, so the logo is centered on the whole screen.
		int pY = 0 + (this.screenHeight - logoY - height) / 2;
		DrawUtil.drawImageRef(g, logoImage, pX, pY, Graphics.HCENTER | Graphics.TOP);
	}

	private static final byte STATE_INTRO = 1;
	private static final byte STATE_MENU = 2;
	private static final byte STATE_RUN = 3;
	private static final byte STATE_FINISHED = 4;

	private byte state;

	private FrameSet logoImage;
	private FrameSet yesImage;
	private FrameSet noImage;
	private FrameSet yesNoImage;
	private FrameSet lineImage;
	private FrameSet logoImage51;
	private FrameSet logoImage52;
	private FrameSet bgImage;
	private FrameSet[] logoImages;
	private Player music;
	private int savedFrameMs;
	private static short stepMs = 40;

	private boolean timerRunning = false;
	private long timerStart;
	private int timerDelay;

	private int stepIndex = 0;

	private Rect logoRect;

	private static final short[][] screenSizes = { { 0x80, 0x80 }, { 0x80, 0x95 }, { 0x80, 0xa0 }, { 176, 204 },
			{ 0xb0, 0xcd }, { 176, 206, }, { 176, 208 }, { 208, 208, },
			{ 176, 220, }, { 240, 304 }, { 240, 320 }, { 320, 240 }, { 360, 360 } };

	public static byte screenIndex;

	private int screenWidth;
	private int screenHeight;
	private int centerX;
	private int centerY;

	private boolean mirrored;

	private boolean imagesLoaded;
	private boolean animationImagesLoaded;

	private int topY;
	private int logoY;
	private int leftMargin = 0x02;
	private int bottomMargin = 0x02;
	private int gap = 0x04;
	private int spacing = 0x04;
	private int middleY;
	private int bottomY;

	private void setState(byte state) {
		this.state = state;

		switch (this.state) {
		case STATE_INTRO:
			break;
		case STATE_MENU:
			break;
		case STATE_RUN:
			break;
		case STATE_FINISHED:
			break;
		}
	}

	public void update() {
		switch (this.state) {
		case STATE_INTRO:
			break;
		case STATE_MENU:
			handleInput();
			break;
		case STATE_RUN:
			updateSteps();
			break;
		case STATE_FINISHED:
			break;
		}
	}

	public void paint(Graphics g) {
		switch (this.state) {
		case STATE_INTRO:
			// The intro timer advances from paint, not from update, so the intro ends only while
			// painting continues.
			drawIntro(g);
			updateIntro();
			break;
		case STATE_MENU:
			drawMenu(g);
			break;
		case STATE_RUN:
			drawAnimation(g);
			break;
		case STATE_FINISHED:
			break;
		}
	}

	private void updateIntro() {
		if (hasTimerElapsed(1500)) {
			if (this.fullMode) {
				setState(STATE_MENU);
			} else {
				loadAnimationImages();
				setState(STATE_RUN);
			}
		}
	}

	private void drawIntro(Graphics g) {
		DrawUtil.clearScreen(g);
		drawLogo(g);
	}

	private void handleInput() {
		// The left soft key accepts and starts the music; the right one declines, and the
		// animation runs without music.
		if (GameCanvas.isLeftSoftPressed()) {
			this.accepted = true;
			loadAnimationImages();
			startMusic();
			playMusic();
			setState(STATE_RUN);
		} else if (GameCanvas.isRightSoftPressed()) {
			this.accepted = false;
			loadAnimationImages();
			setState(STATE_RUN);
		}
	}

	private void drawMenu(Graphics g) {
		DrawUtil.clearScreen(g);
		drawButtons(g);
		drawLogo(g);
	}

	private void layoutButtons() {

		// Stacks the prompt upward from the bottom: the buttons end at bottomY, the line sits gap
		// pixels above the no button, and the prompt sits spacing pixels above the line. For a
		// 320-pixel screen, a 20-pixel button, a 2-pixel line and a 16-pixel prompt: bottomY 318,
		// middleY 294, topY 288 and logoY 48, so a 100-pixel logo is drawn at (320 − 48 − 100) / 2
		// = 86.
		if (this.fullMode) {
			bottomY = screenHeight - bottomMargin;
			middleY = bottomY - noImage.getFirstHeight() - gap;
			topY = middleY - lineImage.getFirstHeight() - spacing;
			logoY = screenHeight - topY + yesNoImage.getFirstHeight();
		} else {
			logoY = 0;
		}
	}

	private void drawButtons(Graphics g) {

		int leftX = leftMargin;
		int rightX = screenWidth - leftMargin;
		if (mirrored) {
			DrawUtil.drawImageRef(g, yesImage, rightX, bottomY, Graphics.RIGHT | Graphics.BOTTOM);
			DrawUtil.drawImageRef(g, noImage, leftX, bottomY, Graphics.LEFT | Graphics.BOTTOM);
		} else {
			DrawUtil.drawImageRef(g, yesImage, leftX, bottomY, Graphics.LEFT | Graphics.BOTTOM);
			DrawUtil.drawImageRef(g, noImage, rightX, bottomY, Graphics.RIGHT | Graphics.BOTTOM);
		}

		// Repeats the line image from x = 0 until a tile would start at or past the screen width,
		// so the last tile may extend past the right edge.
		for (int x = 0; x * lineImage.getFirstWidth() < screenWidth; x++) {
			DrawUtil.drawImageRef(g, lineImage, x * lineImage.getFirstWidth(), middleY, Graphics.LEFT
					| Graphics.BOTTOM);
		}
		DrawUtil.drawImageRef(g, yesNoImage, centerX, topY, Graphics.HCENTER | Graphics.BOTTOM);
	}

	private void updateSteps() {
		if (hasTimerElapsed(steps[stepIndex][6])) {
			stepIndex++;
		}
		// Finishing in the same call that moves past the last row keeps paint from entering
		// drawPieces with stepIndex equal to steps.length.
		if (stepIndex >= steps.length) {
			setState(STATE_FINISHED);
			restoreFrameTime();
			releaseImages();
		}
	}

	private void drawAnimation(Graphics g) {
		DrawUtil.clearScreen(g);
		DrawUtil.drawImageRef(g, bgImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		drawPieces(g);
	}

	private void drawPieces(Graphics g) {

		int py = logoRect.getCenterY();
		for (int i = 0; i < 3; i++) {
			// Splits the logo box into three equal columns and centers piece i in column i; with a
			// width of 156, the centers are x + 26, x + 78 and x + 130.
			int px = logoRect.getX() + logoRect.getWidth() / 6 + i * (logoRect.getWidth() / 3);
			if (steps[stepIndex][i * 2] == -1) {
				// hide
				continue;
			}
			// Code 5 chooses an image by type: types[0] draws logo51, types[1] draws
			// logoImages[5], types[2] draws logo52, and types[3] draws nothing for that step.
			if (steps[stepIndex][i * 2] == 5) {

				int[] suitXOffsets = new int[] { 0, 0, 0 };

				if (steps[stepIndex][i * 2 + 1] == types[0]) {
					DrawUtil.drawImageRef(g, logoImage51, px + suitXOffsets[i], py, Graphics.HCENTER | Graphics.VCENTER);
				} else if (steps[stepIndex][i * 2 + 1] == types[1]) {
					DrawUtil.drawImageRef(g, logoImages[steps[stepIndex][i * 2]], px, py, Graphics.HCENTER
							| Graphics.VCENTER);
				} else if (steps[stepIndex][i * 2 + 1] == types[2]) {
					DrawUtil.drawImageRef(g, logoImage52, px + suitXOffsets[i], py, Graphics.HCENTER | Graphics.VCENTER);
				}
			} else {
				// Any other code indexes logoImages, and the pair's second value is added to the
				// center y; for example, code 2 with yOffsets[0] draws logo2 16 pixels below the
				// center.
				DrawUtil.drawImageRef(g, logoImages[steps[stepIndex][i * 2]], px, (steps[stepIndex][i * 2 + 1] + py),
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	public boolean isFinished() {
		if (this.state == STATE_FINISHED) {
			return true;
		}

		return false;
	}
}
