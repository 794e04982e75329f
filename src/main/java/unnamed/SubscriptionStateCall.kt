/*
 * Runs one of two subscription queries on the service client and settles the bridge promise with
 * the result. Success and failure are logged either way.
 */
package unnamed

internal class SubscriptionStateCall(
    private val subscriptionService: SubscriptionService,
    private val arguments: List<Any?>,
    private val promise: BridgePromise,
    private val variant: Int // 0 = getActiveSubscriptions, otherwise hasActiveSubscriptions
) {
    suspend operator fun invoke() {
        // Any variant other than 0 runs hasActiveSubscriptions.
        when (variant) {
            0 -> getActiveSubscriptions()
            else -> hasActiveSubscriptions()
        }
    }

    private suspend fun getActiveSubscriptions() {
        try {
            val result = subscriptionService.client().getActiveSubscriptions(arguments)
            // Only each subscription's id reaches the promise.
            val activeSubscriptions = result.map { it.id() }
            SubscriptionLogger.logSuccess(activeSubscriptions, "getActiveSubscriptions")
            promise.resolve(activeSubscriptions)
        } catch (e: Exception) {
            SubscriptionLogger.logFailure("getActiveSubscriptions", e)
            // Any Exception rejects with the fixed code service-error and the exception's message.
            // Because CancellationException is an Exception, cancellation is caught here as well.
            promise.reject("service-error", e.message, e)
        }
    }

    private suspend fun hasActiveSubscriptions() {
        try {
            val result = subscriptionService.client().hasActiveSubscriptions(arguments)
            SubscriptionLogger.logSuccess(result, "hasActiveSubscriptions")
            promise.resolveBoolean(result)
        } catch (e: Exception) {
            SubscriptionLogger.logFailure("hasActiveSubscriptions", e)
            promise.reject("service-error", e.message, e)
        }
    }
}
