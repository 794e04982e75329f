/*
 * Downloads tracks over HTTP for offline play and keeps them on disk together with the playlists
 * they belong to. Public calls take the object's lock, change the jobs map, then call schedule(),
 * which starts pending jobs on daemon threads up to maxConcurrentDownloads. Each download()
 * streams into a ".part" file. finish() or fail(), again under the lock, then moves that file into
 * place or records the error, and schedule() runs once more. Stored tracks, playlists, config and
 * playback source are saved to SharedPreferences as JSON and read back in init. Listener calls are
 * posted to the main looper.
 */
package com.jalderix.nitro.nitroplayer.download

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.jalderix.nitro.core.AnyMap
import com.jalderix.nitro.nitroplayer.DownloadConfig
import com.jalderix.nitro.nitroplayer.DownloadError
import com.jalderix.nitro.nitroplayer.DownloadProgress
import com.jalderix.nitro.nitroplayer.DownloadQueueStatus
import com.jalderix.nitro.nitroplayer.DownloadState
import com.jalderix.nitro.nitroplayer.DownloadStorageInfo
import com.jalderix.nitro.nitroplayer.DownloadTask
import com.jalderix.nitro.nitroplayer.DownloadedPlaylist
import com.jalderix.nitro.nitroplayer.DownloadedTrack
import com.jalderix.nitro.nitroplayer.PlaybackSource
import com.jalderix.nitro.nitroplayer.Playlist
import com.jalderix.nitro.nitroplayer.StorageLocation
import com.jalderix.nitro.nitroplayer.TrackItem
import com.jalderix.nitro.nitroplayer.Variant_NullType_Double
import com.jalderix.nitro.nitroplayer.Variant_NullType_DownloadError
import com.jalderix.nitro.nitroplayer.Variant_NullType_String
import com.jalderix.nitro.nitroplayer.core.ListenerRegistry
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Downloads tracks for offline playback: a queue of download tasks run with at most
 * maxConcurrentDownloads at a time, each resumable from its partial file; the stored tracks, the
 * playlists they belong to, the settings and the playback-source preference are kept across restarts.
 * Listeners are called on the main thread.
 */
class DownloadManagerCore(context: Context) {
  /**
   * getInstance compares this reference with === to decide whether it can reuse the existing
   * instance.
   */
  private val context = context.applicationContext
  private val prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * The pool itself has no size limit; schedule() alone decides how many downloads run at once.
   * Daemon threads do not keep the process alive.
   */
  private val executor = Executors.newCachedThreadPool { Thread(it, "NitroPlayerDownload").apply { isDaemon = true } }
  private val http = OkHttpClient()

  /**
   * Keyed by downloadId. Insertion order is the order in which schedule() starts pending jobs.
   * Ended jobs stay here until deleteAllDownloads clears the map, so getDownloadState and
   * getQueueStatus still see them.
   */
  private val jobs = LinkedHashMap<String, Job>()
  /**
   * Keyed by trackId, so a later download of the same track replaces the stored entry.
   */
  private val downloadedTracks = LinkedHashMap<String, DownloadedTrack>()
  private val playlists = LinkedHashMap<String, Playlist>()

  /**
   * Only init and configure() assign it.
   */
  var config = DEFAULT_CONFIG
    private set
  var playbackSource = PlaybackSource.AUTO
    private set

  /**
   * Every registry here is invoked from mainHandler.post, never on a download thread.
   */
  val progressListeners = ListenerRegistry<(DownloadProgress) -> Unit>()
  val stateListeners = ListenerRegistry<(String, String, DownloadState, DownloadError?) -> Unit>()
  val completeListeners = ListenerRegistry<(DownloadedTrack) -> Unit>()

