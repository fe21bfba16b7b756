/*
 * Background writer that takes log records from an in-memory queue and inserts each into the
 * database. produce() adds a record and wakes the thread, which waits on the queue's monitor while
 * it is empty. finish() clears the queue, stops the loop, wakes any waiter and detaches the queue,
 * after which produce() drops records.
 */
package com.tencent.snslib.statistics;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 监听队列，对数据进行存本地存储操作
 */
public class LogThread extends Thread {

    private BlockingQueue<LogRecord> queue = new LinkedBlockingQueue<LogRecord>();
    private boolean isCanRun = true;

    @Override
    public void run() {

    	while(isCanRun){
	    	try{
				if(queue==null){
					finish();
				}
				LogRecord data;
				synchronized (queue) {
				    while (isCanRun && queue.isEmpty()) {
						queue.wait();
				    }
				    if (!isCanRun) {
						break;
				    }
				    // take() runs under the same monitor that produce() holds while putting, and
				    // the queue is non-empty here, so it does not block.
				    data = queue.take();
				}
				if(data==null){
					finish();
					continue;
				}
				process(data);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
    	}
    }
    
    public void finish(){
    	BlockingQueue<LogRecord> q = queue;
    	if(q!=null){
    		synchronized (q) {
    			q.clear();
    			isCanRun = false;
    			q.notifyAll();
    		}
    	}
    	queue=null;
    	isCanRun = false;
    }

    /**
     * 添加待处理数据，不会处理null,null也不会添加
     * 
     * @param data 需要添加的数据实例
     */
    public void produce(LogRecord data) {
	BlockingQueue<LogRecord> q = queue;
	if (q == null) {
		return;
	}
	synchronized (q) {
	    try {
		q.put(data);
		q.notifyAll();
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	}
    }

    /**
     * 存到本地数据库
     * @param data
     */
    private void process(LogRecord data) {
	LogDBHelper.getInstance().insert(data);
    }

}
