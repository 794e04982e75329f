// The device's part that Robolectric leaves out, for CTSyncBackup: the media store over a folder of files
// (stubs.mediastore.MediaStoreProvider, its files' bytes handed to the content resolver), the Android
// Keystore (stubs.keystore.AndroidKeyStoreProvider), and the job scheduler: WorkManager runs on its
// test driver, and runDueWork starts each enqueued work whose network constraint the current network
// meets (an unmetered network only on Wi-Fi), as Android's job scheduler would.
package host

import android.app.Application
import android.content.pm.ProviderInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.MediaStore
import androidx.work.Configuration
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.io.FileInputStream
import java.security.Security
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ContentProviderController
import stubs.keystore.AndroidKeyStoreProvider
import stubs.mediastore.MediaStoreProvider

object DeviceHost {
  fun install(app: Application, mediaFolder: File?) {
    if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
    WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    mediaFolder?.let { registerMediaStore(app, it) }
  }

  /** The media store over [folder]; the files there now can be opened through their content URIs. */
  fun registerMediaStore(app: Application, folder: File) {
    ContentProviderController.of(MediaStoreProvider(folder)).create(ProviderInfo().apply { authority = MediaStore.AUTHORITY })
    val resolver = shadowOf(app.contentResolver)
    for (file in folder.listFiles().orEmpty()) {
      val id = MediaStoreProvider.idOf(file).toString()
      val mime = MediaStoreProvider.mimeTypeOf(file)
      val tables = listOfNotNull(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI.takeIf { mime.startsWith("image/") },
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI.takeIf { mime.startsWith("video/") },
        MediaStore.Files.getContentUri("external"),
      )
      tables.forEach { table -> resolver.registerInputStreamSupplier(Uri.withAppendedPath(table, id)) { FileInputStream(file) } }
    }
  }

  fun networkMeets(app: Application, type: NetworkType): Boolean {
    val manager = app.getSystemService(ConnectivityManager::class.java)!!
    @Suppress("DEPRECATION") val connected = manager.activeNetworkInfo?.isConnected == true
    val capabilities = manager.activeNetwork?.let { manager.getNetworkCapabilities(it) }
    val wifi = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    return when (type) {
      NetworkType.NOT_REQUIRED -> true
      NetworkType.UNMETERED -> connected && wifi
      else -> connected
    }
  }

  /** Starts the enqueued work that may run on the current network; returns how many. */
  fun runDueWork(app: Application): Int {
    val driver = WorkManagerTestInitHelper.getTestDriver(app) ?: return 0
    val due = WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
      .filter { networkMeets(app, it.constraints.requiredNetworkType) }
    due.forEach { driver.setAllConstraintsMet(it.id) }
    return due.size
  }
}
