/*
 * Callback that writes each edited PIN text into the pin state, replacing the old value.
 */
package com.dalsarix.daftar

import androidx.compose.runtime.MutableState

internal class OwnerPinChangeHandler(private val pin: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) { pin.value = it }
}
