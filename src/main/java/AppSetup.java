import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The falling piece. setup keeps the MIDlet so that the shell can end it.
 */
public class AppSetup {
    public static MIDlet midlet;
    // Cubes {x, y, depth} around the cube the piece turns about: the flat set (1) first, then the
    // 3D cubes of four that complete the basic set (2), then the cubes of five of the extended set
    // (4). Every offset is -1..1, so every piece fits a 3x3 well.
    public static final int[][] PIECES = {
        {0, 0, 0},
        {0, 0, 0, 1, 0, 0},
        {-1, 0, 0, 0, 0, 0, 1, 0, 0},
        {0, 0, 0, 1, 0, 0, 0, 1, 0},
        {0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1, 0},
        {-1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0},
        {-1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0},
        {-1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0},
        {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1},
        {0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1},
        {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 1},
        {0, 0, 0, -1, 0, 0, 1, 0, 0, 0, -1, 0, 0, 1, 0},
        {-1, 0, 0, 0, 0, 0, 1, 0, 0, -1, 1, 0, 1, 1, 0},
        {-1, -1, 0, 0, -1, 0, 1, -1, 0, 0, 0, 0, 0, 1, 0},
        {-1, 0, 0, 0, 0, 0, 0, 1, 0, -1, 1, 0, 0, -1, 0},
        {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 1, 0, 1}
    };
    public BoardCell board;
    public int[] shape;
    // The depth of the piece, with 8 fractional bits.
    public int posZ;
    public int cellX;
    public int cellY;
    public boolean landed;

    public static final void setup(MIDlet midlet) {
        AppSetup.midlet = midlet;
    }

    public AppSetup(int pieceSize, BoardCell board) {
        this.board = board;
        int count = pieceSize == 1 ? 8 : pieceSize == 2 ? 11 : AppSetup.PIECES.length;
        this.shape = AppSetup.PIECES[BlockAwayMidlet.random.getInt(count)];
        this.cellX = board.width >> 1;
        this.cellY = board.height >> 1;
    }

    public final boolean fits(int[] cubes, int x, int y, int depth) {
        for(int index = 0; index < cubes.length; index += 3) {
            int cubeX = x + cubes[index];
            int cubeY = y + cubes[index + 1];
            int cubeZ = depth + cubes[index + 2];
            if(cubeX < 0 || cubeY < 0 || cubeZ < 0 || cubeX >= this.board.width || cubeY >= this.board.height || cubeZ >= this.board.rows || this.board.cells[cubeX][cubeY][cubeZ] != 0) {
                return false;
            }
        }

        return true;
    }

    // Moves or turns the piece where it fits.
    public final void place(int[] cubes, int x, int y) {
        if(!this.landed && this.fits(cubes, x, y, this.posZ >> 8)) {
            this.shape = cubes;
            this.cellX = x;
            this.cellY = y;
        }
    }

    public final void moveUp() {
        this.place(this.shape, this.cellX, this.cellY - 1);
    }

    public final void moveDown() {
        this.place(this.shape, this.cellX, this.cellY + 1);
    }

    public final void moveLeft() {
        this.place(this.shape, this.cellX - 1, this.cellY);
    }

    public final void moveRight() {
        this.place(this.shape, this.cellX + 1, this.cellY);
    }

    // A quarter turn that takes axis `from` to axis `to` (0 x, 1 y, 2 depth).
    public final void turn(int from, int to) {
        int[] turned = new int[this.shape.length];
        for(int index = 0; index < turned.length; index += 3) {
            turned[index] = this.shape[index];
            turned[index + 1] = this.shape[index + 1];
            turned[index + 2] = this.shape[index + 2];
            turned[index + to] = this.shape[index + from];
            turned[index + from] = -this.shape[index + to];
        }

        this.place(turned, this.cellX, this.cellY);
    }

    public final void rotateLeft() {
        this.turn(1, 0);
    }

    public final void rotateRight() {
        this.turn(0, 1);
    }

    public final void flipPiece() {
        this.turn(1, 2);
    }

    public final void flipPieceBack() {
        this.turn(2, 1);
    }

    public final void turnPiece() {
        this.turn(0, 2);
    }

    public final void turnPieceBack() {
        this.turn(2, 0);
    }

    // One layer deeper; where it cannot go, the piece lands.
    public final void stepDown() {
        if(this.landed) {
            return;
        }

        int depth = this.posZ >> 8;
        if(this.fits(this.shape, this.cellX, this.cellY, depth + 1)) {
            this.posZ += 256;
            return;
        }

        for(int index = 0; index < this.shape.length; index += 3) {
            this.board.cells[this.cellX + this.shape[index]][this.cellY + this.shape[index + 1]][depth + this.shape[index + 2]] = 1;
        }

        this.board.screen.occupiedCount += this.shape.length / 3;
        this.board.removeFullRows();
        this.landed = true;
    }

    public final boolean isLanded() {
        return this.landed;
    }

    public final boolean isBlocked() {
        return !this.fits(this.shape, this.cellX, this.cellY, this.posZ >> 8);
    }

    // {minX, minY, maxX, maxY} of the piece, in cells with 8 fractional bits as locate takes them.
    public final int[] getBounds() {
        int[] bounds = {this.board.width, this.board.height, 0, 0};
        for(int index = 0; index < this.shape.length; index += 3) {
            bounds[0] = Math.min(bounds[0], this.cellX + this.shape[index]);
            bounds[1] = Math.min(bounds[1], this.cellY + this.shape[index + 1]);
            bounds[2] = Math.max(bounds[2], this.cellX + this.shape[index] + 1);
            bounds[3] = Math.max(bounds[3], this.cellY + this.shape[index + 1] + 1);
        }

        for(int index = 0; index < 4; ++index) {
            bounds[index] <<= 8;
        }

        return bounds;
    }

    public final void paint(Graphics graphics, int x, int y) {
        for(int pass = 0; pass < 2; ++pass) {
            for(int index = 0; index < this.shape.length; index += 3) {
                this.board.drawCube(graphics, this.cellX + this.shape[index], this.cellY + this.shape[index + 1], (this.posZ >> 8) + this.shape[index + 2], 16777215, false, x, y, pass == 0);
            }
        }
    }
}
