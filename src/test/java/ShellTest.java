/*
 * Exercises the screens around the game: the start-up info screen and its scrolling, menu options,
 * pausing and resuming, and what a key shows after a game ends. Screens are told apart by the
 * number in state. Keys go through Emulator.keys, and the menu test polls until the game is
 * running.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ShellTest {
    static GameScreen screen;
    static int firstScreen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Emulator.start();
        // Taken in BeforeClass, so it is the screen shown at start, before any test opens another.
        firstScreen = screen.state;
    }

    @Test
    public void startShowsTheInfoScreenThatScrollsAndLeadsToTheMenu() throws Exception {
        assertEquals(6, firstScreen);
        assertEquals("0", screen.infoLines[11]);
        screen.openScreen(6);
        // Two -2 steps scroll down, and three -1 steps come back only to 0, so the scroll does not
        // go below zero.
        Emulator.keys(-2, -2);
        assertTrue(screen.scroll > 0);
        Emulator.keys(-1, -1, -1);
        assertEquals(0, screen.scroll);
        Emulator.keys(Emulator.FIRE);
        assertEquals(2, screen.state);
    }

    @Test
    public void menuChoosesRowsStepsOptionsAndStartsTheGameWithThem() throws Exception {
        screen.openScreen(2);
        screen.selected = 0;
        Emulator.keys(-1, Emulator.FIRE);
        assertEquals(6, screen.state);
        // After these keys the second menu row is selected, and option 2 reads 9.
        Emulator.keys(Emulator.FIRE, -2, -2, -2, -3);
        assertEquals(2, screen.selected);
        assertEquals(9, screen.getValue(2));
        Emulator.keys(-4, -4, -2, -2, -2, -2, -2, -2, Emulator.FIRE, Emulator.FIRE, Emulator.FIRE);
        assertEquals(1, screen.getValue(2));
        assertEquals(0, screen.getValue(8));
        Emulator.keys(-2, -2, -2, -2, Emulator.FIRE);
        // Starting is not immediate, so sleep until the game reports itself active.
        while(!screen.isGameActive()) {
            Thread.sleep(10);
        }

        // The game's settings match the menu values, and board level 1 reflects them.
        assertArrayEquals(screen.values, screen.settings);
        assertEquals(1, screen.board.level);
    }

    @Test
    public void theGamePausesOnKey3AndWhenHiddenAndAKeyResumesItAlsoAfterTheAppIsPaused() throws Exception {
        Emulator.play(0);
        Emulator.keys(Canvas.KEY_NUM3);
        assertEquals(11, screen.state);
        // While paused, hiding for 200 ms changes neither the state nor the drop timer.
        int timer = screen.dropTimer;
        screen.hideNotify();
        Thread.sleep(200);
        assertEquals(11, screen.state);
        assertEquals(timer, screen.dropTimer);
        // Key -3 resumes. Hiding during play pauses again, and an app pause followed by a start
        // keeps the same screen, still paused.
        Emulator.keys(-3);
        assertTrue(screen.isGameActive());
        screen.hideNotify();
        assertEquals(11, screen.state);
        MIDletBridge.getMIDletAccess(Emulator.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(Emulator.midlet).startApp();
        assertSame(screen, Emulator.midlet.menu);
        assertEquals(11, screen.state);
    }

    @Test
    public void aKeyAfterAFinishedGameShowsTheMenuOrInTypes1To4TheInfoScreen() throws Exception {
        Emulator.play(0);
        Emulator.endGame(screen, 10);
        Emulator.keys(-1);
        // After a type-0 game a key shows screen 3. After type 3 it shows screen 7, with the score
        // at infoLines entry 15 and the type-3 code at entry 69.
        assertEquals(3, screen.state);
        Emulator.play(3);
        Emulator.endGame(screen, 40);
        Emulator.keys(-1);
        assertEquals(7, screen.state);
        assertEquals("40", screen.infoLines[15]);
        assertEquals(screen.scoreCode3, screen.infoLines[69]);
    }
}
