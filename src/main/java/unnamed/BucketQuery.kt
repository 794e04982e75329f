/*
 * Looks up media buckets through the content resolver and turns each bucket id into an album
 * through the repository. The context is held weakly, so every resolver access resolves it again.
 */
package unnamed

import android.content.ContentResolver
import com.facebook.react.bridge.ReactApplicationContext
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AlbumsOperations(
    val repository: MediaStoreRepository,
    context: ReactApplicationContext
) {
    val contextRef = WeakReference(context)
    /**
     * Evaluated on every access, and throws NativeModuleException when the context gives no
     * resolver.
     */
    val contentResolver: ContentResolver
        get() = WeakContexts.requireContext(contextRef).contentResolver
            ?: throw NativeModuleException(0)

    /**
     * Returns null when the name query yields no bucket id, and otherwise the repository's album
     * for that id.
     */
    suspend fun getBucketIdByName(bucketName: String) =
        contentResolver.querySingleValue(
            MediaCollections.contentUri,
            "bucket_id",
            StringColumnReader,
            "bucket_display_name = ?",
            arrayOf(bucketName)
        )?.let { repository.getAlbum(it) }

    // Bucket ids are read on the IO dispatcher, then mapped through the repository.
    suspend fun getAllBuckets() =
        withContext(Dispatchers.IO, BucketIdsBlock(contentResolver, null, 1)).map { repository.getAlbum(it) }
}
