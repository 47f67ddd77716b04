/*
 * Holds one customer's id, name and phone as a mutable record.
 */
package com.dalsarix.daftar

data class Customer(var id: Long, var name: String, var phone: String)
