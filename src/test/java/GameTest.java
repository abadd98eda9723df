/*
 * Drives games through Emulator and checks the resulting fields: a custom game's settings,
 * falling, moving and turning, dropping, clearing full layers with a level-up, game over with a
 * saved best score, and collisions. The screen is started once for the class and shared. Tests
 * that read screen.board first call Emulator.play. The last two tests build their own BoardCell
 * instead. Blocks that change fields a frame also reads hold the screen's monitor while they work.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
    static GameScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Emulator.start();
    }

    @Test
    public void aCustomGameTakesItsSettingsFallsMovesTurnsAndDropsFast() throws Exception {
        Emulator.play(0, 3, 2, 1, 3, 1, 2, 1, 3, 0);
        BoardCell board = screen.board;
        // The settings given to play come out as a 5 by 4 well 12 layers deep, scales 2048 and
        // 1152, and level 3.
        assertArrayEquals(new int[] {5, 4, 12, 2048, 1152, 3}, new int[] {board.width, board.height, board.rows, board.scaleX, board.scaleY, board.level});
        assertEquals(2, screen.pieceSize);
        // scaledWidth is the screen width times 320/256, i.e. 1.25 times: a 240-pixel-wide screen
        // gives 76800 >> 8 = 300.
        assertEquals(screen.getWidth() * 320 >> 8, screen.scaledWidth);
        AppSetup piece = screen.currentPiece;
        synchronized(screen) {
            // Forcing piece 6 and a timer equal to the level-3 delay makes the single frame below
            // move the piece to posZ 256.
            piece.shape = AppSetup.PIECES[6];
            screen.dropTimer = screen.dropDelays[3];
            Emulator.frame(screen);
            screen.dropTimer = -1000;
        }

        assertEquals(256, piece.posZ);
        Emulator.keys(-3, Canvas.KEY_NUM7);
        assertEquals(1, piece.cellX);
        // Read as x,y,z triples, the turned offsets put the four cubes at x 1,1,1,0 and y 1,2,3,3
        // around cell (1,2), which is where the bottom-layer sum below finds them.
        assertArrayEquals(new int[] {0, -1, 0, 0, 0, 0, 0, 1, 0, -1, 1, 0}, piece.shape);
        Emulator.keys(Emulator.FIRE);
        synchronized(screen) {
            // Frames run under the lock until the dropped piece has landed.
            while(!piece.isLanded()) {
                Emulator.frame(screen);
            }
        }

        assertEquals(33, board.score);
        // A sum of 4 means all four cubes rest in the bottom layer, depth 11.
        assertEquals(4, board.cells[1][1][11] + board.cells[1][2][11] + board.cells[1][3][11] + board.cells[0][3][11]);
        assertEquals(4, screen.occupiedCount);
    }

    @Test
    public void aFullLayerGoesTheLayersAboveDropAndEveryFifthRaisesTheLevel() throws Exception {
        Emulator.play(2);
        BoardCell board = screen.board;
        synchronized(screen) {
            // With the floor filled and cleared already at 4, landing completes a layer, so the
            // fifth clear must lift the level to 1.
            Emulator.fillFloor(screen);
            board.cells[0][0][10] = 1;
            board.cleared = 4;
            Emulator.land(screen);
            assertTrue(board.hasFullRow());
        }

        // The cube placed at depth 10 must fall to 11, while the rest of the cleared floor is
        // empty.
        assertEquals(5, board.cleared);
        assertEquals(1, board.level);
        assertEquals(100, board.score);
        assertEquals(1, board.cells[0][0][11]);
        assertEquals(0, board.cells[0][0][10] + board.cells[4][4][11]);
    }

    @Test
    public void aBlockedNewPieceEndsTheGameAndTypes2To4RecordAndSaveTheBestScore() throws Exception {
        Emulator.play(4);
        Emulator.endGame(screen, 70);
        assertTrue(screen.gameOver);
        // The best score and its 16-character code are also written to record 6 of the BlockAway
        // store, read back through bytesToString.
        assertEquals(70, screen.bestScore4);
        assertEquals(16, screen.scoreCode4.length());
        assertEquals(screen.scoreCode4, GameScreen.bytesToString(RecordStore.openRecordStore("BlockAway", false).getRecord(6)));
    }

    @Test
    public void types2To4PlayTheirOwnWellsAndPieceSets() throws Exception {
        // For types 2, 3 and 4: width, height, depth and piece size.
        int[][] wells = {{5, 5, 12, 1}, {3, 3, 10, 2}, {5, 5, 10, 4}};
        for(int type = 2; type <= 4; ++type) {
            Emulator.play(type, 0, 4, 4, 6, 0);
            BoardCell board = screen.board;
            assertArrayEquals(wells[type - 2], new int[] {board.width, board.height, board.rows, screen.pieceSize});
        }
    }

    @Test
    public void movesAndTurnsStopAtWallsAndCubesAndAPieceLandsOnCubes() throws Exception {
        synchronized(screen) {
            // A 3 by 3 well, 4 layers deep, used without the running game.
            BoardCell board = new BoardCell(screen, 3, 3, 4, 1088, 1088, new int[] {60, 60}, false, false);
            AppSetup piece = new AppSetup(1, board);
            piece.shape = AppSetup.PIECES[2];
            piece.moveLeft();
            assertEquals(1, piece.cellX);
            // With cubes at (1,0,0) and (1,1,3), moveUp leaves cellY at 1, and neither turn takes
            // effect, so the shape is still the very same array.
            board.cells[1][0][0] = 1;
            board.cells[1][1][3] = 1;
            piece.moveUp();
            piece.rotateLeft();
            piece.turnPiece();
            assertEquals(1, piece.cellY);
            assertSame(AppSetup.PIECES[2], piece.shape);
            piece.stepDown();
            piece.turnPieceBack();
            // After one step down, the back turn succeeds, leaving three cubes along the depth
            // axis.
            assertArrayEquals(new int[] {0, 0, 1, 0, 0, 0, 0, 0, -1}, piece.shape);
            piece.stepDown();
            // The cube at depth 3 stops the next step, so the piece lands and fills depths 0 to 2
            // of column (1,1).
            assertTrue(piece.isLanded());
            assertEquals(3, board.cells[1][1][0] + board.cells[1][1][1] + board.cells[1][1][2]);
        }
    }

    @Test
    public void severalLayersAtOnceScoreMore() throws Exception {
        synchronized(screen) {
            BoardCell board = new BoardCell(screen, 2, 2, 4, 1088, 1088, new int[] {60, 60}, false, false);
            for(int layer = 2; layer < 4; ++layer) {
                board.cells[0][0][layer] = board.cells[0][1][layer] = board.cells[1][0][layer] = board.cells[1][1][layer] = 1;
            }

            // Two full layers at once add 200, while one layer alone adds only 50.
            board.removeFullRows();
            assertEquals(200, board.score);
            board.cells[0][0][3] = board.cells[0][1][3] = board.cells[1][0][3] = board.cells[1][1][3] = 1;
            board.removeFullRows();
            assertEquals(250, board.score);
        }
    }
}
