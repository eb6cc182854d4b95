package main;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Canvas that forwards painting and each run() call to cMIDlet.controller. Key and touch events
 * become bit masks in Game.keyState and Game.releaseCount.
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
    public final void keyPressed(final int n) {
        if (Game.delayCounter > 0) {
            return;
        }
        Game.keyState = MainCanvas.mapKey(n);
    }
    
    /**
     * Releases are never blocked by Game.delayCounter, so a key pressed before blocking can still be
     * cleared.
     */
    public final void keyReleased(final int n) {
        int n2;
        // A key in Game.heldKeyMask is removed from keyState: (p & m) ^ p equals p & ~m, so p
        // 0110 with m 0100 gives 0010. Any other key is added to releaseCount.
        if ((Game.heldKeyMask & (n2 = MainCanvas.mapKey(n))) != 0x0) {
            final int pressed = Game.keyState;
            Game.keyState = (pressed & n2 ^ pressed);
        }
        else {
            Game.releaseCount = (n2 | Game.releaseCount);
        }
    }
    
    public final void keyRepeated(final int n) {
        if (Game.delayCounter > 0) {
            return;
        }
        Game.keyState = MainCanvas.mapKey(n);
    }
    
    protected final void pointerPressed(final int n, final int n2) {
        if (Game.delayCounter > 0) {
            return;
        }
        Game.keyState = MainCanvas.mapKey(translatePointer(n, n2));
    }
    
    protected final void pointerReleased(final int n, final int n2) {
        final int keyToMask;
        if ((Game.heldKeyMask & (keyToMask = MainCanvas.mapKey(translatePointer(n, n2)))) != 0x0) {
            Game.keyState = (Game.keyState & keyToMask ^ Game.keyState);
        }
        else {
            Game.releaseCount = (keyToMask | Game.releaseCount);
        }
    }
    
    protected final void pointerDragged(final int n, final int n2) {
        if (Game.delayCounter > 0) {
            return;
        }
        Game.keyState = MainCanvas.mapKey(translatePointer(n, n2));
    }
    
    // Maps touch positions to key codes: the soft keys, and the on-screen keypad in screen state 7
    private static int translatePointer(final int n, final int n2) {
        // Bounds are exclusive, so a touch on an edge pixel maps to nothing. The soft-key strips,
        // x 1..39 and 201..239 at y 301..319, are tested before any keypad area.
        if (n <= 0 || n2 <= 300 || n >= 40 || n2 >= 320) {
            if (n <= 200 || n2 <= 300 || n >= 240 || n2 >= 320) {
                switch (Game.gameState) {
                    case 7: {
                        // The values returned here are the standard MIDP Canvas key codes for *,
                        // 0, #, 1, 3, 7 and 9.
                        if (n <= 58 || n2 <= 270 || n >= 83 || n2 >= 295) {
                            if (n <= 108 || n2 <= 270 || n >= 133 || n2 >= 295) {
                                if (n <= 158 || n2 <= 270 || n >= 183 || n2 >= 295) {
                                    if (n <= 41 || n2 <= 295 || n >= 65 || n2 >= 320) {
                                        if (n <= 75 || n2 <= 295 || n >= 100 || n2 >= 320) {
                                            if (n <= 141 || n2 <= 295 || n >= 166 || n2 >= 320) {
                                                if (n <= 176 || n2 <= 295 || n >= 200 || n2 >= 320) {
                                                    break;
                                                }
                                                return 57;
                                            }
                                            else {
                                                return 55;
                                            }
                                        }
                                        else {
                                            return 51;
                                        }
                                    }
                                    else {
                                        return 49;
                                    }
                                }
                                else {
                                    return 35;
                                }
                            }
                            else {
                                return 48;
                            }
                        }
                        else {
                            return 42;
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
