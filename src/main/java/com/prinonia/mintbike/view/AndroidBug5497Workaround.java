/*
 * Watches global layout of the activity's first content child and sets that child's height to the
 * visible window height while a soft keyboard appears to be shown, restoring MATCH_PARENT
 * otherwise.
 */
package com.prinonia.mintbike.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏或透明状态栏时adjustResize不起作用（Android issue 5497）：
 * 软键盘弹出时把界面内容的高度缩到键盘以上，收起时恢复。
 */
public class AndroidBug5497Workaround {

    private final View content;
    private final FrameLayout.LayoutParams params;
    private int usableHeightPrevious;

    /**
     * The new object stays reachable through the layout listener it registers, so the result needs
     * no reference.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        params = (FrameLayout.LayoutParams) content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.bottom - visible.top;
        // Skips layout passes where the visible height is unchanged; the field starts at 0, so the
        // first pass with any visible area proceeds.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeightNow;
        int fullHeight = content.getRootView().getHeight();
        // Example: root 1920 and usable 1100 give 820, above 480, so the content is set to 1100;
        // usable 1800 gives 120 and restores MATCH_PARENT.
        int keyboardHeight = fullHeight - usableHeightNow;
        // 高度差超过四分之一屏才算键盘弹出
        params.height = keyboardHeight > fullHeight / 4
                ? usableHeightNow : FrameLayout.LayoutParams.MATCH_PARENT;
        content.requestLayout();
    }
}
