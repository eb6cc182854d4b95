/*
 * Draws the game's two-button dialogs and a paged text box into Game.screenGraphics, and draws
 * sprites from a fixed table of offsets and frame numbers. confirm and choose each draw one frame
 * of a dialog and read keys through MainCanvas.isPressed. They return 0 until a button is chosen,
 * so a caller runs them once per frame until the result is nonzero. Between frames, the
 * highlighted button is kept in the instance field currentOption, and long prompts advance through
 * DialogBox paging on Input.tick. Loading the class also constructs an Initializer through the
 * static block.
 */
package main;

import unnamed.DialogBox;
import unnamed.Painter;
import unnamed.ScreenInfo;
import unnamed.Input;

/**
 * Draws the two-button dialogs and the message box, and holds the sprite layout table used by
 * drawSprite. currentOption is the highlighted button, 0 for left or 1 for right. It returns to 0
 * whenever a dialog closes, so the next dialog opens on the left button.
 */
public final class MenuScreen {
    /**
     * Every write in this class stores 0 or 1, so the two highlight branches in confirm and choose
     * cover every value it can hold.
     */
    private int currentOption = 0;
    // Triples of x offset, y offset and frame index
    private final int[] frameLayout;
    
    /**
     * Builds frameLayout once per instance; drawSprite only reads it, and nothing in this class
     * changes it later.
     */
    public MenuScreen() {
        super();
        // 381 entries make 127 triples, so drawSprite accepts indices 0 to 126. Entries not
        // assigned below stay 0. For example, triple 0 is (0, 71, frame 0) and triple 1 is (0,
        // 283, frame 1).
        final int[] layout = new int[381];
        layout[1] = 71;
        layout[4] = 283;
        layout[5] = 1;
        layout[6] = 1;
        layout[8] = 2;
        layout[9] = 54;
        layout[10] = 77;
        layout[11] = 3;
        layout[12] = 51;
        layout[13] = 77;
        layout[14] = 4;
        layout[15] = 20;
        layout[16] = 238;
        layout[17] = 5;
        layout[18] = 20;
        layout[19] = 238;
        layout[20] = 6;
        layout[21] = 1;
        layout[22] = 65;
        layout[23] = 7;
        layout[24] = 1;
        layout[25] = 65;
        layout[26] = 8;
        layout[27] = 1;
        layout[28] = 65;
        layout[29] = 9;
        layout[30] = 1;
        layout[31] = 65;
        layout[32] = 10;
        layout[33] = 21;
        layout[34] = 78;
        layout[35] = 11;
        layout[36] = 89;
        layout[37] = 86;
        layout[38] = 12;
        layout[39] = 89;
        layout[40] = 86;
        layout[41] = 13;
        layout[42] = 89;
        layout[43] = 86;
        layout[44] = 14;
        layout[45] = 89;
        layout[46] = 86;
        layout[47] = 15;
        layout[48] = 89;
        layout[49] = 86;
        layout[50] = 16;
        layout[51] = 89;
        layout[52] = 86;
        layout[53] = 17;
        layout[54] = 89;
        layout[55] = 86;
        layout[56] = 18;
        layout[57] = 89;
        layout[58] = 86;
        layout[59] = 19;
        layout[60] = 89;
        layout[61] = 86;
        layout[62] = 20;
        layout[63] = 89;
        layout[64] = 86;
        layout[65] = 21;
        layout[66] = 89;
        layout[67] = 86;
        layout[68] = 22;
        layout[69] = 89;
        layout[70] = 86;
        layout[71] = 23;
        layout[72] = 89;
        layout[73] = 86;
        layout[74] = 24;
        layout[75] = 89;
        layout[76] = 86;
        layout[77] = 25;
        layout[78] = 89;
        layout[79] = 86;
        layout[80] = 26;
        layout[81] = 89;
        layout[82] = 86;
        layout[83] = 27;
        layout[85] = 80;
        layout[86] = 28;
        layout[88] = 114;
        layout[89] = 31;
        layout[91] = 80;
        layout[92] = 58;
        layout[94] = 80;
        layout[95] = 59;
        layout[96] = 3;
        layout[97] = 112;
        layout[98] = 32;
        layout[99] = 3;
        layout[100] = 112;
        layout[101] = 33;
        layout[102] = 3;
        layout[103] = 112;
        layout[104] = 34;
        layout[105] = 3;
        layout[106] = 112;
        layout[107] = 35;
        layout[108] = 3;
        layout[109] = 112;
        layout[110] = 36;
        layout[111] = 3;
        layout[112] = 112;
        layout[113] = 37;
        layout[114] = 3;
        layout[115] = 112;
        layout[116] = 38;
        layout[117] = 3;
        layout[118] = 112;
        layout[119] = 39;
        layout[120] = 3;
        layout[121] = 112;
        layout[122] = 40;
        layout[123] = 3;
        layout[124] = 112;
        layout[125] = 41;
        layout[126] = 3;
        layout[127] = 112;
        layout[128] = 42;
        layout[129] = 3;
        layout[130] = 112;
        layout[131] = 43;
        // Triple 44 (entries 132 to 134) is (-5, 112, frame 44), so drawSprite(100, 0, 44) draws
        // frame 44 at (95, 112). A negative x offset moves the frame left, and a negative y
        // offset, as in triple 59 below, moves it up.
        layout[132] = -5;
        layout[133] = 112;
        layout[134] = 44;
        layout[135] = -5;
        layout[136] = 112;
        layout[137] = 45;
        layout[138] = -5;
        layout[139] = 112;
        layout[140] = 46;
        layout[141] = -5;
        layout[142] = 112;
        layout[143] = 47;
        layout[144] = -5;
        layout[145] = 112;
        layout[146] = 48;
        layout[147] = -5;
        layout[148] = 112;
        layout[149] = 49;
        layout[150] = -5;
        layout[151] = 112;
        layout[152] = 50;
        layout[153] = -5;
        layout[154] = 112;
        layout[155] = 51;
        layout[156] = -5;
        layout[157] = 112;
        layout[158] = 52;
        layout[159] = -5;
        layout[160] = 112;
        layout[161] = 53;
        layout[162] = -5;
        layout[163] = 112;
        layout[164] = 54;
        layout[165] = -5;
        layout[166] = 112;
        layout[167] = 55;
        layout[168] = -5;
        layout[169] = 112;
        layout[170] = 56;
        layout[171] = -5;
        layout[172] = 112;
        layout[173] = 57;
        layout[176] = 60;
        layout[177] = 16;
        layout[178] = -16;
        // Frames can be reused under other offsets: frame 38 is in triple 59 (entries 177 to 179)
        // at (16, -16) and again in triple 67 (entries 201 to 203).
        layout[179] = 38;
        layout[180] = 16;
        layout[181] = -16;
        layout[182] = 39;
        layout[183] = 16;
        layout[184] = -16;
        layout[185] = 40;
        layout[186] = 16;
        layout[187] = -16;
        layout[188] = 41;
        layout[189] = 16;
        layout[190] = -16;
        layout[191] = 42;
        layout[192] = 16;
        layout[193] = -16;
        layout[194] = 43;
        layout[195] = 142;
        layout[196] = 4;
        layout[197] = 29;
        layout[198] = 142;
        layout[199] = 25;
        layout[200] = 30;
        layout[201] = 16;
        layout[202] = -16;
        layout[203] = 38;
        layout[204] = 16;
        layout[205] = -16;
        layout[206] = 51;
        layout[207] = 16;
        layout[208] = -16;
        layout[209] = 52;
        layout[210] = 16;
        layout[211] = -16;
        layout[212] = 53;
        layout[213] = 16;
        layout[214] = -16;
        layout[215] = 54;
        layout[216] = 16;
        layout[217] = -16;
        layout[218] = 55;
        layout[219] = 16;
        layout[220] = -16;
        layout[221] = 56;
        layout[222] = 16;
        layout[223] = -16;
        layout[224] = 57;
        // From here many triples set only the frame. For example, triple 75 (entries 225 to 227)
        // is (0, 0, frame 61), which draws exactly at the (x, y) passed to drawSprite.
        layout[227] = 61;
        layout[230] = 62;
        layout[233] = 63;
        layout[236] = 64;
        layout[239] = 65;
        layout[242] = 66;
        layout[245] = 67;
        layout[248] = 68;
        layout[251] = 69;
        layout[254] = 70;
        layout[257] = 71;
        layout[260] = 72;
        layout[263] = 73;
        layout[266] = 74;
        layout[269] = 75;
        layout[272] = 76;
        layout[273] = 1;
        layout[274] = 65;
        layout[275] = 77;
        layout[278] = 78;
        layout[281] = 79;
        layout[284] = 80;
        layout[285] = 167;
        layout[286] = 236;
        layout[287] = 81;
        layout[288] = 1;
        layout[289] = 65;
        layout[290] = 82;
        layout[291] = 60;
        layout[292] = 260;
        layout[293] = 83;
        layout[294] = 31;
        layout[295] = 64;
        layout[296] = 84;
        layout[297] = 39;
        layout[298] = 70;
        layout[299] = 44;
        layout[300] = 39;
        layout[301] = 70;
        layout[302] = 45;
        layout[303] = 39;
        layout[304] = 70;
        layout[305] = 46;
        layout[306] = 39;
        layout[307] = 70;
        layout[308] = 47;
        layout[309] = 39;
        layout[310] = 70;
        layout[311] = 48;
        layout[312] = 39;
        layout[313] = 70;
        layout[314] = 49;
        layout[315] = 39;
        layout[316] = 70;
        layout[317] = 50;
        layout[320] = 30;
        layout[321] = 1;
        layout[322] = 65;
        layout[323] = 85;
        layout[324] = 1;
        layout[325] = 65;
        layout[326] = 86;
        layout[329] = 88;
        layout[332] = 87;
        layout[335] = 89;
        layout[338] = 90;
        layout[341] = 91;
        layout[344] = 92;
        layout[347] = 93;
        layout[350] = 94;
        layout[353] = 95;
        layout[356] = 96;
        layout[359] = 97;
        layout[362] = 98;
        layout[365] = 99;
        layout[368] = 100;
        layout[370] = 50;
        layout[371] = 101;
        layout[373] = 50;
        layout[374] = 102;
        // Triples 125 and 126 are (219, 50, frame 103) and (219, 50, frame 104), the last two that
        // drawSprite can reach.
        layout[375] = 219;
        layout[376] = 50;
        layout[377] = 103;
        layout[378] = 219;
        layout[379] = 50;
        layout[380] = 104;
        frameLayout = layout;
    }

