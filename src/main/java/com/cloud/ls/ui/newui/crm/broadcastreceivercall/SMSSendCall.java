/*
 * Single-method callback interface that takes one boolean decision.
 */
package com.cloud.ls.ui.newui.crm.broadcastreceivercall;

public interface SMSSendCall {
    //短信将要发出的时候，是否生成跟进
    void toGenerateFollow(boolean isGen);
}
