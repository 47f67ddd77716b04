/*
 * Unlock action: if the entered PIN equals a fixed code, unlocked becomes true. Otherwise only the
 * error message is set.
 */
package com.dalsarix.daftar

import androidx.compose.runtime.MutableState

internal class OwnerUnlockAction(private val pin: MutableState<String>, private val unlocked: MutableState<Boolean>, private val pinErr: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        if (pin.value == "7412") unlocked.value = true else pinErr.value = "رمز غير صحيح"
    }
}