  /** One download of a track; runs counts the starts, so that a paused run sees it is no longer wanted. */
  private class Job(val downloadId: String, val track: TrackItem, val playlistId: String?, val createdAt: Double) {
    // These fields are written by the download thread and read by other threads. state is also
    // read by stillWanted inside the read loop without the object's lock.
    @Volatile var state = DownloadState.PENDING
    @Volatile var bytesDownloaded = 0L
    @Volatile var totalBytes = 0L
    var startedAt: Double? = null
    var completedAt: Double? = null
    var error: DownloadError? = null
    var retryCount = 0
    // schedule() increments this before each start. Example: run 1 is paused, the job is resumed
    // and schedule() sets runs to 2. Run 1 then sees the job DOWNLOADING again but with runs != 1,
    // so it stops.
    @Volatile var runs = 0
  }

  /**
   * Subclasses IOException, so fail() must test for it before the generic IOException branch.
   */
  private class HttpStatusFailure(val code: Int) : IOException("HTTP $code")

  /**
   * A missing key leaves the default. A stored string that is not valid JSON or not an enum name
   * makes the constructor throw.
   */
  init {
    prefs.getString(KEY_CONFIG, null)?.let { config = configFromJson(JSONObject(it)) }
    prefs.getString(KEY_PLAYBACK_SOURCE, null)?.let { playbackSource = PlaybackSource.valueOf(it) }
    prefs.getString(KEY_TRACKS, null)?.let { json ->
      JSONArray(json).objects().map(::downloadedTrackFromJson).forEach { downloadedTracks[it.trackId] = it }
    }
    prefs.getString(KEY_PLAYLISTS, null)?.let { json ->
      JSONArray(json).objects().map(::playlistFromJson).forEach { playlists[it.id] = it }
    }
  }

  // Configuration

  @Synchronized
  fun configure(update: DownloadConfig) {
    // Each null field of update keeps its current value. Example: an update with only
    // maxConcurrentDownloads = 3 keeps the storage location and the retry settings.
    config = DownloadConfig(
      update.storageLocation ?: config.storageLocation,
      update.maxConcurrentDownloads ?: config.maxConcurrentDownloads,
      update.autoRetry ?: config.autoRetry,
      update.maxRetryAttempts ?: config.maxRetryAttempts,
    )
    // Raising the limit lets schedule() start more pending jobs at once. Lowering it stops no
    // running job; it only holds back new starts.
    prefs.edit().putString(KEY_CONFIG, configToJson(config).toString()).apply()
    schedule()
  }

  fun setPlaybackSourcePreference(preference: PlaybackSource) {
    playbackSource = preference
    prefs.edit().putString(KEY_PLAYBACK_SOURCE, preference.name).apply()
  }

  // The queue

  /** Queues [track]; a track already queued or downloading keeps its task, whose id is returned. */
  @Synchronized
  fun downloadTrack(track: TrackItem, playlistId: String?): String {
    // Only a task in PENDING, DOWNLOADING or PAUSED is reused, and it keeps its own playlistId. A
    // completed, failed or cancelled task does not block a new one.
    jobs.values.firstOrNull { it.track.id == track.id && it.state in QUEUED }?.let { return it.downloadId }
    val job = Job(UUID.randomUUID().toString(), track, playlistId, now())
    jobs[job.downloadId] = job
    // PENDING is posted before schedule() may move the job to DOWNLOADING, so listeners see both
    // states in order.
    notifyState(job)
    schedule()
    return job.downloadId
  }

  /** Keeps [playlist] as the playlist its downloaded tracks belong to, and queues each of its tracks. */
  @Synchronized
  fun downloadPlaylist(playlist: Playlist): Array<String> {
    // The playlist is stored before its tracks download, so finish() finds it and
    // getDownloadedPlaylist can report it as partial.
    playlists[playlist.id] = playlist
    savePlaylists()
    // Returns ids in playlist order. A track that is already queued returns its existing id, even
    // if that task belongs to another playlist.
    return playlist.tracks.map { downloadTrack(it, playlist.id) }.toTypedArray()
  }

