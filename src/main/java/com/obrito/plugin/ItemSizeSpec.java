/*
 * Fixed layout measurements for BaseSizeSpec: ten columns, with item width 156 up to span count
 * eight and 155 above that.
 */
package com.obrito.plugin;

public final class ItemSizeSpec extends BaseSizeSpec {

    public ItemSizeSpec() {
        super(false, 1558, 620, 22, 22, 36, -1, 62);
    }

    @Override
    public int getItemWidth(int spanCount) {
        return spanCount <= 8 ? 156 : 155;
    }

    @Override
    public int getColumnCount() {
        return 10;
    }
}
