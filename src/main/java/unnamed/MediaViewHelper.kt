/*
 * Holds two separate helpers. One walks a view tree to find the enabled EditText before or after a
 * given view, or to gather all such fields, and never searches inside a FocusBoundaryView. The
 * other queries the media store for one page of assets and returns it as a Bundle, turning known
 * failures into media or permission exceptions.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.medialibrary.AssetsOptions
import java.io.IOException
import kotlin.coroutines.coroutineContext

object MediaViewHelper {
    /**
     * A positive direction searches forward and any other value searches backward. Siblings on
     * that side are checked in order, for example from a view at index 2 of 5, forward checks 3
     * and 4 and backward checks 1 and 0. If nothing matches, the search climbs one level and
     * repeats from the parent.
     */
    fun findNextEditText(
        view: View,
        direction: Int
    ): EditText? {
        // A view whose parent is not a ViewGroup, such as the root, ends the search with null.
        var parent = view.parent as? ViewGroup ?: return null
        var index = if (direction > 0) parent.indexOfChild(view) + 1 else parent.indexOfChild(view) - 1
        val end = if (direction > 0) parent.childCount else -1
        // Walks the siblings in steps of the direction until the edge is reached
        while (index != end) {
            val sibling = parent.getChildAt(index)
            val result = findEditTextDescendant(sibling, direction)
            if (result != null) return result
            index += direction
        }
        // The climb stops at a FocusBoundaryView parent, so the search never leaves that
        // container.
        if (parent is FocusBoundaryView) return null
        return findNextEditText(parent, direction)
    }

    fun findEditTextDescendant(
        view: View,
        direction: Int
    ): EditText? {
        // A disabled EditText is passed over, and the search moves on to the next candidate.
        if (view is EditText && view.isEnabled) return view
        if (view is ViewGroup && view !is FocusBoundaryView) {
            // Children are walked in reverse when searching backward, so the nearest field on that
            // side is found first.
            val range = if (direction > 0) 0 until view.childCount else view.childCount - 1 downTo 0
            for (i in range) {
                val result = findEditTextDescendant(view.getChildAt(i), direction)
                if (result != null) {
                    return result
                }
            }
        }
        return null
    }

    /**
     * Adds enabled EditTexts to result in child order and does not look inside an EditText once it
     * has been added. Subtrees under a FocusBoundaryView are skipped.
     */
    fun collectEditTexts(
        view: View,
        result: ArrayList<EditText>
    ) {
        if (view is EditText && view.isEnabled) {
            result.add(view)
            return
        }
        if (view is ViewGroup && view !is FocusBoundaryView) {
            for (i in 0 until view.childCount) {
                collectEditTexts(view.getChildAt(i), result)
            }
        }
    }

    suspend fun getAssets(context: ReactApplicationContext, options: AssetsOptions): Bundle {
        try {
            val contentResolver = context.contentResolver
            val assetsQuery = AssetsQuery.fromOptions(options)
            val cursor = contentResolver.query(
                AssetsStore.contentUri,
                AssetsStore.projection,
                assetsQuery.selection,
                null,
                assetsQuery.sortOrder
            )
            val assetsContinuation = ArrayList<Bundle>()
            val limit = assetsQuery.limit

            return cursor.use {
                // Checks that the coroutine is still active before reading, so a cancelled call
                // stops here; use still closes the cursor.
                CoroutineErrors.checkActive(coroutineContext)
                // A null cursor from the resolver becomes a QueryException.
                if (it == null) {
                    throw QueryException(17)
                }

                // The collector fills assetsContinuation from the cursor, using the query's offset
                // and the limit as an Int. A missing resolveWithFullInfo counts as false.
                AssetsCollector.collect(
                    contentResolver,
                    it,
                    assetsContinuation,
                    limit.toInt(),
                    assetsQuery.offset,
                    options.resolveWithFullInfo ?: false
                )
                Bundle().apply {
                    putParcelableArrayList("assets", assetsContinuation)
                    // hasNextPage is true while the cursor is not past its last row after
                    // collecting. endCursor is the cursor position as text, and totalCount is the
                    // number of rows the query matched.
                    putBoolean("hasNextPage", !it.isAfterLast)
                    putString("endCursor", it.position.toString())
                    putInt("totalCount", it.count)
                }
            }
        } catch (e: Exception) {
            // Security, I/O, argument and unsupported-operation errors are wrapped with a message.
            // Any other exception is rethrown unchanged.
            when (e) {
                is SecurityException -> throw MediaException(
                    "Could not get asset: need read_external_storage permission",
                    e
                )

                is IOException -> throw MediaException("Could not read file: ${e.message}", e)
                is IllegalArgumentException -> throw MediaException(
                    e.message ?: "Invalid MediaType ${e.message}",
                    e
                )

                is UnsupportedOperationException -> throw PermissionException(
                    e.message ?: "Permission denied: ${e.message}",
                    null
                )

                else -> throw e
            }
        }
    }
}
