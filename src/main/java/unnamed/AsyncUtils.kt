/*
 * Holds three shared values and two helpers: one schedules work on a controller and wraps what it
 * returns, and the other builds an element from options and applies it to a target.
 */
package unnamed

object AsyncUtils {
    val bufferPool = j23(1)
    val emptyState = qaa()
    val nullLock = wc8(1)

    suspend fun awaitLength(controller: dba, amount: Long): h08 {
        val ref = jl9()
        controller.g(vp7.Default, p1(controller, amount, ref, null, 5))
        // The ref passed into the scheduled block is read back through its a field.
        val result = controller.i(ref.a)
        return h08(result)
    }

    fun wrapWithOptions(
        target: lj7,
        key: xaa,
        direction: y78,
        enabled: Boolean,
        reversed: Boolean,
        listener: oo7
    ): lj7 {
        val element = paa(key, direction, enabled, reversed, listener)

        return target.A(element)
    }

}
