/*
 * Supplies the bottom bar's item view by pointing the Material NavigationBarItemView base at the
 * app's own item layout and default margin dimension resources.
 */
package app.ui.bottomnavigation;

import android.content.Context;

import com.velmeria.vault.mobile.limited.R;

import com.google.android.material.navigation.NavigationBarItemView;

public class BottomNavigationDefaults extends NavigationBarItemView {

    public BottomNavigationDefaults(final Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.design_bottom_navigation_item;
    }


    @Override
    public int getItemDefaultMarginResId() {
        return R.dimen.design_bottom_navigation_margin;
    }

}
