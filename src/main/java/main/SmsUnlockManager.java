/*
 * Runs a modal payment dialog that unlocks game content once the player agrees to send paid text
 * messages. activate restores saved progress from the record store, and fetches numbers, texts and
 * prices through ConfigLoader when none are stored, then opens the dialog. The game calls
 * updateState every frame; it draws the current prompt, reads keys and moves a small state machine
 * until it returns false. A free message to the primary number may come first, then paid messages
 * go to the secondary number through SmsGateway, whose static sentCount tracks progress. saveState
 * and loadState keep uses, prices and numbers in one record so a partly paid purchase survives a
 * restart.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.ConfigData;
import unnamed.ConfigLoader;
import unnamed.DialogBox;
import unnamed.Painter;
import unnamed.ScreenInfo;
import unnamed.SmsGateway;

public final class SmsUnlockManager {
    /**
     * One shared gateway instance handles both the free send and the paid sends; busy status and
     * results are read back through SmsGateway's static methods.
     */
    private static SmsGateway smsGateway = new SmsGateway();
    /**
     * True while the dialog is open; updateState returns it so the caller knows when to stop
     * routing frames here.
     */
    private static boolean active;
    /**
     * Set by completeUnlock when item 3 is paid for, and persisted by saveState and loadState.
     */
    static boolean paymentCompleted;
    // "wj" marks a number or text that has not been loaded yet
    private static String secondaryNumber;
    private static String secondaryText;
    private static String primaryNumber;
    private static String primaryText;
    private static String serviceNotice;
    /**
     * Set when the free offer (state 6) is chosen, so it is offered at most once per dialog; it
     * also adds the notice line about the free message to the price prompt.
     */
    private static boolean freeMessageUsed;
    /**
     * True after the free message went through, so the free offer is not shown again until the
     * dialog ends or fails.
     */
    private static boolean receiving;
    /**
     * promptPrefixes, requestCodes and remainingUses are parallel arrays indexed by itemIndex.
     */
    private static String[] promptPrefixes;
    /**
     * The value for the current item is passed as the last argument to ConfigLoader.load.
     */
    private static int[] requestCodes;
    /**
     * A value of -1 is never decremented, because completeUnlock only lowers positive values; 1
     * allows one unlock, and 0 makes both prompt states show the already-enabled message.
     */
    private static int[] remainingUses;
    /**
     * The price prompt shows messageCount times unitPrice as the total; for example, 2 messages at
     * 2 each gives 4.
     */
    private static int messageCount;
    private static int unitPrice;
    private static int itemIndex;
    /**
     * Dialog step: 0 price prompt, 1 waiting for yes or no, 2 sending, 3 success, 4 failure, 5
     * declined, 6 free offer, 7 free message in flight, 8 free message failed.
     */
    private static int state;
    /**
     * Makes the success screen spend one frame arming before the close keys are checked.
     */
    private static boolean confirmPending;

    static {
        active = false;
        paymentCompleted = false;
        secondaryNumber = "wj";
        secondaryText = "wj";
        primaryNumber = "wj";
        primaryText = "wj";
        serviceNotice = "wj";
        freeMessageUsed = false;
        receiving = false;
        promptPrefixes = new String[]{"\u3002", "", "", "恭喜您成功阻止僵尸入侵，游戏后面的内容更加精彩，多种强力炮塔，更多类型僵尸。立即激活游戏。", ""};
        requestCodes = new int[]{2, 2, 2, 4, 2};
        remainingUses = new int[]{-1, -1, -1, 1, -1};
        messageCount = 0;
        unitPrice = 0;
        itemIndex = 0;
        state = 0;
        confirmPending = false;
    }

    /**
     * Returns to the price prompt, or to the free offer when one is still possible. In state 7 it
     * is called while freeMessageUsed is already true, so the price prompt always follows.
     */
    private static void startFreeOffer() {
        DialogBox.resetScroll(false);
        state = 0;
        if (!freeMessageUsed && !receiving && !primaryNumber.equals("wj") && !primaryText.equals("wj")) {
            state = 6;
            freeMessageUsed = true;
        }
        active = true;
    }

    /**
     * Opens the dialog for item slot 3. The persisted sent count is read first so an interrupted
     * purchase resumes with the right number of messages left.
     */
    public static void activate(final int item) {
        DialogBox.resetScroll(false);
        SmsUnlockManager.itemIndex = 3;
        state = 0;
        SmsGateway.sentCount = SmsGateway.readSentCount();
        loadState();
        // Config is fetched only when both secondary fields still hold the marker after loading,
        // and it is saved at once so later launches reuse it.
        if (secondaryNumber.equals("wj") && secondaryText.equals("wj")) {
            final ConfigData data = ConfigLoader.load("491", "019", "01", "101", String.valueOf(requestCodes[itemIndex]));
            primaryNumber = data.getPrimaryNumber();
            primaryText = data.getPrimaryText();
            secondaryNumber = data.getSecondaryNumber();
            secondaryText = data.getSecondaryText();
            messageCount = data.getMessageCount();
            unitPrice = data.getUnitPrice();
            serviceNotice = data.getServiceNotice();
            saveState();
        }
        // The free offer is shown first only when the primary number and text were both supplied.
        if (!freeMessageUsed && !receiving && !primaryNumber.equals("wj") && !primaryText.equals("wj")) {
            state = 6;
            freeMessageUsed = true;
        }
        active = true;
    }

    /**
     * Draws one frame of the dialog and advances its state; must be called each frame while it
     * returns true.
     */
    public static boolean updateState() {
        if (active) {
            Painter.fillScreen(Game.screenGraphics, 536648);
            switch (state) {
                case 0:
                case 1: {
                    // Zero uses left means the item is already unlocked, so only the notice is
                    // shown and confirm closes the dialog.
                    if (remainingUses[itemIndex] == 0) {
                        drawPrompt("此功能已经开启，不用再次开启。                    ", 240, 200, 60);
                        if (DialogBox.isConfirmPressed()) {
                            state = 0;
                            active = false;
                            DialogBox.resetScroll(false);
                            break;
                        }
                        break;
                    }
                    else {
                        final StringBuffer sb = new StringBuffer();
                        sb.append(SmsUnlockManager.promptPrefixes[itemIndex]);
                        // For messageCount 2 and unitPrice 2, this reads as 4 in total, 2 messages
                        // at 2 each.
                        sb.append(new StringBuffer("需支付信息费").append(messageCount * unitPrice).append("元，需发送").append(messageCount).append("条短信，").append(unitPrice).append("元/条（不含通信费），合计").append(messageCount * unitPrice).append("元。是否支付？").toString());
                        sb.append("客服电话010-55500000。");
                        sb.append(SmsUnlockManager.serviceNotice);
                        // Shows progress as messageCount minus sentCount; with 1 of 2 sent, it
                        // asks for 1 more.
                        if (SmsGateway.sentCount >= 0) {
                            sb.append(new StringBuffer("您已成功发送").append(SmsGateway.sentCount).append("条短信。只需再发送").append(SmsUnlockManager.messageCount - SmsGateway.sentCount).append("条短信便可支付成功。").toString());
                        }
                        if (freeMessageUsed) {
                            sb.append("第一条为免费短息是用来接收游戏信息。");
                        }
                        drawPrompt(sb.toString(), 240, 200, 60);
                        // Choices appear only after the text is fully shown and confirmed. The
                        // first such frame moves state 0 to 1, and later frames in state 1 read
                        // the yes and no keys.
                        if (DialogBox.isConfirmPressed() && DialogBox.isComplete()) {
                            DialogBox.showChoices(Game.screenGraphics, "是", "否");
                            if (state == 1) {
                                if (MainCanvas.isPressed(32768)) {
                                    // When earlier sends already cover the count, such as a
                                    // restored sentCount of 2 for 2 messages, the unlock completes
                                    // without sending; otherwise only the difference is sent.
                                    if (SmsUnlockManager.messageCount - SmsGateway.sentCount <= 0) {
                                        completeUnlock();
                                        state = 3;
                                    }
                                    else {
                                        smsGateway.send(SmsUnlockManager.messageCount - SmsGateway.sentCount, secondaryNumber, secondaryText);
                                        state = 2;
                                    }
                                    DialogBox.resetScroll(false);
                                    break;
                                }
                                else if (MainCanvas.isPressed(65536)) {
                                    state = 5;
                                    break;
                                }
                                break;
                            }
                            else {
                                state = 1;
                                break;
                            }
                        }
                        break;
                    }
                }
                case 2: {
                    drawPrompt("发送中……", 240, 200, 60);
                    // Waits for both the player's confirm and the end of the send. On success with
                    // too few messages counted, it goes back to the prompt, which then shows how
                    // many are left.
                    if (DialogBox.isConfirmPressed() && !SmsGateway.isBusy()) {
                        DialogBox.resetScroll(false);
                        if (SmsGateway.getResult() == 0) {
                            if (SmsGateway.sentCount >= messageCount) {
                                completeUnlock();
                                break;
                            }
                            startFreeOffer();
                            break;
                        }
                        else {
                            state = 4;
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    drawPrompt("支付成功！祝您游戏愉快。", 240, 200, 60);
                    if (DialogBox.isConfirmPressed()) {
                        // The first confirmed frame only arms the flag, so a close needs a later
                        // frame with one of the close keys held.
                        if (!confirmPending) {
                            confirmPending = true;
                            break;
                        }
                        if (MainCanvas.isPressed(49184)) {
                            state = 0;
                            active = false;
                            DialogBox.resetScroll(false);
                            confirmPending = false;
                            receiving = false;
                            // Clears keys so the press that closes the dialog is not also handled
                            // by the game.
                            MainCanvas.clearKeys(0);
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 4: {
                    drawPrompt("支付失败！          ", 240, 200, 60);
                    if (DialogBox.isConfirmPressed()) {
                        state = 0;
                        receiving = false;
                        DialogBox.resetScroll(false);
                        break;
                    }
                    break;
                }
                case 5: {
                    if (DialogBox.isConfirmPressed()) {
                        // Declining item 3 also sets Game.gameState to 0.
                        switch (itemIndex) {
                            case 3: {
                                Game.gameState = 0;
                                break;
                            }
                        }
                        state = 0;
                        active = false;
                        freeMessageUsed = false;
                        receiving = false;
                        // If some messages were already sent, the loaded config is kept so the
                        // purchase can resume on the next activate; otherwise it is cleared so
                        // fresh config is fetched.
                        if (SmsGateway.sentCount <= 0) {
                            primaryNumber = "wj";
                            primaryText = "wj";
                            secondaryNumber = "wj";
                            secondaryText = "wj";
                            messageCount = 0;
                            unitPrice = 0;
                        }
                        saveState();
                        DialogBox.resetScroll(false);
                        break;
                    }
                    break;
                }
                case 6: {
                    if (remainingUses[itemIndex] == 0) {
                        drawPrompt("此功能已经开启，不用再次开启。                    ", 240, 200, 60);
                        if (DialogBox.isConfirmPressed()) {
                            state = 0;
                            active = false;
                            DialogBox.resetScroll(false);
                            break;
                        }
                        break;
                    }
                    else {
                        drawPrompt("《快乐农场之大战僵尸》请求许可接收游戏信息，需发送一条短信，此条短信免费。是否继续？", 240, 200, 60);
                        if (DialogBox.isConfirmPressed() && DialogBox.isComplete()) {
                            DialogBox.showChoices(Game.screenGraphics, "是", "否");
                            if (MainCanvas.isPressed(32768)) {
                                // Sends exactly one message to the primary number and waits in
                                // state 7 for the result.
                                smsGateway.send(1, primaryNumber, primaryText);
                                state = 7;
                                break;
                            }
                            else if (MainCanvas.isPressed(65536)) {
                                state = 5;
                                break;
                            }
                            break;
                        }
                        else {
                            break;
                        }
                    }
                }
                case 7: {
                    drawPrompt("接收中……", 240, 200, 60);
                    if (DialogBox.isConfirmPressed() && !SmsGateway.isBusy()) {
                        DialogBox.resetScroll(false);
                        if (SmsGateway.getResult() == 0) {
                            // Lowers the stored sent count by one after the free send, keeping
                            // that message out of the paid tally shown in the price prompt.
                            SmsGateway.setSentCount(--SmsGateway.sentCount);
                            startFreeOffer();
                            receiving = true;
                            break;
                        }
                        else {
                            state = 8;
                            break;
                        }
                    }
                    break;
                }
                case 8: {
                    drawPrompt("接收游戏信息失败！          ", 240, 200, 60);
                    if (DialogBox.isConfirmPressed()) {
                        // A failed free message returns to the free offer, where the player can
                        // retry or decline.
                        state = 6;
                        DialogBox.resetScroll(false);
                        break;
                    }
                    break;
                }
            }
        }
        return active;
    }

    /**
     * Completes a purchase and shows the success screen. Subtracting messageCount keeps any extra
     * sends for later; for example, sentCount 3 with messageCount 2 leaves 1. The config is
     * cleared so the next purchase fetches new numbers.
     */
    private static void completeUnlock() {
        switch (itemIndex) {
            case 3: {
                paymentCompleted = true;
                break;
            }
        }
        SmsGateway.sentCount -= messageCount;
        SmsGateway.setSentCount(SmsGateway.sentCount);
        if (remainingUses[itemIndex] > 0) {
            --remainingUses[itemIndex];
        }
        final String s = "wj";
        primaryNumber = s;
        primaryText = s;
        final String s2 = "wj";
        secondaryNumber = s2;
        secondaryText = s2;
        messageCount = 0;
        unitPrice = 0;
        receiving = false;
        freeMessageUsed = false;
        state = 3;
        saveState();
    }

    /**
     * Record layout: one int per remainingUses entry, the paid flag, messageCount, unitPrice, then
     * five UTF strings; loadState reads the same order, so both must change together.
     */
    public static void saveState() {
        byte[] record = null;
        RecordStore store;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < remainingUses.length; ++i) {
                dataOutputStream.writeInt(remainingUses[i]);
            }
            dataOutputStream.writeBoolean(paymentCompleted);
            dataOutputStream.writeInt(messageCount);
            dataOutputStream.writeInt(unitPrice);
            // Nulls are replaced by the marker because DataOutputStream.writeUTF throws on null.
            if (primaryNumber == null) {
                primaryNumber = "wj";
            }
            if (primaryText == null) {
                primaryText = "wj";
            }
            if (secondaryNumber == null) {
                secondaryNumber = "wj";
            }
            if (secondaryText == null) {
                secondaryText = "wj";
            }
            if (serviceNotice == null) {
                serviceNotice = "wj";
            }
            dataOutputStream.writeUTF(primaryNumber);
            dataOutputStream.writeUTF(primaryText);
            dataOutputStream.writeUTF(secondaryNumber);
            dataOutputStream.writeUTF(secondaryText);
            dataOutputStream.writeUTF(serviceNotice);
            record = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (Exception ex) {}
        try {
            store = RecordStore.openRecordStore("Tiger_DL_V1.0", true);
            // Only record id 1 is used: the first save adds it, and later saves overwrite it.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            }
            else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex2) {}
    }

    /**
     * Restores the fields written by saveState; opening with create set to true makes an empty
     * store on first run, in which case every field keeps its current value.
     */
    public static void loadState() {
        Object o = null;
        try {
            final RecordStore store;
            if ((store = RecordStore.openRecordStore("Tiger_DL_V1.0", true)).getNumRecords() > 0) {
                final byte[] record = store.getRecord(1);
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                for (int i = 0; i < remainingUses.length; ++i) {
                    remainingUses[i] = dataInputStream.readInt();
                }
                paymentCompleted = dataInputStream.readBoolean();
                messageCount = dataInputStream.readInt();
                unitPrice = dataInputStream.readInt();
                primaryNumber = dataInputStream.readUTF();
                primaryText = dataInputStream.readUTF();
                secondaryNumber = dataInputStream.readUTF();
                secondaryText = dataInputStream.readUTF();
                serviceNotice = dataInputStream.readUTF();
                System.out.println(new StringBuffer("load:Tel0 = ").append(primaryNumber).toString());
                System.out.println(new StringBuffer("load:M_Text0 = ").append(primaryText).toString());
                System.out.println(new StringBuffer("load:Tel = ").append(secondaryNumber).toString());
                System.out.println(new StringBuffer("load:M_Text = ").append(secondaryText).toString());
                System.out.println(new StringBuffer("load:MessageLike = ").append(messageCount).toString());
                System.out.println(new StringBuffer("load:buyPrice = ").append(unitPrice).toString());
                byteArrayInputStream.close();
                dataInputStream.close();
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Draws the panel and wrapped text for one prompt, then passes this frame's key presses to
     * DialogBox.
     */
    private static void drawPrompt(final String s, final int width, final int height, final int top) {
        Painter.drawPanel(Game.screenGraphics, 0, 60, 240, 200, new int[]{4263240, 16706981, 16706981, 9207808});
        // The text is centered by the width left over. For example, with charWidth 0 it starts at
        // (240 - 238 + 4) >> 1 = 3, with width 240.
        DialogBox.drawWrapped(Game.screenGraphics, s, 15597476, 240 - (238 - ScreenInfo.charWidth) + 4 >> 1, 66, 240 - ScreenInfo.charWidth, 192);
        // Keys in the first mask confirm when DialogBox reports confirm pressed and dismiss
        // otherwise; keys in the second mask cancel or dismiss under the same test.
        if (MainCanvas.isPressed(51488)) {
            if (DialogBox.isConfirmPressed()) {
                DialogBox.confirm();
            }
            else {
                DialogBox.dismiss();
            }
        }
        else if (MainCanvas.isPressed(1028)) {
            if (DialogBox.isConfirmPressed()) {
                DialogBox.cancel();
            }
            else {
                DialogBox.dismiss();
            }
        }
    }
}
