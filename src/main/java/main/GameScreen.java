package main;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Canvas that forwards painting and each run() call to cMIDlet.controller. Key and touch events
 * become bit masks in Game.keyState and Game.releasedKeys.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    public GameScreen() {
        super();
        this.setFullScreenMode(true);
    }
    
    @Override
    protected final void paint(final Graphics graphics) {
        cMIDlet.controller.paintFrame(graphics);
    }
    
    public final void run() {
        cMIDlet.controller.gameLoop();
    }
    
    /**
     * Replaces the mask instead of OR-ing, so only the latest key counts as pressed. Presses are
     * dropped while Game.delayCounter is positive.
     */
    public final void keyPressed(final int keyCode) {
        if (Game.delayCounter > 0) {
            return;
        }
        Game.keyState = MainCanvas.mapKey(keyCode);
    }
    
    /**
     * Releases are never blocked by Game.delayCounter, so a key pressed before blocking can still be
     * cleared.
     */
    public final void keyReleased(final int keyCode) {
        final int mask = MainCanvas.mapKey(keyCode);
        // A key in Game.heldKeyMask is removed from keyState: (p & m) ^ p equals p & ~m, so p
        // 0110 with m 0100 gives 0010. Any other key is added to releasedKeys.
        if ((Game.heldKeyMask & mask) != 0) {
            Game.keyState = (Game.keyState & mask ^ Game.keyState);
        }
        else {
            Game.releasedKeys = (mask | Game.releasedKeys);
        }
    }
    
    public final void keyRepeated(final int keyCode) {
        if (Game.delayCounter > 0) {
            return;
        }
        Game.keyState = MainCanvas.mapKey(keyCode);
    }
    
    protected final void pointerPressed(final int x, final int y) {
        if (Game.delayCounter > 0) {
            return;
        }
        Game.keyState = MainCanvas.mapKey(translatePointer(x, y));
    }
    
    protected final void pointerReleased(final int x, final int y) {
        final int mask = MainCanvas.mapKey(translatePointer(x, y));
        if ((Game.heldKeyMask & mask) != 0) {
            Game.keyState = (Game.keyState & mask ^ Game.keyState);
        }
        else {
            Game.releasedKeys = (mask | Game.releasedKeys);
        }
    }
    
    protected final void pointerDragged(final int x, final int y) {
        if (Game.delayCounter > 0) {
            return;
        }
        Game.keyState = MainCanvas.mapKey(translatePointer(x, y));
    }
    
    // Maps touch positions to key codes: the soft keys, and the on-screen keypad in screen state 7
    private static int translatePointer(final int x, final int y) {
        // Bounds are exclusive, so a touch on an edge pixel maps to nothing. The soft-key strips,
        // x 1..39 and 201..239 at y 301..319, are tested before any keypad area.
        if (x <= 0 || y <= 300 || x >= 40 || y >= 320) {
            if (x <= 200 || y <= 300 || x >= 240 || y >= 320) {
                switch (Game.gameState) {
                    case 7: {
                        // The values returned here are the standard MIDP Canvas key codes for *,
                        // 0, #, 1, 3, 7 and 9.
                        if (x <= 58 || y <= 270 || x >= 83 || y >= 295) {
                            if (x <= 108 || y <= 270 || x >= 133 || y >= 295) {
                                if (x <= 158 || y <= 270 || x >= 183 || y >= 295) {
                                    if (x <= 41 || y <= 295 || x >= 65 || y >= 320) {
                                        if (x <= 75 || y <= 295 || x >= 100 || y >= 320) {
                                            if (x <= 141 || y <= 295 || x >= 166 || y >= 320) {
                                                if (x <= 176 || y <= 295 || x >= 200 || y >= 320) {
                                                    break;
                                                }
                                                return KEY_NUM9;
                                            }
                                            else {
                                                return KEY_NUM7;
                                            }
                                        }
                                        else {
                                            return KEY_NUM3;
                                        }
                                    }
                                    else {
                                        return KEY_NUM1;
                                    }
                                }
                                else {
                                    return KEY_POUND;
                                }
                            }
                            else {
                                return KEY_NUM0;
                            }
                        }
                        else {
                            return KEY_STAR;
                        }
                    }
                    default:
                        break;
                }
                // 0 is returned for touches outside every area.
                return 0;
            }
            return -7;
        }
        return -6;
    }
    
    @Override
    protected final void hideNotify() {
        // Hiding the canvas pauses the game, and showing it again clears the pause.
        MainCanvas.pause();
    }
    
    @Override
    protected final void showNotify() {
        MainCanvas.clearHidden();
    }
}
