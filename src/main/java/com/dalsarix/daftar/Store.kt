/*
 * Keeps the ledger of customers, debts, payments and expenses in four observable lists, loaded
 * once from a tab-separated file and rewritten in full by save. Callers add records directly to
 * the lists, take ids from newId and must call save themselves to persist. balance derives a
 * customer's debt from the stored debts and payments.
 */
package com.dalsarix.daftar

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import java.io.File

data class Debt(var id: Long, var customerId: Long, var amount: Double, var ts: Long)
data class Payment(var id: Long, var customerId: Long, var amount: Double, var ts: Long)

/** The ledger, saved as tab-separated lines in the app's private files. */
class Store(context: Context) {
    private val file = File(context.filesDir, "daftar.tsv")
    /**
     * Snapshot-state lists, so composables reading them recompose when records are added.
     */
    val customers = mutableStateListOf<Customer>()
    val debts = mutableStateListOf<Debt>()
    val payments = mutableStateListOf<Payment>()
    val expenses = mutableStateListOf<Expense>()

    /**
     * The first field of each line chooses the record type; lines with other tags are skipped, and
     * a missing file leaves every list empty.
     */
    init {
        if (file.exists()) for (line in file.readLines()) {
            val f = line.split('\t')
            when (f[0]) {
                "C" -> customers.add(Customer(f[1].toLong(), f[2], f[3]))
                "D" -> debts.add(Debt(f[1].toLong(), f[2].toLong(), f[3].toDouble(), f[4].toLong()))
                "P" -> payments.add(Payment(f[1].toLong(), f[2].toLong(), f[3].toDouble(), f[4].toLong()))
                "E" -> expenses.add(Expense(f[1].toLong(), f[2], f[3].toDouble(), f[4].toLong()))
            }
        }
    }

    /** Nothing is ever removed, so one more than all records so far is a fresh id. */
    fun newId() = (customers.size + debts.size + payments.size + expenses.size + 1).toLong()

    /**
     * Sums debts minus payments for one customer id; for example 100 + 50.5 − 50.5 leaves 100.
     */
    fun balance(id: Long) =
        debts.filter { it.customerId == id }.sumOf { it.amount } - payments.filter { it.customerId == id }.sumOf { it.amount }

    /**
     * Writes C, D, P and E lines in that order, with fields in the same positions the init block
     * reads back.
     */
    fun save() = file.writeText(
        (customers.map { "C\t${it.id}\t${it.name}\t${it.phone}" } +
            debts.map { "D\t${it.id}\t${it.customerId}\t${it.amount}\t${it.ts}" } +
            payments.map { "P\t${it.id}\t${it.customerId}\t${it.amount}\t${it.ts}" } +
            expenses.map { "E\t${it.id}\t${it.title}\t${it.amount}\t${it.ts}" }).joinToString("\n")
    )
}
