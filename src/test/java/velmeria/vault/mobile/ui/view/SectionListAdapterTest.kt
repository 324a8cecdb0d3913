/*
 * Tests how SectionListAdapter flattens a SectionList into rows and how it applies diffed updates.
 * rows creates and binds a holder for each position by hand, without a RecyclerView, and encodes
 * each one as viewType:text. Title rows therefore read as "0:<title>" and item rows as "1:item
 * <value>". The second test drains the main looper, within a deadline, until a data observer sees
 * the update.
 */
package velmeria.vault.mobile.ui.view

import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import velmeria.vault.mobile.ui.view.SectionList.Section

@RunWith(RobolectricTestRunner::class)
class SectionListAdapterTest {
    /**
     * The parent only supplies a Context for creating holders; nothing is ever attached to it.
     */
    private val parent = FrameLayout(RuntimeEnvironment.getApplication())

    private class Adapter : SectionListAdapter<String>(object : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(old: String, new: String) = old == new
        override fun areContentsTheSame(old: String, new: String) = old == new
    }) {
        override fun bindItem(holder: TypedViewHolder<String>, item: String) = holder.bind(item)
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int) =
            object : TypedViewHolder<String>(TextView(parent.context)) {
                // The "item" prefix tells bound item rows apart from title rows in the rows
                // output.
                override fun bind(item: String) { (itemView as TextView).text = "item $item" }
            }
    }

    private fun Adapter.rows() = (0 until itemCount).map { position ->
        onCreateViewHolder(parent, getItemViewType(position)).also { onBindViewHolder(it, position) }
            .itemView.let { "${getItemViewType(position)}:${(it as TextView).text}" }
    }

    @Test
    fun titledSectionsGetATitleRowAndUntitledOnesOnlyTheirItems() {
        val adapter = Adapter()
        // A section with a null title gets no title row, so three items and one title make four
        // rows.
        adapter.setSections(SectionList(listOf(Section("Fruit", listOf("a", "b")), Section(null, listOf("c")))))
        assertEquals(listOf("0:Fruit", "1:item a", "1:item b", "1:item c"), adapter.rows())
    }

    @Test
    fun newSectionsAreDiffedInAndReported() {
        val adapter = Adapter()
        adapter.setSections(SectionList(listOf(Section("Fruit", listOf("a", "b")))))
        var changes = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changes++ }
        })
        // An empty title is expected to get no title row either, the same as null, which leaves
        // three rows.
        adapter.setSections(SectionList(listOf(Section("", listOf("b")), Section("Veg", listOf("d")))))
        val deadline = System.currentTimeMillis() + 5000
        // The diff result arrives asynchronously, so the loop keeps draining the main looper until
        // the observer fires or five seconds pass.
        while (changes == 0 && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        // Exactly one onChanged call is expected for the whole update, not one per row.
        assertEquals(1, changes)
        assertEquals(listOf("1:item b", "0:Veg", "1:item d"), adapter.rows())
    }
}
