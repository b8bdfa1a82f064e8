/*
 * Drives a full-screen prompt with three modes chosen by state: a link prompt (5), an exit
 * confirmation (6) and a retry prompt (7). The game loop calls update to read the soft keys and
 * paint to draw the matching screen; any other state makes both do nothing. Accepting the link or
 * retry prompt calls open, which asks the platform to open url and then exits the game, either on
 * the calling thread or on a new one. setBounds must run before painting because it sets the
 * screen size, the logo centre and the button layout.
 */
package app.dialog;

import app.board.FrameSet;
import app.draw.DrawUtil;
import app.geom.Rect;
import app.util.MediaFactory;
import game.GameCanvas;
import game.GameMidlet;
import game.actor.ActorSet;

import javax.microedition.lcdui.Graphics;

public class ExitDialog implements Runnable {
    /**
     * Screen centre, where the logo is drawn. setBounds derives it as half of width and height.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    private Rect panel;
    /**
     * Address handed to the platform on open. It may be null, in which case open only exits.
     */
    private String url;
    /**
     * When true, open runs the request on a separate thread through run instead of on the caller's
     * thread.
     */
    private boolean newThread;
    private boolean swapButtons;
    private static final String[] bodyLines;
    private static final String[] confirmLines;
    private static final String[] moreLines;
    private FrameSet logo;
    /**
     * Starts at 0, so nothing is shown or handled until setState or showConfirm picks a mode.
     */
    private byte state;

    public ExitDialog(Rect bounds, String url) {
        // Copies the rectangle, so later changes to the caller's object do not move the text.
        setPanel(bounds);
        this.url = url;
        this.loadLogo();
    }

    public void setBounds(int width, int height, boolean newThread, boolean swapButtons) {
        this.width = width;
        this.height = height;
        this.x = this.width / 2;
        this.y = this.height / 2;
        this.newThread = newThread;
        this.swapButtons = swapButtons;
    }

    private void setPanel(Rect rect) {
        this.panel = new Rect(rect);
    }

    public void showConfirm() {
        this.setState((byte) 6);
    }

    private void updateLinkPrompt() {
        // ActorSet.resetAll runs on every update in this mode, whether or not a key was pressed.
        if (GameCanvas.isLeftSoftPressed()) {
            this.open();
        } else if (GameCanvas.isRightSoftPressed()) {
            GameCanvas.getInstance().showMenu();
        }
        ActorSet.resetAll();
    }

    private void paintLinkPrompt(Graphics g) {
        DrawUtil.clearScreen(g);
        this.paintLogo(g);
        this.paintMessage(g, ExitDialog.bodyLines);
        this.paintButtons(g, "\u786e\u8ba4", "\u8fd4\u56de");
    }

    private void updateExitPrompt() {
        // In this mode OK returns to the menu, and the right soft key or the extra key exits the
        // game.
        if (GameCanvas.isOkPressed()) {
            GameCanvas.getInstance().showMenu();
        } else if (GameCanvas.isRightSoftOrExtraPressed()) {
            GameCanvas.getInstance().exitGame();
        }
        ActorSet.resetAll();
    }

    private void paintExitPrompt(Graphics g) {
        DrawUtil.clearScreen(g);
        this.paintMessage(g, ExitDialog.confirmLines);
        this.paintButtons(g, "\u5426", "\u662f");
    }

    private void updateRetryPrompt() {
        if (GameCanvas.isLeftSoftPressed()) {
            this.open();
        } else if (GameCanvas.isRightSoftPressed()) {
            GameCanvas.getInstance().exitGame();
        }
    }

    private void paintRetryPrompt(Graphics g) {
        DrawUtil.clearScreen(g);
        this.paintLogo(g);
        this.paintMessage(g, ExitDialog.moreLines);
        this.paintButtons(g, "\u786e\u8ba4", "\u9000\u51fa");
    }

