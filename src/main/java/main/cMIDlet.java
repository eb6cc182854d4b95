package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {

	static GameScreen canvas;
	static cMIDlet app;
	public static MainCanvas gameState;

	public cMIDlet() {
		app = this;
		canvas = new GameScreen();
		gameState = new MainCanvas();
	}

	public void startApp() {
		// startApp also runs on resume. The game thread is created only while Engine.started is
		// false; otherwise showNotify is called instead.
		if (!Engine.started) {
			Display.getDisplay(app).setCurrent(canvas);
			(new Thread(canvas)).start();
		} else {
			canvas.showNotify();
		}
	}

	public void pauseApp() {
		if (!Engine.started)
			canvas.hideNotify();
	}

	public void destroyApp(boolean flag) {
		Display.getDisplay(app).setCurrent(null);
		notifyDestroyed();
	}
}
