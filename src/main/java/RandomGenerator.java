import java.util.Random;

public class RandomGenerator extends Random {
    // A random int from 0 to bound - 1.
    public final int getInt(int bound) {
        return super.nextInt(bound);
    }
}
