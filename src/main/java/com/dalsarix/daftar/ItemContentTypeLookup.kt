/*
 * Turns a per-customer content-type function into a lookup by index over items.
 */
package com.dalsarix.daftar

internal class ItemContentTypeLookup( val contentType: (Customer) -> Any?, val items: List<Customer>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
