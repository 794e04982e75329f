/*
 * Runs one of three suspending asset operations, chosen by kind, as a hand-built continuation.
 * invoke makes a fresh instance that carries the argument array and calls invokeSuspend. At label
 * 0, invokeSuspend unpacks the arguments, clears them, sets the next label and hands itself to the
 * owner's repository or command. If that call suspends, the same instance is later resumed with
 * the result.
 */
package unnamed

import expo.modules.kotlin.types.Either
import expo.modules.medialibrary.next.objects.asset.Asset
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class AssetOperationLambda(
  completion: Continuation<Unit>?,
  val owner: MediaStoreModule,
  val kind: Int,
) : SuspendLambdaBase(3, completion), TriFunction {

  /**
   * Resume point: 0 means not yet started, 1 or 2 means waiting on the call made from that label,
   * and any other value fails.
   */
  var label = 0
  /**
   * Set only by invoke and cleared before the suspending call, so only label 0 may read it; after
   * a resumption it is null.
   */
  var arguments: Array<Any?>? = null

  override fun invoke(scope: Any?, args: Any?, continuation: Any?): Any? {
    val values = args as Array<Any?>?
    val completion = continuation as Continuation<Unit>?
    return when (kind) {
      // Each call gets a new instance, so label and arguments are never shared between calls.
      0 -> AssetOperationLambda(completion, owner, 0).also { it.arguments = values }.invokeSuspend(Unit)
      1 -> AssetOperationLambda(completion, owner, 1).also { it.arguments = values }.invokeSuspend(Unit)
      else -> AssetOperationLambda(completion, owner, 2).also { it.arguments = values }.invokeSuspend(Unit)
    }
  }

  // Hand-written continuation: label 0 starts the call, higher labels resume after a suspension
  override fun invokeSuspend(result: Any?): Any? {
    when (kind) {
      0 -> {
        val args = arguments
        when (label) {
          0 -> {
            ResultUtils.throwOnFailure(result)
            val assets = args!![0] as List<Asset>
            val repo = owner.assetHandler()
            val ids = assets.map { it.c.i() }
            arguments = null
            label = 1
            // If handleAssets completes without suspending, control falls through and the
            // operation returns Unit at once.
            if (repo.handleAssets(ids, this) === COROUTINE_SUSPENDED) {
              return COROUTINE_SUSPENDED
            }
          }
          1 -> {
            ResultUtils.throwOnFailure(result)
          }
          else -> {
            CoroutineErrors.fail("call to 'resume' before 'invoke' with coroutine")
            return null
          }
        }
        return Unit
      }

      1 -> {
        val args = arguments
        return when (label) {
          0 -> {
            ResultUtils.throwOnFailure(result)
            val bucketId = args!![0] as String
            val comp = owner.stringCommand.value
            arguments = null
            label = 1
            // Returns the command's result directly, or the suspension marker, which invokeSuspend
            // passes up unchanged.
            comp.execute(bucketId, this)
          }
          1 -> {
            ResultUtils.throwOnFailure(result)
            result
          }
          else -> {
            CoroutineErrors.fail("call to 'resume' before 'invoke' with coroutine")
            null
          }
        }
      }

      else -> {
        val comp = owner.listCommand
        val args = arguments
        return when (label) {
          0 -> {
            ResultUtils.throwOnFailure(result)
            // A null flag is passed to applyFirst as true.
            val exclude = args!![2] as Boolean?
            val either = args[1] as Either<*, *>
            val bucketId = args[0] as String
            // Which side of the Either holds the list decides the repository call and the label:
            // applyFirst resumes at label 1 and applySecond at label 2.
            if (either.b(0)) {
              val list = either.a(0) as List<*>
              val repo = comp.value as MediaStoreRepository
              arguments = null
              label = 1
              repo.applyFirst(this, exclude ?: true, bucketId, list)
            } else {
              val ids = either.a(1) as List<*>
              val repo = comp.value as MediaStoreRepository
              arguments = null
              label = 2
              repo.applySecond(this, bucketId, ids)
            }
          }
          1, 2 -> {
            ResultUtils.throwOnFailure(result)
            result
          }
          else -> {
            CoroutineErrors.fail("call to 'resume' before 'invoke' with coroutine")
            null
          }
        }
      }
    }
  }
}