    /**
     * Draws prompt above buttons labeled leftLabel and rightLabel and handles one frame of input.
     * Returns 0 while undecided. Returns 1 when the 49184 keys are pressed with the left button highlighted,
     * and 2 for the right button or the 65536 key. Call it each frame until the result is nonzero.
     */
    public final int confirm(final String prompt, final String leftLabel, final String rightLabel) {
        // Three nested boxes, each inset from the one before: x 32, 35, 37 with widths 176, 170,
        // 166. The innermost, 24 pixels high, holds the prompt.
        Painter.drawBox(Game.screenGraphics, 32, 129, 176, 62, 3539459, 16737792);
        Painter.drawBox(Game.screenGraphics, 35, 132, 170, 56, 16737792, 13382400);
        Painter.drawBox(Game.screenGraphics, 37, 134, 166, 24, 13382400, 16777215);
        // Shifts bind looser than + and -, so x is (70 + charWidth) >> 1, giving 38 when charWidth
        // is 6. y is 134 + ((24 - fontHeight) >> 1), giving 138 for fontHeight 16. The area is
        // only fontHeight high, so a long prompt shows one line at a time and relies on the paging
        // below.
        DialogBox.drawWrapped(Game.screenGraphics, prompt, 6236679, 240 - (174 - ScreenInfo.charWidth) + 4 >> 1, 134 + (24 - ScreenInfo.fontHeight >> 1), 176 - ScreenInfo.charWidth, ScreenInfo.fontHeight);
        // The highlight box sits under the label of the current button: x 40 for left and 147 for
        // right, both 54 by 25 at y 159.
        if (currentOption == 0) {
            Painter.drawBox(Game.screenGraphics, 40, 159, 54, 25, 6236679, 8379046);
        }
        else if (currentOption == 1) {
            Painter.drawBox(Game.screenGraphics, 147, 159, 54, 25, 6236679, 8379046);
        }
        // Labels are centered in their button: a label 30 pixels wide starts at 40 + (24 >> 1) =
        // 52. A label wider than 54 gets a negative offset and starts left of the button.
        DialogBox.drawOutlinedText(Game.screenGraphics, leftLabel, 40 + (54 - ScreenInfo.font.stringWidth(leftLabel) >> 1), 159 + (25 - ScreenInfo.fontHeight >> 1), 16776967, 4600143, 20);
        DialogBox.drawOutlinedText(Game.screenGraphics, rightLabel, 147 + (54 - ScreenInfo.font.stringWidth(rightLabel) >> 1), 159 + (25 - ScreenInfo.fontHeight >> 1), 16776967, 4600143, 20);
        // Pages of a long prompt advance on their own, only on ticks where Input.tick(10) holds.
        if (DialogBox.hasMorePages() && Input.tick(10)) {
            DialogBox.nextPage();
        }
        // 49184 is tested before 65536, so if both are pressed, the highlighted button decides the
        // result. Either way, currentOption goes back to 0 before returning.
        if (MainCanvas.isPressed(49184)) {
            // Only the branches that close the dialog call resetScroll; moving between buttons
            // leaves the prompt's paging where it is.
            DialogBox.resetScroll(false);
            if (currentOption == 0) {
                currentOption = 0;
                return 1;
            }
            currentOption = 0;
            return 2;
        }
        else {
            if (MainCanvas.isPressed(65536)) {
                DialogBox.resetScroll(false);
                currentOption = 0;
                return 2;
            }
            // Unlike choose, these keys set the option directly rather than stepping it. If both
            // are pressed, 4112 wins and selects the left button.
            if (MainCanvas.isPressed(4112)) {
                currentOption = 0;
            }
            else if (MainCanvas.isPressed(8256)) {
                currentOption = 1;
            }
            return 0;
        }
    }
    
