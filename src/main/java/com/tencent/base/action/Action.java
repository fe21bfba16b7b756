/*
 * Base step for chained processing: subclasses implement process, which gets arguments plus the
 * previous action and its result tag, and usually return through finish to store a result array
 * beside the returned tag. Running as a Runnable, through run or execute on a new thread, calls
 * process with no previous action and then hands the stored result to the listener. beginAsync,
 * waitForAsync and endAsync let process block until another thread supplies results.
 */
package com.tencent.base.action;

public abstract class Action implements Runnable {
	private String name;
	private Object[/*arg*/] args;
	private Object[/*arg*/] result;
	private ActionListener listener;
	/** 异步的跳转使用*/
	private volatile boolean asyncing = false;
	private volatile Object asyncInvokeLock = new Object();
	/**
	 * 异步
	 */
	private volatile Object[] asyncInvokeResult;

	/**
	 * 新建一个触发器
	 * 
	 * @param actionName
	 */
	public Action(String actionName) {
		setName(actionName);
	}
	
	/**
	 * Returns the tag unchanged after storing the result, so a process implementation can end with
	 * return finish(tag, values).
	 */
	public final String finish(String resultTag, Object... result) {
		setResult(result);
		return resultTag;
	}

	@Override
	public final void run() {/*scenePlayer*/
		process(args, null, null);
		if (listener != null)
			listener.onActionFinished(this, getResult());
	}

	/**
	 * 启动触发器执行
	 * 
	 * @param args
	 *            参数列表
	 */
	public final void executeArgs(Object... args) {
		// Arguments are stored before the thread starts, so run sees them.
		args(args).execute();
	}
	
	public final Action args(Object... args) {
		setArgs(args);
		return this;
	}

	/**
	 * 在新线程中执行
	 */
	public void execute() {
		// Each call starts a new thread named "Executor.For." plus the action name, for example
		// "Executor.For.Login".
		Thread thread = new Thread(this);
		thread.setName("Executor.For." + getName());
		thread.start();
	}

	/**
	 * 启动触发器执行，指定监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public final void execute(ActionListener listener) {
		setListener(listener);
		execute();
	}
	
	/**
	 * 启动跳转的内部处理入口
	 * 
	 * @param args
	 * @param lastAction
	 * @param lastResultTag
	 * @return
	 */
	public abstract String process(Object[] args, Action lastAction,
			String lastResultTag);

	/**
	 * Call this before starting the asynchronous work; if endAsync then runs before waitForAsync,
	 * the flag is already cleared and the stored results return at once.
	 */
	protected final void beginAsync() {
		asyncing = true;
	}

	protected final Object[] waitForAsync(long timeout) {
		synchronized (asyncInvokeLock) {
			if (asyncing) {
				try {
					// Timeout is in milliseconds and 0 means wait until notified; a timeout or an
					// interrupt returns whatever is stored, possibly null.
					asyncInvokeLock.wait(timeout);
				} catch (InterruptedException e) {
				}
			}
		}
		return asyncInvokeResult;
	}
	
	protected final Object[] waitForAsync(){
		return waitForAsync(0);
	}

	/**
	 * Results are stored and the flag cleared inside the lock before notifying, so a woken waiter
	 * reads the new results.
	 */
	public final void endAsync(Object... results) {
		synchronized (asyncInvokeLock) {
			this.asyncInvokeResult = results;
			asyncing = false;
			asyncInvokeLock.notifyAll();
		}
	}
	
	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final Object[] getArgs() {
		return args;
	}

	public final void setArgs(Object[] args) {
		this.args = args;
	}

	public final Object[] getResult() {
		return result;
	}

	public final void setResult(Object[] result) {
		this.result = result;
	}
	
	public final void setListener(ActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
}
