/*
 * Holds an element of the 113-bit binary field as two 64-bit words, with words[0] holding bits
 * 0–63 and words[1] the rest, and implements the m6f operations on it. Addition XORs the words, so
 * subtraction equals addition and negation returns the element itself. Products and squares are
 * first formed in wider unreduced arrays by hve.c or is2.f and then folded back to two words by
 * hve.g. Operations return new elements, except p, and t when the count is below 1, which return
 * this.
 */
package unnamed;

import java.math.BigInteger;

public final class SecT113FieldElement extends bh3 {
    /**
     * The long[] constructor stores the given array without checking or copying it. The BigInteger
     * constructor admits only values of up to 113 bits.
     */
    public final long[] words;

    public SecT113FieldElement(BigInteger value) {
        // Null, negative and over-113-bit values are rejected through Assertions2.fail.
        if (value == null || value.signum() < 0 || value.bitLength() > 113) {
            Assertions2.fail("x value invalid for SecT113FieldElement");
            throw null;
        }
        this.words = d9e.k(113, value);
    }

    @Override
    public final m6f a(m6f other) {
        long[] otherWords = ((SecT113FieldElement) other).words;
        long[] words = this.words;
        // Example: {0b101, 0} plus {0b011, 0} gives {0b110, 0}.
        return new SecT113FieldElement(new long[]{words[0] ^ otherWords[0], otherWords[1] ^ words[1]});
    }

    @Override
    public final m6f b() {
        long[] words = this.words;
        long[] result = new long[2];
        // Adding one flips only bit 0 of the low word, so 1 + 1 gives zero.
        result[0] = words[0] ^ 1;
        result[1] = words[1];
        return new SecT113FieldElement(result);
    }

