package app.ui.bottomnavigation;

import android.content.Context;

import com.velmeria.vault.mobile.limited.R;

import j8.a_2;

/**
 * Resource ids for bottom navigation items: the item layout and its default margin.
 */
public class BottomNavigationDefaults extends a_2 {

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
