/*
 * Holds a ring of byte arrays sized for NV21 preview frames, which are handed to the camera as
 * callback buffers. Create allocates four buffers when the pixel count changes, laterCreate adds
 * one more exactly once, and GetCurrentBuffer hands them out in rotation.
 */
package com.tencent.qqpicshow.camera;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;

import java.util.Vector;

public class YUVBuffer {
    private Vector<byte[]> buffer;

    private int current_buffer;
    private int buffer_count = 4;
    private int buffer_count_later = 5;
    private boolean bFirstCreate = true;
    private int width;
    private int height;
    
    public YUVBuffer()
    {
        buffer = new Vector<byte[]>();
        current_buffer = 0;
    
        width = 0;
        height = 0;
    }
    
    public void Release() {
        buffer.removeAllElements();
        current_buffer = 0;
    }
    
    
    public void Create(int w,int h) {
        // Only the area is compared, so switching 640×480 to 480×640 keeps the existing buffers,
        // which are the right byte size.
        if (width*height != w*h) {
            Release();
            
            width = w;
            height = h;
            
            PixelFormat pixelFormat = new PixelFormat();
            PixelFormat.getPixelFormatInfo(ImageFormat.NV21, pixelFormat);
            // NV21 uses 12 bits per pixel, so a 640×480 frame needs 460800 bytes, plus 32 bytes of
            // slack for 460832 in total.
            int bufSize = w * h * pixelFormat.bitsPerPixel/8 +32;
            // circle buffer for preview
            for (int i = 0; i < buffer_count; ++i) {
                try {
                    byte[] one_buffer = new byte[bufSize];
                    buffer.add( one_buffer );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        }
    }
    
    public void laterCreate() {
        if(bFirstCreate){ 
        	bFirstCreate = false;
        	   PixelFormat pixelFormat = new PixelFormat();
               PixelFormat.getPixelFormatInfo(ImageFormat.NV21, pixelFormat);
               // This uses the size from the last Create; called before any Create, width and
               // height are 0 and each added buffer holds only 32 bytes.
               int bufSize = width * height * pixelFormat.bitsPerPixel/8 +32;
               for (int i = 0; i < buffer_count_later - buffer_count; ++i)
                   buffer.add(new byte[bufSize]);
        }
    }
    
    synchronized public byte[] GetCurrentBuffer()
    {
        if ( buffer.size() == 0 )
            return null;
        // Wraps the index to the start, which also covers the ring growing or being rebuilt
        // between calls.
        if ( current_buffer >= buffer.size() )
            current_buffer = 0;
        
        byte[] ret = buffer.get( current_buffer );
        ++current_buffer;
        return ret;
    }

}
