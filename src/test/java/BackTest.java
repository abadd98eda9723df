/*
 * Takes the back key through each screen: the menu, a running game, a game paused with key 3, and
 * finally the menu, where the MIDlet ends.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class BackTest {
    @Test
    public void backLeavesTheGameThePauseAndTheInfoScreenAndExitsFromTheMenu() throws Exception {
        GameScreen screen = Emulator.start();
        Emulator.keys(Emulator.SOFT);
        assertEquals(2, screen.state);
        Emulator.play(0);
        Emulator.keys(Emulator.SOFT);
        assertEquals(2, screen.state);
        Emulator.play(0);
        Emulator.keys(Canvas.KEY_NUM3, Emulator.SOFT);
        assertEquals(2, screen.state);
        screen.setValue(2, 7);
        Emulator.keys(Emulator.SOFT);
        // Leaving from the menu stores row 2's value in the first record and removes the MIDlet's
        // context.
        assertEquals(7, RecordStore.openRecordStore("BlockAway", false).getRecord(1)[1]);
        assertNull(MIDletBridge.getMIDletContext(Emulator.midlet));
    }
}
