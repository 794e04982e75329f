package unnamed

// Runs one of three suspend blocks for the scope and source, chosen by kind
class CoroutineTask(private val scope: TaskScope, private val source: TaskSource, private val kind: Int) {
    suspend fun run() {
        // Any kind other than 0 or 1 runs the combined branch with its four callbacks.
        when(kind) {
            0 -> ScopeRunner.runBlock(ScopeBlock(scope, source, null, 8))
            1 -> ContextRunner.runWith(scope, SourceBlock(source, null, 1))
            else -> CombineHelper.combine(
                scope,
                StartCallback(source, 0),
                SourceCallback(source, 0),
                SourceCallback(source, 1),
                IndexedCallback(22, source),
            )
        }
    }
}
