/*
 * Draws the menu and the info screen straight onto the canvas in paint, while the subclass draws a
 * game into an off-screen image that paint copies. The constructor starts a thread that wakes
 * every frameDelay milliseconds and, in states 8 and 10, calls drawFrame on that image, then asks
 * for a repaint. The frame and the key handlers hold the same lock, so a frame and a key never
 * interleave. Keys are routed by state: below 4 they move the menu selection and step row values,
 * 4 to 7 scroll the info text, 11 resumes, and the rest go to the subclass.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's shell: the menu, the info screen, the pause and the frame loop. The game itself comes
 * from the subclass through drawFrame, handleKeyPressed, handleKeyReleased, drawPauseTitle and
 * startGame.
 */
public abstract class MenuActions extends Canvas implements Runnable {
    // Screens, the values of state: 2 menu, 3 menu after a finished game, 6 info screen, 7 info
    // screen after a finished game, 8 a new board being set up (frames run until drawFrame opens
    // 10), 10 game running, 11 game paused. GameScreen.handleKeyPressed, which the shell calls in 8
    // and 10, turns 3 (set by leaveGame) into 7, and 6 into 2, in Тип 1-4.
    public int state;
    // The key code that pauses the running game.
    public int pauseKey;
    public Image background;
    /**
     * One array of option strings for each menu row; a row with a single string is an action
     * rather than a choice.
     */
    public String[][] rows;
    /**
     * values[row] is the index of the option the row shows and the value the game receives.
     */
    public int[] values;
    public Image logo;
    public int logoColour;
    public String title;
    public int textColour;
    public int backgroundColour;
    /**
     * Milliseconds the frame loop sleeps between frames.
     */
    public int frameDelay;
    public int selected;
    /**
     * Pixels by which the info screen is moved up.
     */
    public int scroll;
    /**
     * Full height of the info screen's content, set by paint and used to bound scroll.
     */
    public int textHeight;
    public String[] lines = new String[0];
    /**
     * Canvas-sized image the game draws into; paint copies it in every state from 8 up.
     */
    public Image buffer;
    public Graphics bufferGraphics;

    public MenuActions(String[][] rows, Image logo, String title, int textColour, int backgroundColour, int frameDelay) {
        this.rows = rows;
        this.values = new int[rows.length];
        this.logo = logo;
        this.title = title;
        this.textColour = textColour;
        this.backgroundColour = backgroundColour;
        this.frameDelay = frameDelay;
        this.buffer = Image.createImage(this.getWidth(), this.getHeight());
        this.bufferGraphics = this.buffer.getGraphics();
        // The thread runs run() for as long as the application lives, since its loop has no exit.
        new Thread(this).start();
    }

    public abstract void drawFrame(Graphics graphics);

    public abstract void handleKeyPressed(int keyCode);

    public abstract void handleKeyReleased(int code);

    public abstract void drawPauseTitle(Graphics graphics);

    public abstract void startGame(Graphics graphics, int[] config);

    /**
     * Sets the picture the info screen shows on a block of colour; if the resource cannot be read,
     * logo becomes null and the info screen leaves it out.
     */
    public final void loadImage(String path, int colour) {
        this.logoColour = colour;
        try {
            this.logo = Image.createImage(path);
        }
        catch(IOException missing) {
            this.logo = null;
        }
    }

    public final int getValue(int row) {
        return this.values[row];
    }

    public final void setValue(int row, int value) {
        this.values[row] = value;
    }

    public final void openScreen(int screen) {
        this.state = screen;
        // Each screen opens at its top.
        this.scroll = 0;
    }

    public final boolean isGameActive() {
        return this.state == 10;
    }

    // Leaves the finished game for the shell's screens.
    public final void leaveGame() {
        this.state = 3;
    }

    // Back: from the game, the pause or the info screen to the menu; from the menu, exit.
    public final void goBack() {
        if(this.state < 4) {
            BlockAwayMidlet midlet = (BlockAwayMidlet)AppSetup.midlet;
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
            return;
        }

        this.openScreen(2);
    }

    // Row 0 starts the game, a row with several options steps to the next one, any other row opens
    // the info screen with these lines.
    public final void handleAction(int row, String[] lines, Graphics graphics) {
        if(row == 0) {
            // The values are copied, so the game keeps the options it started with even if the
            // menu's values change later.
            int[] config = new int[this.rows.length];
            for(int index = 0; index < config.length; ++index) {
                config[index] = this.getValue(index);
            }

            // State 8 is set before startGame, so the frame loop, held off by the lock until this
            // key is handled, starts drawing the new board right after.
            this.openScreen(8);
            this.startGame(graphics, config);
        }
        else if(this.rows[row].length > 1) {
            this.stepValue(row, 1);
        }
        else {
            this.lines = lines;
            this.openScreen(6);
        }
    }

    public final void stepValue(int row, int step) {
        int count = this.rows[row].length;
        // Adding count keeps the sum non-negative for a step of -1: with 3 options and value 0, (0
        // - 1 + 3) % 3 gives 2, wrapping to the last option.
        this.setValue(row, (this.getValue(row) + step + count) % count);
    }

