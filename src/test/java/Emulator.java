import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BlockAwayMidlet in MicroEmulator's headless host, once for each test class, and presses
 * its keys as a user would.
 */
public class Emulator {
    public static final int FIRE = -5;
    public static final int SOFT = -6;
    public static BlockAwayMidlet midlet;

    public static GameScreen start() throws Exception {
        if(midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "BlockAwayMidlet"});
            while((midlet = (BlockAwayMidlet)MIDletBridge.getCurrentMIDlet()) == null || Display.getDisplay(midlet).getCurrent() == null) {
                Thread.sleep(20);
            }
        }

        return midlet.menu;
    }

    // Presses and releases each key, then waits till the host has handed them on.
    public static void keys(int... codes) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for(int code : codes) {
            display.keyPressed(code);
            display.keyReleased(code);
        }

        CountDownLatch handled = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(handled::countDown);
        handled.await(2, TimeUnit.SECONDS);
    }

    // Starts a game from the menu with these values of rows 1..10, and waits till it runs.
    public static GameScreen play(int... values) throws Exception {
        GameScreen screen = midlet.menu;
        screen.openScreen(2);
        for(int row = 1; row <= values.length; ++row) {
            screen.setValue(row, values[row - 1]);
        }

        screen.selected = 0;
        keys(FIRE);
        while(!screen.isGameActive()) {
            Thread.sleep(10);
        }

        return screen;
    }

    // One frame of the game, as the shell's frame loop draws it.
    public static void frame(GameScreen screen) {
        screen.drawFrame(screen.frameGraphics());
    }

    // Ends the running game with this score: the piece lands and the next one cannot enter.
    public static void endGame(GameScreen screen, int score) {
        synchronized(screen) {
            screen.board.score = score;
            while(!screen.currentPiece.isLanded()) {
                screen.currentPiece.stepDown();
            }

            screen.board.cells[screen.board.width >> 1][screen.board.height >> 1][0] = 1;
            frame(screen);
            frame(screen);
        }
    }
}
