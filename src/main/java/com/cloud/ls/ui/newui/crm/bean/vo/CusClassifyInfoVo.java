/*
 * Holds four lists of customer classification options, Level, Source, Kind and Heat, in public
 * fields with no logic.
 */
package com.cloud.ls.ui.newui.crm.bean.vo;

import com.cloud.ls.ui.newui.crm.bean.Heat;
import com.cloud.ls.ui.newui.crm.bean.Kind;
import com.cloud.ls.ui.newui.crm.bean.Level;
import com.cloud.ls.ui.newui.crm.bean.Source;

import java.util.List;

public class CusClassifyInfoVo {
    public List<Level> Level;
    public List<Source> Source;
    public List<Kind> Kind;
    public List<Heat> Heat;
}
