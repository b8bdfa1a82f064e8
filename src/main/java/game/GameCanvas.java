package game;

import app.board.FrameSet;
import app.board.Piece;
import app.board.SpriteData;
import app.board.TiledImage;
import app.draw.BaseCanvas;
import app.draw.DrawUtil;
import app.draw.ScreenSize;
import app.geom.Rect;
import app.keypad.KeyMap;
import app.util.ByteSource;
import app.util.MediaFactory;
import app.layout.text.TextLine;
import app.layout.text.TokenRegistry;
import app.dialog.ExitDialog;
import app.control.Dispatcher;
import game.actor.ActorSet;
import game.actor.Hud;
import game.actor2.Player2;
import game.data.DataLoader;
import game.ui.FrameBorder;
import game.ui.OverlayScreen;
import game.ui2.GameSession;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ScriptCommandHandler;
import net.ScriptVm;
import app.score.Dialog;
import app.score.ScoreUploader;
import app.screens.InfoScreen;
import app.screens.LevelSelectScreen;
import app.screens.OptionsScreen;
import app.screens.GameScreen;
import app.screens.SlideMenu;
import app.screens.StageButtonPanel;
import app.screens.StageIcon;
import app.stage.GameController;

public final class GameCanvas extends BaseCanvas {
	public GameCanvas() {
		instance = this;
		MediaFactory.setEnabled(true);
		DrawUtil.setFont(DrawUtil.smallFont);
		GameInfo.startGame();
		initScreen();
		PlayerData.loadOptions();
		// initRects reads offsetX, rightX and bottomY, so the canvas size must be computed first.
		initScreenSize();
		initRects();
		initSideRects();
		// Both bank types are loaded before initSlots takes sprite 5003001 from the cache.
		SpriteCache.loadBankType("/r1", new int[] { 5010010, 5003001 }, (int[][]) null, (byte) 1, true);
		SpriteCache.loadBankType("/r1", new int[] { 5010010, 5003001 }, (int[][]) null, (byte) 2, true);
		ActorSet.initSlots(SpriteCache.getSprite(5003001));
		initTextAndSession();
		// Maps GameInfo.state to the first screen. State 16 has no update or paint case here, and
		// isPausedState treats it as a paused state.
		switch (GameInfo.state) {
		case 0:
			setState((byte) 16);
			break;
		case 1:
		case 7:
		case 8:
			setState(STATE_REMIND);
			break;
		case 2:
		case 3:
		case 4:
			setState(STATE_BREAK);
			break;
		case 5:
		case 6:
			setState((byte) 16);
			break;
		default:
			setState(STATE_BREAK);
			break;
		}
		// The colour and text keys registered in loadMenuText are two characters long.
		TokenRegistry.setKeyLength(2);
	}

	/**
	 * Loads "<id>.sse" from /r29, runs it to completion with run(-1), then releases it. Returns -1
	 * for a non-positive id or a missing file, otherwise the id. player is created at splash phase
	 * 30.
	 */
	public static int runScript(int id) {
		if (id <= 0) {
			return -1;
		}
		MediaFactory f = new MediaFactory("/r29");
		ByteSource source = f.open((new StringBuffer()).append(id).append(".sse").toString());
		if (source == null) {
			return -1;
		}
		int pid = player.loadScript(source);
		startScript(pid);
		player.run(-1);
		player.releaseScript(pid);
		return id;
	}

	private static void startScript(int thread) {
		// A negative thread id from loadScript is skipped.
		if (thread < 0) {
			return;
		}
		player.setTimeSlice(thread, 5);
	}

	private void initScreen() {
		// Layout mode 31 forces debug mode and, with it, offscreen buffered painting.
		if (ScreenSize.layoutMode == 31) {
			GameInfo.debugMode = true;
		}
		if (GameInfo.debugMode) {
			createBuffer();
		}
		slideStopY = (short)ScreenSize.halfHeight;
	}

	public static GameCanvas getInstance() {
		return instance;
	}

	/**
	 * With enableLong set, pausing happens here; without it, tickGame pauses instead and startLoop
	 * resets keys.
	 */
	protected void hideNotify() {
		if (ScreenSize.enableLong) {
			pauseGame();
		}
	}

	private void pauseGame() {
		stateManager.resetState();
		if (GameInfo.soundEnabled) {
			Game.pauseMusic();
			markMusicResumePending();
		}
		markPaused();
	}

	public void markMusicResumePending() {
		if (isLevelPlaying()) {
			musicResumePending = true;
		}
	}

	private void markPaused() {
		// The logo and home states are never marked paused.
		if (getState() == STATE_LOGO || getState() == STATE_HOME) {
			return;
		} else {
			paused = true;
			return;
		}
	}

	private void handleResume() {
		if (ActorSet.lowerRight.isFinished()) {
			resume();
		}
	}

	private void drawPaused(Graphics g) {
		DrawUtil.clearScreen(g);
		// Anchor 65 is HCENTER|BASELINE.
		DrawUtil.drawStringOutline(g, "\u6682\u505c", ScreenSize.halfWidth, ScreenSize.halfHeight, 0xf0f038, 0x803828, 65);
		ActorSet.draw(g, (byte)2);
	}

	public void resume() {
		paused = false;
		if (GameInfo.soundEnabled) {
			resumeMusicIfPending();
		}
	}

	private void resetKeys() {
		stateManager.resetState();
	}

	protected void showNotify() {
		if (ScreenSize.enableLong) {
			resetKeys();
		}
	}

	public void startLoop() {
		super.startLoop();
		if (!ScreenSize.enableLong) {
			resetKeys();
		}
	}

	public void tickGame() {
		if (!ScreenSize.enableLong) {
			pauseGame();
		}
		loopThread = null;
	}

	public void reloadAssets() {
		loopThread = null;
	}

