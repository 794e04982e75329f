/*
 * Hands out the Random held in a LocalValue, fetching it anew on every getRandom call.
 */
package unnamed;

import java.util.Random;

public final class RandomHolder extends RandomSourceBase {
    public final LocalValue threadLocalRandom = new LocalValue(6);

    @Override
    public final Random getRandom() {
        Object obj = this.threadLocalRandom.get();
        return (Random) obj;
    }
}
