package com.cloud.ls.ui.fragment;

import com.cloud.ls.ui.BaseFragmentActivity;

/**
 * 图表页面的基类（如 TeleSalesStatisticSecondLevelActivity）。
 * 会话、无标题栏、返回键动画和退出广播沿用 BaseFragmentActivity；图表的点选回调
 * （onValueSelected / onNothingSelected）由子类实现 OnChartValueSelectedListener 提供。
 */
public abstract class DemoBase extends BaseFragmentActivity {
}