	/**
	 * The pending flag survives until music restarts during level play, or is dropped when no
	 * music is loaded. The logo state never resumes music.
	 */
	public void resumeMusicIfPending() {
		if (getState() == STATE_LOGO) {
			return;
		}
		if (musicResumePending) {
			if (Game.hasMusic()) {
				if (isLevelPlaying()) {
					Game.playMusic(-1);
					musicResumePending = false;
				}
			} else {
				musicResumePending = false;
			}
		}
	}

	/**
	 * Level play needs a loaded world, a canvas state outside those listed in isPausedState, and
	 * game state 2.
	 */
	private boolean isLevelPlaying() {
		return Game.world != null && !isPausedState() && Game.getInstance().state == 2;
	}

	private boolean isPausedState() {
		boolean result = false;
		switch (getState()) {
		case 1:
		case STATE_REMIND:
		case STATE_SPLASH:
		case 16:
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	public void setState(byte state) {
		this.state = state;
		switch (this.state) {
		case STATE_REMIND:
			loadSoundSprites();
			break;
		case STATE_SPLASH:
			resetPhase();
			break;
		case STATE_TEXT:
			initTextBox();
			break;
		case STATE_OPTIONS:
			OptionsScreen.getInstance().enter();
			break;
		case STATE_INFO:
			InfoScreen.getInstance().enter();
			break;
		case STATE_EXIT:
			showExitDialog();
			break;
		case STATE_END_TEXT:
			// The game is released and player data reset before the ending text is built.
			Game.getInstance().release();
			PlayerData.resetPlayerData();
			initSubState();
			break;
		case STATE_LOAD:
			onEmptyState();
			break;
		case STATE_WEB:
			onIdleLoad();
			break;
		case STATE_BREAK:
			GameSession.getInstance().init();
			break;
		case STATE_WEB_PANEL:
			initWebPanel();
			break;
		case STATE_LOAD_SELECT:
			phase = 0;
			Game.reset();
			if (GameInfo.soundEnabled) {
				Game.loadMusic("/r4", "menu.mid", 1);
				Game.setVolume(PlayerData.musicVolume);
			}
			break;
		case STATE_SELECT:
			SlideMenu.getInstance().init();
			if (pendingSelect) {
				SlideMenu.getInstance().select(selectedIndex);
			}
			break;
		case STATE_LOGO:
			GameSession.getInstance().init();
			break;
		default:
			break;
		}
	}

	public byte getState() {
		return state;
	}

	/**
	 * While paused, nothing else runs until the lower-right actor finishes. An open Dialog then
	 * takes all input before any state handler.
	 */
	protected void update() {
		if (paused) {
			handleResume();
			return;
		}
		if (GameInfo.soundEnabled) {
			resumeMusicIfPending();
		}
		if (Dialog.isShowing()) {
			Dialog.handleInput();
			return;
		}
		switch (state) {
		case STATE_REMIND:
			handleSoundMenu();
			break;
		case STATE_SPLASH:
			updateSplash();
			break;
		case STATE_HOME:
			updateSelector();
			break;
		case STATE_TEXT:
			updateTextPanel();
			break;
		case STATE_PLAYING:
			Game.getInstance().update();
			break;
		case STATE_OPTIONS:
			OptionsScreen.getInstance().update();
			if (isRightPressed()) {
				goToMenu();
			}
			break;
		case STATE_LEVEL_SELECT:
			LevelSelectScreen.getInstance().update();
			if (isRightPressed()) {
				showMenu();
			}
			break;
		case STATE_INFO:
			InfoScreen.getInstance().exit();
			if (isRightPressed()) {
				showMenu();
			}
			break;
		case STATE_EXIT:
			updateExitDialog();
			break;
		case STATE_END_TEXT:
			updateSubState();
			break;
		case STATE_LOAD:
			onEmptyStep();
			break;
		case STATE_TEST:
			updateTestNotice();
			break;
		case STATE_WEB:
			handleSelectPress();
			break;
		case STATE_PANEL:
			handleBack();
			break;
		case STATE_BREAK:
			GameSession.getInstance().update();
			break;
		case STATE_WEB_PANEL:
			resumeWebPanel();
			break;
		case STATE_LOAD_SELECT:
			// Each frame adds 5, so the loads at 30, 60 and 90 each run exactly once and the
			// switch to the menu comes on the 20th frame. Goals must stay multiples of 5 and below
			// 128 because phase is a byte.
			phase += 5;
			switch (phase) {
			case 30:
				SlideMenu.getInstance().loadIcons();
				break;
			case 60:
				StageIcon.loadResources();
				break;
			case 90:
				GameScreen.getInstance().loadResources();
				break;
			default:
				break;
			}
			if (phase >= 100) {
				phase = 0;
				// setState reads pendingSelect to decide whether to select selectedIndex, so the
				// flag may only be cleared after this call.
				setState(STATE_SELECT);
				pendingSelect = false;
				Game.playMusic("menu.mid", -1);
			}
			break;
		case STATE_SELECT:
			SlideMenu.getInstance().update();
			break;
		case STATE_LOGO:
			GameSession.getInstance().update();
			break;
		default:
			break;
		}
	}

	public void goToMenu() {
		showMenu();
	}

	private void handleBack() {
		if (ActorSet.upperLeft.isFinished()) {
			showMenu();
		}
	}

	protected void drawFrame(Graphics g) {
		Font font = DrawUtil.getFont();
		if (font != null) {
			g.setFont(font);
		}
		// this layout does not support landscape orientation
		boolean landscape = false;
		if (ScreenSize.layoutMode == 9
			&& getWidth() > getHeight()) {
			landscape = true;
		}
		boolean updated = false;
		// Game logic runs from paint, so its speed follows the frame rate. In landscape on layout
		// mode 9, neither actors nor state advance.
		if (!landscape) {
			ActorSet.updateAll();
			if (!updated) {
				update();
			}
		}
		if (landscape) {
			paintRotateNotice(g);
		} else if (GameInfo.debugMode) {
			paintBuffered(g);
		} else {
			paintState(g);
		}
		// This is drawn after every state, including the landscape notice.
		if (GameInfo.state == 5) {
			paintBrand(g);
		}
	}

	private void paintRotateNotice(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		DrawUtil.pushClip(g);
		DrawUtil.setClipBounds(g, 0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		String text = "\u6e38\u620f\u4e0d\u652f\u6301\u6a2a\u5c4f";
		String hint = "\u8bf7\u5173\u95ed\u952e\u76d8\u7ad6\u5c4f\u6e38\u620f";
		int cx = w >> 1;
		int cy = h >> 1;
		int color = 0xf0f038;
		int shadow = 0x803828;
		DrawUtil.drawStringOutline(g, text, cx, cy - 2, color, shadow, Graphics.HCENTER | Graphics.BOTTOM);
		DrawUtil.drawStringOutline(g, hint, cx, cy + 2, color, shadow, Graphics.HCENTER | Graphics.TOP);
		DrawUtil.popClip(g);
	}

	private void paintState(Graphics g) {
		if (paused) {
			drawPaused(g);
			return;
		}
		switch (state) {
		case STATE_REMIND:
			paintSoundPrompt(g);
			break;
		case STATE_SPLASH:
			paintLoad(g);
			break;
		case STATE_HOME:
			paintHome(g, 0, 0);
			break;
		case STATE_TEXT:
			drawTextBox(g);
			break;
		case STATE_PLAYING:
			Game.getInstance().draw(g);
			break;
		case STATE_OPTIONS:
			paintBackground(g);
			OptionsScreen.getInstance().paint(g);
			break;
		case STATE_LEVEL_SELECT:
			paintBackground(g);
			LevelSelectScreen.getInstance().paint(g);
			break;
		case STATE_INFO:
			paintBackground(g);
			InfoScreen.getInstance().paint(g);
			break;
		case STATE_EXIT:
			drawDialog(g);
			break;
		case STATE_END_TEXT:
			drawSubState(g);
			break;
		case STATE_LOAD:
			onEmptyPaint(g);
			break;
		case STATE_TEST:
			paintTestNotice(g);
			break;
		case STATE_WEB:
			paintFirstMenu(g);
			break;
		case STATE_PANEL:
			paintExtraPanel(g);
			break;
		case STATE_BREAK:
			GameSession.getInstance().render(g);
			break;
		case STATE_WEB_PANEL:
			paintWebPanel(g);
			break;
		case STATE_LOAD_SELECT:
			DrawUtil.clearScreen(g);
			drawProgressBar(g, phase);
			break;
		case STATE_SELECT:
			SlideMenu.getInstance().paint(g);
			break;
		case STATE_LOGO:
			GameSession.getInstance().render(g);
			break;
		default:
			break;
		}
		// These states draw their own full screen and skip the top overlay. Dialog is painted last
		// so it stays on top.
		if (state != STATE_SPLASH
			&& state != STATE_BREAK
			&& state != STATE_WEB_PANEL
			&& state != STATE_LOGO) {
			drawTop(g);
		}
		Dialog.paint(g);
	}

	private void paintExtraPanel(Graphics g) {
		paintBackground(g);
		dialog.draw(g);
		ActorSet.draw(g, (byte)1);
	}

	private void onIdleLoad() {
	}

	private void handleSelectPress() {
		if (ActorSet.upperLeft.isFinished()) {
			onStartPressed();
		} else if (ActorSet.upperRight.isFinished()) {
			showMenu();
		}
	}

	public void onStartPressed() {
		PlayerData.resetPlayerData();
	}

	private void paintFirstMenu(Graphics g) {
		paintBackground(g);
		Hud.getInstance().draw(g);
		ActorSet.draw(g, (byte)1);
		ActorSet.draw(g, (byte)2);
	}

	public void refreshSelector() {
		createSelectorPanel();
	}

	private void createSelectorPanel() {
		// Each id must match a case of onMenuSelect: 1 new game, 2 options, 3 level select, 4
		// info, 5 quit or web confirm, 6 web panel, 8 upload, 9 rank. Id 2 is left out when
		// neither vibration nor sound is enabled.
		byte[] menuIds;
		if (!ScreenSize.enableVibration && !GameInfo.soundEnabled) {
			if (GameInfo.isPlaying()) {
				menuIds = new byte[] { 1, 8, 9, 6, 3, 4, 5 };
			} else {
				menuIds = new byte[] { 1, 3, 4, 5 };
			}
		} else if (GameInfo.isPlaying()) {
			if (ScoreUploader.networkEnabled) {
				menuIds = new byte[] { 1, 8, 9, 6, 2, 3, 4, 5 };
			} else if (!ScoreUploader.networkEnabled) {
				menuIds = new byte[] { 1, 9, 6, 2, 3, 4, 5 };
			} else {
				menuIds = new byte[] { 1, 6, 2, 3, 4, 5 };
			}
		} else {
			menuIds = new byte[] { 1, 2, 3, 4, 5 };
		}
		Piece sprite = SpriteCache.getSprite(5010012);
		selector = new StageButtonPanel(this, sprite, menuIds, getCenterRect(), 3);
	}

	private void loadSoundSprites() {
		MediaFactory f = new MediaFactory("/r1");
		String paths[] = new String[] {
			"sound.png", "sound.sprite"
		};
		ByteSource sources[] = f.openAll(paths);
		FrameSet imageSet = sources[0].toFrameSet();
		SpriteData frameInfo = new SpriteData(sources[1]);
		soundSprite = new Piece(imageSet, frameInfo);
		soundSprite.selectCell(0);
	}

	private void handleSoundMenu() {
		if (ActorSet.upperLeft.isFinished()) {
			beginWithSound();
		} else if (ActorSet.upperRight.isFinished()) {
			beginMuted();
		}
	}

	public void beginWithSound() {
		// An earlier muted choice leaves the volume at 0, so enabling sound restores 60 rather
		// than staying silent.
		if (PlayerData.musicVolume == 0) {
			PlayerData.musicVolume = 60;
		}
		Game.setVolume(PlayerData.musicVolume);
		startLoading();
	}

	public void beginMuted() {
		PlayerData.musicVolume = 0;
		Game.setVolume(PlayerData.musicVolume);
		startLoading();
	}

	public void startLoading() {
		// The prompt sprite is only painted in the remind state, so it is dropped on leaving it.
		// setState then resets phase to 0 for the splash sequence.
		clearSoundSprite();
		setState(STATE_SPLASH);
		ScoreUploader.getInstance().askConnect();
	}

	private void clearSoundSprite() {
		soundSprite = null;
	}

	private void paintSoundPrompt(Graphics g) {
		DrawUtil.clearScreen(g);
		int y = ScreenSize.halfHeight;
		soundSprite.paint(g, ScreenSize.halfWidth, y);
		// Anchor 17 is HCENTER|TOP; the second line sits one font height plus 2 px below the
		// first.
		DrawUtil.drawStringOutline(g, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", ScreenSize.halfWidth, y, 0xffde84, 0x451b0d, 17);
		DrawUtil.drawStringOutline(g, "\u5f00\u542f\u58f0\u97f3\uff0c\u589e\u5f3a\u6e38\u620f\u4f53\u9a8c\u3002", ScreenSize.halfWidth, y + DrawUtil.fontHeight + 2, 0x4cc0c8, 0x16243b, 17);
		ActorSet.draw(g, (byte)1);
		ActorSet.draw(g, (byte)2);
	}

	private Rect getCenterRect() {
		if (centerRect == null) {
			// The rect is computed once and cached, so later screen size changes are not
			// reflected. Example on 240x320: x 50, y (320-204)/2+34 = 92, a 140x140 square.
			int x = (ScreenSize.screenWidth - 140) / 2;
			int y = (ScreenSize.screenHeight - 204) / 2 + 34;
			centerRect = new Rect(x, y, 140, 140);
		}
		return centerRect;
	}

	private void setInitFlag() {
		if (initFlag) {
			return;
		} else {
			initFlag = true;
			return;
		}
	}

	private void loadAllResources() {
		if (resourcesLoaded) {
			return;
		}
		int ids[] = new int[] {
			100003, 100004, 5003004, 5003002, 5010011, 5010012, 5010019, 5010013, 5004001, 5002003,
			5010014, 5010015, 5010016, 5010017, 5010018
		};
		SpriteCache.loadBank("/r1", ids, (int[][]) null, true);
		dotSprite = SpriteCache.getSprite(5010014);
		digitSprite = SpriteCache.getSprite(5010015);
		ActorSet.initMenuSlots(SpriteCache.getSprite(5003004));
		frameSprite = SpriteCache.getSprite(5010010);
		progressBar = FrameBorder.create(SpriteCache.getSprite(5010010), 176, 204, 37, 10, 10, 10);
		// Centres the 176x204 frame on the logical canvas; on 240x320 with no offsets it lands at
		// (32, 58).
		progressBar.setPosition(offsetX + (canvasWidth - 176) / 2, offsetY + (canvasHeight - 204) / 2);
		topSprite = SpriteCache.getSprite(5003002);
		buttonSprite = SpriteCache.getSprite(5010019);
		int panelIds[] = new int[] {
			1600001, 1600002
		};
		SpriteCache.loadBank("/r16", panelIds, (int[][]) null, true);
		OverlayScreen.init(SpriteCache.getSprite(1600001), SpriteCache.getSprite(1600002));
		iconSprite = SpriteCache.getSprite(100003);
		selectedSprite = SpriteCache.getSprite(100004);
		lockSprite = SpriteCache.getSprite(5010017);
		tagSprite = SpriteCache.getSprite(5010018);
		SpriteCache.loadBank("/r6", new int[] {
			600001
		}, (int[][]) null, true);
		SpriteCache.loadBankType("/r6", new int[] {
			600002
		}, (int[][]) null, (byte) 1, true);
		resourcesLoaded = true;
	}

	public void startGame() {
		clearSprites();
		setState(STATE_PLAYING);
	}

	public static boolean isLeftPressed() {
		return stateManager.wasPressed(KeyMap.KEY_SOFT_LEFT) || getInstance().isRectPressed(keyLeftRect, 0);
	}

	public static boolean isRightPressed() {
		return stateManager.wasPressed(KeyMap.KEY_SOFT_RIGHT) || getInstance().isRectPressed(keyRightRect, 0);
	}

	public static boolean isLeftKeyPressed() {
		return stateManager.wasPressed(KeyMap.COMBO_LEFT_KEY4);
	}

	public static boolean isRightKeyPressed() {
		return stateManager.wasPressed(KeyMap.COMBO_RIGHT_KEY6);
	}

	public static boolean isUpKeyPressed() {
		return stateManager.wasPressed(KeyMap.COMBO_UP_KEY2);
	}

	public static boolean isDownKeyPressed() {
		return stateManager.wasPressed(KeyMap.COMBO_DOWN_KEY8);
	}

	public static boolean isRightSoftOrExtraPressed() {
		return stateManager.wasPressed(KeyMap.COMBO_SOFT_RIGHT_EXTRA) || getInstance().isRectPressed(keyRightRect, 0);
	}

	public static boolean isOkPressed() {
		return stateManager.wasPressed(KeyMap.COMBO_FIRE_KEY5_SOFT_LEFT) || getInstance().isRectPressed(okRect, 0);
	}

	public static boolean isRightSoftPressed() {
		return stateManager.wasPressed(KeyMap.KEY_SOFT_RIGHT) || getInstance().isRectPressed(cancelRect, 0);
	}

	public static boolean isLeftSoftPressed() {
		return stateManager.wasPressed(KeyMap.KEY_SOFT_LEFT) || getInstance().isRectPressed(okRect, 0);
	}

	private void resetPhase() {
		phase = 0;
	}

	private void initGameEngine() {
		if (!engineReady) {
			Player2.loadKeyMasks();
			player = new ScriptVm();
			player.init();
			ScriptCommandHandler handler = new ScriptCommandHandler(player);
			handler.canvas = this;
			player.registerLib(handler);
			DataLoader.loadEnemies();
			engineReady = true;
		}
	}

	private void initText() {
		if (!textLoaded) {
			loadMenuText();
			textLoaded = true;
		}
	}

	private void loadMenuText() {
		dialog.init();
		String keys[] = {
			"y1", "y2", "y3", "y4", "y5", "y6", "d1", "d2", "d3"
		};
		int colors[] = {
			0xf9daff, 0xffaa6c, 0xffffff, 0x3fefb, 0xa700ff, 0xffeabe, 0xffeabe, 0xfffede, 0xecfb
		};
		Hud.registerColors(colors, keys);
		Hud.registerText("yy", "hahahahahahah");
	}

	private void initMenu() {
		if (!menuInitialized) {
			Dispatcher.getInstance().dispatch();
			Game.getInstance().init();
			menuInitialized = true;
			PlayerData.loadPlayerData();
		}
	}

	private void updateSplash() {
		// Steps run one per frame at multiples of 5, starting at 5, and their order matters. The
		// script engine (30) comes before resource loading (40), which loads sprite 5010012 that
		// refreshSelector (55) needs. The background (50) is also loaded before the home state
		// paints it. Reaching 100 takes 20 frames.
		if (phase != 100) {
			switch (phase) {
			case 5:
				Game.reset();
				if (GameInfo.soundEnabled) {
					Game.loadMusic("/r4", "menu.mid", 1);
					Game.setVolume(PlayerData.musicVolume);
				}
				break;
			case 20:
				setInitFlag();
				break;
			case 30:
				initGameEngine();
				break;
			case 40:
				loadAllResources();
				initText();
				break;
			case 50:
				loadMainMenuImages();
				break;
			case 55:
				refreshSelector();
				break;
			case 60:
				initMenu();
				break;
			case 90:
				GameWorld.initOnce();
				break;
			default:
				break;
			}
			phase += 5;
		} else {
			finishLoad();
		}
	}

	public void paintLoad(Graphics g) {
		DrawUtil.clearScreen(g);
		drawProgressBar(g, phase);
	}

	private void finishLoad() {
		setState(STATE_HOME);
		Game.playMusic("menu.mid", -1);
	}

	private void drawProgressBar(Graphics g, int progress) {
		int width = 120;
		int height = 2;
		// Scales a 0..100 progress onto 120 px with integer division; progress 50 fills 60 px and
		// 100 fills all of it.
		int filledWidth = width * progress / 100;
		int filledHeight = 2;
		int bgColor = 0xac825b;
		int fillColor = 0xe4d4b0;
		int x = (ScreenSize.screenWidth - width) / 2;
		int y = ScreenSize.screenHeight - 52;
		g.setColor(bgColor);
		g.fillRect(x, y, width, height);
		g.setColor(fillColor);
		g.fillRect(x, y, filledWidth, filledHeight);
	}

	public void updateSelector() {
		selector.handleInput();
	}

	private void updateExitDialog() {
		if (isLeftPressed()) {
			exitGame();
		} else if (isRightPressed()) {
			showMenu();
		}
	}

	private void paintHome(Graphics g, int unused1, int unused2) {
		paintBackground(g);
		ActorSet.draw(g, (byte)1);
	}

	private void paintBackground(Graphics g) {
		// The background is drawn 320 px above the canvas bottom, and its animation advances once
		// per paint.
		bgSprite.paint(g, offsetX, bottomY - 320);
		bgSprite.advanceFrame();
		if (GameInfo.state != 1 && GameInfo.state != 8) {
			int offset = 0;
			if (ScreenSize.resolutionIndex == 12) {
				offset = -30;
			}
			drawLogo(g);
		}
		selector.draw(g);
	}

	public void onMenuSelect(int menuId) {
		switch (menuId) {
		case 1:
			startNewGame();
			break;
		case 2:
			setState(STATE_OPTIONS);
			break;
		case 3:
			LevelSelectScreen.getInstance().enter(true);
			setState(STATE_LEVEL_SELECT);
			break;
		case 4:
			setState(STATE_INFO);
			break;
		case 5:
			// Outside play this opens the exit dialog; during play it opens the web panel
			// confirmation instead.
			if (!GameInfo.isPlaying()) {
				requestQuit();
				break;
			}
			setState(STATE_WEB_PANEL);
			webPanel.showConfirm();
			break;
		case 6:
			initWebPanel();
			webPanel.open();
			break;
		case 8:
			ScoreUploader.getInstance().onUploadClick();
			break;
		case 9:
			ScoreUploader.getInstance().onRankClick();
			break;
		default:
			break;
		}
	}

	public void startNewGame() {
		clearSprites();
		setState(STATE_LOAD_SELECT);
	}

	private void requestQuit() {
		setState(STATE_EXIT);
	}

	public void exitGame() {
		PlayerData.saveOptions();
		Game.reset();
		GameMidlet.getInstance().exitApp();
	}

	public void showMenu() {
		setState(STATE_HOME);
	}

	private void setSubState(byte subState) {
		switch (subState) {
		case 1:
			scrollText = Hud.createScrollText(GameInfo.endText[GameInfo.endText.length - 1], fullRect, false);
			Hud.getPlacement(scrollText).align((byte)3);
			break;
		case 2:
			slideY = (short)ScreenSize.screenHeight;
			break;
		default:
			break;
		}
		this.subState = subState;
	}

	private void initSubState() {
		if (GameInfo.state != 1) {
		}
		setSubState((byte)1);
	}

	private void updateSubState() {
		switch (subState) {
		case 1:
			updateScrollText();
			break;
		case 2:
			updateSlide();
			break;
		default:
			break;
		}
	}

	private void updateScrollText() {
		// Once the scroll text reports it is before its start, the ending moves to the sliding
		// line. Scrolling still advances by 2 in this frame.
		if (Hud.getPlacement(scrollText).beforeStart()) {
			setSubState((byte)2);
		}
		Hud.autoScroll(scrollText, -2);
	}

	private void updateSlide() {
		// slideY runs from the screen height up to slideStopY. The default step is -2; holding
		// down makes it -4, and holding up makes it +2 so the line moves back. It is clamped at
		// slideStopY, after which any key releases the game.
		if (slideY > slideStopY) {
			int speed = -2;
			if (stateManager.wasHeld(KeyMap.COMBO_DOWN_KEY8)) {
				speed -= 2;
			} else if (stateManager.wasHeld(KeyMap.COMBO_UP_KEY2)) {
				speed += 4;
			}
			slideY += speed;
			if (slideY <= slideStopY) {
				slideY = slideStopY;
			}
		} else if (stateManager.wasAnyKeyPressed()) {
			clearPanelSprite();
			Game.getInstance().release();
		}
	}

	private void clearPanelSprite() {
		overlay = null;
	}

	private void drawSubState(Graphics g) {
		switch (subState) {
		case 1:
			DrawUtil.clearScreen(g);
			Hud.drawScrollText(g, scrollText, 0, 0);
			break;
		case 2:
			DrawUtil.clearWithColor(g, 0);
			DrawUtil.drawStringOutline(g, "\u795d\u60a8\u6e38\u620f\u6109\u5feb!", ScreenSize.halfWidth, slideY, 0xffd700, 0, 33);
			break;
		default:
			break;
		}
	}

	private void showExitDialog() {
		dialog.setText("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f");
	}

	private void drawDialog(Graphics g) {
		paintBackground(g);
		dialog.draw(g);
		ActorSet.draw(g, (byte)1);
		ActorSet.draw(g, (byte)2);
	}

	public void drawLogo(Graphics g) {
		if (logoSprite == null) {
			return;
		} else {
			logoSprite.paint(g, ScreenSize.halfWidth + 45, ScreenSize.halfHeight + 95);
			return;
		}
	}

	private void initRects() {
		// These are 50x50 touch zones in the bottom corners of the logical canvas. swapSoftKeys
		// exchanges which corner counts as the left soft key.
		Rect leftRect = new Rect(offsetX, bottomY - 50, 50, 50);
		Rect rightRect = new Rect(rightX - 50, bottomY - 50, 50, 50);
		if (ScreenSize.swapSoftKeys) {
			keyLeftRect = rightRect;
			keyRightRect = leftRect;
		} else {
			keyLeftRect = leftRect;
			keyRightRect = rightRect;
		}
		screenRect = new Rect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
	}

	public void loadMainMenuImages() {
		MediaFactory f = new MediaFactory("/r1");
		String bgPaths[] = null;
		String logoPaths[] = null;
		bgPaths = (new String[] {
			"mainMenuBg1.png", "mainMenuBg1.sprite", "nums.png"
		});
		logoPaths = (new String[] {
			"gameLogo.png", "gameLogo.sprite"
		});
		ByteSource sources[] = f.openAll(bgPaths);
		bgSprite = new Piece(sources[0].toFrameSet(), new SpriteData(sources[1]));
		// numberFont is built once and kept across background reloads.
		if (numberFont == null) {
			FrameSet fs = sources[2].toFrameSet();
			numberFont = TiledImage.createBySize(fs, 1, 11);
		}
		// The logo is only loaded in the GameInfo states where paintBackground draws it; drawLogo
		// skips a null logo.
		if (GameInfo.state != 1 && GameInfo.state != 8) {
			sources = f.openAll(logoPaths);
			FrameSet imageSet = sources[0].toFrameSet();
			SpriteData frameInfo = new SpriteData(sources[1]);
			logoSprite = new Piece(imageSet, frameInfo);
		}
	}

	/**
	 * Home, options, level select, info and exit screens paint bgSprite and selector, so both must
	 * be rebuilt before returning to those states.
	 */
	public void clearSprites() {
		logoSprite = null;
		bgSprite = null;
		titleSprite = null;
		selector = null;
		webPanel = null;
	}

	private void createBuffer() {
		if (buffer == null) {
			buffer = Image.createImage(ScreenSize.screenWidth, ScreenSize.screenHeight);
			bufferGraphics = buffer.getGraphics();
		}
	}

	private void paintBuffered(Graphics g) {
		paintState(bufferGraphics);
		// Anchor 20 is TOP|LEFT. buffer exists here because this path is only taken in debug mode,
		// and initScreen creates it in that mode.
		g.drawImage(buffer, 0, 0, 20);
	}

	private void initWebPanel() {
		if (webPanel == null) {
			boolean newThread = false;
			String url = "http://portal.example/gamecms/go/jpgd?cpId=CP_ID&contentID=CONTENT_ID";
			Rect bounds = new Rect();
			bounds.x = 0;
			bounds.width = ScreenSize.screenWidth;
			bounds.y = 0;
			// The bounds stop 20 px short of the screen bottom; the panel is created only once.
			bounds.height = ScreenSize.screenHeight - 20;
			webPanel = new ExitDialog(bounds, url);
			webPanel.setBounds(ScreenSize.screenWidth, ScreenSize.screenHeight, newThread, ScreenSize.swapSoftKeys);
		}
	}

	private void resumeWebPanel() {
		webPanel.update();
	}

	private void paintWebPanel(Graphics g) {
		webPanel.paint(g);
	}

	public void paintBrand(Graphics g) {
		// Anchor 33 is HCENTER|BOTTOM, so the text ends 2 px above the screen bottom.
		DrawUtil.drawStringShadow(g, "\u661f\u6cb3\u51fa\u54c1", ScreenSize.halfWidth, ScreenSize.screenHeight - 2, 0xffd700, 0, 33);
	}

	private void updateTestNotice() {
		if (isLeftPressed()) {
			setState(STATE_SPLASH);
		}
	}

	private void paintTestNotice(Graphics g) {
		DrawUtil.clearScreen(g);
		int cx = ScreenSize.halfWidth;
		int cy = ScreenSize.halfHeight;
		// Lines sit one and two line heights above and below the centre, bottom-anchored, leaving
		// a gap at the centre.
		int lh = DrawUtil.fontHeight + 2;
		int anchor = 33;
		g.setColor(0xffd700);
		g.drawString("\u6b64\u4e3a\u661f\u6cb3\u6d4b\u8bd5\u7248\u672c", cx, cy - (lh << 1), anchor);
		g.drawString("\u53ea\u9650\u4e8e\u661f\u6cb3\u516c\u53f8\u4f7f\u7528", cx, cy - lh, anchor);
		g.setColor(0xff0000);
		g.drawString("\u5982\u60a8\u4ece\u5176\u5b83\u6e20\u9053\u83b7\u5f97", cx, cy + lh, anchor);
		g.drawString("\u8bf7\u52ff\u8f6c\u53d1\uff0c\u8c22\u8c22\u5408\u4f5c\uff01", cx, cy + (lh << 1), anchor);
		ActorSet.draw(g, (byte)1);
	}

	/**
	 * The logical canvas is capped at 240x320, centred horizontally and aligned to the screen
	 * bottom. Example: a 360x640 screen gives offsetX 60, offsetY 320, rightX 300, bottomY 640. A
	 * 176x208 screen gives a 176x208 canvas with zero offsets.
	 */
	public static void initScreenSize() {
		canvasWidth = 240;
		canvasHeight = 320;
		if (ScreenSize.screenWidth < canvasWidth) {
			canvasWidth = ScreenSize.screenWidth;
		}
		if (ScreenSize.screenHeight < canvasHeight) {
			canvasHeight = ScreenSize.screenHeight;
		}
		offsetX = (ScreenSize.screenWidth - canvasWidth) / 2;
		offsetY = ScreenSize.screenHeight - canvasHeight;
		viewRect = new Rect(offsetX, offsetY, canvasWidth, canvasHeight);
		bottomY = offsetY + canvasHeight;
		rightX = offsetX + canvasWidth;
	}

	public void drawSprite(Graphics g, int cell, int x, int y) {
		buttonSprite.paintCell(g, cell, 0, x, y);
	}

	/**
	 * Copies in reverse argument order: third, then second, then first, with a null array counted
	 * as empty. Example: ([1], [2,3], [4]) gives [4,2,3,1]; three nulls give an empty array.
	 */
	public static int[] concatArrays(int firstArray[], int secondArray[], int thirdArray[]) {
		int firstLen = firstArray == null ? 0 : firstArray.length;
		int secondLen = secondArray == null ? 0 : secondArray.length;
		int thirdLen = thirdArray == null ? 0 : thirdArray.length;
		int result[] = new int[firstLen + secondLen + thirdLen];
		if (thirdArray != null) {
			System.arraycopy(thirdArray, 0, result, 0, thirdLen);
		}
		if (secondArray != null) {
			System.arraycopy(secondArray, 0, result, thirdLen, secondLen);
		}
		if (firstArray != null) {
			System.arraycopy(firstArray, 0, result, thirdLen + secondLen, firstLen);
		}
		return result;
	}

	private void onEmptyState() {
	}

	private void onEmptyStep() {
	}

	private void onEmptyPaint(Graphics g) {
	}

	public void selectItem(int index) {
		// The index is applied when the load-select sequence reaches STATE_SELECT.
		pendingSelect = true;
		selectedIndex = index;
		Game.getInstance().release();
		setState(STATE_LOAD_SELECT);
	}

	public static void drawDot(Graphics g, int x, int y) {
		// Each call advances the animation by one frame.
		dotSprite.paint(g, x, y);
		dotSprite.advanceFrame();
	}

	public void drawNumberRow(Graphics g, int centerX, int y, int selected, int count) {
		int spacing = 15;
		// Centres count cells spaced 15 px apart. Example: count 4 at centerX 120 puts them at 90,
		// 105, 120 and 135. selected is 1-based; only that cell is drawn with frame number
		// selected, and the rest use frame 0.
		int startX = centerX - spacing * count / 2;
		for (int i = 0; i < count; i++) {
			int cell = i + 1 == selected ? selected : 0;
			digitSprite.paintCell(g, cell, 0, startX, y);
			startX += spacing;
		}
	}

	public void initTextBox() {
		// Insets the box 10 px on each side, 70 px from the top and 30 px from the bottom; a
		// 240x320 canvas with no offsets gives (10, 70, 220, 220).
		textBoxRect = new Rect(offsetX + 10, offsetY + 70, canvasWidth - 20, canvasHeight - 100);
		textBoxText = Hud.createScrollText(GameInfo.educationTextsDetail[0], textBoxRect, false);
		Hud.getLayout(textBoxText).finish();
	}

	public void updateTextPanel() {
		Hud.scrollByKeys(textBoxText);
		if (isLeftPressed()) {
			setState(STATE_LOAD_SELECT);
		}
	}

	public void drawTextBox(Graphics g) {
		DrawUtil.clearScreen(g);
		drawSprite(g, 6, ScreenSize.halfWidth, textBoxRect.y - 15);
		Hud.drawScrollText(g, textBoxText, textBoxRect.x, textBoxRect.y);
		ActorSet.draw(g, (byte)1);
		// Markers appear centred on the top or bottom edge only while more text lies beyond that
		// edge.
		if (Hud.hasTextAbove(textBoxText)) {
			ActorSet.drawMenuSlot(g, (byte)1, textBoxRect.x + textBoxRect.width / 2, textBoxRect.y);
		}
		if (Hud.hasTextBelow(textBoxText)) {
			ActorSet.drawMenuSlot(g, (byte)2, textBoxRect.x + textBoxRect.width / 2, textBoxRect.y + textBoxRect.height);
		}
	}

	public static void drawTop(Graphics g) {
		if (topSprite != null) {
			topSprite.paintAll(g);
		}
	}

	public void startIfStarted() {
		switch (GameInfo.state) {
		case 3:
		case 8:
			// Only GameInfo states 3 and 8 act here; stopGame uses the same pair.
			GameController.getInstance().releaseScreen();
			startGame();
			break;
		default:
			break;
		}
	}

	public void stopGame() {
		switch (GameInfo.state) {
		case 3:
		case 8:
			Game.getInstance().release();
			break;
		default:
			break;
		}
	}

	private void initSideRects() {
		// Unlike initRects, these zones sit in the physical screen corners, not the logical
		// canvas.
		Rect leftRect = new Rect(0, ScreenSize.screenHeight - 50, 50, 50);
		Rect rightRect = new Rect(ScreenSize.screenWidth - 50, ScreenSize.screenHeight - 50, 50, 50);
		if (ScreenSize.swapSoftKeys) {
			okRect = rightRect;
			cancelRect = leftRect;
		} else {
			okRect = leftRect;
			cancelRect = rightRect;
		}
	}

	public boolean isRectPressed(Rect rect, int type) {
		switch (type) {
		case 0:
			// type picks the touch condition: 0 pressed, 1 active, 2 released, 3 held, 4 double
			// tap. Any other value skips this check and tests only the position.
			if (!touchState.wasPressed(KeyMap.DEFAULT_KEY_1)) {
				return false;
			}
			break;
		case 1:
			if (!touchState.isActive(KeyMap.DEFAULT_KEY_1)) {
				return false;
			}
			break;
		case 2:
			if (!touchState.wasReleased(KeyMap.DEFAULT_KEY_1)) {
				return false;
			}
			break;
		case 3:
			if (!touchState.wasHeld(KeyMap.DEFAULT_KEY_1)) {
				return false;
			}
			break;
		case 4:
			if (!touchState.isDoubleTapped(KeyMap.DEFAULT_KEY_1)) {
				return false;
			}
			break;
		default:
			break;
		}
		boolean hit = false;
		if (touchState.isInTouchArea(rect)) {
			hit = true;
		}
		return hit;
	}

	private void initTextAndSession() {
		initText();
		ScoreUploader.getInstance().setSession("\u5976\u725b\u4eba\u5feb\u8dd1");
	}

	public static int canvasHeight = 0;
	public static int canvasWidth = 0;
	public static int offsetY = 0;
	public static int offsetX = 0;
	public static int bottomY = 0;
	public static int rightX = 0;

	private byte state;
	private boolean musicResumePending;
	private boolean paused;
	private StageButtonPanel selector;
	private byte phase;
	private boolean engineReady;
	private boolean textLoaded;
	private boolean menuInitialized;
	private Rect centerRect;
	public Rect textBoxRect = new Rect();
	public boolean pendingSelect;
	public int selectedIndex;
	private short slideY;
	private byte subState;
	private TextLine scrollText;
	private static GameCanvas instance;
	private static ScriptVm player;
	private Piece overlay;
	/**
	 * Set to half the screen height in initScreen; the ending line stops there.
	 */
	private static short slideStopY;
	private static boolean initFlag = false;
	private Piece logoSprite;
	public Piece bgSprite;
	public Piece titleSprite;
	public TiledImage numberFont;
	private static Piece topSprite;
	public ExitDialog webPanel;
	public static Piece frameSprite;
	public static Piece buttonSprite;
	public static Piece digitSprite;
	public static Piece iconSprite;
	public static Piece selectedSprite;
	public static Piece lockSprite;
	public static Piece tagSprite;
	private boolean resourcesLoaded = false;
	public static Piece dotSprite;
	public static FrameBorder progressBar;
	Hud dialog = Hud.getInstance();
	public static Rect keyLeftRect;
	public static Rect keyRightRect;
	public static Rect okRect;
	public static Rect cancelRect;
	public static Rect screenRect;
	public static Rect viewRect;
	private Piece soundSprite;
	private TextLine textBoxText;
	private Image buffer;
	private Graphics bufferGraphics;
	private static final byte STATE_REMIND = 2;
	private static final byte STATE_SPLASH = 4;
	private static final byte STATE_HOME = 5;
	private static final byte STATE_TEXT = 7;
	private static final byte STATE_PLAYING = 8;
	private static final byte STATE_OPTIONS = 9;
	private static final byte STATE_LEVEL_SELECT = 10;
	private static final byte STATE_INFO = 11;
	private static final byte STATE_EXIT = 13;
	private static final byte STATE_END_TEXT = 20;
	private static final byte STATE_LOAD = 21;
	private static final byte STATE_WEB = 25;
	private static final byte STATE_TEST = 23;
	private static final byte STATE_BREAK = 32;
	private static final byte STATE_WEB_PANEL = 33;
	private static final byte STATE_PANEL = 27;
	private static final byte STATE_SELECT = 41;
	private static final byte STATE_LOAD_SELECT = 40;
	private static final byte STATE_LOGO = 100;
	private Rect fullRect = new Rect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
}
