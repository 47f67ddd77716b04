/*
 * Draws one customer card in a lazy list: the name, the current balance from the store, a payment
 * field with a button that records the payment, and a WhatsApp reminder shown only while money is
 * owed. The text in each payment field is kept in the shared payAmounts map, keyed by customer id,
 * so each row keeps its own draft.
 */
package com.dalsarix.daftar

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class CustomerItemContent(
    private val items: List<Customer>,
    private val store: Store,
    private val payAmounts: MutableState<Map<Long, String>>,
    private val context: Context,
) {
    @Composable
    fun LazyItemScope.Content(idx: Int) {
            val c = items[idx]
            val bal = store.balance(c.id)
            CardBox(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                Txt(c.name, 16, bold = true)
                Txt(if (bal > 0) "عليه دين: ${fmt(bal)} جنيه" else "حسابه خالص ✅", 14)
                Row(verticalAlignment = Alignment.Bottom) {
                    // A new map is assigned rather than mutated, so the state change is seen. A
                    // missing key shows an empty field.
                    Box(Modifier.weight(1f)) { Field(payAmounts.value[c.id] ?: "",
                        { v -> payAmounts.value = payAmounts.value + (c.id to v) }, "دفعة") }
                    Spacer(Modifier.width(8.dp))
                    Btn("تسجيل دفعة") {
                        // Empty, non-numeric or non-positive text records nothing: "abc" gives
                        // 0.0, and "-5" fails the check below.
                        val v = payAmounts.value[c.id]?.toDoubleOrNull() ?: 0.0
                        if (v > 0) { store.payments.add(Payment(store.newId(), c.id, v, System.currentTimeMillis())); store.save(); payAmounts.value = payAmounts.value + (c.id to "") }
                    }
                }
                if (bal > 0) TBtn("تذكير واتساب") { shareText(context, "أهلًا ${c.name} 👋 تذكير بسيط: المتبقي عليك عندنا ${fmt(bal)} جنيه. شكرًا ليك 🙏", c.phone) }
            }
    }
}
