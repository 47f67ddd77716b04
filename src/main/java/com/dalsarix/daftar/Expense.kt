/*
 * Holds one expense's id, title, amount and ts as a mutable record.
 */
package com.dalsarix.daftar

data class Expense(var id: Long, var title: String, var amount: Double, var ts: Long)
