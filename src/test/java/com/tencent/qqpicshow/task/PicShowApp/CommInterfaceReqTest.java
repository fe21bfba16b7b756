package com.tencent.qqpicshow.task.PicShowApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.qq.taf.jce.JceInputStream;

import org.junit.Test;

public class CommInterfaceReqTest {
    @Test
    public void writtenRequestReadsBackFieldByField() {
        CommDevInfo dev = new CommDevInfo("V1_AND_PICSHOW_2.0", "358240051111110", "Android15");
        CommInterfaceReq req = new CommInterfaceReq("picshow.comm", "a=1&b=\u4e2d", 1,
                new byte[] { 0, -1, 127, 42 }, dev, CommDataType.Json.value());

        CommInterfaceReq back = new CommInterfaceReq();
        back.readFrom(new JceInputStream(req.toByteArray()));

        assertEquals("picshow.comm", back.getCmd());
        assertEquals("a=1&b=\u4e2d", back.getParams());
        assertEquals(1, back.getGzip());
        assertArrayEquals(new byte[] { 0, -1, 127, 42 }, back.getData());
        assertEquals(CommDataType.Json.value(), back.getDataType());
        assertEquals("V1_AND_PICSHOW_2.0", back.getDevinfo().getQua());
        assertEquals("358240051111110", back.getDevinfo().getImei());
        assertEquals("Android15", back.getDevinfo().getOsver());
        assertEquals(req, back);
    }
}
