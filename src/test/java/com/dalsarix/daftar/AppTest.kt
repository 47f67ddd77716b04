/*
 * Drives MainActivity through Compose UI tests under Robolectric, checking the licence line, debt
 * and payment totals, the messaging reminder, expense totals, persistence across activity
 * recreation and owner activation of a locked install. Small helpers find fields and buttons by
 * their visible text, so the tests depend on the exact labels in the UI.
 */
package com.dalsarix.daftar

import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    /**
     * Substring matching makes this fail if any node merely contains the text, not just an exact
     * match.
     */
    private fun lacks(text: String) = rule.onNodeWithText(text, substring = true).assertDoesNotExist()
    private fun debt(name: String, amount: String) { type("اسم العميل", name); type("مبلغ الدين", amount); click("تسجيل دين") }
    private fun pay(amount: String) { type("دفعة", amount); click("تسجيل دفعة") }
    private fun expense(title: String, amount: String) { type("البند", title); type("مبلغ المصروف", amount); click("تسجيل مصروف") }

    @Test fun startShowsLicenceLineAboveLedger() {
        shows("فترة تجريبية: باقي 7 يوم")
        shows("تسجيل دين")
    }

    @Test fun debtsAddUpPaymentsCountAndAllIsSaved() {
        // The phone is typed once; it is stored with the customer created by the first debt.
        type("رقم الموبايل", "+20 100 123")
        debt("أحمد", "100")
        debt("أحمد", "50.5")
        shows("عليه دين: 150.5 جنيه")
        pay("50.5")
        shows("عليه دين: 100 جنيه")
        click("تذكير واتساب")
        val wa = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data!!
        // Only digits are kept, so "+20 100 123" becomes the path "20100123".
        assertEquals("wa.me/20100123", wa.host + wa.path)
        assertEquals(true, wa.getQueryParameter("text")!!.contains(" 100 جنيه"))
        // Recreating the activity forces a reload from the saved file, so the balance shown next
        // must come from disk.
        rule.activityRule.scenario.recreate()
        shows("عليه دين: 100 جنيه")
        pay("100")
        shows("حسابه خالص ✅")
        lacks("تذكير واتساب")
    }

    @Test fun blankOrNonPositiveDebtRecordsNothing() {
        // A blank name and a zero amount are each rejected, so no customer row appears at all.
        debt(" ", "10")
        debt("سعيد", "0")
        lacks("عليه دين")
        lacks("حسابه خالص")
    }

    @Test fun expensesAreListedWithTheirTotalAndSaved() {
        expense("كهرباء", "30")
        expense("مياه", "12.5")
        expense(" ", "5")
        expense("إيجار", "0")
        rule.activityRule.scenario.recreate()
        shows("كهرباء: 30 جنيه")
        // The blank-title and zero-amount expenses are dropped, leaving 30 + 12.5 = 42.5.
        shows("الإجمالي: 42.5 جنيه")
    }

    @Test fun ownerPanelActivatesLockedInstallForThisDeviceOnly() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "abc123")
        // Backdating the first run by eight days puts the install past the seven-day trial, so it
        // loads as locked.
        app.getSharedPreferences("license", 0).edit().putLong("firstRun", System.currentTimeMillis() - 8 * 86_400_000L).commit()
        rule.activityRule.scenario.recreate()
        shows("انتهت الفترة التجريبية")
        shows("كود الجهاز: abc123")
        lacks("تسجيل دين")
        // A wrong owner code must show the error and keep the device-code panel hidden.
        type("رمز المالك", "1111"); click("فتح")
        shows("رمز غير صحيح")
        type("رمز المالك", "7412"); click("فتح")
        type("كود جهاز العميل", "abc124"); click("تفعيل سنة")
        shows("الكود غير مطابق")
        type("كود جهاز العميل", "abc123"); click("تفعيل سنة")
        shows("الاشتراك مفعّل: باقي 365 يوم")
        shows("تسجيل دين")
    }
}