    private void paintLogo(Graphics g) {
        if (this.logo != null) {
            // Skipped when no image was supplied, so a missing logo only leaves that area blank.
            DrawUtil.drawImageRef(g, this.logo, this.x, this.y, 3);
        }
    }

    private void paintMessage(Graphics g, String[] lines) {
        int lineHeight = DrawUtil.fontHeight;
        paintList(g, lines, this.panel, lineHeight, 2);
    }

    private static void paintList(Graphics g, String[] lines, Rect bounds, int lineHeight, int gap) {
        int count = lines.length;
        // Example: three lines of height 12 with gap 2 take 36 + 4 = 40 pixels. In a 200-pixel
        // panel the first line starts at (200 - 40) >> 1 = 80, because subtraction binds tighter
        // than the shift.
        int totalHeight = lineHeight * count + (count - 1) * gap;
        int startY = bounds.height - totalHeight >> 1;
        int centerX = bounds.getCenterX();
        int y = startY;
        for (int i = 0; i < count; ++i) {
            // Anchor 17 combines the MIDP HCENTER and TOP bits, so each line is centred on centerX
            // with y as its top.
            DrawUtil.drawStringOutline(g, lines[i], centerX, y, 15790136, 8402984, 17);
            y += lineHeight + gap;
        }
    }

    public void setState(byte newState) {
        this.state = newState;
        // Only stores the value; no mode needs any setup when it is entered.
        switch (this.state) {
            default:
                return;
        }
    }

    public void update() {
        switch (this.state) {
            case 5:
                this.updateLinkPrompt();
                break;
            case 6:
                this.updateExitPrompt();
                break;
            case 7:
                this.updateRetryPrompt();
                break;
        }
    }

    public void paint(Graphics g) {
        switch (this.state) {
            case 5:
                this.paintLinkPrompt(g);
                break;
            case 6:
                this.paintExitPrompt(g);
                break;
            case 7:
                this.paintRetryPrompt(g);
                break;
        }
    }

    private void loadLogo() {
        // Loaded once from the /r0 resource set; later calls keep the existing image.
        if (this.logo == null) {
            MediaFactory factory = new MediaFactory("/r0");
            this.logo = factory.open("last.png").toFrameSet();
        }
    }

    public void open() {
        this.launch();
    }

    private void launch() {
        if (this.newThread) {
            // run is the thread body, so both branches end in openLink.
            new Thread(this).start();
        } else {
            this.openLink();
        }
    }

    public void run() {
        this.openLink();
    }

    private void openLink() {
        try {
            if (this.url != null) {
                // Failures are printed and swallowed so that the exit below still happens.
                GameMidlet.getInstance().platformRequest(this.url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Exits whether or not the request succeeded and whether or not url was set.
        GameCanvas.getInstance().exitGame();
    }

    private void paintButtons(Graphics g, String leftLabel, String rightLabel) {
        int leftX;
        int rightX;
        int leftAnchor;
        int rightAnchor;
        // 40 = bottom-right anchor, 36 = bottom-left anchor
        if (this.swapButtons) {
            leftX = this.width - 2;
            leftAnchor = 40;
            rightX = 2;
            rightAnchor = 36;
        } else {
            rightX = this.width - 2;
            rightAnchor = 40;
            leftX = 2;
            leftAnchor = 36;
        }
        int y = this.height - 2;
        DrawUtil.drawStringOutline(g, rightLabel, rightX, y, 15790136, 8402984, rightAnchor);
        DrawUtil.drawStringOutline(g, leftLabel, leftX, y, 15790136, 8402984, leftAnchor);
    }

    static {
        // One message per mode: link prompt, exit confirmation and retry prompt. paintList draws
        // each line centred.
        bodyLines = new String[]{"\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee", "\u6e38\u620f\u9891\u9053", "\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f"};
        confirmLines = new String[]{"\u786e\u8ba4\u9000\u51fa"};
        moreLines = new String[]{"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.games.example"};
    }
}
