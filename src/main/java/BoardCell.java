import javax.microedition.lcdui.Graphics;

/**
 * The well: its cubes, score and level, and its view from above, where the top of the well fills
 * the board image and deeper layers shrink toward the centre.
 */
public class BoardCell {
    // The board built last: locate maps points of its well.
    public static BoardCell last;
    // Тип 1: six ints a round, width, height, depth, first layer, end layer, piece set.
    public static int[] levelData = {
        3, 3, 10, 0, 1, 1,
        3, 3, 10, 0, 2, 1,
        4, 3, 10, 0, 2, 1,
        4, 4, 10, 0, 2, 2,
        4, 4, 11, 0, 3, 2,
        5, 4, 11, 0, 3, 2,
        5, 5, 12, 0, 3, 2,
        5, 5, 12, 0, 4, 4,
        6, 5, 12, 0, 4, 4,
        6, 6, 13, 0, 5, 4
    };
    // The preset layers of each round, [round][layer - first layer][y][x], layer 0 the floor: 0
    // empty, else a cube.
    public static int[][][][] levelLayouts = {
        {
            {{1, 1, 0}, {1, 1, 1}, {0, 1, 1}}
        },
        {
            {{0, 0, 1}, {1, 1, 1}, {0, 1, 1}},
            {{1, 0, 1}, {1, 0, 0}, {1, 1, 1}}
        },
        {
            {{1, 1, 1, 1}, {1, 1, 1, 1}, {0, 1, 1, 1}},
            {{0, 0, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}}
        },
        {
            {{1, 0, 1, 0}, {1, 1, 1, 1}, {1, 1, 1, 1}, {1, 0, 0, 1}},
            {{0, 0, 1, 1}, {1, 1, 1, 1}, {1, 0, 1, 1}, {1, 0, 1, 0}}
        },
        {
            {{1, 0, 1, 1}, {1, 1, 1, 1}, {1, 0, 1, 1}, {1, 1, 1, 1}},
            {{0, 1, 1, 0}, {1, 1, 1, 1}, {0, 1, 1, 1}, {0, 1, 0, 1}},
            {{1, 1, 1, 1}, {1, 1, 0, 1}, {1, 0, 1, 1}, {1, 1, 1, 1}}
        },
        {
            {{1, 1, 1, 0, 1}, {1, 1, 1, 1, 1}, {1, 1, 1, 1, 1}, {1, 1, 0, 1, 1}},
            {{1, 1, 1, 0, 1}, {0, 0, 1, 1, 0}, {1, 1, 1, 1, 1}, {1, 1, 0, 1, 1}},
            {{1, 1, 0, 0, 1}, {1, 1, 1, 1, 1}, {1, 1, 1, 1, 1}, {1, 1, 0, 1, 1}}
        },
        {
            {{1, 1, 1, 1, 1}, {1, 1, 1, 1, 1}, {1, 1, 1, 1, 1}, {1, 1, 1, 1, 0}, {1, 1, 1, 1, 1}},
            {{1, 1, 1, 1, 1}, {1, 1, 1, 1, 1}, {1, 1, 1, 0, 1}, {0, 1, 0, 1, 1}, {1, 0, 1, 1, 1}},
            {{1, 1, 1, 1, 1}, {1, 1, 0, 1, 0}, {1, 0, 1, 1, 0}, {1, 1, 1, 0, 1}, {1, 1, 1, 1, 0}}
        },
        {
            {{1, 1, 1, 1, 1}, {1, 1, 0, 1, 1}, {1, 1, 1, 1, 1}, {1, 1, 1, 1, 1}, {1, 1, 0, 1, 0}},
            {{1, 1, 1, 1, 1}, {1, 1, 1, 1, 0}, {1, 1, 1, 1, 1}, {1, 1, 1, 0, 1}, {1, 1, 1, 1, 1}},
            {{1, 1, 0, 0, 1}, {1, 1, 1, 1, 0}, {0, 1, 1, 1, 0}, {1, 0, 1, 1, 0}, {1, 1, 1, 0, 1}},
            {{1, 0, 0, 1, 0}, {0, 1, 1, 1, 1}, {0, 1, 1, 0, 1}, {0, 1, 1, 1, 1}, {1, 1, 1, 1, 1}}
        },
        {
            {{1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 0, 0}, {1, 1, 1, 0, 1, 1}, {0, 0, 1, 1, 0, 1}, {1, 0, 0, 0, 1, 1}},
            {{1, 1, 0, 1, 1, 1}, {1, 1, 0, 1, 1, 1}, {1, 1, 0, 0, 1, 1}, {1, 1, 1, 0, 0, 1}, {1, 0, 0, 0, 1, 0}},
            {{1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 0}, {1, 1, 1, 1, 1, 1}},
            {{1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}, {1, 1, 0, 1, 1, 1}, {0, 1, 0, 0, 1, 1}, {1, 1, 0, 1, 1, 1}}
        },
        {
            {{1, 0, 1, 1, 1, 1}, {1, 1, 1, 1, 0, 1}, {1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 0, 1}, {0, 1, 1, 1, 1, 0}, {1, 1, 1, 1, 1, 1}},
            {{1, 1, 1, 0, 0, 1}, {1, 0, 1, 1, 1, 1}, {0, 0, 1, 1, 1, 1}, {0, 1, 1, 1, 1, 0}, {1, 1, 1, 0, 1, 1}, {1, 0, 1, 1, 1, 0}},
            {{1, 1, 1, 1, 0, 0}, {1, 1, 1, 1, 0, 1}, {1, 1, 1, 1, 1, 0}, {1, 1, 1, 1, 1, 1}, {1, 0, 0, 1, 0, 1}, {1, 1, 1, 0, 1, 1}},
            {{1, 1, 1, 1, 1, 1}, {1, 0, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 0}, {1, 1, 1, 1, 0, 1}, {0, 1, 0, 1, 1, 1}, {0, 1, 1, 1, 1, 0}},
            {{1, 1, 1, 1, 1, 0}, {1, 1, 1, 0, 1, 0}, {1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1}}
        }
    };
    // Colours of the layers by depth where one colour does not shift with depth.
    public static final int[] PALETTE = {14688288, 14712864, 14737440, 2154528, 2154720, 2122976, 8396000, 14688480};
    public GameScreen screen;
    public int width;
    public int height;
    public int rows;
    public int scaleX;
    public int scaleY;
    public int[] imageSize;
    public boolean filled;
    public boolean colours;
    // [x][y][depth]: 0 empty, else a cube; depth 0 is the top of the well.
    public int[][][] cells;
    public int score;
    public int cleared;
    public int level;
    // In Тип 1 the depth of the topmost preset layer.
    public int baseRow;
    // The layers removed at the last landing.
    public int fullRows;

