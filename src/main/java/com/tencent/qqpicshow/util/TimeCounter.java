/*
 * Measures elapsed wall-clock milliseconds since construction or the last clean() call, returned
 * by end().
 */
package com.tencent.qqpicshow.util;

public class TimeCounter {
    long start = 0;
    public TimeCounter(){
        clean();
    }
    
    public void clean(){
        start = System.currentTimeMillis();
    }
    
    public long end(){
        return System.currentTimeMillis()-start;
    }
}