  @Synchronized
  fun pauseDownload(downloadId: String) {
    val job = jobs[downloadId] ?: return
    // A running thread notices the change at its next buffer through stillWanted and leaves the
    // part file in place for a later resume.
    if (job.state == DownloadState.PENDING || job.state == DownloadState.DOWNLOADING) setState(job, DownloadState.PAUSED)
    // running counts only DOWNLOADING jobs, so the paused job frees a slot at once, even while its
    // thread is still closing.
    schedule()
  }

  @Synchronized
  fun resumeDownload(downloadId: String) {
    val job = jobs[downloadId] ?: return
    // The new run that schedule() starts waits on synchronized(job) until the old run has let go.
    // It then continues from the part file's length.
    if (job.state == DownloadState.PAUSED) setState(job, DownloadState.PENDING)
    schedule()
  }

  /** Stops the download and drops what it has fetched. */
  @Synchronized
  fun cancelDownload(downloadId: String) {
    val job = jobs[downloadId] ?: return
    // Only a queued or failed job can be cancelled; a completed or already cancelled one is left
    // alone.
    if (job.state !in QUEUED && job.state != DownloadState.FAILED) return
    val running = job.state == DownloadState.DOWNLOADING
    setState(job, DownloadState.CANCELLED)
    // While a job is running, its thread may still be writing, so the download thread deletes the
    // part file itself once it stops.
    if (!running) partFile(job.track).delete()
    schedule()
  }

  /** Queues a failed or cancelled download again. */
  @Synchronized
  fun retryDownload(downloadId: String) {
    val job = jobs[downloadId] ?: return
    if (job.state != DownloadState.FAILED && job.state != DownloadState.CANCELLED) return
    // Manual retries count against maxRetryAttempts too. Example: with a limit of 3, after three
    // manual retries fail() no longer retries on its own.
    job.retryCount++
    job.error = null
    setState(job, DownloadState.PENDING)
    schedule()
  }

  /**
   * The lock is reentrant, so each pauseDownload call nests safely. Each call also runs
   * schedule().
   */
  @Synchronized
  fun pauseAll() = jobs.keys.toList().forEach(::pauseDownload)

  @Synchronized
  fun resumeAll() = jobs.keys.toList().forEach(::resumeDownload)

  /**
   * filter builds its list before cancelDownload changes any state.
   */
  @Synchronized
  fun cancelAll() = jobs.values.filter { it.state in QUEUED }.forEach { cancelDownload(it.downloadId) }

  @Synchronized
  fun getActiveDownloads(): Array<DownloadTask> = jobs.values.filter { it.state in QUEUED }.map(::toTask).toTypedArray()

  @Synchronized
  fun getDownloadTask(downloadId: String): DownloadTask? = jobs[downloadId]?.let(::toTask)

  @Synchronized
  fun getQueueStatus(): DownloadQueueStatus {
    // Cancelled jobs are left out, but completed and failed ones still count. Example: one
    // completed 10 MB job and one pending job of unknown size give total 10 MB, done 10 MB and a
    // ratio of 1.0.
    val counted = jobs.values.filter { it.state != DownloadState.CANCELLED }
    // A job whose length is unknown adds 0 to the total until finish() sets it.
    val total = counted.sumOf { it.totalBytes }.toDouble()
    val done = counted.sumOf { it.bytesDownloaded }.toDouble()
    return DownloadQueueStatus(
      counted.count { it.state == DownloadState.PENDING || it.state == DownloadState.PAUSED }.toDouble(),
      counted.count { it.state == DownloadState.DOWNLOADING }.toDouble(),
      counted.count { it.state == DownloadState.COMPLETED }.toDouble(),
      counted.count { it.state == DownloadState.FAILED }.toDouble(),
      total,
      done,
      if (total > 0) done / total else 0.0,
    )
  }

