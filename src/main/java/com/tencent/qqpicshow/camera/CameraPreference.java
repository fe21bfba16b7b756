/*
 * Persists camera settings in the preference store named "camera": the selected camera id, flash
 * mode and proportion type for each camera, picture quality level, current suite, and rotation
 * calibration offsets for preview and photo. Each getter reads a long, casts it to int and falls
 * back to a default when the key is absent, and each setter writes the value back as a long. The
 * stored picture level drives both getPictureSize and getPictureMaxSize, so those two always
 * resolve the same level.
 */
package com.tencent.qqpicshow.camera;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.Constants;
import com.tencent.qqpicshow.mgr.PreferenceManager;
import com.tencent.qqpicshow.model.Pack;
import com.tencent.qqpicshow.model.PackManager;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.snslib.util.BitmapUtil;

import java.util.List;

public class CameraPreference {
	private static final String KEY_ID = "id";
	/**
	 * Indexed by the id argument of getFlashMode and setFlashMode; only ids 0 and 1 have keys, and
	 * any other id throws ArrayIndexOutOfBoundsException.
	 */
	private static final String KEY_FLASHMODE[] = { "flashmode0", "flashmode1" };
    /**
     * Indexed the same way as KEY_FLASHMODE, by getPropType and setPropType, so only ids 0 and 1
     * are valid.
     */
    private static final String KEY_PROP[] = { "proportion0", "proportion1" };
	private static final String KEY_PICTURELEVEL = "picturelevel";
	private static final String KEY_CURRENTSUITE = "currentsuite";
	private static final String KEY_CALIB_FRONT = "calib_front";
	private static final String KEY_CALIB_BACK = "calib_back";
	private static final String KEY_CALIB_PHOTO_FRONT = "calib_photo_front";
	private static final String KEY_CALIB_PHOTO_BACK = "calib_photo_back";
	
	public static final int LOW = 0;
	public static final int MIDDLE = 1;
	public static final int HIGH = 2;
    private PreferenceStore ps;
	
	public CameraPreference() {
		// PREF_NAME is a compile-time constant, so declaring it after the constructor does not
		// affect the value used here.
		ps = PreferenceManager.getPreferenceStoreByName(PREF_NAME);
	}
	private static final String PREF_NAME = "camera";
	public int getCameraId() {
		return (int) ps.getLong(KEY_ID, 0);
	}
	public void setCameraId(int id) {
		ps.putLong(KEY_ID, id);
	}
	public String getFlashMode(int id) {
		return ps.get(KEY_FLASHMODE[id], null);
	}
	public void setFlashMode(int id, String f) {
	    ps.put(KEY_FLASHMODE[id], f);
	}
	
	public int getPropType(int id) {
		// A camera with no stored proportion reports type 1.
		return (int) ps.getLong(KEY_PROP[id], 1);
	}
	public void setPropType(int id, int t) {
	    ps.putLong(KEY_PROP[id], t);
	}
	
	public int getPictureLevel() {
	    // The default is the highest level the device allows: if middle sizes are unusable it is
	    // LOW even though the large check is skipped, and if only large sizes are unusable it is
	    // MIDDLE.
	    long defaultLevel = HIGH;
	    if(Configuration.cannotUseMiddlePhotoSize()) {
	        defaultLevel = LOW;
	    } else if(Configuration.cannotUseLargePhotoSize()) {
	        defaultLevel = MIDDLE;
	    }
		return (int) ps.getLong(KEY_PICTURELEVEL, defaultLevel);
	}
	
	public BitmapUtil.Size getPictureSize() {
		int level = getPictureLevel();
		BitmapUtil.Size size;
		switch(level) {
		case LOW:
			size = new BitmapUtil.Size(Constants.PHOTO_SIZE_S_W, Constants.PHOTO_SIZE_S_H);
			break;
		case MIDDLE:
			size = new BitmapUtil.Size(Constants.PHOTO_SIZE_M_W, Constants.PHOTO_SIZE_M_H);
			break;
		case HIGH:
		// Any stored level outside 0 to 2 falls through to the large size, as it does in
		// getPictureMaxSize.
		default:
			size = new BitmapUtil.Size(Constants.PHOTO_SIZE_L_W, Constants.PHOTO_SIZE_L_H);
			break;
		}
		return size;
	}
	
	public int getPictureMaxSize() {
        int size;
        int level = getPictureLevel();
        switch(level) {
        case LOW:
            size = Constants.MAX_PHOTO_SIZE_S;
            break;
        case MIDDLE:
            size = Constants.MAX_PHOTO_SIZE_M;
            break;
        case HIGH:
        default:
            size = Constants.MAX_PHOTO_SIZE_L;
            break;
        }
        return size;
    }
	
	public void setPictureLevel(int level) {
	    ps.putLong(KEY_PICTURELEVEL, level);
	}

	public int getCurrentSuite() {
	    // The fallback is the id of the first downloaded pack, or -1 when the list is null, empty
	    // or starts with null; it is computed on every call, even when a stored value exists.
	    int suiteId = -1;
	    List<Pack> packList = PackManager.getInstance().getDownloadedList();
	    if(packList != null && packList.size() > 0) {
	        Pack pack = packList.get(0);
	        if(pack != null) {
	            suiteId = pack.id;
	        }
	    }
		return (int) ps.getLong(KEY_CURRENTSUITE, suiteId);
	}

	public void setCurrentSuite(int value) {
	    ps.putLong(KEY_CURRENTSUITE, value);
	}

    public int getCalib(boolean isFront) {
        // Both calibration offsets default to 0; PictureCallback adds the photo offset to its
        // rotation angle.
        return isFront?(int) ps.getLong(KEY_CALIB_FRONT, 0) :(int) ps.getLong(KEY_CALIB_BACK, 0);
    }

    public void setCalib(boolean isFront, int value) {
        if(isFront) {
            ps.putLong(KEY_CALIB_FRONT, value);
        } else {
            ps.putLong(KEY_CALIB_BACK, value);
        }
    }
    public int getCalibPhoto(boolean isFront) {
        return isFront?(int) ps.getLong(KEY_CALIB_PHOTO_FRONT, 0) :(int) ps.getLong(KEY_CALIB_PHOTO_BACK, 0);
    }

    public void setCalibPhoto(boolean isFront, int value) {
        if(isFront) {
            ps.putLong(KEY_CALIB_PHOTO_FRONT, value);
        } else {
            ps.putLong(KEY_CALIB_PHOTO_BACK, value);
        }
    }
}
