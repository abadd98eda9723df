/*
 * Runs one game screen of a falling-block puzzle: it keeps best scores, score codes and ten
 * settings in a record store, builds a board sized to the screen, and advances and draws a falling
 * piece each frame. The caller calls startGame, which stores the settings and calls newGame;
 * newGame builds the board, a cached board image and the first piece. drawFrame then drops the
 * piece on a frame timer, scrolls the view to follow it, redraws the cached image when a piece
 * lands, and on game over records a new best score. handleKeyPressed moves or turns the piece and
 * moves the level summary and menu states forward.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends MenuActions {
    public BoardCell board;
    /**
     * Visible board area, which is the scaled board size capped to the screen size, so the scroll
     * limits in drawFrame are never negative.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Board image size after the aspect fit and zoom in newGame; it can be larger than the screen.
     */
    public int scaledWidth;
    public int scaledHeight;
    public int bestScore1;
    public int bestScore3;
    public int bestScore2;
    public int bestScore4;
    public String scoreCode1;
    public String scoreCode3;
    public String scoreCode2;
    public String scoreCode4;
    public String[] infoLines;
    /**
     * Config array from the last startGame, reused by drawFrame to build the next level.
     */
    public int[] settings;
    public int startLevel;
    /**
     * Counts frames up to dropDelays[level]; negative values give a pause before the first drop,
     * 24 frames for a new game and 6 after a landing.
     */
    public int dropTimer;
    // Frames between automatic drops, indexed by the board level
    public int[] dropDelays = {68, 57, 47, 38, 30, 23, 17, 12, 8, 4, 3, 3, 2, 2, 1, 1};
    public boolean fastDrop;
    public Image backgroundImage;
    /**
     * Piece size passed to AppSetup: 1, 2 or 4 from config[6], a preset mode, or the level table.
     */
    public int pieceSize;
    public int occupiedCount;
    public boolean levelMode;
    public int levelIndex;
    /**
     * 0 while playing; drawFrame shows a level summary while it is 1, and at 2 it adds a bonus and
     * builds the next level.
     */
    public int levelState;
    public boolean gameOver;
    public int offsetX;
    public int offsetY;
    /**
     * Set in drawFrame to the negated, clamped scroll, which is the draw offset of the board
     * image.
     */
    public int scrollX;
    public int scrollY;
    /**
     * Set by newGame so that the next drawFrame only calls openScreen(10) and draws no board.
     */
    public boolean ready;
    public AppSetup currentPiece;
    public Image boardImage;
    public Graphics boardGraphics;

    /**
     * Reads record 1 (ten setting bytes), record 2 (packed scores) and records 3 to 6 (the four
     * score codes) into fields. Any exception, such as a missing record in a new store, falls
     * through to defaults and then writes them.
     */
    public final void loadScores() {
        RecordStore store;
        byte[] values;
        this.bestScore1 = 0;
        this.bestScore3 = 0;
        this.bestScore2 = 0;
        this.bestScore4 = 0;
        store = null;
        try {
            // The create flag is true, so a first run gets an empty store, and the getRecord calls
            // below then throw into the default branch.
            store = RecordStore.openRecordStore("BlockAway", true, RecordStore.AUTHMODE_ANY, true);
            values = store.getRecord(1);
            this.unpackScores(store.getRecord(2));
            this.scoreCode1 = bytesToString(store.getRecord(3));
            this.scoreCode2 = bytesToString(store.getRecord(4));
            this.scoreCode3 = bytesToString(store.getRecord(5));
            this.scoreCode4 = bytesToString(store.getRecord(6));
            store.closeRecordStore();
            // Setting keys run from 1 to 10 and map to values[key - 1].
            int index = 1;
            while (true) {
                if (index < 11) {
                    this.setValue(index, values[index - 1]);
                    ++index;
                    continue;
                }
                break;
            }
        }
        catch(Exception loadError) {
            // No usable store yet: fall back to default settings and create the records
            this.setValue(3, 2);
            this.setValue(4, 2);
            this.setValue(5, 3);
            this.setValue(6, 1);
            this.setValue(7, 3);
            this.setValue(8, 1);
            this.setValue(9, 3);
            byte[] defaults = new byte[10];
            defaults[2] = 2;
            defaults[3] = 2;
            defaults[4] = 3;
            defaults[5] = 1;
            defaults[6] = 3;
            defaults[7] = 1;
            defaults[8] = 3;
            this.scoreCode1 = "";
            this.scoreCode2 = "";
            this.scoreCode3 = "";
            this.scoreCode4 = "";
            try {
                // In a newly created store addRecord hands out IDs 1, 2, 3 and so on, so these six
                // calls make the record numbers that loadScores reads and saveScores overwrite.
                store.addRecord(defaults, 0, defaults.length);
                store.addRecord(this.packScores(), 0, 12);
                store.addRecord(GameScreen.stringToBytes(this.scoreCode1), 0, this.scoreCode1.length());
                store.addRecord(GameScreen.stringToBytes(this.scoreCode2), 0, this.scoreCode2.length());
                store.addRecord(GameScreen.stringToBytes(this.scoreCode3), 0, this.scoreCode3.length());
                store.addRecord(GameScreen.stringToBytes(this.scoreCode4), 0, this.scoreCode4.length());
                store.closeRecordStore();
            }
            catch(Exception createError) {
                try {
                    store.closeRecordStore();
                }
                catch(Exception closeError) {
                }
            }
        }
        // Runs on both the success and default paths, so the info text always shows the values now
        // held.
        this.syncScoreTexts();
    }

    /**
     * Casts each char to a byte, keeping its low 8 bits; the array length equals text.length(),
     * which the record calls pass as the byte count.
     */
    public static final byte[] stringToBytes(String text) {
        char[] chars;
        byte[] bytes = new byte[(chars = text.toCharArray()).length];
        int index;
        for(index = 0; index < chars.length; ++index) {
            bytes[index] = ((byte)chars[index]);
        }

        return bytes;
    }

    /**
     * Makes one char per byte; a null record yields an empty string.
     */
    public static final String bytesToString(byte[] bytes) {
        String text = "";
        int index;
        for(index = 0; bytes != null && index < bytes.length; ++index) {
            text = new StringBuffer().append(text).append((char)bytes[index]).toString();
        }

        return text;
    }

    /**
     * These are fixed positions in the infoLines array built in the constructor; 11, 13, 15 and 17
     * are the empty entries after the four score labels, 65, 67, 69 and 71 those after the heading
     * of the codes (63).
     */
    public final void syncScoreTexts() {
        this.infoLines[11] = Integer.toString(this.bestScore1);
        this.infoLines[13] = Integer.toString(this.bestScore2);
        this.infoLines[15] = Integer.toString(this.bestScore3);
        this.infoLines[17] = Integer.toString(this.bestScore4);
        this.infoLines[65] = this.scoreCode1;
        this.infoLines[67] = this.scoreCode2;
        this.infoLines[69] = this.scoreCode3;
        this.infoLines[71] = this.scoreCode4;
    }

    // Builds a 16-letter code from the score, the game mode and the current time
    public static final String encodeScore(int score, int mode) {
        // Only the low 21 bits of the time are kept, to match the 21 score bits spread over the
        // two words.
        int time = ((int)(System.currentTimeMillis() & 0x1fffffL));
        String code = "";
        int low = 0;
        int high = 0;
        // Interleave score bits with time bits
        int bit;
        // Score bit n goes to bit 2n of low and time bit n to bit 2n+1. For example, score 5 (bits
        // 0 and 2) sets bits 0 and 4 of low, so low takes the 30 low-order bits of both values.
        for(bit = 0; bit < 15; ++bit) {
            low |= ((score >> bit) & 1) << (bit << 1);
            low |= ((time >> bit) & 1) << 1 + (bit << 1);
        }

        int highBit;
        // Bits 15 to 20 of score and time are interleaved the same way into bits 0 to 11 of high,
        // which leaves bits 12 and up for the mode.
        for(highBit = 15; highBit < 21; ++highBit) {
            high |= ((score >> highBit) & 1) << ((highBit - 15) << 1);
            high |= ((time >> highBit) & 1) << 1 + ((highBit - 15) << 1);
        }

        high |= mode << 12;
        // A checksum XORs the 15-bit pieces of low and high with a constant and is placed above
        // bit 16 of the first word.
        int checksum = 0x29a ^ (low & 0x7fff) ^ (high & 0x7fff) ^ ((low >> 15) & 0x7fff);
        int first = (high | checksum << 16) ^ 0x1aca01d8;
        int second = low ^ 0x46678421;
        int index;
        // Each pass emits one nibble of each word as a letter from A to P (65 plus 0 to 15). Eight
        // passes use all 32 bits, so the code is always 16 letters long and the sign from the
        // arithmetic shift never shows.
        for(index = 0; index < 8; ++index) {
            code = new StringBuffer().append(code).append((char)(65 + (first & 15))).toString();
            code = new StringBuffer().append(code).append((char)(65 + (second & 15))).toString();
            first >>= 4;
            second >>= 4;
        }

        return code;
    }

    // Each score is stored as three 7-bit bytes
    public final byte[] packScores() {
        // Each 7-bit byte stays in 0 to 127, so it is never negative when read back. Only the low
        // 21 bits of each score are kept, and the array holds 12 bytes in the order score 1, 2, 3,
        // 4.
        byte[] bytes = new byte[12];
        bytes[0] = ((byte)(this.bestScore1 & 127));
        bytes[1] = ((byte)((this.bestScore1 >> 7) & 127));
        bytes[2] = ((byte)((this.bestScore1 >> 14) & 127));
        bytes[3] = ((byte)(this.bestScore2 & 127));
        bytes[4] = ((byte)((this.bestScore2 >> 7) & 127));
        bytes[5] = ((byte)((this.bestScore2 >> 14) & 127));
        bytes[6] = ((byte)(this.bestScore3 & 127));
        bytes[7] = ((byte)((this.bestScore3 >> 7) & 127));
        bytes[8] = ((byte)((this.bestScore3 >> 14) & 127));
        bytes[9] = ((byte)(this.bestScore4 & 127));
        bytes[10] = ((byte)((this.bestScore4 >> 7) & 127));
        bytes[11] = ((byte)((this.bestScore4 >> 14) & 127));
        return bytes;
    }

    /**
     * Reverses packScores. The array must hold at least 12 bytes, each 0 to 127; for example,
     * bytes 5, 1, 0 give 5 + 128 = 133.
     */
    public final void unpackScores(byte[] bytes) {
        this.bestScore1 = bytes[0] + (bytes[1] << 7) + (bytes[2] << 14);
        this.bestScore2 = bytes[3] + (bytes[4] << 7) + (bytes[5] << 14);
        this.bestScore3 = bytes[6] + (bytes[7] << 7) + (bytes[8] << 14);
        this.bestScore4 = bytes[9] + (bytes[10] << 7) + (bytes[11] << 14);
    }

    /**
     * Opens without creating the store, so it only succeeds once loadScores has created records
     * 1..6; any failure is silently dropped once the store is closed.
     */
    public final void saveScores() {
        this.syncScoreTexts();
        RecordStore store = null;
        try {
            // Setting keys 1 to 10 are written to bytes 0 to 9, the layout loadScores reads back.
            byte[] values = new byte[10];
            int index = 1;
            while(true) {
                if(index >= 11) {
                    break;
                }

                values[index - 1] = ((byte)this.getValue(index));
                ++index;
            }

            store = RecordStore.openRecordStore("BlockAway", false);
            store.setRecord(1, values, 0, 10);
            store.setRecord(2, this.packScores(), 0, 12);
            store.setRecord(3, GameScreen.stringToBytes(this.scoreCode1), 0, this.scoreCode1.length());
            store.setRecord(4, GameScreen.stringToBytes(this.scoreCode2), 0, this.scoreCode2.length());
            store.setRecord(5, GameScreen.stringToBytes(this.scoreCode3), 0, this.scoreCode3.length());
            store.setRecord(6, GameScreen.stringToBytes(this.scoreCode4), 0, this.scoreCode4.length());
            store.closeRecordStore();
        }
        catch(Exception saveError) {
            try {
                store.closeRecordStore();
            }
            catch(Exception closeError) {
            }
        }
    }

    /**
     * Sends the pause key, 3 in the help text, whenever the screen is hidden.
     */
    public final void hideNotify() {
        super.keyPressed(KEY_NUM3);
    }

    public final void buildBackground(int width, int height) {
        // Builds a 7×7 board, 8 cells deep, only to draw a decorative background of the given
        // size.
        BoardCell preview = new BoardCell(this, 7, 7, 8, 2048, 2048, new int[] {width, height}, false, false);
        this.backgroundImage = Image.createImage(width, height);
        Graphics graphics = this.backgroundImage.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        // Random stacks of blocks in every column
        int y = 0;
        while(y < 7) {
            int x = 0;
            while(x < 7) {
                int stackHeight = BlockAwayMidlet.random.getInt(9);
                int level = 0;
                while(level < stackHeight) {
                    // Fills each column from depth index 7 upward, so the stacks rest on the
                    // deepest layer.
                    preview.cells[x][y][7 - level] = 1;
                    ++level;
                }

                ++x;
            }

            ++y;
        }

        // Draws from row 7, the last depth index of the 8-deep preview board.
        preview.drawRow(graphics, 7);
    }

    public final void drawPauseTitle(Graphics graphics) {
        super.drawText(graphics, "ПАУЗА", graphics.getClipWidth() >> 1, 30, true, true, false);
    }

    /**
     * Builds a new board from config. config[1] picks the mode: 1 uses the level tables, 2, 3 and
     * 4 are fixed presets, and other values take their size from config[3] to config[6]. When
     * nextLevel is true in level mode, score and cleared count carry over and levelIndex wraps
     * from 9 to 0.
     */
    public final void newGame(Graphics graphics, int[] config, boolean nextLevel) {
        this.levelState = 0;
        int keptScore = 0;
        int keptCleared = 0;
        if(config[1] == 1) {
            this.levelMode = true;
            if(nextLevel) {
                keptScore = this.board.score;
                keptCleared = this.board.cleared;
                if(this.levelIndex < 9) {
                    ++this.levelIndex;
                }
                else {
                    this.levelIndex = 0;
                }
            }
        }
        else {
            this.levelMode = false;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        this.gameOver = false;
        this.fastDrop = false;
        this.startLevel = config[2];
        this.dropTimer = -24;
        // Custom sizes are offsets from minimums: width and height start at 3 and depth at 9.
        int gridDepth = config[5] + 9;
        int gridHeight = config[4] + 3;
        int gridWidth = config[3] + 3;
        switch(config[6]) {
        case 0:
            this.pieceSize = 1;
            break;
        case 1:
            this.pieceSize = 2;
            break;
        case 2:
            this.pieceSize = 4;
            break;
        default:
            break;
        }

        if(config[1] == 2) {
            gridDepth = 12;
            gridHeight = 5;
            gridWidth = 5;
            this.pieceSize = 1;
        }

        if(config[1] == 3) {
            gridDepth = 10;
            gridHeight = 3;
            gridWidth = 3;
            this.pieceSize = 2;
        }

        if(config[1] == 4) {
            gridDepth = 10;
            gridHeight = 5;
            gridWidth = 5;
            this.pieceSize = 4;
        }

        // Six entries per level: width, height, depth, first layer, end layer, piece size
        if(this.levelMode) {
            gridWidth = BoardCell.levelData[this.levelIndex * 6];
            gridHeight = BoardCell.levelData[this.levelIndex * 6 + 1];
            gridDepth = BoardCell.levelData[this.levelIndex * 6 + 2];
            this.pieceSize = BoardCell.levelData[this.levelIndex * 6 + 5];
        }

        // Aspect ratios with 10 fractional bits
        int gridAspect = (gridWidth << 10) / gridHeight;
        int[] imageSize = new int[2];
        int screenWidth = this.getWidth();
        int screenHeight = this.getHeight();
        int screenAspect = (screenWidth << 10) / screenHeight;
        if(gridAspect > screenAspect) {
            this.scaledWidth = screenWidth;
            this.scaledHeight = (this.scaledWidth << 10) / gridAspect;
        }
        else {
            this.scaledHeight = screenHeight;
            this.scaledWidth = this.scaledHeight * gridAspect >> 10;
        }

        // Zoom is fixed point with 8 fractional bits: 256 is 1.0, 320 is 1.25, 359 is about 1.40
        // and 410 is about 1.60. Case 1 instead swaps the fit so the board covers the screen in
        // both directions.
        int zoom = 256;
        switch(config[7]) {
        case 1:
            // Cover the screen instead of fitting inside it
            if(gridAspect < screenAspect) {
                this.scaledWidth = screenWidth;
                this.scaledHeight = (this.scaledWidth << 10) / gridAspect;
                break;
            }
            this.scaledHeight = screenHeight;
            this.scaledWidth = this.scaledHeight * gridAspect >> 10;
            break;
        case 2:
            zoom = 320;
            break;
        case 3:
            zoom = 359;
            break;
        case 4:
            zoom = 410;
            break;
        default:
            break;
        }

        // For example, 176 × 320 >> 8 = 220. The view is then capped to the screen, here 176 by
        // 208, and the surplus is reached by scrolling.
        this.scaledWidth = this.scaledWidth * zoom >> 8;
        this.scaledHeight = this.scaledHeight * zoom >> 8;
        imageSize[0] = this.scaledWidth;
        imageSize[1] = this.scaledHeight;
        this.viewWidth = Math.min(imageSize[0], screenWidth);
        this.viewHeight = Math.min(imageSize[1], screenHeight);
        int scaleX = 1088;
        int scaleY = 1088;
        switch(config[9]) {
        case 1:
            scaleX = 896;
            break;
        case 2:
            scaleX = 1472;
            scaleY = 1472;
            break;
        case 3:
            scaleX = 2048;
            scaleY = 1152;
            break;
        default:
            break;
        }

        // The old board is dropped and garbage collected before the new one is allocated, so both
        // are not held in memory at once.
        this.board = null;
        System.gc();
        System.gc();
        this.board = new BoardCell(this, gridWidth, gridHeight, gridDepth, scaleX, scaleY, imageSize, config[8] != 0, config[10] != 0);
        this.board.score = keptScore;
        this.board.cleared = keptCleared;
        if(this.levelMode) {
            // Copies layers from the first-layer entry up to, but not including, the end-layer
            // entry. Layer 0 goes to depth index gridDepth - 1, so the level layout fills the
            // board from the bottom up.
            for(int layer = BoardCell.levelData[this.levelIndex * 6 + 3]; layer < BoardCell.levelData[this.levelIndex * 6 + 4]; ++layer) {
                for(int y = 0; y < BoardCell.levelData[this.levelIndex * 6 + 1]; ++y) {
                    for(int x = 0; x < BoardCell.levelData[this.levelIndex * 6]; ++x) {
                        this.board.cells[x][y][gridDepth - layer - 1] = BoardCell.levelLayouts[this.levelIndex][layer - BoardCell.levelData[this.levelIndex * 6 + 3]][y][x];
                    }
                }
            }

            this.board.baseRow = this.board.rows - BoardCell.levelData[this.levelIndex * 6 + 4];
        }

        // The whole board is drawn once into the off-screen image; drawFrame later redraws only
        // when a piece lands.
        this.board.build();
        this.boardImage = Image.createImage(imageSize[0], imageSize[1]);
        this.boardGraphics = this.boardImage.getGraphics();
        this.board.draw(this.boardGraphics);
        this.board.drawRow(this.boardGraphics, this.board.rows - 1);
        this.dropTimer = -24;
        this.currentPiece = new AppSetup(this.pieceSize, this.board);
        // Centres the view on the screen; the shift binds after the subtraction, so this is
        // (screen - view) / 2.
        this.offsetX = this.getWidth() - this.viewWidth >> 1;
        this.offsetY = this.getHeight() - this.viewHeight >> 1;
        this.ready = true;
    }

    /**
     * Saves the current settings first, then resets the level counter and occupied count so a
     * fresh run starts at level 0.
     */
    public final void startGame(Graphics graphics, int[] config) {
        this.saveScores();
        this.levelIndex = 0;
        this.occupiedCount = 0;
        this.settings = config;
        this.newGame(graphics, config, false);
    }

    public final void drawFrame(Graphics graphics) {
        // The first frame after newGame only opens screen 10 and returns.
        if(this.ready) {
            super.openScreen(10);
            this.ready = false;
            return;
        }

        if(this.levelMode) {
            switch(this.levelState) {
            case 1: {
                super.drawText(graphics, "BERAKKHIR", graphics.getClipWidth() >> 1, 20 + this.offsetY, true, true, false);
                super.drawText(graphics, new StringBuffer().append("Счет:").append(this.board.score).toString(), graphics.getClipWidth() >> 1, 45 + this.offsetY, true, false, false);
                super.drawText(graphics, new StringBuffer().append("Успешно:").append(this.board.cleared).toString(), graphics.getClipWidth() >> 1, 60 + this.offsetY, true, false, false);
                super.drawText(graphics, new StringBuffer().append("Занято:").append(this.occupiedCount).toString(), graphics.getClipWidth() >> 1, 75 + this.offsetY, true, false, false);
                int nextLevel = this.levelIndex + 1;
                if(nextLevel > 9) {
                    nextLevel = 0;
                }

                super.drawText(graphics, new StringBuffer().append("Следующий раунд:").append(nextLevel).toString(), graphics.getClipWidth() >> 1, 90 + this.offsetY, true, false, false);
                return;
            }
            case 2:
                // Bonus for finishing a level is 100 × (5 + level); level 3 gives 800. newGame
                // then keeps this score.
                this.board.score += 100 * (5 + this.board.level);
                this.newGame(graphics, this.settings, true);
                return;
            default:
                break;
            }
        }

        if(this.gameOver) {
            super.drawText(graphics, "ИТОГ", graphics.getClipWidth() >> 1, 20 + this.offsetY, true, true, false);
            super.drawText(graphics, new StringBuffer().append("Счет:").append(this.board.score).toString(), graphics.getClipWidth() >> 1, 45 + this.offsetY, true, false, false);
            super.drawText(graphics, new StringBuffer().append("Успешно:").append(this.board.cleared).toString(), graphics.getClipWidth() >> 1, 60 + this.offsetY, true, false, false);
            super.drawText(graphics, new StringBuffer().append("Занято:").append(this.occupiedCount).toString(), graphics.getClipWidth() >> 1, 75 + this.offsetY, true, false, false);
            if(this.levelMode) {
                super.drawText(graphics, new StringBuffer().append("Главы:").append(this.levelIndex).toString(), graphics.getClipWidth() >> 1, 90 + this.offsetY, true, false, false);
            }

            // Record a new best score for the current game mode
            switch(super.getValue(1)) {
            case 1:
                if(this.board.score > this.bestScore1) {
                    this.bestScore1 = this.board.score;
                    this.scoreCode1 = GameScreen.encodeScore(this.board.score, 0);
                    this.saveScores();
                    return;
                }
                break;
            case 2:
                if(this.board.score > this.bestScore2) {
                    this.bestScore2 = this.board.score;
                    this.scoreCode2 = GameScreen.encodeScore(this.board.score, 1);
                    this.saveScores();
                    return;
                }
                break;
            case 3:
                if(this.board.score > this.bestScore3) {
                    this.bestScore3 = this.board.score;
                    this.scoreCode3 = GameScreen.encodeScore(this.board.score, 2);
                    this.saveScores();
                    return;
                }
                break;
            case 4:
                if(this.board.score > this.bestScore4) {
                    this.bestScore4 = this.board.score;
                    this.scoreCode4 = GameScreen.encodeScore(this.board.score, 3);
                    this.saveScores();
                }
                break;
            default:
                break;
            }

            return;
        }

        this.clipToView(graphics);
        int[] bounds = this.currentPiece.getBounds();
        int[] center = new int[3];
        int maxScrollX = this.scaledWidth - this.viewWidth;
        int maxScrollY = this.scaledHeight - this.viewHeight;
        // Scrolls to the midpoint of the piece bounds at depth 0, converted to image coordinates
        // by BoardCell.locate.
        center[0] = bounds[0] + bounds[2] >> 1;
        center[1] = bounds[1] + bounds[3] >> 1;
        center[2] = 0;
        int[] screenPoint = BoardCell.locate(center);
        // Keep the falling piece centred while staying inside the board image
        this.scrollX = screenPoint[0] - (this.viewWidth >> 1);
        this.scrollY = screenPoint[1] - (this.viewHeight >> 1);
        // Clamps the scroll to 0 up to scaled size minus view size; the maximum cannot be negative
        // because the view is capped to the scaled size.
        if(this.scrollX < 0) {
            this.scrollX = 0;
        }

        if(this.scrollY < 0) {
            this.scrollY = 0;
        }

        if(this.scrollX > maxScrollX) {
            this.scrollX = maxScrollX;
        }

        if(this.scrollY > maxScrollY) {
            this.scrollY = maxScrollY;
        }

        this.scrollX = -this.scrollX;
        this.scrollY = -this.scrollY;
        graphics.drawImage(this.boardImage, this.scrollX + this.offsetX, this.scrollY + this.offsetY, Graphics.TOP | Graphics.LEFT);
        this.currentPiece.paint(graphics, this.scrollX + this.offsetX, this.scrollY + this.offsetY);
        this.board.drawStatus(graphics, this.offsetX, this.offsetY);
        if(this.currentPiece.isLanded()) {
            // A full row changes the whole stack, so the full image is redrawn; otherwise only
            // rows up to the piece's deepest cell are redrawn.
            if(this.board.hasFullRow()) {
                this.board.draw(this.boardGraphics);
                this.board.drawRow(this.boardGraphics, this.board.rows - 1);
            }
            else {
                // posZ carries 8 fractional bits, so >> 8 is the whole depth. shape holds x, y, z
                // triples, hence the step of 3 and the z at index + 2. The start value of depth
                // minus 6 sits below any offset the loop compares.
                int lowestRow = (this.currentPiece.posZ >> 8) - 6;
                int index;
                for(index = 0; index < this.currentPiece.shape.length; index += 3) {
                    if(lowestRow < this.currentPiece.shape[index + 2] + (this.currentPiece.posZ >> 8)) {
                        lowestRow = this.currentPiece.shape[index + 2] + (this.currentPiece.posZ >> 8);
                    }
                }

                this.board.drawRow(this.boardGraphics, lowestRow);
            }

            this.currentPiece = new AppSetup(this.pieceSize, this.board);
            this.dropTimer = -6;
            this.fastDrop = false;
            // A new piece that is blocked at once ends the game.
            if(this.currentPiece.isBlocked()) {
                this.gameOver = true;
            }
        }

        // At level 0 the piece steps after the timer passes 68, that is every 69 frames, or 93
        // frames after a fresh start at -24.
        ++this.dropTimer;
        if(this.dropTimer > this.dropDelays[this.board.level]) {
            this.dropTimer = 0;
            this.currentPiece.stepDown();
            return;
        }

        if(!this.fastDrop) {
            return;
        }

        this.currentPiece.stepDown();
        // The shift binds after the addition, so a fast drop scores (3 + level) / 2 per frame: 1
        // point at level 0, 4 at level 5.
        this.board.score += 3 + this.board.level >> 1;
    }

    private void clipToView(Graphics graphics) {
        graphics.setClip(this.offsetX, this.offsetY, this.viewWidth, this.viewHeight);
    }

    /**
     * Only code 0 acts, by calling goBack.
     */
    public final void handleKeyReleased(int code) {
        if(code != 0) {
            return;
        }

        super.goBack();
    }

    /**
     * A key after game over frees the board and leaves the game. A key on the level summary moves
     * levelState to 2 so the next frame builds the next level. During play the key moves or turns
     * the piece.
     */
    public final void handleKeyPressed(int keyCode) {
        if(this.gameOver) {
            super.leaveGame();
            this.board = null;
            System.gc();
            System.gc();
            this.gameOver = false;
        }

        if(this.levelState == 1) {
            this.levelState = 2;
        }

        if(super.isGameActive()) {
            // Every key press clears fast drop; only FIRE sets it again, so any other key stops a
            // fast drop.
            this.fastDrop = false;
            int gameAction = this.getGameAction(keyCode);
            if(gameAction == UP) {
                this.currentPiece.moveUp();
            }

            if(gameAction == DOWN) {
                this.currentPiece.moveDown();
            }

            if(gameAction == LEFT) {
                this.currentPiece.moveLeft();
            }

            if(gameAction == RIGHT) {
                this.currentPiece.moveRight();
            }

            if(gameAction == FIRE) {
                this.fastDrop = true;
            }

            if(keyCode == KEY_NUM1) {
                this.currentPiece.rotateLeft();
            }

            if(keyCode == KEY_NUM7) {
                this.currentPiece.rotateRight();
            }

            if(keyCode == KEY_NUM9) {
                this.currentPiece.flipPiece();
            }

            if(keyCode == KEY_STAR) {
                this.currentPiece.turnPiece();
            }

            if(keyCode == KEY_NUM0) {
                this.currentPiece.turnPieceBack();
            }

            if(keyCode != KEY_POUND) {
                return;
            }

            this.currentPiece.flipPieceBack();
            return;
        }

        // Outside play the key only moves menu states 3 to 7 and 6 to 2, and only while setting 1
        // is above 0.
        if(super.getValue(1) <= 0) {
            return;
        }

        if(super.state == 3) {
            super.state = 7;
        }

        if(super.state != 6) {
            return;
        }

        super.state = 2;
    }

    /**
     * Builds the info text that syncScoreTexts fills at fixed indices, sets KEY_NUM3 as the pause
     * key, and builds the random background at screen size before handing it to the base class.
     */
    public GameScreen(String[][] menus) {
        super(menus, null, "Virtual Box", 13631359, 0, 50);
        this.infoLines = new String[]{"", "Virtual Box", "  NORDLAB", "2011", "", "",
                "Перевод: nightowl", "", "", "",
                "Оценка 1 типа:", "",
                "Оценка 2 типа:", "",
                "Оценка 3 типа:", "",
                "Оценка 4 типа:", "", "",
                "Управление", "Virtual Box", "",
                "Перемещение: 2,4,6,8",
                "5: Поставить блок",
                "7,1,9 или 0,#,*: Вращение",
                "3: Пауза", "", "", "", "", "",
                "Приятной игры!", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "\u00a0Virtual Box", "", "", "", "", "", "", "", "", "", "", "", "", "Email:", "info@nordlab.example",
                "Web:", "http://nordlab.example"};
        super.pauseKey = KEY_NUM3;
        this.buildBackground(this.getWidth(), this.getHeight());
        super.background = this.backgroundImage;
        super.loadImage("/logo.png", 16777215);
    }
}