    public BoardCell(GameScreen screen, int width, int height, int depth, int scaleX, int scaleY, int[] imageSize, boolean filled, boolean colours) {
        this.screen = screen;
        this.width = width;
        this.height = height;
        this.rows = depth;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.imageSize = imageSize;
        this.filled = filled;
        this.colours = colours;
        this.cells = new int[width][height][depth];
        BoardCell.last = this;
    }

    public final void build() {
        this.level = this.screen.startLevel;
    }

    // A point {x, y, z} of the well, in cells with 8 fractional bits, to a point of the board image.
    public static final int[] locate(int[] point) {
        BoardCell board = BoardCell.last;
        int depth = board.rows << 8;
        int centreX = board.imageSize[0] >> 1;
        int centreY = board.imageSize[1] >> 1;
        int x = point[0] * board.imageSize[0] / (board.width << 8) - centreX;
        int y = point[1] * board.imageSize[1] / (board.height << 8) - centreY;
        return new int[] {centreX + x * depth / (depth + (point[2] * (board.scaleX - 1024) >> 10)), centreY + y * depth / (depth + (point[2] * (board.scaleY - 1024) >> 10))};
    }

    public final void line(Graphics graphics, int x1, int y1, int z1, int x2, int y2, int z2) {
        int[] from = BoardCell.locate(new int[] {x1 << 8, y1 << 8, z1 << 8});
        int[] to = BoardCell.locate(new int[] {x2 << 8, y2 << 8, z2 << 8});
        graphics.drawLine(from[0], from[1], to[0], to[1]);
    }

    // The empty well: its rings at every layer, the lines down its walls and the floor's grid.
    public final void draw(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.imageSize[0], this.imageSize[1]);
        graphics.setColor(3170352);
        for(int z = 0; z <= this.rows; ++z) {
            this.line(graphics, 0, 0, z, this.width, 0, z);
            this.line(graphics, 0, this.height, z, this.width, this.height, z);
            this.line(graphics, 0, 0, z, 0, this.height, z);
            this.line(graphics, this.width, 0, z, this.width, this.height, z);
        }

        for(int x = 0; x <= this.width; ++x) {
            this.line(graphics, x, 0, 0, x, 0, this.rows);
            this.line(graphics, x, this.height, 0, x, this.height, this.rows);
            this.line(graphics, x, 0, this.rows, x, this.height, this.rows);
        }

