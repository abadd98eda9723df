/*
 * Checks that menu values, a best score and its code set on one midlet are read back by a new
 * midlet started after destroyApp. Option 2 is set to 4, and type 2 gets score 321 with its code.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StoreTest {
    @Test
    public void settingsBestScoresAndCodesOutliveARestart() throws Exception {
        GameScreen screen = Emulator.start();
        int[] defaults = {0, 0, 0, 2, 2, 3, 1, 3, 1, 3, 0, 0};
        assertArrayEquals(defaults, screen.values);
        screen.setValue(2, 4);
        screen.bestScore2 = 321;
        screen.scoreCode2 = GameScreen.encodeScore(321, 1);
        Emulator.midlet.destroyApp(true);
        BlockAwayMidlet restarted = new BlockAwayMidlet();
        restarted.startApp();
        GameScreen again = restarted.menu;
        // Only option 2 changed. Type 1 never got a code, so it stays empty.
        defaults[2] = 4;
        assertArrayEquals(defaults, again.values);
        assertEquals(321, again.bestScore2);
        assertEquals(screen.scoreCode2, again.scoreCode2);
        assertEquals("", again.scoreCode1);
        assertEquals(screen.scoreCode2, again.infoLines[67]);
        assertEquals("\u00a0Virtual Box", again.infoLines[63]);
    }
}
