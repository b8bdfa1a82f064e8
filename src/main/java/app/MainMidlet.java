/*
 * Starts the application: the constructor stores this MIDlet statically, builds the canvas, runs
 * it on its own thread and installs the first screen, then startApp shows the canvas.
 * commandAction serves the log form, where back returns to the canvas and clear empties the form.
 */
package app;

import ui.GeometryUtil;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet implements CommandListener {
    /**
     * Set in the constructor so other code can reach this MIDlet statically.
     */
    public static MainMidlet instance;
    public GameCanvas canvas;
    private Form logForm;
    private Command backCommand;
    private Command clearCommand;
    public Display display;

    public MainMidlet() {
        instance = this;
        display = Display.getDisplay(this);
        canvas = new GameCanvas(this);
        ui.GameCanvas.midlet = this;
        ui.GameCanvas.isActive = true;
        // The canvas thread is started once here, before startApp displays it.
        new Thread(canvas).start();
        GameCanvas.setScreen(new ui.GameCanvas());
    }

    public void destroyApp(boolean unconditional) {
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    /**
     * Unlike startApp, this also switches the canvas to full-screen mode.
     */
    public final void showCanvas() {
        Display.getDisplay(this).setCurrent(canvas);
        canvas.setFullScreenMode(true);
    }

    public final void showScreen(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }

    public void commandAction(Command c, Displayable d) {
        GeometryUtil.log(" commandAction     " + d);
        // Commands from any other displayable are only logged.
        if (d == logForm) {
            if (c == backCommand) {
                showCanvas();
            } else if (c == clearCommand) {
                if (logForm == null) {
                    logForm = new Form("LOG", null);
                    logForm.addCommand(clearCommand == null ?
                            (clearCommand = new Command("清除", Command.OK, 0)) : clearCommand);
                    logForm.addCommand(backCommand == null ?
                            (backCommand = new Command("返回", Command.BACK, 0)) : backCommand);
                    logForm.setCommandListener(this);
                }
                // deleteAll removes every item but keeps the form's commands.
                logForm.deleteAll();
            }
        }
    }

}
