package com.dalsarix.daftar

// Default content type for list items: always null.
internal class NullContentType : (Customer) -> Nothing? {
    /**
     * Returning null puts every customer in one shared content type.
     */
    override fun invoke(item: Customer): Nothing? = null
}
