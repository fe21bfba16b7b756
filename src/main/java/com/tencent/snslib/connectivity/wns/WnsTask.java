package com.tencent.snslib.connectivity.wns;

import com.tencent.snslib.task.AbstractTask;
import com.tencent.wns.client.WnsClient;

/**
 * A command sent through WNS: the subclass packs the request; the response processor turns the
 * reply bytes into the result. A failed command reaches the listeners as a WnsTaskException.
 */
public abstract class WnsTask<T> extends AbstractTask<T> {

	public interface WnsResponseProcessor<T> {
		T processResponse(WnsTask task, byte[] data);
	}

	private WnsResponseProcessor<T> mProcessor;

	/** An anonymous command is sent without the signed-in account. */
	private boolean mAnonymous;

	public abstract byte[] packData();

	public abstract String getCommand();

	/** Milliseconds. */
	public abstract int getTimeout();

	public void setWnsResponseProcessor(WnsResponseProcessor<T> processor) {
		mProcessor = processor;
	}

	public void setAnonymous(boolean anonymous) {
		mAnonymous = anonymous;
	}

	@Override
	protected T run() {
		try {
			byte[] reply = WnsDelegate.sClient.send(getCommand(), packData(), getTimeout(), mAnonymous);
			return mProcessor == null ? null : mProcessor.processResponse(this, reply);
		} catch (WnsClient.WnsException e) {
			setErrorDetails(new WnsTaskException(e.code, e.getMessage()));
			return null;
		}
	}

	/** Runs the command on the calling thread and posts its start and result. */
	void perform() {
		postStart();
		postResult(run());
	}
}
