/*
 * Opens the app's SQLite database file at schema version 1. When the file is first created, it
 * builds the three tables that the workflow task local data source reads and writes, each keyed by
 * vault id first.
 */
package velmeria.vault.mobile.coredbimpl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The app's database; the parts that keep tables create them here. */
class AppDatabase(context: Context) : SQLiteOpenHelper(context, "vault.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // The vaults' workflow tasks (workflow/WorkflowTaskLocalDataSourceImpl): dates as ISO text (due) and epoch ms (assigned)
        db.execSQL(
            "CREATE TABLE workflow_task (vault_id INTEGER NOT NULL, id TEXT NOT NULL, type TEXT NOT NULL, title TEXT NOT NULL, details TEXT," +
                " due_date TEXT, assigned_date INTEGER NOT NULL, status TEXT NOT NULL, url TEXT, owner_name TEXT, labels TEXT," +
                " due_date_text TEXT, PRIMARY KEY (vault_id, id))"
        )
        // Keeps one row per item of a task, keyed by position, so a task's document order is kept
        // and one document version can appear at several positions.
        db.execSQL(
            "CREATE TABLE workflow_task_item (vault_id INTEGER NOT NULL, task_id TEXT NOT NULL, position INTEGER NOT NULL," +
                " document_version_id TEXT NOT NULL, file_size INTEGER, renditions INTEGER NOT NULL, PRIMARY KEY (vault_id, task_id, position))"
        )
        // Keeps one row per task, holding the opened documents as JSON text that is replaced whole
        // on each save.
        db.execSQL("CREATE TABLE ru_task_data (vault_id INTEGER NOT NULL, task_id TEXT NOT NULL, opened_documents TEXT NOT NULL, PRIMARY KEY (vault_id, task_id))")
    }

    /**
     * Upgrades do nothing: with the version passed as 1, no existing database is ever upgraded.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}
