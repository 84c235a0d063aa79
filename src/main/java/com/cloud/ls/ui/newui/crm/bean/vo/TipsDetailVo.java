/*
 * Pairs one reminder record with the list of its receivers, held in private fields behind plain
 * getters and setters that store and return the given references.
 */
package com.cloud.ls.ui.newui.crm.bean.vo;

import com.cloud.ls.bean.TipsDetail;
import com.cloud.ls.ui.newui.crm.bean.Receiver;

import java.util.List;

/**
 * 查询提醒的model
 */
public class TipsDetailVo {
    /**
     * 提醒信息
     */
    private TipsDetail Tips;
    /**
     * 接收人列表
     */
    private List<Receiver> Receivers;


    public TipsDetail getTips() {
        return Tips;
    }

    public void setTips(TipsDetail tips) {
        Tips = tips;
    }

    public List<Receiver> getReceivers() {
        return Receivers;
    }

    public void setReceivers(List<Receiver> receivers) {
        Receivers = receivers;
    }
}
