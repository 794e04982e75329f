/*
 * Each entry is handed to emit first. If it is a directory, each listed child is rebuilt as a new
 * entry from a URI and passed to dispatch. Asset paths are read through the asset manager, and SAF
 * entries through their node's list.
 */
package unnamed

import android.net.Uri
import java.util.Objects

/**
 * 遍历 Asset 条目：先分发自身，若为目录则递归分发其下所有文件
 */
internal suspend fun CoroutineContextHolder.scanAssetDirectory(file: AssetFile) {
    emit(file)
    if (!file.isDirectory) return

    val list = file.context.assets.list(file.path) ?: return
    for (name in list) {
        // An empty parent path marks the asset root, so the child name is used alone without a
        // leading slash; path "fonts" with name "a.ttf" gives "fonts/a.ttf".
        val child = if (file.path.isEmpty()) name else "${file.path}/$name"
        val assetFile = AssetFile(file.context, Uri.parse("asset:///$child")).create()
        dispatch(assetFile)
    }
}
/**
 * 遍历 SAF 条目：先分发自身，若为目录则递归分发其下所有文件
 */
internal suspend fun CoroutineContextHolder.scanDocumentDirectory(file: SafFile) {
    emit(file)
    if (!file.isDirectory) return

    val list = file.node().list() ?: return
    for (child in list) {
        val documentFile = SafFile(file.context, Objects.requireNonNull(child.uri())).create()
        dispatch(documentFile)
    }
}