  @Synchronized
  fun getDownloadState(trackId: String): DownloadState {
    // This is the most recently added job for the track, because LinkedHashMap keeps insertion
    // order.
    val job = jobs.values.lastOrNull { it.track.id == trackId }
    // An active, paused or failed job wins. Otherwise a stored file gives COMPLETED. Otherwise a
    // cancelled job gives CANCELLED. No job, or a completed job whose file entry was deleted,
    // gives PENDING.
    return when {
      job != null && job.state != DownloadState.CANCELLED && job.state != DownloadState.COMPLETED -> job.state
      isTrackDownloaded(trackId) -> DownloadState.COMPLETED
      else -> job?.state?.takeIf { it != DownloadState.COMPLETED } ?: DownloadState.PENDING
    }
  }

  /**
   * Paused jobs do not count as downloading.
   */
  @Synchronized
  fun isDownloading(trackId: String): Boolean =
    jobs.values.any { it.track.id == trackId && (it.state == DownloadState.DOWNLOADING || it.state == DownloadState.PENDING) }

  // Stored tracks and playlists

  @Synchronized
  fun getAllDownloadedTracks(): Array<DownloadedTrack> = downloadedTracks.values.toTypedArray()

  @Synchronized
  fun getDownloadedTrack(trackId: String): DownloadedTrack? = downloadedTracks[trackId]

  @Synchronized
  fun isTrackDownloaded(trackId: String): Boolean = downloadedTracks.containsKey(trackId)

  @Synchronized
  fun deleteDownloadedTrack(trackId: String) {
    // Removes the entry and its file. A queued job for the same track is untouched.
    downloadedTracks.remove(trackId)?.let { File(it.localPath).delete() }
    saveTracks()
  }

  /** Cancels every download and removes every stored track and playlist. */
  @Synchronized
  fun deleteAllDownloads() {
    // Cancelling first lets running threads see CANCELLED, skip finish() and delete their own part
    // files, even after jobs is cleared.
    cancelAll()
    downloadedTracks.values.forEach { File(it.localPath).delete() }
    downloadedTracks.clear()
    playlists.clear()
    jobs.clear()
    saveTracks()
    savePlaylists()
  }

  /** Drops the stored tracks whose files are gone; returns how many. */
  @Synchronized
  fun syncDownloads(): Int {
    // Only checks that each file exists; entries whose files exist are kept.
    val gone = downloadedTracks.values.filter { !File(it.localPath).exists() }
    gone.forEach { downloadedTracks.remove(it.trackId) }
    saveTracks()
    return gone.size
  }

  @Synchronized
  fun getDownloadedPlaylist(playlistId: String): DownloadedPlaylist? {
    val playlist = playlists[playlistId] ?: return null
    val stored = playlist.tracks.mapNotNull { downloadedTracks[it.id] }
    // A playlist with none of its tracks stored yields null, even if those tracks are queued.
    if (stored.isEmpty()) return null
    // Completeness is by count. Example: 3 of 4 tracks stored gives isComplete false, which makes
    // the playlist partial.
    return DownloadedPlaylist(
      playlistId,
      playlist,
      stored.toTypedArray(),
      stored.sumOf { it.fileSize },
      stored.maxOf { it.downloadedAt },
      stored.size == playlist.tracks.size,
    )
  }

  @Synchronized
  fun getAllDownloadedPlaylists(): Array<DownloadedPlaylist> = playlists.keys.mapNotNull(::getDownloadedPlaylist).toTypedArray()

  /**
   * null from getDownloadedPlaylist makes both this check and the partial check return false.
   */
  fun isPlaylistDownloaded(playlistId: String): Boolean = getDownloadedPlaylist(playlistId)?.isComplete == true

  fun isPlaylistPartiallyDownloaded(playlistId: String): Boolean = getDownloadedPlaylist(playlistId)?.isComplete == false

