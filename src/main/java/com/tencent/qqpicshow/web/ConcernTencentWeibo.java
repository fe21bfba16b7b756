/*
 * Sends the "picshow.followweibo" command with a type parameter of "2" through a WnsCommonTask.
 * The listener, when one is given, is attached before the task executes.
 */
package com.tencent.qqpicshow.web;

import com.tencent.qqpicshow.listener.BaseJceTaskListener;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceRsp;
import com.tencent.qqpicshow.task.WnsCommonTask;

public class ConcernTencentWeibo
{

    private static final String CMD = "picshow.followweibo";
    private static final int CODE_SUCCESS = 0;

    public void concern(BaseJceTaskListener<CommInterfaceRsp> listener)
    {
        WnsCommonTask task = new WnsCommonTask(CMD);
        task.addParams("type", "2");

        if (listener != null)
        {
            task.addTaskListener(listener);
        }
        task.execute();
    }
}
