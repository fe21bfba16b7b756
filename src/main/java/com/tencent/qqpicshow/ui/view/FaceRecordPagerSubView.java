/*
 * Shows the saved face images from the history-face directory as a grid. Tapping an image either
 * opens it in DEmojiActivity or returns its path to the calling activity. In edit mode the user
 * selects images and deletes their files instead. Directory reads run on background threads and
 * hand their results to the UI thread, which rewrites mFileList in place; the adapter holds that
 * same list. Call setIntentPackData before init(), and init() before the edit or cancel actions,
 * because those need the views and the adapter it sets up.
 */
package com.tencent.qqpicshow.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.emoji.EmojiHelper;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.qqpicshow.ui.activity.DEmojiActivity;
import com.tencent.qqpicshow.ui.activity.HotStarActivity;
import com.tencent.qqpicshow.ui.adapter.SDPicGridAdapter;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.AnalysisAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaceRecordPagerSubView extends LinearLayout implements View.OnClickListener {

    /**
     * Cap on how many of the newest directory entries are shown.
     */
    public static final int MAX_HISTORY_FACE_NUM = 40;
    /**
     * Handler message sent after a directory read; it makes initData rebuild the adapter and click
     * handling.
     */
    public static final int MSG_INIT_HISTORY_DATA = 4112;
    /**
     * Handler message that only refreshes the existing adapter.
     */
    public static final int MSG_RELOAD_HISTORY_DATA = 4113;

    private List<String> mFileList = new ArrayList<String>();
    private SDPicGridAdapter mFaceAdapter = null;

    private RelativeLayout mDeletePanelLayout;
    private TextView mSelCountTextView;
    private Button mDelButton;
    private Button mCancelButton;
    private Button mEditButton;
    private GridViewExt mFaceGridView;
    private BaseActivity mActivity;
    private boolean mIsEdit = false;
    /**
     * Grid positions ticked in edit mode, in the order they were tapped; doDelete resolves them
     * against mFileList.
     */
    private ArrayList<Integer> mListPhotoSelected = new ArrayList<Integer>();

    public static final String INTENT_KEY_NEED_DATA_BACK = "intent_key_need_data_back";
    public static final String INTENT_KEY_FACE_PATH = "intent_key_face_path";
    /**
     * Result code set with the chosen path when the caller asked for data back.
     */
    public static final int RESULT_CODE_FACE_PATH = 65485;
    public static final int REQUEST_CODE_FACE_PATH = 0x022a;
    private boolean mIsNeedDataBack = false;

    private TextView mTitleTextView;
    private ImageView mNoHistoryFaceImageView;

    private RelativeLayout mTitleBarLayout;
    private boolean mFromOtherApp;
    private boolean mFromQZone;
    private boolean mFromWeixin;

    public FaceRecordPagerSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The host must be a BaseActivity, because later code calls its gotoActivity, dialogs and
        // tips; any other Context fails here with a ClassCastException.
        mActivity = (BaseActivity) context;
        // The layout is attached to this view, which is what lets initUI find its children through
        // findViewById.
        LayoutInflater.from(context).inflate(R.layout.history_face_layout,
                this, true);
    }


    /**
     * Launch flags the host passes in; tryBuildDEmotion forwards them as extras, and
     * isNeedDataBack decides what a tap does.
     */
    public static class IntentPackData {
        public boolean isNeedDataBack;
        public boolean isFromOtherApp;
        public boolean isFromQZone;
        public boolean isFromWeiChat;
    }

    /**
     * A null argument keeps the current flags. The method returns this so calls can be chained
     * before init().
     */
    public FaceRecordPagerSubView setIntentPackData(IntentPackData data) {
        if (data != null) {
            mIsNeedDataBack = data.isNeedDataBack;
            mFromOtherApp = data.isFromOtherApp;
            mFromQZone = data.isFromQZone;
            mFromWeixin = data.isFromWeiChat;
        }
        return this;
    }

    /**
     * initUI must run first, because the read's completion message leads to initData, which uses
     * the grid and tip views.
     */
    public void init(){
        initUI();
        readHistoryFace(MSG_INIT_HISTORY_DATA);
    }


    /**
     * The handler is bound to the thread that builds the view. runOnUiThread posts from the reader
     * thread go into the same main queue, so publishFileList's update is handled before this
     * message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_INIT_HISTORY_DATA:
                    initData();
                    break;

                case MSG_RELOAD_HISTORY_DATA:
                    mFaceAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private void initUI() {
        mDeletePanelLayout = (RelativeLayout) findViewById(R.id.history_face_bottom_bar_rl);
        mSelCountTextView = (TextView) findViewById(R.id.history_face_selected_count_tv);
        mDelButton = (Button) findViewById(R.id.history_face_delete_btn);
        mCancelButton = (Button) findViewById(R.id.history_face_cancel_btn);
        mEditButton = (Button) findViewById(R.id.history_face_edit_btn);
        mFaceGridView = (GridViewExt) findViewById(R.id.history_face_gridview);
        mTitleTextView = (TextView) findViewById(R.id.history_face_title_tv);

        mNoHistoryFaceImageView = (ImageView) findViewById(R.id.no_history_face_tip_iv);

        mTitleBarLayout = (RelativeLayout) findViewById(R.id.history_face_navbar);
        // The layout's own title bar is hidden, leaving the host activity's bar in use.
        mTitleBarLayout.setVisibility(View.GONE);

        mDelButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mEditButton.setOnClickListener(this);

        // Delete starts disabled and half transparent until updateSelectedCount sees at least one
        // selection.
        mDelButton.setEnabled(false);
        mDelButton.setTextColor(getResources().getColor(R.color.next_step_unenabled));
        Util.setViewBgAlpha(mDelButton, 0.5f);
    }

    /**
     * Uses the INIT message, so the adapter is rebuilt and the empty tip rechecked, not just
     * redrawn.
     */
    public void reloadHistoryFace() {
        readHistoryFace(MSG_INIT_HISTORY_DATA);
    }

    private void readHistoryFace(final int msg) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The list is replaced on the UI thread once the reread is done, so entries are
                // not appended to the old ones.
                String path = EmojiHelper.getInstance().getHistoryFacePath();
                readPicContentFromPath(path);
                // Sent after readPicContentFromPath has already posted the new list, so the
                // handler sees the fresh mFileList.
                mHandler.obtainMessage(msg).sendToTarget();
            }
        });
        thread.start();
    }

    /**
     * Runs on the UI thread after each full read.
     */
    private void initData() {
        initEnables();
        if (mFaceAdapter != null) {
            // The old adapter's background loader is cleared before it is replaced, so it does no
            // more work for a grid that no longer shows it.
            mFaceAdapter.clearExecutorService();
        }
        // The adapter gets the mFileList object itself, so later in-place changes from
        // publishFileList show up after notifyDataSetChanged.
        mFaceAdapter = new SDPicGridAdapter(mActivity, mFileList);
        mFaceGridView.setAdapter(mFaceAdapter);
        // The adapter also listens for the grid's moving state.
        mFaceGridView.setOnMovingStateChangedListener(mFaceAdapter);

        mFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIsEdit) {
                    // Boxing makes remove() remove by value, not by index. With selection [5],
                    // tapping 5 again removes the value 5, where remove(int 5) would throw.
                    Integer boxedPosition = position;
                    if (mListPhotoSelected.contains(boxedPosition)) {
                        mListPhotoSelected.remove(boxedPosition);
                    } else {
                        mListPhotoSelected.add(boxedPosition);
                    }

                    mFaceAdapter.setSelectable(true);
                    mFaceAdapter.changeSelectStatus(boxedPosition);
                    mFaceAdapter.notifyDataSetChanged();
                    updateSelectedCount();

                } else {
                    // The position indexes mFileList, which is the list the adapter shows.
                    String facePath = mFileList.get(position);
                    if (!mIsNeedDataBack) {
                        tryBuildDEmotion(facePath);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(INTENT_KEY_FACE_PATH, facePath);
                        // The path goes back under INTENT_KEY_FACE_PATH, and onBackPressed then
                        // leaves the screen.
                        mActivity.setResult(RESULT_CODE_FACE_PATH, intent);
                        mActivity.onBackPressed();

                    }

                    // Reported for both a direct open and a path return, but not for taps in edit
                    // mode.
                    AnalysisAdapter.getInstance().reportEvent(mActivity,
                            "stat_emotion_history_click");
                }

            }

        });

    }

    /**
     * Opens the face as picdatatype 0 with its path as tempfilename, passing along where the
     * launch came from.
     */
    private void tryBuildDEmotion(String facePath) {
        Intent intent = new Intent(mActivity, DEmojiActivity.class);
        intent.putExtra("IsFromOtherApp", mFromOtherApp);
        intent.putExtra("IsFromWeixin", mFromWeixin);
        intent.putExtra("IsFromQZone", mFromQZone);
        intent.putExtra("picdatatype", 0);
        intent.putExtra("tempfilename", facePath);
        mActivity.gotoActivity(intent);
    }

    /**
     * Does nothing outside edit mode. With 3 positions selected, the count string is formatted
     * with 3 and delete is enabled; with 0, delete is dimmed and disabled again.
     */
    private void updateSelectedCount() {
        if (mIsEdit) {
            String strSelectCount = String.format(
                    mActivity.getString(R.string.preview_text_select_photo),
                    mListPhotoSelected.size());
            mSelCountTextView.setText(strSelectCount);

            if (mListPhotoSelected.size() > 0) {
                Util.setViewBgAlpha(mDelButton, 1.0f);
                mDelButton.setEnabled(true);
                mDelButton.setTextColor(getResources().getColor(R.color.text_color1));

            } else {
                mDelButton.setEnabled(false);
                mDelButton.setTextColor(getResources().getColor(R.color.next_step_unenabled));
                Util.setViewBgAlpha(mDelButton, 0.5f);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.history_face_edit_btn:
                clickEditBtn();
                break;

            case R.id.history_face_cancel_btn:
                clickCancelBtn();
                break;

            case R.id.history_face_delete_btn:
                doDelete();
                AnalysisAdapter.getInstance().reportEvent(mActivity,
                        "stat_emotion_history_delete");
                break;

            default:
                break;
        }

    }

    /**
     * Ignored until the first read has created the adapter.
     */
    public void clickEditBtn() {
        if (mFaceAdapter == null) {
            return;
        }
        mEditButton.setVisibility(View.GONE);
        mIsEdit = true;
        mDeletePanelLayout.setVisibility(View.VISIBLE);
        mFaceAdapter.setSelectable(true);
        mFaceAdapter.notifyDataSetChanged();

        mTitleTextView.setText("编辑");
    }

    /**
     * Returns true only when it left edit mode, so a back-key caller can tell the press was used.
     * updateSelectedCount runs while mIsEdit is still true, which resets the label and disables
     * delete before the flag is cleared.
     */
    public boolean clickCancelBtn() {
        boolean isOnBackPress = false;
        if (mIsEdit) {
            mListPhotoSelected.clear();
            mEditButton.setVisibility(View.VISIBLE);
            mDeletePanelLayout.setVisibility(View.GONE);
            mFaceAdapter.clearAllSelectedStatus();
            mFaceAdapter.setSelectable(false);
            mFaceAdapter.notifyDataSetChanged();

            mTitleTextView.setText("历史头像");

            updateSelectedCount();
            initEnables();
            mIsEdit = false;
            isOnBackPress = true;
        }
        return isOnBackPress;
    }

    /**
     * The selection and file list are copied, so the worker thread resolves the tapped positions
     * against the list as it was when delete was pressed. The view stays in edit mode afterwards.
     */
    private void doDelete() {
        final List<Integer> selected = new ArrayList<Integer>(mListPhotoSelected);
        final List<String> files = new ArrayList<String>(mFileList);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                for (Integer index : selected) {
                    if (index != null) {
                        String filePath = files.get(index);
                        if (!TextUtils.isEmpty(filePath)) {
                            File file = new File(filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }

                }

                // Rereads the directory; this posts the shortened list before the runnable below,
                // so the refresh and initEnables see the remaining files.
                readPicContentFromPath(EmojiHelper.getInstance().getHistoryFacePath());
                mActivity.runOnUiThread(new Runnable() {

                    public void run() {
                        mActivity.dismissLoadingView();
                        mListPhotoSelected.clear();
                        updateSelectedCount();
                        // Positions no longer match the same files after the reread, so every
                        // selection mark is cleared.
                        mFaceAdapter.clearAllSelectedStatus();
                        mFaceAdapter.notifyDataSetChanged();

                        mActivity.getCenterTips().showSuccess(
                                mActivity.getString(R.string.preview_text_delete_file_finish));
                        initEnables();

                    }
                });

            }
        });

        thread.start();
    }

    /**
     * An empty list shows the no-history image and, in a HotStarActivity host, turns editing off;
     * otherwise both are reversed.
     */
    private void initEnables() {
        if (mFileList == null || mFileList.size() <= 0) {

            mNoHistoryFaceImageView.setVisibility(View.VISIBLE);
            if (mActivity instanceof HotStarActivity) {
                ((HotStarActivity) mActivity).setEditable(false);
            }
            return;

        } else {
            mNoHistoryFaceImageView.setVisibility(View.GONE);

            if (mActivity instanceof HotStarActivity) {
                ((HotStarActivity) mActivity).setEditable(true);
            }


        }

    }

    /**
     * An empty path shows a tip and leaves the list empty. A missing directory leaves it empty
     * silently. The
     * 40-entry cut happens before directories are skipped, so fewer than 40 files can be listed
     * when directories are among the newest entries.
     */
    private void readPicContentFromPath(String path) {
        // Results are built in a local list and reach mFileList only on the UI thread, through
        // publishFileList.
        final List<String> paths = new ArrayList<String>();
        if (TextUtils.isEmpty(path)) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mActivity.getCenterTips().show(mActivity.getResources().getString(R.string.jigsaw_empty_directory), null, null);
                }
            });
            publishFileList(paths);
            return;
        }

        List<File> fileList = new ArrayList<File>();
        File file = new File(path);
        if (!file.exists()) {
            publishFileList(paths);
            return;
        }

        File list[] = file.listFiles();
        for (int i = 0; i < list.length; i++) {
            fileList.add(list[i]);
        }
        for (File fileItem : getLatest40Faces(fileList)) {
            if (fileItem.isFile()) {
                fileItem.getName();
                paths.add(fileItem.getAbsolutePath());
            }
        }
        publishFileList(paths);
    }

    /**
     * Replaces the contents of mFileList instead of assigning a new list, so the adapter keeps
     * pointing at the live data.
     */
    private void publishFileList(final List<String> paths) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mFileList.clear();
                mFileList.addAll(paths);
                if (mFaceAdapter != null) {
                    mFaceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // Newest files first, at most MAX_HISTORY_FACE_NUM of them
    private List<File> getLatest40Faces(List<File> fileList) {
        Collections.sort(fileList, new Comparator() {
            public int compare(Object o1, Object o2) {
                long d1 = ((File) o1).lastModified();
                long d2 = ((File) o2).lastModified();
                // Descending by modification time: d1=200 and d2=100 gives -1, so the newer o1
                // sorts first.
                return d2 < d1 ? -1 : (d2 == d1 ? 0 : 1);
            }
        });
        // With 55 entries this returns a view of the first 40 sorted ones; with 40 or fewer it
        // returns the sorted list itself.
        return fileList.size() > MAX_HISTORY_FACE_NUM ? fileList.subList(0, MAX_HISTORY_FACE_NUM) : fileList;
    }


}
