package unnamed

import com.telrerio.uploaddownload.download.db.DownloadDao_Impl
import com.telrerio.uploaddownload.download.db.DownloadDatabase_Impl
import com.telrerio.uploaddownload.download.db.FileDownloadDao_Impl

/** Creates DownloadDatabase_Impl's DAOs on first use: 0 the task DAO, 1 the file DAO. */
class DownloadDaoFactory(private val database: DownloadDatabase_Impl, private val index: Int) : () -> Any? {
    override fun invoke(): Any? = when (index) {
        0 -> DownloadDao_Impl(database)
        else -> FileDownloadDao_Impl(database)
    }
}
