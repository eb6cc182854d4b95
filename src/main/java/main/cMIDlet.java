/*
 * Entry point of the MIDP application. The constructor creates the screen and controller. The
 * first startApp shows the screen and runs it on a new thread; later startApp and pauseApp calls
 * forward to showNotify and hideNotify.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {

	static GameScreen canvas;
	static cMIDlet instance;
	public static MainCanvas controller;

	public cMIDlet() {
		instance = this;
		canvas = new GameScreen();
		controller = new MainCanvas();
	}

	public void startApp() {
		if (!Engine.started) {
			Display.getDisplay(instance).setCurrent(canvas);
			Engine.started = true;
			(new Thread(canvas)).start();
		} else {
			canvas.showNotify();
		}
	}

	public void pauseApp() {
		if (Engine.started)
			canvas.hideNotify();
	}

	public void destroyApp(boolean flag) {
		Display.getDisplay(instance).setCurrent(null);
		notifyDestroyed();
	}
}
