/*
 * Holds a composable dialog wrapper and two coroutine helpers. StyledDialog forwards its arguments
 * to ComposeBody.render. runCatchingSuspend turns ordinary exceptions from a suspending block into
 * a failed Result, while cancellation, Error and BillingDisconnectedError still propagate.
 * awaitBoth uses it to run two loaders concurrently and throws only when both fail.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.util.concurrent.CancellationException

/**
 * Every parameter is passed through unchanged and in declaration order; the defaults for shape and
 * the three content colors come from token lookups.
 */
@Composable
fun StyledDialog(
            state: DialogState,
            config: DialogConfig,
            modifier: Modifier = Modifier,
            header:
                @Composable
                () -> Unit,
            icon:
                (@Composable
                () -> Unit)? = null,
            footer:
                (@Composable
                () -> Unit)? = null,
            content:
                @Composable
                () -> Unit,
            shape: DialogShape = ShapeTokens.fromToken(1),
            containerColor: Long,
            primaryContentColor: Long = ColorTokens.fromToken(30),
            secondaryContentColor: Long = ColorTokens.fromToken(17),
            tertiaryContentColor: Long = ColorTokens.fromToken(18),
            elevation: Float = 0f,
            options: DialogOptions = DialogOptions(7),
        ) {
    ComposeBody.render(
        state,
        config,
        modifier,
        header,
        icon,
        footer,
        content,
        shape,
        containerColor,
        primaryContentColor,
        secondaryContentColor,
        tertiaryContentColor,
        elevation,
        options,
    )
}

suspend fun <T> runCatchingSuspend(block: suspend () -> T): Result<T> {
    val result: Result<T> = try {
        Result.success(block())
    } catch (cancellationException: CancellationException) {
        // Rethrowing cancellation lets coroutine cancellation keep propagating instead of being
        // returned as a failed Result.
        throw cancellationException
    } catch (error: Error) {
        throw error
    } catch (disconnectedError: BillingDisconnectedError) {
        // This error reaches the caller as a thrown exception, not inside the Result.
        throw disconnectedError
    } catch (throwable: Throwable) {
        Result.failure(throwable)
    }
    return result
}

suspend fun awaitBoth(first: ValueLoader, second: ValueLoader): ResultPair<Any?, Any?> {
    // coroutineScope returns only after both loads finish, and because each failure is captured as
    // a Result, one loader's ordinary exception does not cancel the other.
    val results = coroutineScope {
        listOf(
            async { runCatchingSuspend { first.load() } },
            async { runCatchingSuspend { second.load() } },
        ).awaitAll()
    }
    val firstResult = results[0]
    val secondResult = results[1]
    // Prefers the first loader's exception, so when both fail the first one is thrown.
    val error = firstResult.exceptionOrNull() ?: secondResult.exceptionOrNull()
    // 两者都失败时抛出首个异常
    if (firstResult.isFailure && secondResult.isFailure) {
        // checkNotNull cannot fail here, because a failed first result always supplies the error.
        throw checkNotNull(error)
    }
    // A single failure becomes null in its slot and its exception is dropped; for example, if
    // first fails and second loads 5, the result is ResultPair(null, 5).
    return ResultPair(firstResult.getOrNull(), secondResult.getOrNull())
}
