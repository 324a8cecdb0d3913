/*
 * Lays out the bottom navigation items in one row, each made as a BottomNavigationDefaults view.
 * onMeasure first works out a width for each child and stores it in itemWidths, then measures
 * every visible child exactly to that width. onLayout then places the children side by side using
 * those measured widths. In shifting mode, used only when the label mode shifts and horizontal
 * translation is on, the selected item gets a wider slot than the others.
 */
package app.ui.bottomnavigation;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.ViewCompat;

import com.velmeria.vault.mobile.limited.R;

import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;

public class BottomNavigationMenuView extends NavigationBarMenuView {

    /**
     * Pixel bounds are read once from resources. The active pair bounds the selected item in
     * shifting mode, and activeMaxItemWidth also caps every item in the even split.
     */
    public final int activeMinItemWidth;
    public final int activeMaxItemWidth;
    /**
     * minItemWidth is reserved for each inactive item before the active width is chosen, and
     * maxItemWidth caps each inactive width.
     */
    public final int minItemWidth;
    public final int maxItemWidth;
    /**
     * Holds the widths from the last onMeasure, indexed by child position, so positions 0 to 4 are
     * covered. GONE children get 0.
     */
    public int[] itemWidths;
    public boolean itemHorizontalTranslationEnabled;

    public BottomNavigationMenuView(final Context context) {
        super(context);
        // The row wraps its content and is centred in a FrameLayout parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);

        final Resources res = getResources();
        maxItemWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
        minItemWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
        activeMaxItemWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_max_width);
        activeMinItemWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_min_width);
        itemWidths = new int[5];
    }

    @Override
    public NavigationBarItemView createNavigationBarItemView(final Context context) {
        return new BottomNavigationDefaults(context);
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // used is the running total of widths already placed. GONE children are skipped and take
        // no space.
        final int count = getChildCount();
        final int width = right - left;
        final int height = bottom - top;
        int used = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                if (ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
                    // In RTL the first visible child sits at the right edge: with width 300 and
                    // children 100 wide, child 0 spans 200 to 300.
                    child.layout(width - used - child.getMeasuredWidth(), 0, width - used, height);
                } else {
                    child.layout(used, 0, child.getMeasuredWidth() + used, height);
                }
                used += child.getMeasuredWidth();
            }
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final MenuBuilder menu = getMenu();
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int visibleCount = menu.getVisibleItems().size();
        final int childCount = getChildCount();
        // Every child gets the bar's full height exactly, whatever mode the parent's height spec
        // had.
        final int heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        // Worked example with width 361, four visible items, min 56, max 96, active max 168 and an
        // active child measuring 120: inactiveCount is 3 and activeWidth is min(361 - 168, 120) =
        // 120. The remaining 241 gives inactiveWidth min(80, 96) = 80, leaving 1 extra pixel for
        // the first visible child.
        if (isShifting(getLabelVisibilityMode(), visibleCount) && itemHorizontalTranslationEnabled) {
            View activeChild = getChildAt(getSelectedItemPosition());
            int activeItemWidth = activeMinItemWidth;
            if (activeChild.getVisibility() != View.GONE) {
                activeChild.measure(MeasureSpec.makeMeasureSpec(activeMaxItemWidth, MeasureSpec.AT_MOST), heightSpec);
                activeItemWidth = Math.max(activeItemWidth, activeChild.getMeasuredWidth());
            }
            // If the selected child is GONE, every visible item counts as inactive, yet
            // activeWidth is still subtracted from the width.
            final int inactiveCount = visibleCount - (activeChild.getVisibility() != View.GONE ? 1 : 0);
            final int activeWidth = Math.min(width - minItemWidth * inactiveCount, Math.min(activeItemWidth, activeMaxItemWidth));
            final int inactiveWidthAvailable = width - activeWidth;
            // When inactiveCount is zero the divisor becomes one, so the line cannot divide by
            // zero.
            final int inactiveWidth = Math.min(inactiveWidthAvailable / (inactiveCount == 0 ? 1 : inactiveCount), maxItemWidth);
            // Pixels left over after the division are handed out one per visible item.
            int extraWidth = inactiveWidthAvailable - inactiveCount * inactiveWidth;
            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i).getVisibility() != GONE) {
                    itemWidths[i] = (i == getSelectedItemPosition()) ? activeWidth : inactiveWidth;
                    if (extraWidth > 0) {
                        itemWidths[i]++;
                        extraWidth--;
                    }
                } else {
                    itemWidths[i] = 0;
                }
            }
        } else {
            // Even split with a cap: for width 361 over 3 items each gets 120, with 1 pixel left
            // over. When no items are visible, the divisor of one avoids dividing by zero.
            final int maxAvailable = Math.min(width / (visibleCount == 0 ? 1 : visibleCount), activeMaxItemWidth);
            int extraWidth = width - visibleCount * maxAvailable;
            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i).getVisibility() != View.GONE) {
                    itemWidths[i] = maxAvailable;
                    if (extraWidth > 0) {
                        itemWidths[i]++;
                        extraWidth--;
                    }
                } else {
                    itemWidths[i] = 0;
                }
            }


        }


        // Each visible child is measured exactly to its computed width. The bar then reports the
        // sum of those widths rather than the parent's width.
        int totalWidth = 0;
        for (int i = 0; i < childCount; i++) {


            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(itemWidths[i], MeasureSpec.EXACTLY), heightSpec);
            child.getLayoutParams().width = child.getMeasuredWidth();
            totalWidth += child.getMeasuredWidth();
        }
        setMeasuredDimension(
                resolveSizeAndState(totalWidth, MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), 0),
                resolveSizeAndState(MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec, 0));


    }

    /**
     * The flag is read only in onMeasure, so a change takes effect at the next measure pass.
     */
    public void setItemHorizontalTranslationEnabled(boolean itemHorizontalTranslationEnabled) {
        this.itemHorizontalTranslationEnabled = itemHorizontalTranslationEnabled;
    }


}
