/*
 * Tests form inputs and validators directly on a themed context, and two field screens inside the
 * launched app. Validators return an Either, and passes treats Right as valid. The input tests set
 * a validator, then a value, then call validate, reading the error on inputView and the value
 * given to the save listener. The picklist and object-reference tests first need a session and the
 * library destination. They then navigate, or attach the field into the library's layout, and
 * drive it through clicks.
 */
package velmeria.vault.mobile.ui.field

import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import functional.Either
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import velmeria.vault.mobile.AppTest
import velmeria.vault.mobile.common.util.KeyLabel
import velmeria.vault.mobile.ui.field.objectreference.ObjectReferenceFieldInput
import velmeria.vault.mobile.ui.field.picklist.PicklistOptions

/** The form fields: inputs and validators, the multiselect picklist, and the object-reference field against the stand-in. */
class FieldsTest : AppTest() {
    /**
     * Inputs built outside an activity get the app theme through this wrapper.
     */
    private val themed get() = ContextThemeWrapper(app, R.style.Theme_App)

    /**
     * Every child of the list is cast to TextView; a child of any other type makes the cast throw.
     */
    private fun rows(id: Int) = activity.findViewById<RecyclerView>(id)?.children?.map { it as TextView }?.toList().orEmpty()

    /**
     * A Right result is a pass; any Left, which carries the error, is a fail.
     */
    private fun Validator.passes(value: String) = validate(value) is Either.Right

    @Test
    fun aTextInputShowsItsValidatorsErrorAndClearsIt() {
        val input = TextFieldInput(themed)
        var saved: String? = null
        input.setOnSaveListener { value, _ -> saved = value }
        // The required check comes first: an empty value fails with the required-field message,
        // then "ab" fails the 3-character minimum, and "abc" passes both.
        input.validator = CompositeValidator(Validator.Factory(themed).create(true), MinLengthValidator("At least 3 characters", 3))
        assertFalse(input.validate(true))
        assertEquals(app.getString(R.string.validation_error_required_field), input.inputView.error)
        input.value = "ab"
        assertFalse(input.validate(true))
        assertEquals("At least 3 characters", input.inputView.error)
        input.value = "abc"
        assertTrue(input.validate(true))
        assertNull(input.inputView.error)
        // The last value given to the save listener is the one that passed.
        assertEquals("abc", saved)
    }

    @Test
    fun validatorsCheckWhatTheirNamesSayAndLeaveBlankValuesToTheRequiredOne() {
        // A blank value passes NumberValidator; blank values are left to the required validator.
        assertTrue(NumberValidator("").passes("-12.5") && !NumberValidator("").passes("12a") && NumberValidator("").passes(""))
        assertFalse(ScaleValidator("", 2).passes("1.234"))
        assertTrue(ScaleValidator("", 2).passes("1.230"))
        // One past Long.MAX_VALUE does not parse as a Long and must fail.
        assertFalse(MaxLongValidator("", Long.MAX_VALUE).passes("9223372036854775808"))
        assertFalse(MinIntValidator("", Int.MIN_VALUE).passes("-2147483649"))
        // Joined values are comma-separated pairs; both 3,-1 and a first part beyond Int range are
        // refused.
        assertFalse(MinValueValidator("").passes("3,-1"))
        assertFalse(MaxValueValidator("").passes("2147483648,1"))
        // A start date after the end date fails, and the same dates in order pass.
        assertFalse(DateRangeValidator("").passes("2026-02-01,2026-01-01"))
        assertTrue(DateRangeValidator("").passes("2026-01-01,2026-02-01"))
        assertFalse(UrlValidator("").passes("not a url"))
        assertTrue(UrlValidator("").passes("https://vault.example/docs"))
        // Whitespace alone counts as empty for the required check.
        assertFalse(RequiredFieldValidator("", true).passes(" "))
    }

