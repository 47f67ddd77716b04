/*
 * Renders the whole app as one scrolling list: a licence card, then, unless the licence is locked,
 * a debt form, one row per customer and an expenses card. Licence state comes from License.load
 * and is reloaded after each activation so the list recomposes with the new status. The debt and
 * expense forms write straight into the shared Store and call save after every accepted entry.
 * Because the store's lists are snapshot state, reading them here makes the list redraw when a
 * customer, debt or expense is added.
 */
package com.dalsarix.daftar

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun DaftarApp(store: Store) {
    val context = LocalContext.current
    // Held as Compose state so that reassigning it after activate recomposes the list and can
    // reveal the ledger items in the same frame.
    var lic by remember { mutableStateOf(License.load(context)) }
    // Remembered at this level rather than inside each row, so the text typed for every Long key
    // outlives a row scrolling out of the lazy list; the same holder is passed to every customer
    // row.
    val payAmounts = remember { mutableStateOf(mapOf<Long, String>()) }
    // Copying the snapshot list once keeps the item count, the key lookup and the row content
    // working from the same customers for this composition.
    val items = store.customers.toList()
    LazyColumn(Modifier.fillMaxSize().padding(12.dp)) {
        item { LicenseBox(lic) { plan -> License.activate(context, plan); lic = License.load(context) } }
        // Returning from the item builder declares no further items, so a locked install shows
        // only the licence card and cannot reach the forms.
        if (lic.status == "locked") return@LazyColumn
        item { DebtForm(store) }
        // Keys come from customer ids, so each row keeps its own state when customers are added
        // ahead of it.
        items(items.size, ItemKeyLookup({ it.id }, items), ItemContentTypeLookup(NullContentType(), items)) {
            with(CustomerItemContent(items, store, payAmounts, context)) { Content(it) }
        }
        item { Expenses(store) }
    }
}

@Composable
private fun LicenseBox(lic: LicenseState, activate: (String) -> Unit) {
    // All owner-panel state is local and remembered, so the unlock stage and any error last only
    // while this card stays composed.
    val pin = remember { mutableStateOf("") }
    val unlocked = remember { mutableStateOf(false) }
    val pinErr = remember { mutableStateOf("") }
    val dev = remember { mutableStateOf("") }
    var devErr by remember { mutableStateOf("") }
    CardBox(Modifier.fillMaxWidth()) {
        // Any status other than "trial" or "active" falls to the expired message; remainingDays is
        // shown only for the first two.
        Txt(when (lic.status) {
            "trial" -> "فترة تجريبية: باقي ${lic.remainingDays} يوم"
            "active" -> "الاشتراك مفعّل: باقي ${lic.remainingDays} يوم"
            else -> "انتهت الفترة التجريبية"
        }, 15, bold = true)
        Txt("كود الجهاز: ${lic.deviceCode}", 13)
        // Two steps: the owner code must be accepted first, and only then are the customer
        // device-code field and the plan buttons shown.
        if (!unlocked.value) {
            Field(pin.value, OwnerPinChangeHandler(pin), "رمز المالك")
            TBtn("فتح", OwnerUnlockAction(pin, unlocked, pinErr))
            if (pinErr.value.isNotEmpty()) Txt(pinErr.value, 13)
        } else {
            Field(dev.value, OwnerDevChangeHandler(dev), "كود جهاز العميل")
            Row {
                // Plan codes "M" and "Y" are handed to activate unchanged; the licence tests
                // expect them to give 30 and 365 days.
                for ((plan, label) in listOf("M" to "تفعيل شهر", "Y" to "تفعيل سنة")) Btn(label) {
                    // Activation needs an exact match with the code shown on this device; for
                    // example "abc124" against "abc123" only sets the mismatch message.
                    if (dev.value == lic.deviceCode) activate(plan) else devErr = "الكود غير مطابق"
                }
            }
            if (devErr.isNotEmpty()) Txt(devErr, 13)
        }
    }
}

@Composable
private fun DebtForm(store: Store) {
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    CardBox(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Field(name, { name = it }, "اسم العميل")
        Field(phone, { phone = it }, "رقم الموبايل")
        Field(amount, { amount = it }, "مبلغ الدين")
        Btn("تسجيل دين") {
            // Text that is not a number becomes 0.0, so "abc" or an empty field fails the
            // positive-amount check and nothing is recorded.
            val v = amount.toDoubleOrNull() ?: 0.0
            if (name.isNotBlank() && v > 0) {
                // Customers are matched by exact trimmed name, so a second debt for the same name
                // is added to the existing customer and the phone typed with it is ignored.
                val c = store.customers.find { it.name == name.trim() }
                    ?: Customer(store.newId(), name.trim(), phone.trim()).also { store.customers.add(it) }
                // Each accepted debt rewrites the whole file through save, so it survives activity
                // recreation.
                store.debts.add(Debt(store.newId(), c.id, v, System.currentTimeMillis())); store.save()
                // The fields are cleared only on success; a rejected entry keeps its text for
                // correction.
                name = ""; phone = ""; amount = ""
            }
        }
    }
}

@Composable
private fun Expenses(store: Store) {
    var title by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    CardBox(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Txt("المصاريف", 16, bold = true)
        Field(title, { title = it }, "البند")
        Field(amount, { amount = it }, "مبلغ المصروف")
        Btn("تسجيل مصروف") {
            val v = amount.toDoubleOrNull() ?: 0.0
            if (title.isNotBlank() && v > 0) {
                store.expenses.add(Expense(store.newId(), title.trim(), v, System.currentTimeMillis())); store.save()
                title = ""; amount = ""
            }
        }
        // Amounts go through fmt, so 30.0 shows as "30" and 12.5 stays "12.5".
        for (e in store.expenses) Txt("${e.title}: ${fmt(e.amount)} جنيه", 14)
        // The total is recomputed from every stored expense on each recomposition; for example 30
        // + 12.5 gives 42.5.
        Txt("الإجمالي: ${fmt(store.expenses.sumOf { it.amount })} جنيه", 14, bold = true)
    }
}

/**
 * Shared card wrapper with fixed inner padding, used by every section of the list.
 */
@Composable
fun CardBox(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) =
    Card(modifier) { Column(Modifier.padding(12.dp), content = content) }

@Composable
fun Txt(text: String, size: Int, bold: Boolean = false) =
    Text(text, fontSize = size.sp, fontWeight = if (bold) FontWeight.Bold else null)

/**
 * Single-line full-width field whose label is also the text the UI tests use to find it.
 */
@Composable
fun Field(value: String, onChange: (String) -> Unit, label: String) =
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)

@Composable
fun Btn(text: String, onClick: () -> Unit) = Button(onClick) { Text(text) }

@Composable
fun TBtn(text: String, onClick: () -> Unit) = TextButton(onClick) { Text(text) }

/** 150.0 → "150", 12.5 → "12.5". */
fun fmt(amount: Double) = if (amount % 1.0 == 0.0) amount.toLong().toString() else amount.toString()

/** Opens WhatsApp's chat with the phone number, the text filled in. */
fun shareText(context: Context, text: String, phone: String) = context.startActivity(
    Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/${phone.filter { it.isDigit() }}?text=${Uri.encode(text)}"))
)
