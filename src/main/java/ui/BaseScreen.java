/*
 * Base for full-screen pages: it paints the blue title band, a grey background, a white content
 * area and the two soft-key labels, and routes key and pointer input to child components. Children
 * are added through addComponent, which makes the screen their listener, so their events arrive in
 * onAction, which subclasses override along with goBack. Focus lives in flags on the children
 * themselves (Panel.selected, ItemList2.cursorEnabled, text-box cursors). The pointer handlers
 * clear and reassign those flags, and ensureFocus restores one when none is set. The bottom 25
 * pixels are the soft-key strip for both painting and touches.
 */
package ui;

import app.geom.Rect;

import javax.microedition.lcdui.Graphics;


public class BaseScreen extends ItemContainer implements ActionListener {
	/**
	 * Labels for the left and right soft keys, picked by okCode and backCode. An empty first entry
	 * disables the menu key in both handleKey and handleSoftKeys, and a second entry equal to
	 * "返回游戏" makes the right key close the text box instead of calling goBack.
	 */
	public String[] menuItems = { "菜单", "上一级" };

	/**
	 * Title style for drawTitleBar: 2 draws titleText, 3 drops the top band, and 1 or any other
	 * value (including the default 0) draws the logo bar.
	 */
	public byte mode;

	public String titleText;

	public BaseScreen() {
		titleText = "";
		System.out.println("..........father init");

		// basic attributes
		clipX = 4;
		// The content area leaves 4 px at each side and subtracts both 25 px bars and 3 px
		// margins, so a 240x320 screen gets a 232x264 area at (4, 28).
		clipY = 28;
		clipWidth = width - 4 - 4;
		clipHeight = height - 25 - 25 - 3 - 3;
		okCode = 0;
		backCode = 1;
	}

	public void paintFrame(Graphics g) {
		// 标题
		drawTitleBar(g);

		int h = 25;
		int softYPos = height - h;

		// left key
		g.setColor(0xffffff);
		// Labels are centred vertically in the 25 px strip: with a 15 px font the text starts at
		// height - 25 + 5.
		g.drawString(this.menuItems[this.okCode], 9, softYPos
				+ ((h - g.getFont().getHeight()) >> 1), Graphics.LEFT
				| Graphics.TOP);
		// right key
		g.drawString(this.menuItems[this.backCode], this.width - 9, softYPos
				+ ((h - g.getFont().getHeight()) >> 1), Graphics.RIGHT
				| Graphics.TOP);
		int h2 = 25;
		int softYPos2 = height - h2;

		// left key
		g.setColor(0xffffff);
		g.drawString(this.menuItems[this.okCode], 9, softYPos2
				+ ((h2 - g.getFont().getHeight()) >> 1), Graphics.LEFT
				| Graphics.TOP);
		this.drawRightKey(g);
	}

	protected final void drawRightKey(Graphics g) {
		int h = 25;
		int softYPos = height - h;

		g.setColor(0xffffff);
		g.drawString(this.menuItems[this.backCode], this.width - 9, softYPos
				+ ((h - g.getFont().getHeight()) >> 1), Graphics.RIGHT
				| Graphics.TOP);
	}

	/**
	 * Every style clears the screen to white, paints a 12 px light stripe and an 11 px darker
	 * stripe at the bottom, and fills grey from y 23 over height - 46 pixels; only style 3 leaves
	 * out the top stripes.
	 */
	protected final void drawTitleBar(Graphics g) {
		// top panel
		switch (mode) {
		case 1:
			drawDefaultBar(g);
			break;
		case 2:
			g.setClip(x, y, width, height);
			g.setColor(0xFFFFFF);
			g.fillRect(x, y, width, height);
			int iy = y;
			g.setColor(0x59A9DE);
			g.fillRect(x, iy, width, 12);
			iy += 12;
			g.setColor(0x3296D4);
			g.fillRect(x, iy, width, 11);

			g.setFont(Theme.smallFont);
			g.setColor(0xffffff);
			if (this.titleText == null) {
				this.titleText = "";
			}
			// Shift binds looser than minus, so the y is (25 - fontHeight) / 2, which centres the
			// title in the 25 px band; a null titleText is replaced by an empty string first.
			g.drawString(this.titleText, width / 2, 25 - g.getFont().getHeight()
					>> 1, Graphics.TOP | Graphics.HCENTER);

			iy = y + height - 11;
			g.setColor(0x3296D4);
			g.fillRect(x, iy, width, 11);
			iy -= 12;
			g.setColor(0x59A9DE);
			g.fillRect(x, iy, width, 12);

			g.setColor(0xC1D5E0); // 背景颜色
			g.fillRect(x, 23, width, height - 46);

			// 重绘内容区
			g.setColor(0xFFFFFF);
			g.fillRect(clipX, clipY, clipWidth, clipHeight);
			break;
		case 3:
			// clear background
			g.setClip(x, y, width, height);
			g.setColor(0xFFFFFF);
			g.fillRect(x, y, width, height);
			iy = y;

			iy = y + height - 11;
			g.setColor(0x3296D4);
			g.fillRect(x, iy, width, 11);
			iy -= 12;
			g.setColor(0x59A9DE);
			g.fillRect(x, iy, width, 12);

			g.setColor(0xC1D5E0); // 背景颜色
			g.fillRect(x, 23, width, height - 46);

			// 重绘内容区
			g.setColor(0xFFFFFF);
			// Without a title, this white area starts at the top of the screen and stops 28 px
			// above the bottom.
			g.fillRect(clipX, y, clipWidth, height - 25 - 3);
			break;
		default:
			drawDefaultBar(g);
			break;
		}
	}

