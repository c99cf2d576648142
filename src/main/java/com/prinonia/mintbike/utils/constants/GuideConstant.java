/*
 * Supplies the guide screens with a first-install key, a one-second delay and message code for
 * moving to the main screen, and the image resources for the guide pages.
 */
package com.prinonia.mintbike.utils.constants;

import com.prinonia.mintbike.R;

/**
 * 页面引导常量类
 */
public class GuideConstant {
	public static final String KEY_INSTALL_STATUS = "KEY_INSTALL_STATUS"; // 首次安装状态保存key
	public static final int TIME_DELAY = 1000; // 延迟跳转时间
	public static final int WHAT_START_MAINACTIVITY = 1;// Handler what_跳转首页

	public static final int[] GUIDE_PAGE_IMG = { R.drawable.page_one,
			R.drawable.page_two, R.drawable.page_three };

}
