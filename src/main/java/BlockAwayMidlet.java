/*
 * Runs the MIDlet lifecycle for the game. The first startApp calls AppSetup.setup, creates the
 * shared RandomGenerator and builds a single GameScreen from a table of option groups. It then
 * opens that screen's info entry, loads saved scores and makes the screen current. Later startApp
 * calls only show the same screen again. destroyApp writes the scores back, and pauseApp does
 * nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BlockAwayMidlet extends MIDlet {
    /**
     * Stays null until the first startApp builds it, so startApp uses a non-null value to tell a
     * resume apart from a first launch.
     */
    public GameScreen menu;
    /**
     * Static and set when startApp builds the menu, so it is null until the first startApp runs.
     */
    public static RandomGenerator random;

    /**
     * MIDP calls startApp again when resuming from pause; the menu built on the first call is kept,
     * with its scores and game, and shown again.
     */
    public void startApp() {
        // On a resume, setup, the random generator and the menu table are all skipped, so nothing
        // built on the first launch is replaced.
        if (menu != null) {
            Display.getDisplay(this).setCurrent(menu);
            return;
        }

        AppSetup.setup(this);
        random = new RandomGenerator();

        // Each row is one menu group, and its position in this array is the index used for that
        // group; for example, the last row is index 11, the one passed to handleAction below. Rows
        // 2 to 5 step through numeric settings: row 2 has ten entries, rows 3 and 4 have five
        // each, and row 5 has seven.
        String[][] menuItems = {
            // 0 - Играть
            {
                "\u0418\u0433\u0440\u0430\u0442\u044c"
            },
            // 1 - Свой выбор
            {
                "\u0421\u0432\u043e\u0439 \u0432\u044b\u0431\u043e\u0440", "\u0422\u0438\u043f 1", "\u0422\u0438\u043f 2", "\u0422\u0438\u043f 3", "\u0422\u0438\u043f 4"
            },
            // 2 - Уровень
            {
                "\u0423\u0440\u043e\u0432\u0435\u043d\u044c: 0", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c: 1", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c: 2",
                "\u0423\u0440\u043e\u0432\u0435\u043d\u044c: 3", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c: 4", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c: 5",
                "\u0423\u0440\u043e\u0432\u0435\u043d\u044c: 6", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c: 7", "\u0423\u0440\u043e\u0432\u0435\u043d\u044c: 8",
                "\u0423\u0440\u043e\u0432\u0435\u043d\u044c: 9"
            },
            // 3 - Ширина (Width: 3-7)
            {
                "\u0428\u0438\u0440\u0438\u043d\u0430: 3", "\u0428\u0438\u0440\u0438\u043d\u0430: 4", "\u0428\u0438\u0440\u0438\u043d\u0430: 5",
                "\u0428\u0438\u0440\u0438\u043d\u0430: 6", "\u0428\u0438\u0440\u0438\u043d\u0430: 7"
            },
            // 4 - Высота (Height: 3-7)
            {
                "\u0412\u044b\u0441\u043e\u0442\u0430: 3", "\u0412\u044b\u0441\u043e\u0442\u0430: 4", "\u0412\u044b\u0441\u043e\u0442\u0430: 5",
                "\u0412\u044b\u0441\u043e\u0442\u0430: 6", "\u0412\u044b\u0441\u043e\u0442\u0430: 7"
            },
            // 5 - Длина (Length: 9-15)
            {
                "\u0414\u043b\u0438\u043d\u0430: 9", "\u0414\u043b\u0438\u043d\u0430: 10", "\u0414\u043b\u0438\u043d\u0430: 11",
                "\u0414\u043b\u0438\u043d\u0430: 12", "\u0414\u043b\u0438\u043d\u0430: 13",
                "\u0414\u043b\u0438\u043d\u0430: 14", "\u0414\u043b\u0438\u043d\u0430: 15"
            },
            // 6 - Окно
            {
                "\u041e\u043a\u043d\u043e", "\u0412 \u043e\u0431\u0449\u0435\u043c \u043e\u043a\u043d\u0435", "\u0420\u0435\u0432\u043e\u043b\u044e\u0446\u0438\u044f \u043e\u043a\u043d\u0430"
            },
            // 7 - По умолчанию / увеличение
            {
                "\u041f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",
                "\u0420\u0435\u0433\u0443\u043b\u0438\u0440\u043e\u0432\u0430\u0442\u044c",
                "\u0423\u0432\u0435\u043b\u0438\u0447\u0438\u0442\u044c \u043d\u0430 25%",
                "\u0423\u0432\u0435\u043b\u0438\u0447\u0438\u0442\u044c \u043d\u0430 40%",
                "\u0423\u0432\u0435\u043b\u0438\u0447\u0438\u0442\u044c \u043d\u0430 60%"
            },
            // 8 - Призрак смерти / Тень жизни
            {
                "\u041f\u0440\u0438\u0437\u0440\u0430\u043a \u0441\u043c\u0435\u0440\u0442\u0438",
                "\u0422\u0435\u043d\u044c \u0436\u0438\u0437\u043d\u0438"
            },
            // 9 - 3D
            {
                "\u0411\u0435\u0437 3\u0414",
                "\u041b\u0443\u0447\u0448\u0435",
                "\u0415\u0449\u0435 \u043b\u0443\u0447\u0448\u0435",
                "\u0420\u0435\u0430\u043b\u044c\u043d\u043e"
            },
            // 10 - Цвет
            {
                "\u041f\u0435\u0440\u0435\u043b\u043e\u0436\u0438\u0442\u044c \u0446\u0432\u0435\u0442",
                "\u0426\u0432\u0435\u0442\u043e\u0432\u043e\u0439 \u0441\u0434\u0432\u0438\u0433"
            },
            // 11 - Об игре (opened on start)
            {
                "\u041e\u0431 \u0438\u0433\u0440\u0435"
            }
        };

        menu = new GameScreen(menuItems);
        // Runs the action for group 11 with the screen's own infoLines and a null third argument,
        // so the info entry is open before the screen is first shown.
        menu.handleAction(11, menu.infoLines, null);
        // Runs after construction and before the screen is made current, so saved scores are in
        // place for the first display.
        menu.loadScores();
        Display.getDisplay(this).setCurrent(menu);
    }

    /**
     * Nothing is released or saved here; the screen and its state stay in memory until startApp
     * shows them again.
     */
    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        // This is the only place scores are written, so scores change only when the MIDlet is
        // destroyed, not when it is paused.
        menu.saveScores();
    }
}