	private void drawDefaultBar(Graphics g) {
		// clear background
		g.setClip(x, y, width, height);
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, width, height);
		int iy = y;
		g.setColor(0x59A9DE);
		g.fillRect(x, iy, width, 12);
		iy += 12;
		g.setColor(0x3296D4);
		g.fillRect(x, iy, width, 11);

		g.drawImage(GameCanvas.titleLogo, 2, 25
				- GameCanvas.titleLogo.getHeight() >> 1, Graphics.TOP
				| Graphics.LEFT);

		iy = y + height - 11;
		g.setColor(0x3296D4);
		g.fillRect(x, iy, width, 11);
		iy -= 12;
		g.setColor(0x59A9DE);
		g.fillRect(x, iy, width, 12);

		g.setColor(0xC1D5E0); // 背景颜色
		g.fillRect(x, 23, width, height - 46);

		// 重绘内容区
		g.setColor(0xFFFFFF);
		g.fillRect(clipX, clipY, clipWidth, clipHeight);
	}

	public void onAction(Object target, int type) {
		// 自定义逻辑,参见子类实现
	}

	public void handleKey() {
		super.handleKey();

		// Soft-key action codes 99 (left) and 98 (right) are read after super.handleKey has run;
		// handleSoftKeys makes the same choices for touches.
		int action = app.GameCanvas.pressedAction;

		// 处理软按键
		if (action == 99) {
			// 菜单
			if (!menuItems[0].equals("")) {
				MainMenuScreen main = new MainMenuScreen();
				GameCanvas.screens[1] = main;
			}
		} else if (action == 98) {
			// 返回
			if ("返回游戏".equals(menuItems[1])) {
				GameCanvas.closeTextBox();
			} else {
				goBack();
			}
		}
	}

	public final void addComponent(BaseComponent c) {
		// Children keep insertion order, which decides which child wins a pointer hit and which
		// one ensureFocus falls back to.
		c.listener = this;
		children.addElement(c);
	}

	/**
	 * The labels use the screen's font field, so callers must set it before calling; width sizes
	 * only the panel, while the labels get their height from the argument.
	 */
	public final ItemList2 addTabBar(String leftTitle, String rightTitle, int x, int y,
			int width, int height, int gap) {
		ItemList2 panel = new SelectionPanel(this);
		panel.itemFont = Theme.mediumFont;
		panel.setBounds(x, y, width, height);
		panel.solidHighlight = false;
		// left label
		BaseItem label = new TitleLabel(this, 0x000000, leftTitle, font);
		// Each label is half the screen width minus width/50 and 2 px, which is 114 px on a 240 px
		// screen; the first is offset by gap, and the second is placed inline and nudged 4 px
		// right.
		label.width = this.width / 2 - this.width / 50 - 2;
		label.height = height;
		label.y = y;
		panel.appendItem(label);
		label.x = gap;
		label = new PageButton(this, 0x000000, rightTitle, font);
		label.width = this.width / 2 - this.width / 50 - 2;
		label.height = height;
		label.y = y;
		panel.placeInline(label);
		label.x += 4;
		panel.cursorEnabled = true;
		panel.selectIndex(0);
		addComponent(panel);

		return panel;
	}

	public void onPointerPressed() {
		int csize = children.size();

		// The first pass drops focus from every child, including the inner cursors of a list's
		// selected row, so only the child hit below ends up focused; if nothing is hit, no child
		// keeps focus.
		for (int i = 0; i < csize; i++) {
			BaseComponent c = (BaseComponent) children.elementAt(i);

			if (c instanceof Panel) {
				((Panel) c).selected = false;
			} else if (c instanceof ItemList2) {
				((ItemList2) c).cursorEnabled = false;
				BaseItem item = ((ItemList2) c).getSelectedItem();

				if (item == null) {
					continue;
				}

				if (item instanceof TextAreaListItem) {
					((TextAreaListItem) item).textArea.cursorEnabled = false;
				} else if (item instanceof AvatarItem) {
					((AvatarItem) item).textBox.cursorEnabled = false;
				}
			} else if (c instanceof AvatarItem) {
				((AvatarItem) c).textBox.cursorEnabled = false;
			}
		}

		// Because of the break, only the first pressed child in children order gets focus and the
		// press.
		for (int i = 0; i < csize; i++) {
			BaseComponent c = (BaseComponent) children.elementAt(i);

			if (c.isPressed()) {
				if (c instanceof Panel) {
					((Panel) c).selected = true;
				}

				if (c instanceof ItemList2) {
					((ItemList2) c).cursorEnabled = true;
				}

				if (c instanceof AvatarItem) {
					((AvatarItem) c).textBox.cursorEnabled = true;
				}

				c.onPointerPressed();

				break;
			}
		}
	}

	public void onPointerReleased() {
		// Touches in the bottom 25 px go to the soft keys and never reach children.
		if (app.GameCanvas.pressY > app.GameCanvas.height - 25) {
			handleSoftKeys();
			return;
		}

		int csize = children.size();

		for (int i = 0; i < csize; i++) {
			BaseComponent c = (BaseComponent) children.elementAt(i);

			if (c instanceof Panel) {
				((Panel) c).selected = false;
			}

			if (c.isPressed()) {
				if (c instanceof Panel) {
					((Panel) c).selected = true;
				}

				if (c instanceof ItemList2) {
					((ItemList2) c).cursorEnabled = true;
				}

				System.out.println("-------------------------is in " + c);
				c.onPointerReleased();
				break;
			}
		}
	}

	public void handleSoftKeys() {
		// The left hit box runs from x 0 to the width of "菜单" plus 20 px and is 30 px tall; the
		// right box is sized from "返回游戏" whatever the right label currently reads.
		if (Rect.isInside(app.GameCanvas.pressX, app.GameCanvas.pressY, 0,
				app.GameCanvas.height - 25, Theme.smallFont.stringWidth("菜单") + 20,
				30)) {
			if (!menuItems[0].equals("")) {
				MainMenuScreen main = new MainMenuScreen();
				GameCanvas.screens[1] = main;
			}
		} else if (Rect.isInside(app.GameCanvas.pressX, app.GameCanvas.pressY,
				app.GameCanvas.width - Theme.smallFont.stringWidth("返回游戏") - 9,
				app.GameCanvas.height - 25, Theme.smallFont.stringWidth("返回游戏") + 10,
				30)) {
			if ("返回游戏".equals(menuItems[1])) {
				GameCanvas.closeTextBox();
			} else {
				goBack();
			}
		}
	}

	public void goBack() {
		// 自定义逻辑,参见子类实现
	}

	/**
	 * Focus counts as present when a Panel is selected, an AvatarItem text box has its cursor on,
	 * or an ItemList2 has its cursor on. Otherwise the first Panel or ItemList2 in children order
	 * gets focus, and a list also moves to its first item; AvatarItems are not chosen, and empty
	 * children do nothing.
	 */
	public final void ensureFocus() {
		boolean hasFocus = false;
		int csize = children.size();

		for (int i = 0; i < csize; i++) {
			BaseComponent c = (BaseComponent) children.elementAt(i);

			if (c instanceof Panel) {
				if (((Panel) c).selected) {
					hasFocus = true;
					break;
				}
			} else if (c instanceof AvatarItem) {
				AvatarItem avatarItem = (AvatarItem) c;

				if (avatarItem.textBox != null && avatarItem.textBox.cursorEnabled) {
					hasFocus = true;
					break;
				}
			} else if (c instanceof ItemList2) {
				if (((ItemList2) c).cursorEnabled) {
					hasFocus = true;
					break;
				}
			}
		}

		if (!hasFocus) {
			for (int i = 0; i < csize; i++) {
				BaseComponent c = (BaseComponent) children.elementAt(i);

				if (c instanceof Panel) {
					((Panel) c).selected = true;

					break;
				} else if (c instanceof ItemList2) {
					ItemList2 panel = (ItemList2) c;
					panel.cursorEnabled = true;
					panel.selectFirst();

					break;
				}
			}
		}
	}
}