  /** Cancels the playlist's downloads and removes its stored tracks and the playlist. */
  @Synchronized
  fun deleteDownloadedPlaylist(playlistId: String) {
    // An unknown id returns without touching any jobs.
    val playlist = playlists.remove(playlistId) ?: return
    jobs.values.filter { it.playlistId == playlistId && it.state in QUEUED }.forEach { cancelDownload(it.downloadId) }
    // A stored track is removed even if another playlist also lists it.
    playlist.tracks.forEach { downloadedTracks.remove(it.id)?.let { stored -> File(stored.localPath).delete() } }
    saveTracks()
    savePlaylists()
  }

  @Synchronized
  fun getStorageInfo(): DownloadStorageInfo {
    // mkdirs first, because File reports 0 space for a path that does not exist.
    val folder = downloadFolder().apply { mkdirs() }
    return DownloadStorageInfo(
      downloadedTracks.values.sumOf { it.fileSize },
      downloadedTracks.size.toDouble(),
      getAllDownloadedPlaylists().size.toDouble(),
      folder.usableSpace.toDouble(),
      folder.totalSpace.toDouble(),
    )
  }

  // Playback source

  fun getLocalPath(trackId: String): String? = getDownloadedTrack(trackId)?.localPath?.takeIf { File(it).exists() }

  /** The stored file when the preference lets downloads play and the track is stored, else the track's URL. */
  fun getEffectiveUrl(track: TrackItem): String =
    if (playbackSource == PlaybackSource.NETWORK) track.url else getLocalPath(track.id) ?: track.url

  // Running the queue

  /** Starts pending downloads while fewer than maxConcurrentDownloads run. */
  @Synchronized
  private fun schedule() {
    // Recounted on every call while holding the lock.
    var running = jobs.values.count { it.state == DownloadState.DOWNLOADING }
    for (job in jobs.values) {
      // The limit is a Double, and null means 1. Example: with a limit of 2 and one job running,
      // the first pending job in insertion order starts, then the loop stops.
      if (running >= (config.maxConcurrentDownloads ?: 1.0)) break
      if (job.state != DownloadState.PENDING) continue
      // The first start time is kept across pauses and retries.
      job.startedAt = job.startedAt ?: now()
      setState(job, DownloadState.DOWNLOADING)
      running++
      val run = ++job.runs
      // Each thread gets its own run number, which it later checks in stillWanted.
      executor.execute { download(job, run) }
    }
  }

  /**
   * A run goes on only while it is the latest start and the job is still DOWNLOADING. A pause, a
   * cancel or a newer run ends it.
   */
  private fun stillWanted(job: Job, run: Int) = job.runs == run && job.state == DownloadState.DOWNLOADING

  /** Fetches the track into its partial file, from where an earlier run stopped, then stores it. */
  private fun download(job: Job, run: Int) {
    // The path depends only on the track and the current storage location, so a resumed run
    // appends to the same file.
    val part = partFile(job.track)
    // One run at a time writes the partial file: a resumed run waits for a paused one to stop.
    synchronized(job) {
      try {
        part.parentFile?.mkdirs()
        // Bytes already on disk decide whether a Range header is sent.
        val offset = part.length()
        val request = Request.Builder().url(job.track.url).apply { if (offset > 0) header("Range", "bytes=$offset-") }.build()
        http.newCall(request).execute().use { response ->
          if (!response.isSuccessful) throw HttpStatusFailure(response.code)
          // 206 Partial Content means the range was honoured. Any other 2xx restarts from zero,
          // and append=false overwrites the part file.
          val resumed = response.code == 206
          val body = response.body!!
          job.bytesDownloaded = if (resumed) offset else 0L
          // A length of -1 means unknown and is stored as 0. Otherwise it is the remaining length
          // plus the offset. Example: offset 4000 with 6000 remaining gives 10000.
          job.totalBytes = body.contentLength().let { if (it < 0) 0L else it + job.bytesDownloaded }
          FileOutputStream(part, resumed).use { out ->
            val input = body.byteStream()
            val buffer = ByteArray(BUFFER_SIZE)
            var reported = 0L
            // Checked before every read, so a pause or cancel takes effect within one 16 KiB
            // buffer or one blocking read.
            while (stillWanted(job, run)) {
              val read = input.read(buffer)
              if (read < 0) break
              out.write(buffer, 0, read)
              job.bytesDownloaded += read
              // reported starts at 0, so the first chunk is reported at once, then at most every
              // 250 ms.
              if (System.currentTimeMillis() - reported >= PROGRESS_INTERVAL_MS) {
                reported = System.currentTimeMillis()
                notifyProgress(job)
              }
            }
          }
        }
        // Runs after the stream is closed, so the rename sees a complete file. It is reached even
        // when the loop stopped early; finish() checks again.
        finish(job, run, part)
      } catch (e: Exception) {
        // Also catches the IOException thrown by a failed rename in finish().
        fail(job, run, e)
      }
      // A cancel during the run left the part file here for this thread to delete.
      if (job.state == DownloadState.CANCELLED) part.delete()
    }
    // Called after the job lock is released, so the slot this run held can go to the next pending
    // job.
    schedule()
  }

