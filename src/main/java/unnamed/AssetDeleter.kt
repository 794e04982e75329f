/*
 * Gathers a value from each asset for the asset store to prepare, then runs one AssetTask per
 * asset with the given permissions policy.
 */
package unnamed

import expo.modules.medialibrary.next.objects.asset.Asset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AssetDeleter(private val assetStore: AssetStore) : DeleteAssets {
    override suspend fun deleteAssets(permissionsPolicy: String, assets: List<Asset>) {
        val availableAssets = assets.map { it.c.i() }
        // The store is prepared with the whole list before any per-asset task starts.
        assetStore.prepare(availableAssets)

        // Each asset is handled one after another on the IO dispatcher.
        for (asset in assets) {
            withContext(Dispatchers.IO, AssetTask(asset, permissionsPolicy, null, 1))
        }
    }
}