    /**
     * Same result codes as confirm, but with no prompt and no paging, on a smaller box. There is
     * no 65536 shortcut, so 2 comes only from moving right with 8256 and then pressing 49184. It
     * is called each frame until it returns nonzero.
     */
    public final int choose(final String leftLabel, final String rightLabel) {
        Painter.drawBox(Game.screenGraphics, 38, 139, 164, 42, 3539459, 16737792);
        Painter.drawBox(Game.screenGraphics, 41, 142, 158, 36, 16737792, 13382400);
        if (currentOption == 0) {
            Painter.drawBox(Game.screenGraphics, 46, 149, 46, 25, 6236679, 8379046);
        }
        else if (currentOption == 1) {
            Painter.drawBox(Game.screenGraphics, 138, 149, 46, 25, 6236679, 8379046);
        }
        // Buttons here are 46 pixels wide, at x 46 and 138. A label 26 pixels wide starts at 46 +
        // (20 >> 1) = 56.
        DialogBox.drawOutlinedText(Game.screenGraphics, leftLabel, 46 + (46 - ScreenInfo.font.stringWidth(leftLabel) >> 1), 149 + (25 - ScreenInfo.fontHeight >> 1), 16776967, 4600143, 20);
        DialogBox.drawOutlinedText(Game.screenGraphics, rightLabel, 138 + (46 - ScreenInfo.font.stringWidth(rightLabel) >> 1), 149 + (25 - ScreenInfo.fontHeight >> 1), 16776967, 4600143, 20);
        if (MainCanvas.isPressed(49184)) {
            DialogBox.resetScroll(false);
            if (currentOption == 0) {
                currentOption = 0;
                return 1;
            }
            if (currentOption == 1) {
                currentOption = 0;
                return 2;
            }
        }
        else if (MainCanvas.isPressed(4112)) {
            // Stepping with bounds keeps currentOption within 0..1. Pressing 4112 on the left
            // button, or 8256 on the right, leaves it unchanged.
            if (currentOption > 0) {
                currentOption--;
            }
        }
        else if (MainCanvas.isPressed(8256)) {
            if (currentOption < 1) {
                currentOption++;
            }
        }
        return 0;
    }
    