        for(int y = 0; y <= this.height; ++y) {
            this.line(graphics, 0, y, 0, 0, y, this.rows);
            this.line(graphics, this.width, y, 0, this.width, y, this.rows);
            this.line(graphics, 0, y, this.rows, this.width, y, this.rows);
        }
    }

    // The cubes of layer row and of every layer above it, deepest first, the sides of a layer before
    // its tops.
    public final void drawRow(Graphics graphics, int row) {
        for(int z = row; z >= 0; --z) {
            int shade = 255 - 160 * z / this.rows;
            int colour = this.colours ? (shade >> 1) << 16 | shade << 8 | shade : BoardCell.PALETTE[z % 8];
            for(int pass = 0; pass < 2; ++pass) {
                for(int x = 0; x < this.width; ++x) {
                    for(int y = 0; y < this.height; ++y) {
                        if(this.cells[x][y][z] != 0) {
                            this.drawCube(graphics, x, y, z, colour, this.filled, 0, 0, pass == 0);
                        }
                    }
                }
            }
        }
    }

    // The sides that face the centre and are not against a cube, or else the top, of the cube at x,
    // y, z moved by left, top; filled with shaded sides, or as outlines.
    public final void drawCube(Graphics graphics, int x, int y, int z, int colour, boolean filled, int left, int top, boolean sides) {
        int[][] corners = new int[8][];
        // Corner bits: 1 x + 1, 2 y + 1, 4 the lower face, which only the sides need.
        for(int index = 0; index < (sides ? 8 : 4); ++index) {
            corners[index] = BoardCell.locate(new int[] {x + (index & 1) << 8, y + (index >> 1 & 1) << 8, z + (index >> 2) << 8});
            corners[index][0] += left;
            corners[index][1] += top;
        }

        if(!sides) {
            this.face(graphics, corners, 0, 1, 3, 2, filled, colour);
            return;
        }

        colour = colour >> 1 & 8355711;
        if(2 * x + 2 < this.width && this.cells[x + 1][y][z] == 0) {
            this.face(graphics, corners, 1, 3, 7, 5, filled, colour);
        }

        if(2 * x > this.width && this.cells[x - 1][y][z] == 0) {
            this.face(graphics, corners, 0, 2, 6, 4, filled, colour);
        }

        if(2 * y + 2 < this.height && this.cells[x][y + 1][z] == 0) {
            this.face(graphics, corners, 2, 3, 7, 6, filled, colour);
        }

        if(2 * y > this.height && this.cells[x][y - 1][z] == 0) {
            this.face(graphics, corners, 0, 1, 5, 4, filled, colour);
        }
    }

    public final void face(Graphics graphics, int[][] corners, int a, int b, int c, int d, boolean filled, int colour) {
        int[][] points = {corners[a], corners[b], corners[c], corners[d]};
        graphics.setColor(colour);
        if(filled) {
            graphics.fillTriangle(points[0][0], points[0][1], points[1][0], points[1][1], points[2][0], points[2][1]);
            graphics.fillTriangle(points[0][0], points[0][1], points[2][0], points[2][1], points[3][0], points[3][1]);
            graphics.setColor(0);
        }

        for(int index = 0; index < 4; ++index) {
            graphics.drawLine(points[index][0], points[index][1], points[index + 1 & 3][0], points[index + 1 & 3][1]);
        }
    }

    public final void drawStatus(Graphics graphics, int x, int y) {
        this.screen.drawText(graphics, new StringBuffer().append("Счет:").append(this.score).toString(), x + 2, y + 2, false, false, false);
        this.screen.drawText(graphics, new StringBuffer().append("Уровень:").append(this.level).toString(), x + 2, y + 17, false, false, false);
    }

    // Removes the full layers, dropping the layers above them; every 5 cleared layers raise the
    // level, and in Тип 1 the round is won when no preset layer is left.
    public final void removeFullRows() {
        this.fullRows = 0;
        int z = this.rows - 1;
        while(z >= 0) {
            int count = 0;
            for(int x = 0; x < this.width; ++x) {
                for(int y = 0; y < this.height; ++y) {
                    if(this.cells[x][y][z] != 0) {
                        ++count;
                    }
                }
            }

            if(count < this.width * this.height) {
                --z;
                continue;
            }

            for(int x = 0; x < this.width; ++x) {
                for(int y = 0; y < this.height; ++y) {
                    System.arraycopy(this.cells[x][y], 0, this.cells[x][y], 1, z);
                    this.cells[x][y][0] = 0;
                }
            }

            ++this.fullRows;
            ++this.cleared;
            if(this.cleared % 5 == 0 && this.level < 15) {
                ++this.level;
            }

            if(z >= this.baseRow) {
                ++this.baseRow;
                if(this.screen.levelMode && this.baseRow >= this.rows - BoardCell.levelData[this.screen.levelIndex * 6 + 3]) {
                    this.screen.levelState = 1;
                }
            }
        }

        // Several layers at once score more, and so do higher levels.
        this.score += 50 * this.fullRows * this.fullRows * (this.level + 1);
    }

    public final boolean hasFullRow() {
        return this.fullRows > 0;
    }
}
