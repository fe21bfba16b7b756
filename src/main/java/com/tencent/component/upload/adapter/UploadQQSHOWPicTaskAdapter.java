/*
 * Prepares a picture for upload and describes it to the upload service. start() makes a cached
 * copy of the source file, under external storage when it is mounted or under the app cache
 * directory otherwise, named by getMd5 of the source path. That copy is either the source copied
 * byte for byte or a re-encoded, downscaled and rotated version. getUploadFile() then hands out
 * the copy instead of the original, so start() must run first. getPackDescData packs an
 * UploadPicReq whose file type follows imageFormat, and getSucceedResult decodes the reply body
 * into an UploadPicRsp.
 */
package com.tencent.component.upload.adapter;

import ObriVel.PIC_FILE_TYPE;
import ObriVel.PIC_USE_TYPE;
import ObriVel.UploadPicReq;
import ObriVel.UploadPicRsp;

import android.graphics.Bitmap;
import android.os.Environment;

import com.qq.taf.jce.JceInputStream;
import com.tencent.component.common.NetworkState;
import com.tencent.component.upload.UploadBaseTaskAdapter;
import com.tencent.component.upload.UploadService;
import com.tencent.component.util.ImageUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.FileUtil;

import java.io.File;

/**
 * the adapter of the upload task
 */
public class UploadQQSHOWPicTaskAdapter extends UploadBaseTaskAdapter
{

    /**
     * Drives both the encoding used when the picture is re-encoded and the file type declared in
     * the request; the constructor replaces the JPEG default.
     */
    public Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.JPEG;

    private static final String TMP_EXT = ".qtmp";

    private static final String UPLOAD_CACHE = "tencent/component/uploader";

    /**
     * Null until start() picks a file; it is reset to null when writing the re-encoded bitmap
     * fails, and it is set to the original file when decoding fails.
     */
    private File newUploadFile = null;

    /**
     * When true, a decoded bitmap is turned by the degree that ImageUtil reads from the source
     * file before it is written.
     */
    private boolean autoRotate = true;

    public UploadQQSHOWPicTaskAdapter(Bitmap.CompressFormat format)
    {
        imageFormat = format;
    }

    @Override
    public byte[] getControlData()
    {
        return new byte[0];
    }

    @Override
    protected int getFileType()
    {
        return 0;
    }

    @Override
    protected byte[] getPackDescData()
    {
        UploadPicReq body = new UploadPicReq();
        body.setSClientip("");

        // Only PNG maps to the png type; every other format is declared as jpg.
        if (imageFormat == Bitmap.CompressFormat.PNG)
            body.setEFileType(PIC_FILE_TYPE._ePic_png);
        else
            body.setEFileType(PIC_FILE_TYPE._ePic_jpg);
        body.setEUseType(PIC_USE_TYPE._ePic_Use_PicShow);
        return pack("UploadPicReq", body);
    }

    @Override
    protected int getUploadType()
    {
        return 9;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T> T getSucceedResult(byte[] body)
    {
        UploadPicRsp result = new UploadPicRsp();
        JceInputStream inis = new JceInputStream(body);
        result.readFrom(inis);
        return (T) result;
    }

    @Override
    public void start()
    {
        // Once a file has been chosen, later calls do nothing; after a failed write the field is
        // null again, so the next call rebuilds the copy.
        if (newUploadFile == null)
        {
            File file = super.getUploadFile();
            String filePath = file.getAbsolutePath();
            StringBuilder bud = new StringBuilder();
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                bud.append(Environment.getExternalStorageDirectory());
            } else
            {
                bud.append(UploadService.g().getContext().getCacheDir().getAbsolutePath());
            }
            bud.append(File.separator).append(UPLOAD_CACHE);
            File parent = new File(bud.toString());
            // Creates the whole cache directory tree on first use.
            if (!parent.exists())
            {
                parent.mkdirs();
            }
            // The same source path always gives the same name, so an existing file with that name
            // is reused without being encoded again.
            bud.append(File.separator).append(getMd5(filePath.getBytes())).append(TMP_EXT);
            newUploadFile = new File(bud.toString());
            if (newUploadFile.exists())
            {
                TSLog.d("upload cache hit");
            } else
            {
                // Quality is 70 by default and 100 only on Wi-Fi.
                int quality = 70;
                // Wi-Fi: full quality
                if (NetworkState.g().getNetworkType() == NetworkState.NETWORK_WIFI)
                {
                    quality = 100;
                }
                // A JPEG at full quality is copied as is when the format is JPEG, so it is neither resized nor rotated.
                if (quality == 100 && imageFormat == Bitmap.CompressFormat.JPEG && ImageUtil.isJpeg(filePath))
                {
                    FileUtil.copyFile(file, newUploadFile);
                } else
                {
                    // Fits the picture inside an 800 by 800 box, keeping its aspect ratio.
                    ImageUtil.Size size = ImageUtil.getBitmapSize(filePath);
                    size = getNewSize(size.width, size.height, 800, 800);
                    Bitmap bitmap = ImageUtil.getBitmapWithSize(filePath, size.width, size.height);
                    // If the picture cannot be decoded, the original file is uploaded unchanged.
                    if (bitmap == null)
                    {
                        newUploadFile = super.getUploadFile();
                    } else
                    {
                        if (autoRotate)
                        {
                            int degree = ImageUtil.getRotateDegree(super.getUploadFile().getAbsolutePath());
                            if (degree != 0)
                            {
                                bitmap = ImageUtil.rotate(bitmap, degree);
                            }
                        }
                        // On a failed write, getUploadFile returns null until start() succeeds.
                        if (!ImageUtil.bitmapToFile(bitmap, newUploadFile.getAbsolutePath(), quality, imageFormat))
                        {
                            newUploadFile = null;
                        }
                        // The pixel memory is freed once the file is written; the bitmap must not
                        // be used after this.
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    /**
     * Scales both sides by the smaller of the two ratios and never enlarges; for example 1600x1200
     * into 800x800 gives min(0.5, 0.667) = 0.5 and so 800x600, while 640x480 gives ratios above 1
     * and stays 640x480.
     */
    private ImageUtil.Size getNewSize(int orgWidth, int orgHeight, int destWidth, int destHeight)
    {
        float simpleSize = Math.min(((float) destWidth / orgWidth), ((float) destHeight / orgHeight));
        return simpleSize < 1.0 ? new ImageUtil.Size((int) (orgWidth * simpleSize), (int) (orgHeight * simpleSize)) : new ImageUtil.Size(
                orgWidth, orgHeight);
    }

    @Override
    public void stop()
    {

    }

    /**
     * Returns the prepared copy (or the original after a decode failure), not the file given to
     * the base class.
     */
    @Override
    public File getUploadFile()
    {
        return newUploadFile;
    }

}
