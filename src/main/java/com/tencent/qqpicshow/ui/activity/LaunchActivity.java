/*
 * Presents a screen of test buttons, and initUI wires each one to a single action. The actions
 * reset update timestamps and versions, show a key as hex, log a CPU check, request emoji index
 * updates, hash typed text into a path, open pickers, or request cloud subtitle renders. Three
 * buttons open the same image chooser, each with its own request code, and onActivityResult uses
 * that code to pick what to do with the image. testCloudTitle chains its requests through its
 * response listener, using the shared fields count, mCloudNum and mErrorNum. A Handler that gets
 * SPLASH_FINISH opens the camera screen and finishes this activity.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.qq.taf.jce.HexUtil;
import com.tencent.qqface.QQFace;
import com.tencent.qqface.QQFaceNode;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.CommJceTaskListener;
import com.tencent.qqpicshow.listener.OnCharmRankObtainedListener;
import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.InterDEmojiManager;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.qqpicshow.mgr.ProtocalManager;
import com.tencent.qqpicshow.model.CharmRank;
import com.tencent.qqpicshow.model.jce.CloudSubtitle;
import com.tencent.qqpicshow.task.WnsCommonTask;
import com.tencent.qqpicshow.util.ArmDetect;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.DigestUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class LaunchActivity extends BaseActivity {
	private Button btnDynamic;
    /**
     * Request code for the chooser opened by btnDynamic; its result is handled by the first branch
     * of onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;
    private Button btnClearDB,btnCharm;
    private Button btnCharmRankPk;
    private Button btnHash;
    private EditText etText;
    private TextView tvTextView;
    private static final String TAG = "LaunchActivity";
    /**
     * Request code for the chooser opened by btnCharm; its result is uploaded for a friend charm
     * ranking.
     */
    private static final int SELECT_PICTURE_CHARM = 2;
    /**
     * Request code for the chooser opened by btnFaceDetect; its result is run through face
     * detection.
     */
    private static final int SELECT_PICTURE_FACEDETECT = 3;
    private Button btnFaceDetect;
    private Button btnCpuDetect;
    private Button btnGetDEmoji;
    private Button btnSelectPic;
    /**
     * Request code for SelectPicActivity; its result carries a list of paths under
     * "all_selected_pic".
     */
    private static final int SELECT_PIC = 4;
    private Button btnUploadGif;
    private Button btnPicShowLog;
    
    /**
     * Delay in milliseconds, so 2000 is two seconds.
     */
    private int SPLASH_TIME = 2000;
    /**
     * Message code checked in mHandler; it shares the value 1 with SELECT_PICTURE, but message
     * codes and request codes are matched in separate places, so the two never clash.
     */
    private static final int SPLASH_FINISH = 1;

    // Opens the camera screen and closes this one when the splash message arrives
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case SPLASH_FINISH:
    			Intent intent = new Intent(LaunchActivity.this, CameraActivity.class);
    			gotoActivity(intent);
    			// Finishing right after starting the camera screen removes this screen from the
    			// back stack, so Back does not return here.
    			finish();
    			break;
    		default:
    			break;
    		}
    	}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	TSLog.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        // Runs after super.onCreate, because initUI calls setContentView and looks up views that
        // only exist after the layout is set.
        initUI();
    }
    
    private void initUI(){
    	// Must come before every findViewById below, or those lookups return null.
    	setContentView(R.layout.launch);

    	// The same view gets a listener again further down, when btnClearDB is bound, and
    	// setOnClickListener replaces this one; both write the same values.
    	findViewById(R.id.btn_cleardb).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Zeroes three last-update timestamps through PreferenceUtil and writes version
				// strings to the app preference store; resource_version is set to "9", not "0".
				PreferenceUtil.putLong("demoji_last_update_time", 0);
		        PreferenceUtil.putLong("interdemoji_last_update_time", 0);
		        PreferenceUtil.putLong("resource_last_update_time", 0);
		        ((BaseApp)Configuration.getApplication()).getPreferenceStore().put("demoji_version", "0");
		        ((BaseApp)Configuration.getApplication()).getPreferenceStore().put("interdemoji_version", "0");
		        ((BaseApp)Configuration.getApplication()).getPreferenceStore().put("resource_version", "9");		        

			}
		});
    	
    	btnCharmRankPk = (Button) findViewById(R.id.btn_charmRankPk);
    	btnCpuDetect = (Button) findViewById(R.id.btn_testcpu);
    	btnGetDEmoji = (Button) findViewById(R.id.btn_getdemoji);
    	btnCharm = (Button) findViewById(R.id.btn_charm);
    	btnFaceDetect = (Button) findViewById(R.id.btn_facedetect);
    	btnSelectPic = (Button) findViewById(R.id.btn_select_pic);
    	btnUploadGif = (Button) findViewById(R.id.btn_upload_pic);
    	btnPicShowLog = (Button) findViewById(R.id.btn_picshowlog);
    	btnHash = (Button) findViewById(R.id.btn_hash);
    	btnDynamic = (Button) findViewById(R.id.btn_dynamicemotion);
    	btnDynamic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
	            {
	                Intent intent = new Intent();
	                intent.setType("image/*");
	                intent.setAction("android.intent.action.GET_CONTENT");
	                startActivityForResult(Intent.createChooser(intent, LaunchActivity.this.getText(R.string.select_picture)), SELECT_PICTURE);
	            } catch (ActivityNotFoundException ex)
	            {
	                // Thrown when no installed app can handle the intent; the toast tells the user
	                // this device cannot load photos.
	                ex.printStackTrace();
	                Toast.makeText(LaunchActivity.this, "本机型不支持加载照片！", Toast.LENGTH_SHORT).show();
	            }
			}
		});
    	
    	etText = (EditText) findViewById(R.id.et_text);
    	tvTextView = (TextView) findViewById(R.id.tv_textview);
    	
    	btnClearDB = (Button) findViewById(R.id.btn_cleardb);
    	btnClearDB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferenceUtil.putLong("demoji_last_update_time", 0);
		        PreferenceUtil.putLong("interdemoji_last_update_time", 0);
		        PreferenceUtil.putLong("resource_last_update_time", 0);
		        ((BaseApp)Configuration.getApplication()).getPreferenceStore().put("demoji_version", "0");
		        ((BaseApp)Configuration.getApplication()).getPreferenceStore().put("interdemoji_version", "0");
		        ((BaseApp)Configuration.getApplication()).getPreferenceStore().put("resource_version", "9");		        
			}
		});
    	
    	btnCharmRankPk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shown when getA2key returns null; otherwise the bytes are turned into a hex
				// string and placed in etText.
				String key = "no key";
				byte[] bytes = WnsDelegate.getA2key();
				if (bytes != null) {
					key = HexUtil.bytes2HexStr(bytes);
				}
				etText.setText(key);
			}
		});
    	
    	btnCpuDetect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs whatever ArmDetect.hasNeon returns, at error level, so it shows up in
				// filtered logs.
				TSLog.e("neon:"+ArmDetect.hasNeon());
			}
		});
    	
    	btnGetDEmoji.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both managers are asked to check their update index, one after the other.
				DEmojiManager.getInstance().tryGetUpdateIndex();
				InterDEmojiManager.getInstance().tryGetUpdateIndex();
			}
		});
    	
    	
		btnCharm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
	            {
	                Intent intent = new Intent();
	                intent.setType("image/*");
	                intent.setAction("android.intent.action.GET_CONTENT");
	                // Same chooser as btnDynamic; only the request code differs, and that code
	                // picks the handling in onActivityResult.
	                startActivityForResult(Intent.createChooser(intent, LaunchActivity.this.getText(R.string.select_picture)), SELECT_PICTURE_CHARM);
	            } catch (ActivityNotFoundException ex)
	            {
	                ex.printStackTrace();
	                Toast.makeText(LaunchActivity.this, "本机型不支持加载照片！", Toast.LENGTH_SHORT).show();
	            }
			}
    	
		});
    	
    	
    	btnHash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				    String str = etText.getText().toString();
				    // The 32-character hex digest is split into two directory levels: a digest
				    // starting "ab12" gives "ab/12/ab12..." when the separator is "/". This keeps
				    // the substrings in range whatever text was typed.
				    String md5 = DigestUtils.md5Hex(str);
				    String path = TextUtils.join(File.separator,new String[]{md5.substring(0, 2), md5.substring(2, 4), md5});
				    tvTextView.setText(path);
				}
		});
    	
    	btnFaceDetect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
	            {
	                Intent intent = new Intent();
	                intent.setType("image/*");
	                intent.setAction("android.intent.action.GET_CONTENT");
	                startActivityForResult(Intent.createChooser(intent, LaunchActivity.this.getText(R.string.select_picture)), SELECT_PICTURE_FACEDETECT);
	            } catch (ActivityNotFoundException ex)
	            {
	                ex.printStackTrace();
	                Toast.makeText(LaunchActivity.this, "本机型不支持加载照片！", Toast.LENGTH_SHORT).show();
	            }
			}
    	
		});    
    	
    	btnSelectPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(LaunchActivity.this,
						SelectPicActivity.class);
				// Tells SelectPicActivity to let the user pick 2 pictures; the list returns under
				// request code SELECT_PIC.
				intent.putExtra("need_select_pic_num", 2);
				startActivityForResult(intent, SELECT_PIC);
			}
    	
		});
    	
    	btnUploadGif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			
				// Started without a request code, so no result comes back to onActivityResult.
				Intent intent = new Intent(LaunchActivity.this, ResCenterDMotionActivity.class);
				startActivity(intent);
			}
    	
		});
    	
    	btnPicShowLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
    	
    	findViewById(R.id.btn_cloudtitle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a chain of one request; a larger number would make the listener issue
				// that many requests one after another.
				testCloudTitle(1);
				
			}
		});
    }
    
    /**
     * Inserts the session id from WnsDelegate and the platform "android" into a feedback address;
     * String.format writes "null" if getSid returns null.
     */
    private String getProblemFeedBackUrl() {
		String sUrl = null;
		String sid = WnsDelegate.getSid();
		sUrl = String.format(
				"http://kf.feedback.example/g/s?sid=%s&aid=kftemplate&tid=dindex&pid=430&from=index&plat=%s",
				sid, "android");
		
		TSLog.e("feedback url prepared");
		return sUrl;
	}
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    /**
     * Sample subtitles in English, Chinese and mixed text; the embedded \n breaks test multi-line
     * rendering.
     */
    private String[] testString = new String[]{"test English string","测试中文夹杂\n英文good day今天不错",
    		"过去","在每年端午之后","人们会将比完赛的龙舟\n埋于村子附近河涌的泥中","下水把龙舟从涌底挖出来，\n一番擦洗、检修、上油后，\n重新安上龙头，以备端午竞渡之用","南山进士庙、水仙庙"
    		,"塘边锣鼓齐鸣","长约6丈多的龙舟一艘艘\n完整地呈现在众人面前"};
    
    /**
     * Increments on every request and chooses both the title and the mode, so it keeps advancing
     * across separate chains.
     */
    private int count = 0;
    /**
     * Requests still left in the current chain, counted down by the listener.
     */
    private int mCloudNum = 0;
    /**
     * Failures summed across every chain; nothing here resets it, so once it reaches 5, each later
     * response stops its chain after one request.
     */
    private int mErrorNum = 0;
    private void testCloudTitle(int num) {
    	mCloudNum = num;
    	CloudSubtitle ct = new CloudSubtitle();
    	// With 9 strings, counts 0–8 give mode "0", 9–17 give mode "1", and 18 switches back to
    	// "0", so each full pass through the titles alternates the mode.
    	if ((count / testString.length) % 2 == 0) {
    		ct.mode = "0";
    	} else {
    		ct.mode = "1";
    	}
    	// Screen width field from the base class, sent so the server can size the rendered
    	// subtitle.
    	ct.screen = mScreenWidth;

    	// Post-increment uses the current count as the index before advancing it; a count of 10
    	// picks index 1.
    	ct.title = testString[(count++)%testString.length];
    	
    	CloudSubtitle.Listener listener = new CloudSubtitle.Listener() {
			
			@Override
			public void onResponse(int retCode, String pattern, Bitmap bitmap, int size) {
				// A non-zero retCode counts as failure and appends the failure text with the
				// remaining count; on success the bitmap and the reply details are shown instead.
				if (retCode != 0) {
					mErrorNum++;
					tvTextView.setText(tvTextView.getText() + "\n失败"+mCloudNum);
				} else {
					tvTextView.setText(tvTextView.getText() + "\n成功"+mCloudNum);
					ImageView iv = (ImageView) findViewById(R.id.iv_cloudtitle);
					iv.setImageBitmap(bitmap);
					// et_text is the same view as etText, so a success overwrites whatever text
					// was typed for hashing.
					EditText et = (EditText) findViewById(R.id.et_text);
					et.setText("ret="+retCode+",size="+size+",pattern="+pattern);
				}
				// Decrements before deciding. With num=3, the first response leaves 2 and calls
				// testCloudTitle(2), the second leaves 1, and the third leaves 0 and ends the
				// chain, unless five errors stop it sooner.
				mCloudNum--;
				if (mErrorNum >= 5) {
					tvTextView.setText(tvTextView.getText() + "\n失败"+mErrorNum+"次了");
				} else if (mCloudNum > 0) {
					testCloudTitle(mCloudNum);
				}
			}
		};
		// The next request is only issued from inside this listener, so requests in a chain never
		// overlap.
		ct.sendRequest(listener);
    }
    
    /**
     * Sends a fixed JSON array of frame entries as binary data on a WnsCommonTask with the command
     * "picshow.reportlog", and logs the outcome through the listener.
     */
    private void uploadLog() {
    	WnsCommonTask logTask = new WnsCommonTask("picshow.reportlog", 
    			"");
    	String s = "[{\"id\":1,\"name\":\"jinalinggudaiban20130705\",\"style\":[],\"label\":\"new\",\"thumb\":\"\",\"mt\":1373020074,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/frame1373018530779.png\"}]}," +
			 "{\"id\":2,\"name\":\"jinalingwaiguoban20130705\",\"style\":[],\"label\":\"\",\"thumb\":\"\",\"mt\":1373020176,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/frame1373018529020.png\"}]}," +
			 "{\"id\":3,\"name\":\"qianbimeiyuan20130705\",\"style\":[],\"label\":\"new\",\"thumb\":\"\",\"mt\":1373021708,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/meiyuan20130715slt.PNG\"}]}," +
			 "{\"id\":4,\"name\":\"sumiaoben20130705\",\"style\":[],\"label\":\"\",\"thumb\":\"\",\"mt\":1373021749,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/frame1373018524507.png\"}]}," +
			 "{\"id\":5,\"name\":\"tongjirenshi20130705\",\"style\":[],\"label\":\"\",\"thumb\":\"\",\"mt\":1373021990,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/frame1372994543646.png\"}]}," +
			 "{\"id\":6,\"name\":\"wumao20130705\",\"style\":[],\"label\":\"\",\"thumb\":\"\",\"mt\":1373023709,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/frame1373023811.png\"}]}," +
			 "{\"id\":7,\"name\":\"hehuoren20130709\",\"style\":[],\"label\":\"\",\"thumb\":\"\",\"mt\":1373361140,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/frame1373356265924.png\"}]}," +
			 "{\"id\":8,\"name\":\"jiyoushibao20130709\",\"style\":[],\"label\":\"\",\"thumb\":\"\",\"mt\":1373364867,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/jiyoushibao20130715.png\"}]}," +
			 "{\"id\":9,\"name\":\"tianmeikeai20130709\",\"style\":[],\"label\":\"\",\"thumb\":\"\",\"mt\":1373365689,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/frame1373356225506.png\"}]}," +
			 "{\"id\":10,\"name\":\"tongjiling20130709\",\"style\":[],\"label\":\"\",\"thumb\":\"\",\"mt\":1373366164,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/frame1373356223482.png\"}]}," +
			 "{\"id\":11,\"name\":\"CIA20130709\",\"style\":[],\"label\":\"\",\"thumb\":\"\",\"mt\":1373366426,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/frame1373362864988.png\"}]}," +
			 "{\"id\":12,\"name\":\"FBI20130709\",\"style\":[],\"label\":\"\",\"thumb\":\"\",\"mt\":1373369328,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/frame1373362862070.png\"}]}," +
			 "{\"id\":13,\"name\":\"koubi20130710\",\"style\":[],\"label\":\"\",\"thumb\":\"\",\"mt\":1373454073,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/koubi20130710.png\"}]}," +
			 "{\"id\":14,\"name\":\"riyuan20130710\",\"style\":[],\"label\":\"\",\"thumb\":\"\",\"mt\":1373454116,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/riyuan20130710.png\"}]}," +
			 "{\"id\":15,\"name\":\"xinwenbaozhi20130710\",\"style\":[],\"label\":\"\",\"thumb\":\"\",\"mt\":1373454254,\"data\":[{\"match\":[1],\"url\":\"http://img.example/camera/frame/pic/frame1373421050985.png\"}]}," +
			 "{\"id\":16,\"name\":\"aizaixiatian0402\",\"style\":[7],\"label\":\"\",\"thumb\":\"http://img.example/picitem/aizaixiatian0402slt_v_1.png\",\"mt\":1373456466,\"data\":[{\"match\":[1],\"url\":\"http://img.example/picitem/aizaixiatian0402_v_1.png\"}]}," +
			 "{\"id\":17,\"name\":\"banlanshiguang0328\",\"style\":[7],\"label\":\"\",\"thumb\":\"http://img.example/picitem/banlanshiguang0328slt_v_1.png\",\"mt\":1373456514,\"data\":[{\"match\":[1],\"url\":\"http://img.example/picitem/banlanshiguang0328_v_1.png\"}]}," +
			 "{\"id\":18,\"name\":\"feixiangxueren130417\",\"style\":[7],\"label\":\"\",\"thumb\":\"http://img.example/picitem/feixiangxueren130417slt_v_1.png\",\"mt\":1373456550,\"data\":[{\"match\":[1],\"url\":\"http://img.example/picitem/feixiangxueren130417_v_1.png\"}]}," +
			 "{\"id\":19,\"name\":\"haitianshengyan20130606\",\"style\":[7],\"label\":\"\",\"thumb\":\"http://img.example/picitem/haitianshengyan20130606slt_v_1.png\",\"mt\":1373456598,\"data\":[{\"match\":[1],\"url\":\"http://img.example/picitem/haitianshengyan20130606_v_1.png\"}]}," +
			 "{\"id\":20,\"name\":\"huadeshijie0327\",\"style\":[7],\"label\":\"\",\"thumb\":\"http://img.example/picitem/huadeshijie0327slt_v_1.png\",\"mt\":1373456643,\"data\":[{\"match\":[1],\"url\":\"http://img.example/picitem/huadeshijie0327_v_1.png\"}]}," +
			 "{\"id\":21,\"name\":\"keainv0328\",\"style\":[7],\"label\":\"\",\"thumb\":\"http://img.example/picitem/keainv0328slt_v_1.png\",\"mt\":1373456662,\"data\":[{\"match\":[1],\"url\":\"http://img.example/picitem/keainv0328_v_1.png\"}]}," +
			 "{\"id\":22,\"name\":\"lomohuaijiu20130313\",\"style\":[7],\"label\":\"\",\"thumb\":\"http://img.example/picitem/lomohuaijiu20130313slt_v_4.png\",\"mt\":1373456684,\"data\":[{\"match\":[1],\"url\":\"http://img.example/picitem/lomohuaijiu20130313_v_3.png\"}]}," +
			 "{\"id\":23,\"name\":\"qiandiefeiwu0328\",\"style\":[7],\"label\":\"\",\"thumb\":\"http://img.example/picitem/qiandiefeiwu0328slt_v_1.png\",\"mt\":1373456699,\"data\":[{\"match\":[1],\"url\":\"http://img.example/picitem/qiandiefeiwu0328_v_1.png\"}]}," +
			 "{\"id\":24,\"name\":\"qingxinhuaduo0313\",\"style\":[7],\"label\":\"\",\"thumb\":\"http://img.example/picitem/qingxinhuaduo0313slt_v_2.png\",\"mt\":1373456712,\"data\":[{\"match\":[1],\"url\":\"http://img.example/picitem/qingxinhuaduo0313_v_3.png\"}]}]";
    	// getBytes without an argument encodes with the platform default charset.
    	logTask.addBinaryData(s.getBytes(), true);
		// Errors are logged with the code as the log tag and the message as its text.
		logTask.addTaskListener(new CommJceTaskListener(){
			@Override
			public void onError(int code, String errorMsg) {
				TSLog.d("code:"+ code, errorMsg);
			}
			
			@Override
			public void onSuccess(JsonObject resp) {
				TSLog.d("success");
				
			}
		});
		// The listener is attached before execute starts the task.
		logTask.execute();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Each block below checks its own request code; a return inside one block leaves the whole
    	// method.
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == SELECT_PICTURE) {

		   if (resultCode == RESULT_OK) {
		    	String imagePath = null;
                // A null Intent or a path that Util cannot resolve both end in the same "image not
                // found" toast.
                if (data != null)
                    imagePath = Util
                            .getImagePath(LaunchActivity.this,
                                    data.getData());
                if (imagePath == null)
                {
                    showToast(R.string.err_not_exist_image);
                    return;
                }

                // Loads the chosen image and a mask from a fixed sdcard path for display, then
                // sets up local test inputs for a three-part GIF build.
                Bitmap bmp = BitmapUtil.getBitmapFromFileForDisplay(imagePath);
                Bitmap backg = BitmapUtil.getBitmapFromFileForDisplay("/sdcard/Data/mask.png");
                
                String[] urllist1 = new String[]{"/sdcard/Data/s7/a0001.png","/sdcard/Data/s7/a0002.png","/sdcard/Data/s7/a0003.png", "/sdcard/Data/s7/a0004.png","/sdcard/Data/s7/a0005.png", "/sdcard/Data/s7/a0006.png"};
                String[] urllist2 = new String[]{"/sdcard/Data/s7/c0001.png","/sdcard/Data/s7/c0002.png","/sdcard/Data/s7/c0003.png", "/sdcard/Data/s7/c0004.png","/sdcard/Data/s7/c0005.png", "/sdcard/Data/s7/c0006.png"};
                // Three GIFs, each reusing the same six frame paths; urllist1 and urllist2 are A
                // and C frame sets of equal length.
                String[][] urlLists1 = new String[][]{urllist1,urllist1,urllist1};
                String[][] urlLists2 = new String[][]{urllist2,urllist2,urllist2};
                // One transform line per frame, six in all to match the six images, giving
                // position, scale, rotation and skew for layer 2.
                String up = "layer2_frame1 x=90.15 Y=134.35 scaleX=0.726 scaleY=0.726 rotation=0 skewX=4.2655 skewY=-175.7345\nlayer2_frame2 x=90.30 Y=133.30 scaleX=0.726 scaleY=0.726 rotation=0 skewX=8 skewY=-172\nlayer2_frame3 x=90.15 Y=133.60 scaleX=0.726 scaleY=0.726 rotation=0 skewX=9.3 skewY=-170.7\nlayer2_frame4 x=90.15 Y=134.10 scaleX=0.726 scaleY=0.726 rotation=0 skewX=10.1 skewY=-169.9\nlayer2_frame5 x=90.30 Y=133.05 scaleX=0.726 scaleY=0.726 rotation=0 skewX=9.6 skewY=-171.4\nlayer2_frame6 x=90.15 Y=134.35 scaleX=0.726 scaleY=0.726 rotation=0 skewX=5.8 skewY=-174.2";
                
                String[] tups = new String[]{up,up,up};
                // One output path per GIF, so the list lines up index by index with urlLists1,
                // urlLists2 and tups.
                String[] ttups = new String[]{"/sdcard/Data/out0.gif","/sdcard/Data/out1.gif","/sdcard/Data/out2.gif"};
                TSLog.e("timestamp");
                TSLog.e("timestamp");
                // Four clip values for the build.
                float[] clips = new float[]{291,394,291,537};
		    } else if(resultCode!=RESULT_CANCELED) {
		    	
		    	 // Reached only for results other than OK and CANCELED; a user cancel shows
		    	 // nothing.
		    	 showToast(R.string.err_fail_select_picture);
		    }
    	}
    	if(requestCode == SELECT_PICTURE_CHARM) {

    		if (resultCode == RESULT_OK) {
		    	String imagePath = null;
                if (data != null)
                    imagePath = Util.getImagePath(LaunchActivity.this,
                                    data.getData());
                if (imagePath == null)
                {
                    showToast(R.string.err_not_exist_image);
                    return;
                }
                // Uploads the picture with the value 100 and only logs the returned code; the
                // ranking list and counts are not shown.
                ProtocalManager.getInstance().uploadPicAndGetFriendCharmRank(100, imagePath, new OnCharmRankObtainedListener() {
					
					@Override
					public void onCharmRankObtained(int retCode,
							List<CharmRank> qqFriendCharms,int myRank,int defeat,int totalNum) {
						TSLog.e("code:"+retCode);
						
					}
				});
            
		    } else if(resultCode!=RESULT_CANCELED) {
		    	
		    	 showToast(R.string.err_fail_select_picture);
		    }
    	}
    	if(requestCode == SELECT_PICTURE_FACEDETECT) {

    		if (resultCode == RESULT_OK) {
		    	String imagePath = null;
                if (data != null)
                    imagePath = Util.getImagePath(LaunchActivity.this,
                                    data.getData());
                if (imagePath == null)
                {
                    showToast(R.string.err_not_exist_image);
                    return;
                }
                Bitmap bmp = BitmapUtil.getBitmapFromFileForDisplay(imagePath);
				// Runs face detection on the decoded bitmap and logs how many face nodes were
				// found.
				QQFaceNode[] node = QQFace.DetectFace(bmp);
				TSLog.e("node size:"+node.length);
            
		    } else if(resultCode!=RESULT_CANCELED) {
		    	
		    	 showToast(R.string.err_fail_select_picture);
		    }
    	}
    	
    	if(requestCode == SELECT_PIC&&
    			SelectPicActivity.RESULT_OK == resultCode){
            	// Logs the selected path list as one string.
            	TSLog.d("selected pic list"+data.getStringArrayListExtra("all_selected_pic"));
            	
        }
    }

    /**
     * Encodes a bitmap as PNG bytes; PNG is lossless, so the quality value of 100 has no effect.
     */
    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
    	ByteArrayOutputStream output = new ByteArrayOutputStream();
    	bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
    	if (needRecycle) {
    		// Recycling happens only after compress has read the pixels; the caller must not use
    		// bmp again when needRecycle is true.
    		bmp.recycle();
    	}
    	byte[] result = output.toByteArray();
    	try {
    		// Closing a ByteArrayOutputStream has no effect, so the bytes taken just before remain
    		// valid.
    		output.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }

    private String buildTransaction(String type) {
    	// Adds the current time in milliseconds to the type: type "img" at millis 123 gives
    	// "img123", and a null type gives just "123".
    	return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
}
