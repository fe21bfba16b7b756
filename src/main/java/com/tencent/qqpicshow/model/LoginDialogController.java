/*
 * Runs the two dialogs of a login that may ask for a picture code: a cancelable progress dialog,
 * and a dialog that shows the code image and takes the user's answer. A showDialog call for
 * DIALOG_VERIFY_CODE must pass the uin and the image bytes. prepareDialog then closes the progress
 * dialog, builds the code dialog on first use and loads the new image into it. Submitting sends
 * the code through WnsDelegate and switches to the progress dialog. mWnsLoginListener routes the
 * outcome back, and an image requested by the refresh button arrives in onVerifyCodeRefreshed.
 */
package com.tencent.qqpicshow.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.qqpicshow.R;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.view.dialog.AlertDialogBuilder;
import com.tencent.snslib.view.dialog.DialogController;

public class LoginDialogController extends DialogController implements WnsDelegate.WnsRefreshVerifyCodeListener {

    /**
     * 登录输入验证码对话框
     */
    public static final String DIALOG_VERIFY_CODE = "dialog_verify_code";

    /**
     * Shown while a login or code submission is running. Cancelling it calls
     * WnsDelegate.cancelLogin.
     */
    public static final String DIALOG_LOADING = "dialog_loading";

    private ImageView mCodeImg;

    private Button mRefreshBtn;

    private EditText mCodeInput;

    private Context mContext;

    /**
     * Built on the first code request and reused afterwards, along with mCodeImg, mRefreshBtn and
     * mCodeInput.
     */
    private Dialog mVerifyCodeDialog;

    /**
     * The uin from the latest code request, read by the refresh and submit buttons.
     */
    private String mUin;

    /**
     * The caller's listener. Only its onLoginSucceed is called here; failures are shown as toasts
     * by this class.
     */
    private WnsDelegate.WnsLoginListener mMainLoginListener;

    /**
     * Receives the result of a code submission. On success it calls the caller's listener, which
     * must be non-null, and closes the code dialog. On failure it closes the progress dialog and
     * shows a toast. A wrong code brings the code dialog back with the new image.
     */
    private WnsDelegate.WnsLoginListener mWnsLoginListener = new WnsDelegate.WnsLoginListener() {

        @Override
        public void onLoginSucceed() {
            mMainLoginListener.onLoginSucceed();
            dismissDialog(DIALOG_VERIFY_CODE);
        }

        @Override
        public void onLoginFailed(String errMsg) {
            dismissDialog(DIALOG_LOADING);
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onVerifyCodeRequired(byte[] codeBmpData) {
            showDialog(DIALOG_VERIFY_CODE, mUin, codeBmpData);
        }
    };

    /**
     * The activity is also used as the context for the failure toasts.
     */
    public LoginDialogController(Activity activity, WnsDelegate.WnsLoginListener loginListener) {
        super(activity);
        mContext = activity;
        mMainLoginListener = loginListener;
    }

    @Override
    public Dialog prepareDialog(final String dialogTag, Object... args) {
        Dialog dialog = null;
        if (DIALOG_LOADING.equals(dialogTag)) {
            dialog = getProgressDialog(dialogTag, getString(R.string.msg_login_loading), true,
                new UtilDialogCallback() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        WnsDelegate.cancelLogin();
                    }
                });
        }
        else if (DIALOG_VERIFY_CODE.equals(dialogTag)) {
            // The progress dialog is closed first, so that only the code dialog is on screen.
            dismissDialog(DIALOG_LOADING);
            // 弹出验证码输入对话框
            final String uin = args[0].toString();
            if (Checker.isEmpty(uin)) {
                throw new IllegalStateException("uin cannot be null.");
            }
            mUin = uin;
            byte[] verifyCode = (byte[]) args[1];
            if (null == verifyCode) {
                throw new IllegalStateException("verifyCode cannot be null.");
            }
            // The dialog is built once and reused; later calls only swap the image and the uin.
            // Refresh and submit use the uin of the latest call.
            if (null == mVerifyCodeDialog) {
                final View v = View.inflate(getActivity(), R.layout.verify_code, null);
                mCodeImg = (ImageView) v.findViewById(R.id.img_code);
                mRefreshBtn = (Button) v.findViewById(R.id.btn_refresh);
                mCodeInput = (EditText) v.findViewById(R.id.input_code);
                mRefreshBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WnsDelegate.refreshVerifyCode(mUin, LoginDialogController.this);
                    }
                });
                final AlertDialogBuilder builder = AlertDialogBuilder.builderWithTitle(getActivity());
                builder.setView(v)
                    .setTitle(getString(R.string.title_verify_code))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.label_submit), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String input = mCodeInput.getText().toString();
                            // An empty answer shows a toast and calls submitVerifyCode with nulls.
                            // It does not switch to the progress dialog.
                            if (Checker.isEmpty(input)) {
                                Toast.makeText(getActivity(), R.string.msg_verify_code_empty,
                                    Toast.LENGTH_SHORT).show();
                                WnsDelegate.submitVerifyCode(null, null, mWnsLoginListener);
                            }
                            else {
                                WnsDelegate.submitVerifyCode(mUin, input, mWnsLoginListener);
                                dismissDialog(dialogTag);
                                showDialog(DIALOG_LOADING);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog(dialogTag);
                            // Cancel also calls submitVerifyCode with nulls, passing the same
                            // result listener.
                            WnsDelegate.submitVerifyCode(null, null, mWnsLoginListener);
                        }
                    });
                mVerifyCodeDialog = builder.create();
                mVerifyCodeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back is consumed, so the code dialog is left through its buttons.
                        switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            return true;
                        default:
                            return false;
                        }
                    }
                });
            }
            // The image is decoded on every request, so a reused dialog shows the newest code.
            mCodeImg.setImageBitmap(BitmapFactory.decodeByteArray(verifyCode, 0, verifyCode.length));
            dialog = mVerifyCodeDialog;  
        }
        else {
            // Only DIALOG_LOADING and DIALOG_VERIFY_CODE are handled.
            throw new IllegalArgumentException("Unsupport Dialog tag.");
        }
        return dialog;
    }

    @Override
    public void onVerifyCodeRefreshed(byte[] codeBmpData) {
        // A null image keeps the current picture. This callback comes from the refresh button,
        // which exists only once the code dialog has been built, so mCodeImg is set by then.
        if (null != codeBmpData) {
            mCodeImg.setImageBitmap(BitmapFactory.decodeByteArray(codeBmpData, 0, codeBmpData.length));
        }
    }

}
