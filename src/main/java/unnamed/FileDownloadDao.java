/*
 * Runs database work for file download records and log entries by handing small block objects to
 * Mutex_systemKt.withLock with the scheduler handle. The static helpers take the dao explicitly,
 * stamp System.currentTimeMillis() into their block and pass the flags false, true. The instance
 * methods clearTaskRecords, queryDownloadsByStatus, countDownloadsByStatus and the two deletes
 * pass true, false instead. Most static helpers collapse their result to Unit;
 * queryDebugTimestamp, queryTimestamp and all instance methods return the withLock result
 * directly.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;

public final class FileDownloadDao {
    public final UploadDatabaseHandle scheduler;
    public final AccessLock mutex;

    /**
     * Stores the handle that every method below passes to withLock.
     */
    public FileDownloadDao(UploadDatabaseHandle queryDispatcher) {
        this.scheduler = queryDispatcher;
        this.mutex = new AccessLock(1);
    }

    /**
     * The timestamp is read before withLock, so it marks when the call was made rather than when
     * the block ran. ClearWithTimeBlock gets the integer 1 here and 0 in queryDebugTimestamp;
     * elapsedMs and taskId are passed in unchanged.
     */
    public static Object insertDebug(FileDownloadDao dao, String taskId, long elapsedMs, ContinuationHandle continuation) {
        final long currentTimeMs = System.currentTimeMillis();
        final Object result = Mutex_systemKt.withLock(
                continuation,
                dao.scheduler,
                new ClearWithTimeBlock(1, elapsedMs, currentTimeMs, taskId),
                false,
                true);
        // COROUTINE_SUSPENDED must pass through untouched so the suspended caller is resumed
        // later. Any other result means the work finished, and its value is replaced by Unit.
        return result == SuspendState.COROUTINE_SUSPENDED ?
                result : Unit.INSTANCE;
    }

    /**
     * This uses the same block type as insertDebug, but with 0 as its first argument. The result
     * is not mapped to Unit, so the caller receives the block's value or the suspension marker.
     */
    public static Object queryDebugTimestamp(FileDownloadDao dao, String taskId, long elapsedMs, SyncContinuation continuation) {
        final long currentTimeMs = System.currentTimeMillis();
        final ClearWithTimeBlock queryBlock = new ClearWithTimeBlock(
                0,
                elapsedMs,
                currentTimeMs,
                taskId);

        return Mutex_systemKt.withLock(
                continuation,
                dao.scheduler,
                queryBlock,
                false,
                true);
    }


    /**
     * elapsedMs is a boxed Long and is handed to UpdateTimestampBlock without a null check.
     */
    public static Object insertMetric(FileDownloadDao dao, String tag, Long elapsedMs, ContinuationHandle continuation) {
        final long currentTimeMs = System.currentTimeMillis();
        final Object result = Mutex_systemKt.withLock(
                continuation,
                dao.scheduler,
                new UpdateTimestampBlock(elapsedMs, currentTimeMs, tag),
                false,
                true);
        return result == SuspendState.COROUTINE_SUSPENDED ?
                result : Unit.INSTANCE;
    }

    /**
     * insertInfo, insertWarning, insertError and insertEvent differ only in the LogEventBlock
     * integer (6, 11, 4 and 5) and, for insertError, the continuation type. queryTimestamp reuses
     * the same block with 7.
     */
    public static Object insertInfo(FileDownloadDao dao, String message, ContinuationHandle continuation) {
        final long currentTimeMs = System.currentTimeMillis();
        final Object result = Mutex_systemKt.withLock(
                continuation,
                dao.scheduler,
                new LogEventBlock(currentTimeMs, message, 6),
                false,
                true);
        return result == SuspendState.COROUTINE_SUSPENDED ?
                result : Unit.INSTANCE;
    }

    public static Object insertWarning(FileDownloadDao dao, String message, ContinuationHandle continuation) {
        final long currentTimeMs = System.currentTimeMillis();
        final Object result = Mutex_systemKt.withLock(
                continuation,
                dao.scheduler,
                new LogEventBlock(currentTimeMs, message, 11),
                false,
                true);
        return result == SuspendState.COROUTINE_SUSPENDED ?
                result : Unit.INSTANCE;
    }

    public static Object insertError(FileDownloadDao dao, String message, ErrorLogContinuation continuation) {
        final long currentTimeMs = System.currentTimeMillis();
        final Object result = Mutex_systemKt.withLock(
                continuation,
                dao.scheduler,
                new LogEventBlock(currentTimeMs, message, 4),
                false,
                true);
        return result == SuspendState.COROUTINE_SUSPENDED ?
                result : Unit.INSTANCE;
    }

    public static Object insertEvent(FileDownloadDao dao, String payload, ContinuationHandle continuation) {
        final long currentTimeMs = System.currentTimeMillis();
        final Object result = Mutex_systemKt.withLock(
                continuation,
                dao.scheduler,
                new LogEventBlock(currentTimeMs, payload, 5),
                false,
                true);
        return result == SuspendState.COROUTINE_SUSPENDED ?
                result : Unit.INSTANCE;
    }

    /**
     * Runs DownloadDbAction with 12 and returns its result unchanged.
     */
    public final Object clearTaskRecords(String taskId, ContinuationHandle continuation) {
        final DownloadDbAction clearBlock = new DownloadDbAction(taskId, 12);
        return Mutex_systemKt.withLock(
                continuation,
                this.scheduler,
                clearBlock,
                true,
                false);
    }

    /**
     * insertTaskStart, insertTaskNote, insertTaskFinish and insertTaskUpdate each build a
     * StatusUpdateBlock from the time, an integer (1, 3, 2 and 4), a string value and an id
     * string.
     */
    public static Object insertTaskStart(FileDownloadDao dao, String taskId, String filePath, ContinuationHandle continuation) {
        final long currentTimeMs = System.currentTimeMillis();
        final Object result = Mutex_systemKt.withLock(
                continuation,
                dao.scheduler,
                new StatusUpdateBlock(currentTimeMs, 1, filePath, taskId),
                false,
                true);
        return result == SuspendState.COROUTINE_SUSPENDED ?
                result : Unit.INSTANCE;
    }


    public static Object insertTaskNote(FileDownloadDao dao, String taskId, String noteValue, ContinuationHandle continuation) {
        final long currentTimeMs = System.currentTimeMillis();
        final Object result = Mutex_systemKt.withLock(
                continuation,
                dao.scheduler,
                new StatusUpdateBlock(currentTimeMs, 3, noteValue, taskId),
                false,
                true);

        return result == SuspendState.COROUTINE_SUSPENDED ?
                result : Unit.INSTANCE;
    }

    /**
     * The arguments are reordered for UpdateDownloadBlock, which takes identifier, taskId,
     * filePath, progressValue and then the timestamp last.
     */
    public static Object insertTaskProgress(FileDownloadDao dao, String filePath, String identifier, String taskId, int progressValue, ContinuationHandle continuation
    ) {
        final long currentTimeMs = System.currentTimeMillis();
        final Object result = Mutex_systemKt.withLock(
                continuation,
                dao.scheduler,
                new UpdateDownloadBlock(identifier, taskId, filePath, progressValue, currentTimeMs),
                false,
                true);
        return result == SuspendState.COROUTINE_SUSPENDED ?
                result : Unit.INSTANCE;
    }

    public static Object insertTaskFinish(FileDownloadDao dao, String fileType, String filePath, TaskStatusContinuation continuation) {
        final long currentTimeMs = System.currentTimeMillis();
        final Object result = Mutex_systemKt.withLock(
                continuation,
                dao.scheduler,
                new StatusUpdateBlock(currentTimeMs, 2, filePath, fileType),
                false,
                true);
        return result == SuspendState.COROUTINE_SUSPENDED ?
                result : Unit.INSTANCE;
    }

    public static Object insertTaskUpdate(FileDownloadDao dao, String taskId, String value, TaskStatusContinuation continuation) {
        final long currentTimeMs = System.currentTimeMillis();
        final Object result = Mutex_systemKt.withLock(
                continuation,
                dao.scheduler,
                new StatusUpdateBlock(currentTimeMs, 4, value, taskId),
                false,
                true);
        return result == SuspendState.COROUTINE_SUSPENDED ?
                result : Unit.INSTANCE;
    }

    /**
     * The SQL is built per call because the length of the IN list depends on statusList. Bind
     * slots run taskId, one per status, then LIMIT and OFFSET. Rows sort by the CASE rank, where
     * failed and paused share rank 2 and any status not named there falls to 6. Ties are then
     * broken by createdAt and filePath.
     */
    public final Object queryDownloadsByStatus(
            String taskId,
            List<String> statusList,
            int limitInt,
            int offsetInt,
            ContinuationHandle continuation) {
        final StringBuilder sqlStatement = new StringBuilder();
        // argCount goes both to appendPlaceholders and to DownloadListQuery, so the slots written
        // and the count handed on agree.
        final int argCount = statusList.size();

        sqlStatement.append("\n        SELECT * FROM file_downloads\n")
                .append("        WHERE taskId = ? AND status IN (");
        PlaceholderUtil.appendPlaceholders(argCount, sqlStatement);
        sqlStatement.append(")")
                .append("\n").append("        ORDER BY")
                .append("\n").append("            CASE status")
                .append("\n").append("                WHEN 'downloading' THEN 0")
                .append("\n").append("                WHEN 'preparing' THEN 1")
                .append("\n").append("                WHEN 'failed' THEN 2")
                .append("\n").append("                WHEN 'paused' THEN 2")
                .append("\n").append("                WHEN 'pending' THEN 3")
                .append("\n").append("                WHEN 'completed' THEN 4")
                .append("\n").append("                WHEN 'canceled' THEN 5")
                .append("\n").append("                ELSE 6")
                .append("\n").append("            END,")
                .append("\n").append("            createdAt ASC,")
                .append("\n").append("            filePath ASC")
                .append("\n").append("        LIMIT ")
                .append("?").append(" OFFSET ")
                .append("?")
                .append("\n").append("    ");

        final String sql = sqlStatement.toString();
        // DownloadListQuery receives offsetInt before limitInt while the SQL text puts LIMIT
        // before OFFSET, so binding inside that class must stay in step with this text.
        final DownloadListQuery query = new DownloadListQuery(
                sql, taskId, statusList, argCount, offsetInt, limitInt, 2);
        return Mutex_systemKt.withLock(continuation, this.scheduler, query, true, false);
    }


    /**
     * Uses the same WHERE clause as queryDownloadsByStatus without ordering or paging, so it
     * counts the whole set that query pages through.
     */
    public final Object countDownloadsByStatus(
            ContinuationHandle continuation,
            String taskId,
            List<String> statusList) {
        final StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT COUNT(*) FROM file_downloads WHERE taskId = ? AND status IN (");
        PlaceholderUtil.appendPlaceholders(statusList.size(), queryBuilder);
        queryBuilder.append(")");
        final String generatedSql = queryBuilder.toString();
        final CountQuery countQuery = new CountQuery(generatedSql, taskId, statusList, 0);
        return Mutex_systemKt.withLock(continuation, this.scheduler, countQuery, true, false);
    }

    /**
     * Builds a LogEventBlock with 7, putting taskId in the slot the log helpers use for their
     * message, and returns the raw result.
     */
    public static Object queryTimestamp(FileDownloadDao dao, String taskId, TimestampContinuation continuation) {
        long currentTimeMs = System.currentTimeMillis();
        LogEventBlock block = new LogEventBlock(currentTimeMs, taskId, 7);
        return Mutex_systemKt.withLock(continuation, dao.scheduler, block, false, true);
    }


    /**
     * deleteTaskFiles and deleteTaskFilesSync differ only in the DownloadDbAction integer (16 or
     * 18) and the continuation type.
     */
    public final Object deleteTaskFiles(String downloadId, ContinuationHandle continuation) {
        DownloadDbAction deleteBlock = new DownloadDbAction(downloadId, 16);
        return Mutex_systemKt.withLock(continuation, this.scheduler, deleteBlock, true, false);
    }

    public final Object deleteTaskFilesSync(String downloadId, SyncContinuation continuation) {
        DownloadDbAction deleteBlock = new DownloadDbAction(downloadId, 18);
        return Mutex_systemKt.withLock(continuation, this.scheduler, deleteBlock, true, false);
    }
}
