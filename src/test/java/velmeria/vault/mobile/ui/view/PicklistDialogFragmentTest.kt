/*
 * Drives PicklistDialogFragment with three fruit references, a search that filters them by
 * substring and banana preselected, and checks searching, multi-select and single-select. open
 * builds and shows the fragment in a fresh activity and then calls settle, which waits out the
 * debounce and the background diffing. picked holds what the result callback receives and stays
 * null until that callback is called.
 */
package velmeria.vault.mobile.ui.view

import android.os.Looper.getMainLooper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DiffUtil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.common.util.OutboundReference

@RunWith(RobolectricTestRunner::class)
class PicklistDialogFragmentTest {
    data class Ref(val label: String) : OutboundReference

    /**
     * A minimal adapter whose rows are bare TextViews with nothing bound, which is enough for row
     * clicks and item counts; items compare by equality.
     */
    class Adapter : SectionListAdapter<SectionItem<Ref>>(object : DiffUtil.ItemCallback<SectionItem<Ref>>() {
        override fun areItemsTheSame(a: SectionItem<Ref>, b: SectionItem<Ref>) = a == b
        override fun areContentsTheSame(a: SectionItem<Ref>, b: SectionItem<Ref>) = a == b
    }) {
        override fun bindItem(holder: TypedViewHolder<SectionItem<Ref>>, item: SectionItem<Ref>) = holder.bind(item)
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int) =
            object : TypedViewHolder<SectionItem<Ref>>(TextView(parent.context)) {
                override fun bind(item: SectionItem<Ref>) {}
            }
    }

    private val refs = listOf("apple", "apricot", "banana").map(::Ref)
    private var picked: Set<Ref>? = null

    /**
     * The search keeps labels that contain the query, so an empty query would return all three and
     * "ap" returns apple and apricot; refs[2], banana, starts selected.
     */
    private fun open(single: Boolean) = PicklistDialogFragment("Fruit", single, Adapter(), setOf(refs[2]),
        { q -> Response.success(refs.filter { q in it.label }) }) { picked = it }.also {
        it.show(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager, "p")
        settle()
    }

    // The debounce runs on the main looper; list diffs run on a background thread.
    private fun settle() = repeat(5) { Thread.sleep(20); shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300)) }

    /**
     * Uses the laid-out child at that index, so it assumes the list has not been scrolled.
     */
    private fun PicklistDialogFragment<Ref>.click(row: Int) = binding.picklistList.getChildAt(row).performClick()

    @Test
    fun searchNarrowsTheList() {
        val dialog = open(false)
        assertEquals(3, dialog.binding.picklistList.adapter!!.itemCount)
        (dialog.binding.root.getChildAt(1) as SearchBar).binding.searchText.setText("ap")
        settle()
        // dialog.all is expected to hold the search result in order: apple, then apricot.
        assertEquals(listOf(refs[0], refs[1]), dialog.all)
        assertEquals(2, dialog.binding.picklistList.adapter!!.itemCount)
    }

    @Test
    fun multiSelectTogglesRowsAndReportsOnOk() {
        val dialog = open(false)
        // Row 2 is the preselected banana, so clicking it deselects it, while row 0 adds apple;
        // only apple remains when Done is pressed, and nothing is reported before that.
        dialog.click(0)
        dialog.click(2)
        assertEquals(null, picked)
        dialog.binding.picklistDone.performClick()
        assertEquals(setOf(refs[0]), picked)
    }

    @Test
    fun singleSelectReportsTheTappedRow() {
        val dialog = open(true)
        // In single mode one tap reports that row and removes the fragment; settle gives the
        // dismissal time to finish before isAdded is read.
        dialog.click(1)
        settle()
        assertEquals(setOf(refs[1]), picked)
        assertEquals(false, dialog.isAdded)
    }
}
