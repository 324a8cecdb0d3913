/*
 * Stores one vault's workflow tasks, their ordered document items and Read & Understood progress
 * in SQLite, scoping every query by the vault id. Reads run on the IO dispatcher through db.
 * Writes go through write, which runs the block in a transaction and, after commit, bumps a
 * counter that the supported-count flow re-queries on. tasks builds task lists from any WHERE
 * clause plus its arguments and loads each task's items with one extra query per row. save is the
 * reverse, replacing the task row and, unless told to skip, its items. filter supplies the shared
 * status and offline conditions to counting and paging.
 */
package velmeria.vault.mobile.coredbimpl.workflow

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import velmeria.vault.mobile.common.document.DocumentVersionId
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTask
import velmeria.vault.mobile.coredataapi.workflow.completion.RUTaskData
import velmeria.vault.mobile.coredbapi.workflow.WorkflowTaskLocalDataSource
import velmeria.vault.mobile.coredbimpl.AppDatabase
import java.time.Instant
import java.time.LocalDate

/** The tasks of vault [vaultId] in the app's database (tables of AppDatabase.onCreate). */
class WorkflowTaskLocalDataSourceImpl(private val database: AppDatabase, vaultId: Int) : WorkflowTaskLocalDataSource {
    /**
     * Kept as a string because every query passes it among the String selection arguments.
     */
    private val vault = vaultId.toString()
    /**
     * Incremented after each committed write; because it starts at 0, collectors of the count flow
     * also get a first count straight away.
     */
    private val changes = MutableStateFlow(0)
    /**
     * Serializer for a task's labels, which are stored as a JSON array in the labels column.
     */
    private val labels = ListSerializer(String.serializer())

    /**
     * Runs the block on the IO dispatcher against the writable database; reads use it too.
     */
    private suspend fun <T> db(block: SQLiteDatabase.() -> T): T = withContext(Dispatchers.IO) { database.writableDatabase.block() }