    @Test
    fun joinedAndYesNoInputsHoldTheirValues() {
        val range = DateRangeFieldInput(themed).apply { value = "2026-01-01,2026-02-01" }
        assertEquals("2026-01-01,2026-02-01", range.value)
        // An empty value reads back as empty rather than a lone comma.
        range.value = ""
        assertEquals("", range.value)
        // With false, create builds the yes/no group; setting "false" checks No and reads back as
        // the string false.
        val yesNo = RadioGroupFieldInput.create(themed, false).apply { value = "false" }
        assertEquals("No", yesNo.findViewById<RadioButton>(yesNo.checkedRadioButtonId).text)
        assertEquals("false", yesNo.value)
    }

    @Test
    fun theMultiselectPicklistFiltersBySearchAndTogglesPicks() {
        storeSession()
        launch()
        until { navController.currentDestination?.id == R.id.libraryFragment }
        val options = PicklistOptions("Colours", "Pick colours", listOf(KeyLabel("r", "Red"), KeyLabel("g", "Green"), KeyLabel("b", "Blue")))
        navController.navigate(R.id.multiselectPicklistFragment, bundleOf("options" to options))
        // Four rows: the title row plus three options. The search "re" then keeps the title and
        // the two labels that contain it.
        until { rows(R.id.recycler_view).size == 4 }
        assertEquals("Pick colours", activity.title)
        activity.navigationUiManager.getTopBar().searchBar!!.setQuery("re")
        until { rows(R.id.recycler_view).map { it.text } == listOf("Colours", "Red", "Green") }
        // Row 2 is Green: the first click checks it and the second clears it.
        rows(R.id.recycler_view)[2].performClick()
        until { (rows(R.id.recycler_view)[2] as CheckedTextView).isChecked }
        rows(R.id.recycler_view)[2].performClick()
        until { !(rows(R.id.recycler_view)[2] as CheckedTextView).isChecked }
    }

    @Test
    fun theObjectReferenceFieldOpensTheSelectorAndShowsThePickedRecords() {
        storeSession()
        launch()
        until { navController.currentDestination?.id == R.id.libraryFragment }
        var saved: String? = null
        // Each call builds a new field and adds it to the library list's parent, so it sits in
        // whatever library view is current.
        fun addField() = ObjectReferenceFieldInput(activity, "drug", "product", true).also {
            it.setLabel("Product", true)
            it.setOnSaveListener { value, _ -> saved = value }
            (activity.findViewById<RecyclerView>(R.id.library_recycler_view).parent as ViewGroup).addView(it)
        }
        addField()
        activity.findViewById<TextView>(R.id.touch_edit_text).performClick()
        until { rows(R.id.object_reference_selector_list).map { it.text } == listOf("Aspirin", "Ibuprofen", "Paracetamol") }
        rows(R.id.object_reference_selector_list).take(2).forEach { it.performClick() }
        // Done returns to the library with the picks; the library view is new, so a field has to
        // be added again to read them.
        shadowOf(activity).clickMenuItem(R.id.object_reference_done)
        until { navController.currentDestination?.id == R.id.libraryFragment && activity.findViewById<RecyclerView>(R.id.library_recycler_view) != null }
        // the library's view is new: its form field is made again and finds the picks
        val field = addField()
        until { activity.findViewById<TextView>(R.id.touch_edit_text)?.text?.toString() == "2 selected" }
        // The value is the picked records' ids joined by commas, and the same string reaches the
        // save listener.
        assertEquals("P-1,P-2", field.value)
        assertEquals("P-1,P-2", saved)
        // detached and attached again, the field still names its picks
        (field.parent as ViewGroup).run { removeView(field); addView(field) }
        // After detach and reattach, a new id set on the field is still resolved to its record's
        // display name.
        field.value = "P-3"
        until { field.findViewById<TextView>(R.id.touch_edit_text).text.toString() == "Paracetamol" }
    }
}
