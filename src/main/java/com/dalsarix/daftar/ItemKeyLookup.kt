/*
 * Turns a per-customer key function into a key lookup by index over items.
 */
package com.dalsarix.daftar

internal class ItemKeyLookup( val key: (Customer) -> Any, val items: List<Customer>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
