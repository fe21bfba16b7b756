/*
 * Background worker that makes each queued package URL available as an unzipped directory and
 * reports the outcome through the item's CallBack. produce puts items on a queue and wakes the
 * worker; run takes them one at a time and passes them to process. process uses the zip file
 * already in HashCacheStorage, or else copies a bundled asset there through URLAssetsMapper; with
 * neither, it marks the resource as not downloaded and fails. If the ZipStorage directory already
 * holds item_conf.txt and desc.txt, it reports success without extracting; otherwise
 * ZipUtil.upZipFile extracts the zip. finish clears the queue and stops the loop.
 */
package com.tencent.qqpicshow.model.thread;

import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.ZipStorage;
import com.tencent.qqpicshow.util.URLAssetsMapper;
import com.tencent.qqpicshow.util.ZipUtil;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DEmotionUnzipThread extends Thread{
	
	/**
	 * Serves both as the work queue and as the monitor for wait/notifyAll. finish sets it to null.
	 */
	private BlockingQueue<UnZipData> queue = new LinkedBlockingQueue<UnZipData>();
	/**
	 * Keeps run's loop going. finish sets it to false.
	 */
	boolean isCanRun = true;
	
	@Override
	public void run() {
		this.setName(this.getClass().getSimpleName());
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        
		while(isCanRun) {
			try {
				// A null queue means finish has run, so the loop ends.
				if(queue == null) {
					finish();
					break;
				}
				UnZipData data = null;
				synchronized (queue) {
					// wait releases the queue's monitor while the queue is empty, so produce or
					// finish can enter, and their notifyAll wakes this thread.
					if(queue.isEmpty()) {
						queue.wait();
					}
					data = queue.take();
				}
				if(data == null) {
					finish();
					continue;
				}
				process(data);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Null items are ignored. The LinkedBlockingQueue has no capacity bound, so put does not block
	 * while holding the monitor.
	 */
	public void produce(UnZipData data) {
		if(data != null) {
			synchronized (queue) {
				try {
					queue.put(data);
					queue.notifyAll();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
	}
	
	private void process(UnZipData data) {
		// An item without a url is dropped without any callback.
		if(data.url == null) {
			return;
		}
		String filePath = "";
    	File srcLocalFile = null;
    	HashCacheStorage storage = new HashCacheStorage(data.url);
    	if(storage.getFile().exists()) {
    		filePath = storage.getFile().getAbsolutePath();
    		srcLocalFile = new File(filePath);
        } else if(URLAssetsMapper.exists(data.url)) {
        	srcLocalFile = storage.getFile();
        	// Missing parent directories are created first so the FileOutputStream can open the
        	// file.
        	if(!srcLocalFile.getParentFile().exists()) {
        		srcLocalFile.getParentFile().mkdirs(); 
        	}
        	InputStream inputStream = null;
        	FileOutputStream fos = null;
        	try {
        		inputStream = URLAssetsMapper.open(data.url);
    			fos = new FileOutputStream(storage.getFile().getAbsolutePath());
    			byte[] buf = new byte[1024]; 
    			int len;  
    	        // Copies in 1 KB chunks until read returns -1 at end of stream.
    	        while ((len = inputStream.read(buf)) > 0) { 
    	        	fos.write(buf, 0, len); 
    	        }
    	        inputStream.close();
    			fos.close();
    			filePath = storage.getFile().getAbsolutePath();
    		} catch (Exception e) {
    			// After a failed copy the handler gets onFail here, and this item is not processed
    			// further.
    			filePath = "";
    			// The partial copy is deleted so a half-written file is not taken for a cached zip
    			// later.
    			storage.getFile().delete();
    			if(data.handler != null) {
    				data.handler.onFail();
    				TSLog.w("fail->"+"step1");
    			}
    			return;
    		} finally {
    			try {
    				if(inputStream != null) inputStream.close();
    			} catch (Exception e) {}
    			try {
    				if(fos != null) fos.close();
    			} catch (Exception e) {}
    		}
        } 
    	
    	// This branch is taken when the URL is neither cached nor bundled.
    	if(filePath == null || "".equals(filePath)) {
    		// filePath is still empty only when the URL was neither cached nor bundled.
    		ResourceHelpManager.getInstance().setSDCardResourceDownloaded(data.url, false);
    		if(data.handler != null) {
    			data.handler.onFail();
    			TSLog.w("fail->"+"step2");
    		}
    		return;
    	}
    	if(srcLocalFile != null) {
    		if(srcLocalFile.exists()){
    			try{
    				ZipStorage zipStorage = new ZipStorage(data.url);
    				File zipPathFile = zipStorage.getFile();
        			if(zipPathFile.exists()){
        				File confFile = new File(zipPathFile.getAbsolutePath()+"/item_conf.txt");
        				File descFile = new File(zipPathFile.getAbsolutePath()+"/desc.txt");
        				// Both marker files count as already unzipped only when a handler is set;
        				// with no handler the code goes on and extracts again.
        				if(confFile.exists() && descFile.exists() && data.handler != null){
        					data.handler.onSuccess();
        					return;
        				}
        			}
        			
        			//unzip
        			boolean b = ZipUtil.upZipFile( srcLocalFile , zipStorage.getFile().getAbsolutePath() );
    				if(data.handler != null) {
    					if(b) {
    						data.handler.onSuccess();
    					}
    					else {
    						data.handler.onFail();
    						TSLog.w("fail->"+"step3");
    					}
        			}
        			
    			} catch( Exception ex ) {
    				ex.printStackTrace();
        			if( data.handler != null ) {
        				data.handler.onFail();
        				TSLog.w("fail->"+"step4");
        			}
    			}
    		}
    	}
	}
	
	public void finish() {
		// The queue is copied to a local so the field can be set to null while the old object is
		// still used to notify the waiting worker.
		BlockingQueue<UnZipData> q = queue;
		if(q != null) {
			synchronized (q) {
				q.clear();
				queue = null;
				isCanRun = false;
				q.notifyAll();
			}
		}
		// Repeated outside the block so that the flags are also set when the queue was already
		// null.
		queue = null;
		isCanRun = false;
	}
	
	public static class UnZipData{
		
		public int h;
		public String url;
		public CallBack handler;
		
		public interface CallBack{
			public void onSuccess();
			public void onFail();
		}
	}
}
