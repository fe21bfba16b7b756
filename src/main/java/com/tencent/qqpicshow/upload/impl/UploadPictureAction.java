/*
 * Turns an UploadPictureTask into an encoded picture-upload request, and decodes the server reply
 * into an UploadPictureResult. packData copies the task's type and client-ip fields into an
 * UploadPicReq and packs it with ProtocolUtil. resolveUploadResult reads an UploadPicRsp from the
 * reply bytes. It then copies the reply's code and URLs, plus the flowId of the task held by the
 * base class, into a new result.
 */
package com.tencent.qqpicshow.upload.impl;

import ObriVel.UploadPicReq;
import ObriVel.UploadPicRsp;

import com.qq.taf.jce.JceInputStream;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.upload.protocol.utils.ProtocolUtil;
import com.tencent.upload.uinterface.action.BaseUploadAction;
import com.tencent.upload.uinterface.data.AbstractUploadResult;
import com.tencent.upload.uinterface.data.AbstractUploadTask;

public class UploadPictureAction extends BaseUploadAction {

	public UploadPictureAction(AbstractUploadTask task) throws Exception {
		super(task);
	}
	@Override
	protected byte[] packData(AbstractUploadTask task) throws Exception {
		TSLog.d("func packData begins");
		// Only UploadPictureTask carries the fields copied below, so any other task type is
		// rejected with IllegalArgumentException before the cast.
		if(!(task instanceof UploadPictureTask)) {
			throw new IllegalArgumentException("Incorrect UploadAction for task <"+task.getClass().getSimpleName()+">");
		}
        
        UploadPictureTask pictureTask = (UploadPictureTask)task;
        UploadPicReq uploadPicReq = new UploadPicReq();
        uploadPicReq.eFileType = pictureTask.eFileType;
        uploadPicReq.eUseType = pictureTask.eUseType;
        uploadPicReq.sClientip = pictureTask.sClientip;
        
        TSLog.d("func packData ends");
        // The request is packed under the simple class name of UploadPicReq, so renaming that
        // class changes what is sent.
        return ProtocolUtil.pack(UploadPicReq.class.getSimpleName(), uploadPicReq);
	}

	@Override
	protected AbstractUploadResult resolveUploadResult(byte[] data) {
		TSLog.d("func resolveUploadResult begins");
        UploadPicRsp uploadPicRsp = new UploadPicRsp();
        JceInputStream _is = new JceInputStream(data);
        uploadPicRsp.readFrom(_is);
        
        UploadPictureResult uploadPicResult = new UploadPictureResult();
        
        // flowId is not part of the reply; it is taken from the base class's mAbstractUploadTask
        // field.
        uploadPicResult.flowId = mAbstractUploadTask.flowId;
        uploadPicResult.iCode = uploadPicRsp.iCode;
        uploadPicResult.sURL = uploadPicRsp.sURL;
        uploadPicResult.sShareURL = uploadPicRsp.sShareURL;
        TSLog.d("func resolveUploadResult ends");
        return uploadPicResult;
	}
	/**
	 * Builds a string with one char per byte by casting each byte in turn; an empty array gives an
	 * empty string.
	 */
	public String openFileToString(byte[] _bytes) {
		String file_string = "";

		for (int i = 0; i < _bytes.length; i++) {
			file_string += (char) _bytes[i];
		}
		return file_string;
	}
}