  @Synchronized
  private fun finish(job: Job, run: Int, part: File) {
    // A stale run does nothing and leaves its part file for the current run.
    if (!stillWanted(job, run)) return
    val file = File(part.parentFile, part.name.removeSuffix(PART_SUFFIX))
    // The throw reaches fail() as a retryable NETWORK_ERROR.
    if (!part.renameTo(file)) throw IOException("Cannot move the download to $file")
    // When the length was unknown, the total becomes what was read, so progress reaches 1.
    if (job.totalBytes == 0L) job.totalBytes = job.bytesDownloaded
    // A null storage location is recorded as PRIVATE.
    val stored = DownloadedTrack(job.track.id, job.track, file.absolutePath, file.length().toDouble(), now(),
      config.storageLocation ?: StorageLocation.PRIVATE)
    downloadedTracks[stored.trackId] = stored
    // If the playlist was removed meanwhile, a bare playlist named by its id is made, with no
    // description, artwork or tracks.
    val playlist = job.playlistId?.let { playlists[it] ?: Playlist(it, it, null, null, emptyArray()) }
    // The track is appended only if the playlist does not already list it.
    if (playlist != null && playlist.tracks.none { it.id == job.track.id }) {
      playlists[playlist.id] = playlist.copy(tracks = playlist.tracks + job.track)
      savePlaylists()
    }
    saveTracks()
    job.completedAt = now()
    setState(job, DownloadState.COMPLETED)
    mainHandler.post { completeListeners.forEach { it(stored) } }
  }

  /** A retryable failure is queued again while autoRetry allows; else the download ends failed. */
  @Synchronized
  private fun fail(job: Job, run: Int, e: Exception) {
    // Failures of stale runs are dropped.
    if (!stillWanted(job, run)) return
    // Only HTTP 5xx and other I/O errors are retryable; 4xx answers and non-I/O exceptions are
    // not.
    val error = when (e) {
      is HttpStatusFailure -> DownloadError("HTTP_${e.code}", "The server answered ${e.code} for ${job.track.url}", e.code >= 500)
      is IOException -> DownloadError("NETWORK_ERROR", e.message ?: e.toString(), true)
      else -> DownloadError("UNKNOWN", e.message ?: e.toString(), false)
    }
    job.error = error
    // Example with maxRetryAttempts 3: failures with retryCount 0, 1 and 2 go back to PENDING, and
    // the fourth failure ends FAILED. download() then calls schedule() to restart it.
    if (error.isRetryable && config.autoRetry == true && job.retryCount < (config.maxRetryAttempts ?: 0.0)) {
      job.retryCount++
      setState(job, DownloadState.PENDING)
    } else {
      setState(job, DownloadState.FAILED)
    }
  }

