package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Stands in for SmartRefreshLayout 1.x's OnMultiPurposeListener (not served by any registry):
 * each move of the header or footer, while dragged and while springing back. percent is the
 * offset over the header (footer) height.
 */
public interface OnMultiPurposeListener {
    /**
     * Only the two moving callbacks; the library's listener declares more.
     */
    void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight);

    void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight);
}
