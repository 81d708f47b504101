/*
 * Sets up a full-screen MIDP canvas, snaps the reported screen height to a few layout heights, and
 * keeps screen, font and option state in static fields. Other classes read these fields;
 * MessageBar, for example, sizes its panel from screenWidth, screenHeight and lineSpacing. The
 * font is measured once in the static initializers. The screen fields hold real values only after
 * the constructor has run. mapKey turns raw key codes into the game's codes using smallScreen and
 * the device model.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
    static int screenWidth;
    static int screenHeight;
    // true 为小屏分辩率
    static boolean smallScreen;
    static boolean paused;
    static int glyphWidth;
    static Font font;
    static boolean soundEnabled;
    static boolean vibrateEnabled;
    static boolean showFps;
    static boolean debugMode;
    static Random random = new Random();
    /**
     * The MIDP constants 0, 0 and 8 select the system face, plain style and small size. The width
     * of one CJK character sets both glyphWidth and cellWidth.
     */
    static int cellWidth = glyphWidth = (font = Font.getFont(0, 0, 8)).stringWidth("宽");
    /**
     * This must stay below the line above: static fields initialize in text order, so placed
     * earlier it would read glyphWidth as 0. It adds a quarter in integer math, so a glyphWidth of
     * 12 gives 15.
     */
    static int lineSpacing = glyphWidth + glyphWidth / 4;
    static boolean needsRepaint;

    public GameCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // 分辨率修正
        if (screenWidth == 176 && screenHeight == 144) {
            screenHeight = 208;
        }
        if (screenHeight == 144 && screenWidth == 128) {
            screenHeight = 160;
        }
        // The checks run in order, and each sees the height left by the ones before. 176x144
        // becomes 208 and stays there, 128x144 becomes 160, and 179 becomes 205. Other heights
        // from 161 to 207 become 204, 129 to 150 (for example 240x144) becomes 149, 127 becomes
        // 128, and anything below 127 becomes 116.
        if (screenHeight == 179) {
            screenHeight = 205;
        } else if (screenHeight > 160 && screenHeight < 208) {
            screenHeight = 204;
        }
        if (screenHeight > 128 && screenHeight <= 150) {
            screenHeight = 149;
        }
        if (screenHeight == 127) {
            screenHeight = 128;
        }
        if (screenHeight < 127) {
            screenHeight = 116;
        }
        // Only these produced heights set smallScreen; 208, 160, 128 and taller screens leave it
        // unchanged, and nothing here sets it back to false.
        if (screenHeight == 204 || screenHeight == 205 || screenHeight == 149 || screenHeight == 116) {
            smallScreen = true;
        }
    }

    protected void paint(Graphics g) {
    }

    // 按键扫描
    public static int mapKey(int keyCode) {
        // Uses the absolute value, so a key code and its negation map the same way.
        int code = Math.abs(keyCode);
        // On small screens, codes 1, 2, 5 and 6 are remapped and returned at once, so the model
        // checks below never see them.
        if (smallScreen) {
            switch (code) {
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 5:
                    return 4;
                case 6:
                    return 2;
            }
        }
        // Exactly one of these two tables runs. They differ only in 21 and 22, which swap between
        // codes 6 and 7, and unmatched codes fall through to the next check.
        if (DeviceInfo.isModel("E2") || DeviceInfo.isModel("V8")) {
            switch (code) {
                case 10:
                case 22:
                    return 7;
                case 11:
                case 21:
                    return 6;
                case 20:
                    return 5;
            }
        } else {
            switch (code) {
                case 10:
                case 21:
                    return 7;
                case 11:
                case 22:
                    return 6;
                case 20:
                    return 5;
            }
        }
        // These tables map further raw codes to Canvas keypad constants. The second model is
        // matched by exact equality on DeviceInfo.model, not through isModel.
        if (DeviceInfo.isModel("E62")) {
            switch (code) {
                case 98:
                    return KEY_NUM8;
                case 102:
                    return KEY_NUM4;
                case 104:
                    return KEY_NUM6;
                case 106:
                    return KEY_POUND;
                case 109:
                    return KEY_NUM0;
                case 110:
                    return KEY_NUM9;
                case 114:
                    return KEY_NUM1;
                case 116:
                    return KEY_NUM2;
                case 117:
                    return KEY_STAR;
                case 118:
                    return KEY_NUM7;
                case 121:
                    return KEY_NUM3;
            }
        } else if (DeviceInfo.model.equals("W958c")) {
            switch (code) {
                // The code is never negative after Math.abs, so the -4 and -3 cases cannot match.
                case -4:
                    return KEY_POUND;
                case -3:
                    return KEY_STAR;
                case 32:
                    return KEY_NUM0;
                case 98:
                case 118:
                    return KEY_NUM8;
                case 99:
                case 120:
                    return KEY_NUM7;
                case 100:
                case 102:
                    return KEY_NUM4;
                case 101:
                case 114:
                    return KEY_NUM1;
                case 103:
                case 104:
                    return KEY_NUM5;
                case 105:
                case 117:
                    return KEY_NUM3;
                case 106:
                case 107:
                    return KEY_NUM6;
                case 109:
                case 110:
                    return KEY_NUM9;
                case 116:
                case 121:
                    return KEY_NUM2;
            }
        }
        // Any code that no table matched comes back as its absolute value, so -50 gives 50.
        return code;
    }

}