    /**
     * Draws text in a box of this width and height whose top is at y top. The text is centered
     * within a 240-pixel width.
     */
    public static void drawTextBox(final String text, final int width, final int height, final int top) {
        // The overlay is drawn first so the text lies on top of it.
        Painter.drawOverlay(Game.screenGraphics);
        // The text height is height - 6 rounded down to whole lines. With height 60 and fontHeight 16
        // that gives 48, so the text starts 6 pixels below top. If height - 6 is less than
        // fontHeight, no line fits. The width of one glyph is taken off width as a margin.
        DialogBox.drawWrapped(Game.screenGraphics, text, 0, 240 - (width - 2 - ScreenInfo.charWidth) + 4 >> 1, top + (height - (height - 6) / ScreenInfo.fontHeight * ScreenInfo.fontHeight >> 1), width - ScreenInfo.charWidth, (height - 6) / ScreenInfo.fontHeight * ScreenInfo.fontHeight);
        // Paging works as in confirm, with Input.tick(16) in place of 10.
        if (DialogBox.hasMorePages() && Input.tick(16)) {
            DialogBox.nextPage();
        }
    }
    
    static void reset(final int n, final int n2) {
        // Both phases are folded into 0 or 1 and phaseCounter restarts. A negative phase stays
        // negative, since in Java -3 % 2 is -1.
        Game.blinkPhase %= 2;
        Game.pulsePhase %= 2;
        Game.phaseCounter = 0;
    }
    
    /**
     * Draws the frame stored in triple index, offset from (x, y). An index outside 0..126 throws
     * ArrayIndexOutOfBoundsException.
     */
    final void drawSprite(final int x, final int y, final int index) {
        // drawSprite(10, 20, 1) reads entries 3 to 5, which are (0, 283, 1), and draws frame 1 at
        // (10, 303), with both boolean arguments false.
        Game.musterAnimation.draw(x + frameLayout[index * 3], y + frameLayout[index * 3 + 1], false, false, frameLayout[index * 3 + 2]);
    }
    
    static {
        // Runs once, when MenuScreen is first initialized and before any instance exists. The new
        // Initializer is not stored.
        new Initializer();
    }
}
