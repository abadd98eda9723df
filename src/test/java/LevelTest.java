/*
 * Checks the preset-layer rounds of game type 1: the opening layout, the summary once the last
 * preset layer is gone, the bonus and next layout after a key, and type 1's best score. Layouts
 * are compared through bottom, which reads the deepest layer of screen.board and asserts the
 * current round.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest {
    static GameScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Emulator.start();
    }

    // The preset layer of round `round`, [y][x], as the bottom of the well holds it.
    static int[][] bottom(int round) {
        BoardCell board = screen.board;
        int[][] layer = new int[board.height][board.width];
        for(int y = 0; y < board.height; ++y) {
            for(int x = 0; x < board.width; ++x) {
                layer[y][x] = board.cells[x][y][board.rows - 1];
            }
        }

        assertEquals(round, screen.levelIndex);
        return layer;
    }

    @Test
    public void type1StartsRound0WithItsPresetLayers() throws Exception {
        Emulator.play(1);
        assertTrue(screen.levelMode);
        assertArrayEquals(BoardCell.levelLayouts[0][0], bottom(0));
        // baseRow sits levelData[4] layers above the bottom of the well.
        assertEquals(screen.board.rows - BoardCell.levelData[4], screen.board.baseRow);
    }

    @Test
    public void clearingTheLastPresetLayerShowsTheSummaryAndAKeyStartsTheNextRoundWithTheBonus() throws Exception {
        Emulator.play(1);
        BoardCell board = screen.board;
        synchronized(screen) {
            Emulator.fillFloor(screen);
            Emulator.land(screen);
            // levelState 1 is the summary, and a frame in that state keeps the same board rather
            // than starting the next round.
            assertEquals(1, screen.levelState);
            Emulator.frame(screen);
            assertSame(board, screen.board);
        }

        Emulator.keys(-1);
        synchronized(screen) {
            // If the key leaves levelState at 2, one more frame starts the next round.
            if(screen.levelState == 2) {
                Emulator.frame(screen);
            }
        }

        // 50 for the cleared layer plus a 500 bonus.
        assertEquals(50 + 500, screen.board.score);
        assertEquals(1, screen.board.cleared);
        assertArrayEquals(BoardCell.levelLayouts[1][0], bottom(1));
    }

    @Test
    public void aPresetLayerLeftKeepsTheRoundGoing() throws Exception {
        Emulator.play(1);
        synchronized(screen) {
            // In a 1 by 1 well, each filled cell is a full layer. With presets from depth 2,
            // clearing depths 1 and 2 removes one preset, so baseRow becomes 3 while depth 3 still
            // keeps the round going. Clearing that last one sets the screen's levelState to 1.
            BoardCell board = new BoardCell(screen, 1, 1, 4, 1088, 1088, new int[] {60, 60}, false, false);
            board.baseRow = 2;
            board.cells[0][0][1] = 1;
            board.cells[0][0][2] = 1;
            board.removeFullRows();
            assertEquals(3, board.baseRow);
            assertEquals(0, screen.levelState);
            board.cells[0][0][3] = 1;
            board.removeFullRows();
            assertEquals(1, screen.levelState);
        }
    }

    @Test
    public void gameOverInType1RecordsTheBestScoreOfType1() throws Exception {
        Emulator.play(1);
        Emulator.endGame(screen, 90);
        assertEquals(90, screen.bestScore1);
        // The info screen shows the type-1 code at infoLines entry 65.
        assertEquals(screen.scoreCode1, screen.infoLines[65]);
    }
}