    @Override
    public final m6f e(m6f other) {
        // Division multiplies by the inverse from j, so a zero divisor reaches j's zero case.
        return m(other.j());
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SecT113FieldElement)) {
            return false;
        }
        SecT113FieldElement other = (SecT113FieldElement) obj;
        for (int i = 1; i >= 0; i--) {
            if (this.words[i] != other.words[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int i() {
        return 113;
    }

    @Override
    public final m6f j() {
        long[] result = new long[2];
        for (int i = 0; i < 2; i++) {
            long[] words = this.words;
            // Only a nonzero element starts the computation; zero skips the loop and ends at
            // ThrowHelper.throwUnreachable(). The chain of squarings and hve.e products builds
            // exponents of 2, 3, 6, 7, 14, 28, 56 and 112 one bits. A final squaring then gives x
            // raised to 2^113 - 2.
            if (words[i] != 0) {
                long[] t1 = new long[2];
                long[] t2 = new long[2];
                long[] square1 = new long[4];
                is2.f(2, words, square1);
                hve.g(square1, t1);
                hve.e(t1, words, t1);
                long[] square2 = new long[4];
                is2.f(2, t1, square2);
                hve.g(square2, t1);
                hve.e(t1, words, t1);
                hve.h(3, t1, t2);
                hve.e(t2, t1, t2);
                long[] square3 = new long[4];
                is2.f(2, t2, square3);
                hve.g(square3, t2);
                hve.e(t2, words, t2);
                hve.h(7, t2, t1);
                hve.e(t1, t2, t1);
                hve.h(14, t1, t2);
                hve.e(t2, t1, t2);
                hve.h(28, t2, t1);
                hve.e(t1, t2, t1);
                hve.h(56, t1, t2);
                hve.e(t2, t1, t2);
                long[] square4 = new long[4];
                is2.f(2, t2, square4);
                hve.g(square4, result);
                return new SecT113FieldElement(result);
            }
        }
        ThrowHelper.throwUnreachable();
        return null;
    }

    @Override
    public final boolean k() {
        long[] words = this.words;
        // One is exactly the word pair {1, 0}.
        return words[0] == 1 && words[1] == 0;
    }

    @Override
    public final boolean l() {
        for (int i = 0; i < 2; i++) {
            if (this.words[i] != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final m6f m(m6f other) {
        long[] result = new long[2];
        hve.e(this.words, ((SecT113FieldElement) other).words, result);
        return new SecT113FieldElement(result);
    }

    @Override
    public final m6f n(m6f first, m6f second, m6f third) {
        // n returns the same value as o, this*first + second*third, since subtracting equals
        // adding here.
        return o(first, second, third);
    }

    @Override
    public final m6f o(m6f first, m6f second, m6f third) {
        long[] firstWords = ((SecT113FieldElement) first).words;
        long[] secondWords = ((SecT113FieldElement) second).words;
        long[] thirdWords = ((SecT113FieldElement) third).words;
        long[] sum = new long[4];
        long[] product1 = new long[8];
        // Both products stay unreduced and are summed before a single hve.g reduction.
        hve.c(this.words, firstWords, product1);
        hve.a(sum, product1, sum);
        long[] product2 = new long[8];
        hve.c(secondWords, thirdWords, product2);
        hve.a(sum, product2, sum);
        long[] result = new long[2];
        hve.g(sum, result);
        return new SecT113FieldElement(result);
    }

    @Override
    public final m6f p() {
        return this;
    }

    @Override
    public final m6f q() {
        long[] words = this.words;
        // is2.h is applied to each word. The low 32 bits of both results form the even part and
        // the high 32 bits the odd part. The odd part is folded back with shifts of 57 and 5 into
        // the low word and 59 and 7 into the high word.
        long lo = is2.h(words[0]);
        long hi = is2.h(words[1]);
        long odd = (lo >>> 32) | (hi & -4294967296L);
        long[] result = {(odd << 57) ^ ((lo & 4294967295L) | (hi << 32)) ^ (odd << 5), (odd >>> 59) ^ (odd >>> 7)};
        return new SecT113FieldElement(result);
    }

    @Override
    public final m6f r() {
        long[] result = new long[2];
        long[] square = new long[4];
        // Squaring widens two words to four with is2.f and folds them back with hve.g.
        is2.f(2, this.words, square);
        hve.g(square, result);
        return new SecT113FieldElement(result);
    }

    @Override
    public final m6f s(m6f first, m6f second) {
        long[] firstWords = ((SecT113FieldElement) first).words;
        long[] secondWords = ((SecT113FieldElement) second).words;
        long[] sum = new long[4];
        long[] square = new long[4];
        // Returns this squared plus first*second, again with one reduction at the end.
        is2.f(2, this.words, square);
        hve.a(sum, square, sum);
        long[] product = new long[8];
        hve.c(firstWords, secondWords, product);
        hve.a(sum, product, sum);
        long[] result = new long[2];
        hve.g(sum, result);
        return new SecT113FieldElement(result);
    }

    @Override
    public final m6f t(int i) {
        // A count below 1, including a negative one, returns this unchanged; otherwise hve.h is
        // given the count.
        if (i < 1) {
            return this;
        }
        long[] result = new long[2];
        hve.h(i, this.words, result);
        return new SecT113FieldElement(result);
    }

    @Override
    public final int hashCode() {
        // Equal elements have equal words, so they get equal hashes; 113009 is XORed onto the
        // uke.n value.
        return uke.n(this.words, 2) ^ 113009;
    }

    @Override
    public final boolean v() {
        return (this.words[0] & 1) != 0;
    }

    @Override
    public final BigInteger w() {
        byte[] bytes = new byte[16];
        for (int i = 0; i < 2; i++) {
            long word = this.words[i];
            if (word != 0) {
                // words[1] fills bytes 0–7 and words[0] bytes 8–15, so the low word lands in the
                // least significant bytes. Signum 1 keeps the result non-negative.
                nge.h(word, bytes, (1 - i) << 3);
            }
        }
        return new BigInteger(1, bytes);
    }

    @Override
    public final m6f x() {
        long[] result = new long[2];
        long[] square = new long[4];
        long[] words = this.words;
        result[0] = words[0];
        result[1] = words[1];
        // 56 passes, each squaring twice and adding the original, give the sum of x^(4^k) for k
        // from 0 to 56.
        for (int i = 1; i < 113; i += 2) {
            is2.f(2, result, square);
            hve.g(square, result);
            is2.f(2, result, square);
            hve.g(square, result);
            result[0] = result[0] ^ words[0];
            result[1] = result[1] ^ words[1];
        }
        return new SecT113FieldElement(result);
    }

    @Override
    public final int z() {
        // Bit 0 of the low word as 0 or 1; v tests the same bit as a boolean.
        return ((int) this.words[0]) & 1;
    }

    public SecT113FieldElement(long[] words) {
        this.words = words;
    }
}
