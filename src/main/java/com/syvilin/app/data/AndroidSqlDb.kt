package com.syvilin.app.data

import android.database.Cursor
import android.database.CursorWrapper
import android.database.sqlite.SQLiteDatabase
import java.io.File

/**
 * The app's small SQLite wrapper over the database [file], created with its folder when missing.
 * Values always travel as bound parameters, never inside the SQL text.
 */
class AndroidSqlDb(file: File) {
    val db: SQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file.also { it.parentFile?.mkdirs() }, null)

    /** The current row of a query; [string] and [long] give null for SQL NULL. */
    class Row(val cursor: Cursor) : CursorWrapper(cursor) {
        fun string(column: Int): String? = if (cursor.isNull(column)) null else cursor.getString(column)

        fun long(column: Int): Long? = if (cursor.isNull(column)) null else cursor.getLong(column)
    }

    /** Runs one statement that returns no rows, binding [args] to its `?`s. */
    fun execute(sql: String, args: List<Any?>) = db.execSQL(sql, args.toTypedArray())

    /** Every row of [sql] mapped by [map]; [args] are bound as text. */
    fun <T> query(sql: String, args: List<Any?>, map: (Row) -> T): List<T> =
        db.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { cursor ->
            val row = Row(cursor)
            buildList { while (cursor.moveToNext()) add(map(row)) }
        }

    /** Runs [block] in one transaction, committed only when it returns normally. */
    fun <T> transaction(block: AndroidSqlDb.() -> T): T {
        db.beginTransaction()
        try {
            return block().also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }
}
