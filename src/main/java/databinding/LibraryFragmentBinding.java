/*
 * Binds the library screen's already-inflated view: bind finds the filter and sort FilterViews and
 * the list by id, and keeps them with the root in final fields.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.velmeria.vault.mobile.limited.R;

import velmeria.vault.mobile.ui.view.FilterView;

/** The binding of library_fragment (in Java, as generated bindings are: FilterView is internal to the app). */
public final class LibraryFragmentBinding implements ViewBinding {
    private final View rootView;
    public final FilterView libraryFilter;
    public final FilterView librarySort;
    public final RecyclerView libraryRecyclerView;

    private LibraryFragmentBinding(View rootView, FilterView libraryFilter, FilterView librarySort, RecyclerView libraryRecyclerView) {
        this.rootView = rootView;
        this.libraryFilter = libraryFilter;
        this.librarySort = librarySort;
        this.libraryRecyclerView = libraryRecyclerView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Takes an inflated library_fragment view. Java runs no null check on findViewById results, so
     * a missing id leaves that field null instead of failing here. The private constructor makes
     * bind the only way to get a binding.
     */
    public static LibraryFragmentBinding bind(View view) {
        return new LibraryFragmentBinding(view, view.findViewById(R.id.library_filter), view.findViewById(R.id.library_sort),
                view.findViewById(R.id.library_recycler_view));
    }
}
