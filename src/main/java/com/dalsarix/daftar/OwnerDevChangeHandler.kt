/*
 * Callback that writes each edited text into the dev state, replacing its previous value.
 */
package com.dalsarix.daftar

import androidx.compose.runtime.MutableState

internal class OwnerDevChangeHandler(private val dev: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) { dev.value = it }
}
