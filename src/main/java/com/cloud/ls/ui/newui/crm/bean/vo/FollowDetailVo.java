/*
 * Carries one follow-up's details in public fields: the base customer, the follow record, a list
 * of voice recordings and a call record. It also converts its recordings into VoiceRec objects.
 */
package com.cloud.ls.ui.newui.crm.bean.vo;

import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.ui.newui.crm.bean.NewCustomerFollow;
import com.cloud.ls.ui.newui.crm.bean.NewFollowBaseCus;
import com.cloud.ls.ui.newui.crm.bean.NewVoiceRec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FollowDetailVo implements Serializable {

    private static final long serialVersionUID = -789124076471473303L;
    /**
     * 客户信息
     */
    public NewFollowBaseCus BaseCustomer;
    /**
     * 留言信息
     */
    public NewCustomerFollow CustomerFollow;

    /**
     * 语音留言列表信息
     */
    public ArrayList<NewVoiceRec> VoiceRecs;

    /**
     * 电话拨打记录
     */
    public NewVoiceRec CustomerCallRec;


    /**
     * Builds one VoiceRec per NewVoiceRec, copying only ID, FileID and MediaLen, appends them in
     * order to the given list, and returns that same list. A null argument is replaced by a new
     * empty list. For example, a list of 2 passed in with 3 recordings held here comes back with 5
     * entries.
     */
    public List<VoiceRec> newVoiceRecs2voiceRecs(List<VoiceRec> voiceRecs) {
        if (voiceRecs == null) voiceRecs = new ArrayList<>();
        if (this.VoiceRecs != null) {
            for (NewVoiceRec newVoiceRec : this.VoiceRecs) {
                VoiceRec voiceRec = new VoiceRec();
                voiceRec.Id = newVoiceRec.getID();
                voiceRec.FileID = newVoiceRec.getFileID();
                voiceRec.MediaLen = newVoiceRec.getMediaLen();
                voiceRecs.add(voiceRec);
            }
            return voiceRecs;
        }
        return voiceRecs;
    }
}