    /**
     * If the block throws, endTransaction runs without setTransactionSuccessful, so all its
     * changes roll back and the exception propagates before the counter changes.
     */
    private suspend fun write(block: SQLiteDatabase.() -> Unit) {
        db {
            beginTransaction()
            try {
                block()
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
        // Raised outside the transaction, after commit, so observers recount only committed data.
        changes.value++
    }

    /**
     * Null when this vault has no row with that id.
     */
    override suspend fun getWorkflowTask(taskId: String) = db { tasks("t.id = ?", listOf(taskId)).firstOrNull() }

    override suspend fun getWorkflowTasksForDocument(documentVersionId: DocumentVersionId) = db {
        // Matches tasks that have an item with this document version, compared by its string form,
        // as save stores it.
        tasks("t.id IN (SELECT task_id FROM workflow_task_item WHERE vault_id = ? AND document_version_id = ?)", listOf(vault, "$documentVersionId"))
    }

    /**
     * With skipItems, the task's stored item rows are kept as they are.
     */
    override suspend fun saveWorkflowTask(task: WorkflowTask, skipItems: Boolean) = write { save(task, skipItems) }

    /** The list replaces the vault's tasks. */
    override suspend fun saveTaskList(tasks: List<WorkflowTask>) = write {
        // Clears both task tables for this vault first, so tasks absent from the new list
        // disappear; ru_task_data rows are not touched. Everything runs in one transaction, so a
        // failure keeps the old list.
        delete("workflow_task", "vault_id = ?", arrayOf(vault))
        delete("workflow_task_item", "vault_id = ?", arrayOf(vault))
        tasks.forEach { save(it, false) }
    }

    override suspend fun removeTask(taskId: String) = write {
        // Deletes the task and its items; the task's ru_task_data row stays.
        delete("workflow_task", "vault_id = ? AND id = ?", arrayOf(vault, taskId))
        delete("workflow_task_item", "vault_id = ? AND task_id = ?", arrayOf(vault, taskId))
    }

    /** The tasks whose title holds [query]. */
    override suspend fun countTasks(query: String, useOfflineFilter: Boolean) = db {
        // An empty status lets any status pass, so only the offline condition applies.
        val (where, args) = filter("", useOfflineFilter)
        // Arguments follow the placeholders in order: the vault, the four from filter, then the
        // LIKE pattern. Example: the query "aud" becomes %aud%, while an empty query gives %%,
        // which matches every title. A % or _ inside the query acts as a wildcard.
        rawQuery("SELECT COUNT(*) FROM workflow_task t WHERE t.vault_id = ? AND $where AND t.title LIKE ?", (listOf(vault) + args + "%$query%").toTypedArray())
            .use { it.moveToFirst(); it.getInt(0) }
    }

    /**
     * Recounts the supported tasks with the offline filter on: once on collection, then after each
     * write.
     */
    override fun observeSupportedTasksCount() = changes.map { countTasks("", true) }

    /**
     * due_date holds ISO yyyy-mm-dd text, so sorting it as text orders tasks by date.
     */
    override fun dueDateTasksPagingSource(filterValue: String, isAscending: Boolean, useOfflineFilter: Boolean) =
        pagingSource("due_date", filterValue, isAscending, useOfflineFilter)

    /**
     * assigned_date holds epoch milliseconds, so it sorts numerically.
     */
    override fun assignedDateTasksPagingSource(filterValue: String, isAscending: Boolean, useOfflineFilter: Boolean) =
        pagingSource("assigned_date", filterValue, isAscending, useOfflineFilter)

    override suspend fun getRUTaskData(taskId: String) = db {
        rawQuery("SELECT opened_documents FROM ru_task_data WHERE vault_id = ? AND task_id = ?", arrayOf(vault, taskId)).use {
            // Null when nothing is saved for the task; otherwise the stored JSON decodes to
            // OpenedDocuments.
            if (it.moveToFirst()) RUTaskData(taskId, Json.decodeFromString(RUTaskData.OpenedDocuments.serializer(), it.getString(0))) else null
        }
    }

    /**
     * CONFLICT_REPLACE on the (vault_id, task_id) key overwrites earlier progress for the same
     * task.
     */
    override suspend fun saveRUTaskData(ruTaskData: RUTaskData) = write {
        insertWithOnConflict("ru_task_data", null, ContentValues().apply {
            put("vault_id", vault)
            put("task_id", ruTaskData.taskId)
            put("opened_documents", Json.encodeToString(RUTaskData.OpenedDocuments.serializer(), ruTaskData.openedDocuments))
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Pages of the tasks with status [status] ("" for any), by [column], no date last. */
    private fun pagingSource(column: String, status: String, ascending: Boolean, offline: Boolean) = object : PagingSource<Int, WorkflowTask>() {
        // No refresh key, so each refresh starts again from offset 0.
        override fun getRefreshKey(state: PagingState<Int, WorkflowTask>): Int? = null

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, WorkflowTask> {
            // Keys are row offsets, and the first load has no key.
            val offset = params.key ?: 0
            val (where, args) = filter(status, offline)
            // IS NULL yields 0 for dated rows and 1 for undated ones, so tasks without a date come
            // last in both directions. t.id breaks ties so that offset paging stays stable between
            // pages.
            val order = "ORDER BY t.$column IS NULL, t.$column ${if (ascending) "ASC" else "DESC"}, t.id LIMIT ? OFFSET ?"
            // LIMIT and OFFSET are the last two placeholders, so their values are appended after
            // filter's arguments.
            val page = db { tasks(where, args + "${params.loadSize}" + "$offset", order) }
            // There is no previous key, and a short page ends paging. Example: with loadSize 20
            // and offset 40, 20 rows give a next key of 60, while 7 rows give null.
            return LoadResult.Page(page, null, if (page.size < params.loadSize) null else offset + page.size)
        }
    }

    /** The status condition and, with [offline], only the tasks the app supports: envelopes and tasks with items. */
    private fun filter(status: String, offline: Boolean) =
        "(? = '' OR t.status = ?) AND (? = '0' OR t.type = ? OR EXISTS (SELECT 1 FROM workflow_task_item i WHERE i.vault_id = t.vault_id AND i.task_id = t.id))" to
            listOf(status, status, if (offline) "1" else "0", WorkflowTask.ENVELOPE)

    /**
     * Prefixes the vault condition and its argument. The tail may carry ORDER BY and LIMIT
     * placeholders, filled by the args that follow the WHERE ones.
     */
    private fun SQLiteDatabase.tasks(where: String, args: List<String>, tail: String = ""): List<WorkflowTask> =
        rawQuery("SELECT * FROM workflow_task t WHERE t.vault_id = ? AND $where $tail", (listOf(vault) + args).toTypedArray()).use { c ->
            generateSequence { if (c.moveToNext()) task(c) else null }.toList()
        }

    /**
     * Builds one task from the current row of c and queries its items ordered by position, so item
     * order matches the saved list.
     */
    private fun SQLiteDatabase.task(c: Cursor): WorkflowTask {
        // getString returns null for a NULL column, so nullable columns come back as null.
        fun text(column: String) = c.getString(c.getColumnIndexOrThrow(column))
        val id = text("id")
        val items = rawQuery("SELECT * FROM workflow_task_item WHERE vault_id = ? AND task_id = ? ORDER BY position", arrayOf(vault, id)).use { i ->
            generateSequence {
                // Ends the sequence after the last item row.
                if (!i.moveToNext()) return@generateSequence null
                // file_size may be NULL; takeUnless(isNull) turns that into a null size rather
                // than 0.
                WorkflowTask.Item(
                    DocumentVersionId.parse(i.getString(i.getColumnIndexOrThrow("document_version_id"))),
                    i.getColumnIndexOrThrow("file_size").takeUnless(i::isNull)?.let(i::getLong),
                    i.getInt(i.getColumnIndexOrThrow("renditions")),
                )
            }.toList()
        }
        // due_date is parsed from ISO text and assigned_date from epoch milliseconds; a NULL
        // labels column gives an empty list.
        return WorkflowTask(
            id, text("type"), text("title"), text("details"), text("due_date")?.let(LocalDate::parse),
            Instant.ofEpochMilli(c.getLong(c.getColumnIndexOrThrow("assigned_date"))), text("status"), text("url"), items,
            text("owner_name"), text("labels")?.let { Json.decodeFromString(labels, it) }.orEmpty(), text("due_date_text"),
        )
    }

    /**
     * CONFLICT_REPLACE on (vault_id, id) replaces an existing row for the task.
     */
    private fun SQLiteDatabase.save(task: WorkflowTask, skipItems: Boolean) {
        insertWithOnConflict("workflow_task", null, ContentValues().apply {
            put("vault_id", vault)
            put("id", task.id)
            put("type", task.type)
            put("title", task.title)
            put("details", task.details)
            put("due_date", task.dueDate?.toString())
            put("assigned_date", task.assignedDate.toEpochMilli())
            put("status", task.status)
            put("url", task.url)
            put("owner_name", task.ownerName)
            put("labels", Json.encodeToString(labels, task.labels))
            put("due_date_text", task.dueDateText)
        }, SQLiteDatabase.CONFLICT_REPLACE)
        // With skipItems, the task's existing item rows are left untouched.
        if (skipItems) return
        // Deleting before inserting drops leftover positions when the new item list is shorter.
        delete("workflow_task_item", "vault_id = ? AND task_id = ?", arrayOf(vault, task.id))
        task.items.forEachIndexed { position, item ->
            insert("workflow_task_item", null, ContentValues().apply {
                put("vault_id", vault)
                put("task_id", task.id)
                // The list index serves as the key's third part and sets the read order.
                put("position", position)
                put("document_version_id", "${item.documentVersionId}")
                put("file_size", item.fileSize)
                put("renditions", item.numberOfRenditions)
            })
        }
    }
}