    public final void drawText(Graphics graphics, String text, int x, int y, boolean centred, boolean large, boolean marked) {
        Font font = Font.getFont(Font.FACE_SYSTEM, large ? Font.STYLE_BOLD : Font.STYLE_PLAIN, large ? Font.SIZE_LARGE : Font.SIZE_SMALL);
        int width = font.stringWidth(text);
        int left = centred ? x - (width >> 1) : x;
        graphics.setFont(font);
        graphics.setColor(this.textColour);
        // A marked line gets a box two pixels wider on each side in the text colour, with the text
        // drawn over it in the background colour.
        if(marked) {
            graphics.fillRect(left - 2, y, width + 4, font.getHeight());
            graphics.setColor(this.backgroundColour);
        }

        graphics.drawString(text, left, y, Graphics.TOP | Graphics.LEFT);
    }

    public final synchronized void keyPressed(int keyCode) {
        // The soft keys act when released.
        if(keyCode == -6 || keyCode == -7) {
            return;
        }

        int action = this.getGameAction(keyCode);
        if(this.state < 4) {
            int count = this.rows.length;
            if(action == UP) {
                // Adding count - 1 instead of subtracting 1 keeps the index non-negative, so
                // moving up from row 0 wraps to the last row.
                this.selected = (this.selected + count - 1) % count;
            }
            else if(action == DOWN) {
                this.selected = (this.selected + 1) % count;
            }
            else if(action == LEFT) {
                this.stepValue(this.selected, -1);
            }
            else if(action == RIGHT) {
                this.stepValue(this.selected, 1);
            }
            else if(action == FIRE) {
                this.handleAction(this.selected, this.lines, this.frameGraphics());
            }
        }
        else if(this.state < 8) {
            // Each press scrolls half a screen; going down stops where the last line reaches the
            // bottom, and the outer max keeps 0 when the text is shorter than the screen.
            int step = this.getHeight() >> 1;
            if(action == UP) {
                this.scroll = Math.max(0, this.scroll - step);
            }
            else if(action == DOWN) {
                this.scroll = Math.max(0, Math.min(this.textHeight - this.getHeight(), this.scroll + step));
            }
            else if(action == FIRE) {
                this.openScreen(2);
            }
        }
        else if(this.state == 11) {
            // Any key but the pause key resumes; pressing the pause key again leaves the game
            // paused.
            if(keyCode != this.pauseKey) {
                this.state = 10;
            }
        }
        else if(this.state == 10 && keyCode == this.pauseKey) {
            this.state = 11;
        }
        else {
            this.handleKeyPressed(keyCode);
        }

        this.repaint();
    }

    public final synchronized void keyReleased(int keyCode) {
        // Runs in every state, the menu included, and hands either soft key on as code 0.
        this.handleKeyReleased(keyCode == -6 || keyCode == -7 ? 0 : keyCode);
        this.repaint();
    }

    public final Graphics frameGraphics() {
        // The clip is reset to the whole image so that a clip left by earlier drawing cannot cut
        // the next frame.
        this.bufferGraphics.setClip(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        return this.bufferGraphics;
    }

    public final void run() {
        while(true) {
            try {
                Thread.sleep(this.frameDelay);
            }
            catch(InterruptedException interrupted) {
            }

            synchronized(this) {
                if(this.state == 8 || this.state == 10) {
                    this.drawFrame(this.frameGraphics());
                }
            }

            // Repaints on every tick, whatever the state, so menu and pause screens are redrawn
            // too.
            this.repaint();
        }
    }

    public final void paint(Graphics graphics) {
        int width = this.getWidth();
        int height = this.getHeight();
        if(this.state >= 8) {
            graphics.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The loop skips drawFrame in state 11, so the pause shows the last frame frozen under
            // the pause title.
            if(this.state == 11) {
                this.drawPauseTitle(graphics);
            }
            return;
        }

        graphics.setColor(this.backgroundColour);
        graphics.fillRect(0, 0, width, height);
        int lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        if(this.state < 4) {
            if(this.background != null) {
                graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            // Centred where all rows fit, else moved up so that the selected row shows.
            int top = (height - this.rows.length * lineHeight) >> 1;
            if(top < 0) {
                top = Math.min(0, height - (this.selected + 1) * lineHeight);
            }

            for(int row = 0; row < this.rows.length; ++row) {
                this.drawText(graphics, this.rows[row][this.getValue(row)], width >> 1, top + row * lineHeight, true, false, row == this.selected);
            }
            return;
        }

        // The title, the logo if there is one, then the lines, all moved up by scroll.
        int y = 4 - this.scroll;
        this.drawText(graphics, this.title, width >> 1, y, true, true, false);
        y += Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE).getHeight() + 4;
        if(this.logo != null) {
            graphics.setColor(this.logoColour);
            graphics.fillRect((width - this.logo.getWidth()) >> 1, y, this.logo.getWidth(), this.logo.getHeight());
            graphics.drawImage(this.logo, width >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y += this.logo.getHeight() + 4;
        }

        for(int index = 0; index < this.lines.length; ++index) {
            this.drawText(graphics, this.lines[index], width >> 1, y, true, false, false);
            y += lineHeight;
        }

        // The unscrolled bottom of the content plus a 4 pixel margin; it is only known once paint
        // has run.
        this.textHeight = y + 4 + this.scroll;
    }
}