  /**
   * Not locked itself; every caller holds the object's lock.
   */
  private fun setState(job: Job, state: DownloadState) {
    job.state = state
    notifyState(job)
    notifyProgress(job)
  }

  private fun notifyState(job: Job) {
    // state and error are copied now, because the post runs later and the job may change by then.
    val state = job.state
    val error = job.error
    mainHandler.post { stateListeners.forEach { it(job.downloadId, job.track.id, state, error) } }
  }

  private fun notifyProgress(job: Job) {
    // The snapshot is taken before posting for the same reason.
    val progress = progressOf(job)
    mainHandler.post { progressListeners.forEach { it(progress) } }
  }

  /**
   * A completed job reports 1.0 whatever its byte counts; an unknown total reports 0.
   */
  private fun progressOf(job: Job) = DownloadProgress(
    job.downloadId, job.track.id, job.bytesDownloaded.toDouble(), job.totalBytes.toDouble(),
    if (job.state == DownloadState.COMPLETED) 1.0 else if (job.totalBytes > 0) job.bytesDownloaded.toDouble() / job.totalBytes else 0.0,
    job.state,
  )

  private fun toTask(job: Job) = DownloadTask(
    job.downloadId,
    job.track.id,
    job.playlistId?.let { Variant_NullType_String.create(it) },
    job.state,
    progressOf(job),
    job.createdAt,
    job.startedAt?.let { Variant_NullType_Double.create(it) },
    job.completedAt?.let { Variant_NullType_Double.create(it) },
    job.error?.let { Variant_NullType_DownloadError.create(it) },
    job.retryCount.toDouble(),
  )

  // Storage

