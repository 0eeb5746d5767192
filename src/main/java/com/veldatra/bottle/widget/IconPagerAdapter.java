/*
 * Supplies a pager with each item's icon resource ID and the item count.
 */
package com.veldatra.bottle.widget;

public interface IconPagerAdapter {
    /**
     * 得到项目的图标资源ID
     */
    int getIconResId(int index);

    /* 获取总数的项目*/
    int getCount();
}
