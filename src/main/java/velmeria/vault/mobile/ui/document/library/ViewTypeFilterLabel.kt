/*
 * Maps a view type to its label by ordinal in the library_filter_labels array, so array order must
 * follow the enum's declaration order.
 */
package velmeria.vault.mobile.ui.document.library

import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.common.NamedViewType

private class ViewTypeFilterLabel(
    private val fragment: LibraryFragment
) : Function1<NamedViewType, String> {
    override fun invoke(type: NamedViewType): String =
        fragment.resources.getStringArray(R.array.library_filter_labels)[type.ordinal]
}