  private fun downloadFolder(location: StorageLocation? = config.storageLocation): File = when (location) {
    // PUBLIC uses the app's external music folder, or internal storage when that folder is
    // unavailable.
    StorageLocation.PUBLIC -> context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) ?: context.filesDir
    else -> context.filesDir
  }.let { File(it, FOLDER) }

  private fun partFile(track: TrackItem): File {
    // Drops the query, keeps the last path segment, and takes the text after its last dot, or ""
    // when there is no dot. Example: ".../song.mp3?x=1" gives "mp3".
    val extension = track.url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
    // Characters outside the allowed set become underscores. Example: id "a/b c" gives "a_b_c".
    val name = track.id.replace(Regex("[^A-Za-z0-9._-]"), "_") + if (extension.isEmpty()) "" else ".$extension"
    // Uses the configured location at call time, so changing storageLocation between runs points a
    // resume at another folder.
    return File(downloadFolder(), name + PART_SUFFIX)
  }

  private fun saveTracks() {
    // Only the file name is saved; the path is rebuilt from the stored location on load.
    val json = JSONArray(downloadedTracks.values.map { t ->
      JSONObject().put("track", trackToJson(t.originalTrack)).put("fileName", File(t.localPath).name).put("fileSize", t.fileSize)
        .put("downloadedAt", t.downloadedAt).put("storageLocation", t.storageLocation.name)
    })
    prefs.edit().putString(KEY_TRACKS, json.toString()).apply()
  }

  private fun savePlaylists() {
    // With org.json, putting null removes the key, and on load optString then returns "", which is
    // read back as null.
    val json = JSONArray(playlists.values.map { p ->
      JSONObject().put("id", p.id).put("name", p.name).put("description", p.description?.asSecondOrNull())
        .put("artwork", p.artwork?.asSecondOrNull()).put("tracks", JSONArray(p.tracks.map(::trackToJson)))
    })
    prefs.edit().putString(KEY_PLAYLISTS, json.toString()).apply()
  }

  /** The file is kept by its name in the download folder, so that it is found when the app's data folder moves. */
  private fun downloadedTrackFromJson(json: JSONObject): DownloadedTrack {
    // getString and getDouble throw when a field is missing, which aborts loading in init.
    val track = trackFromJson(json.getJSONObject("track"))
    val location = StorageLocation.valueOf(json.getString("storageLocation"))
    return DownloadedTrack(track.id, track, File(downloadFolder(location), json.getString("fileName")).absolutePath,
      json.getDouble("fileSize"), json.getDouble("downloadedAt"), location)
  }

  private fun playlistFromJson(json: JSONObject) = Playlist(
    json.getString("id"), json.getString("name"), json.optString("description").ifEmpty { null }?.let { Variant_NullType_String.create(it) },
    json.optString("artwork").ifEmpty { null }?.let { Variant_NullType_String.create(it) },
    json.getJSONArray("tracks").objects().map(::trackFromJson).toTypedArray(),
  )

  companion object {
    private const val PREFS = "NitroPlayerDownloads"
    private const val KEY_CONFIG = "config"
    private const val KEY_PLAYBACK_SOURCE = "playbackSource"
    private const val KEY_TRACKS = "downloadedTracks"
    private const val KEY_PLAYLISTS = "downloadedPlaylists"
    private const val FOLDER = "nitroplayer_downloads"
    private const val PART_SUFFIX = ".part"
    private const val BUFFER_SIZE = 16 * 1024
    private const val PROGRESS_INTERVAL_MS = 250L
    private val QUEUED = setOf(DownloadState.PENDING, DownloadState.DOWNLOADING, DownloadState.PAUSED)
    // Two downloads at once, auto retry on, and three attempts.
    val DEFAULT_CONFIG = DownloadConfig(StorageLocation.PRIVATE, 2.0, true, 3.0)

    // The field is written under the class lock and marked volatile so other threads read it
    // current.
    @Volatile
    private var instance: DownloadManagerCore? = null

    /** The one core of the app; a new application (a restart) gets a new one that reads the stored state. */
    @JvmStatic
    @Synchronized
    fun getInstance(context: Context): DownloadManagerCore =
      instance?.takeIf { it.context === context.applicationContext }
        ?: DownloadManagerCore(context).also { instance = it }

    // Milliseconds since the epoch, as a Double.
    private fun now() = System.currentTimeMillis().toDouble()

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    private fun configToJson(c: DownloadConfig) = JSONObject().put("storageLocation", c.storageLocation?.name)
      .put("maxConcurrentDownloads", c.maxConcurrentDownloads).put("autoRetry", c.autoRetry).put("maxRetryAttempts", c.maxRetryAttempts)

    private fun configFromJson(json: JSONObject) = DownloadConfig(
      StorageLocation.valueOf(json.getString("storageLocation")), json.getDouble("maxConcurrentDownloads"),
      json.getBoolean("autoRetry"), json.getDouble("maxRetryAttempts"),
    )

    // Shared by track and playlist saving, and public.
    fun trackToJson(t: TrackItem): JSONObject = JSONObject().put("id", t.id).put("title", t.title).put("artist", t.artist)
      .put("album", t.album).put("duration", t.duration).put("url", t.url).put("artwork", t.artwork?.asSecondOrNull())
      .put("extraPayload", t.extraPayload?.let { JSONObject(it.toHashMap()) })

    // extraPayload is rebuilt as an insertion-ordered map, with nested JSON turned into plain
    // values by plain().
    fun trackFromJson(json: JSONObject) = TrackItem(
      json.getString("id"), json.getString("title"), json.getString("artist"), json.getString("album"),
      json.getDouble("duration"), json.getString("url"),
      json.optString("artwork").ifEmpty { null }?.let { Variant_NullType_String.create(it) },
      json.optJSONObject("extraPayload")?.let { payload -> AnyMap(payload.keys().asSequence().associateWithTo(LinkedHashMap()) { plain(payload.get(it)) }) },
    )

    // Recurses into objects and arrays. Example: {"a":[1,{"b":null}]} becomes a map from a to the
    // list [1, map of b to null].
    private fun plain(value: Any?): Any? = when (value) {
      is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
      is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
      JSONObject.NULL -> null
      else -> value
    }
  }
}
