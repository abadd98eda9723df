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
            land(screen);

            screen.board.cells[screen.board.width >> 1][screen.board.height >> 1][0] = 1;
            frame(screen);
            frame(screen);
        }
    }

    // Lets the falling piece land.
    public static void land(GameScreen screen) {
        while(!screen.currentPiece.isLanded()) {
            screen.currentPiece.stepDown();
        }
    }

    // Fills the floor of the well but for the cells under the falling piece.
    public static void fillFloor(GameScreen screen) {
        BoardCell board = screen.board;
        AppSetup piece = screen.currentPiece;
        for(int x = 0; x < board.width; ++x) {
            for(int y = 0; y < board.height; ++y) {
                board.cells[x][y][board.rows - 1] = 1;
            }
        }

        for(int index = 0; index < piece.shape.length; index += 3) {
            board.cells[piece.cellX + piece.shape[index]][piece.cellY + piece.shape[index + 1]][board.rows - 1] = 0;
        }
    }
}
