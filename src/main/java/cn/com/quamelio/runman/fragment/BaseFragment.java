/*
 * Base fragment that shared screens extend. It supplies a layout with a container area and an
 * empty-state panel, a single waiting dialog, a styled toast, keyboard hiding and default handling
 * of network callbacks. onCreate builds the network controller, preferences and the input method
 * manager and reads the token. onCreateView then inflates the base layout and binds its views.
 * Subclasses either call setView or add their own view to mContainerLayout after calling
 * super.onCreateView, so any helper that touches those views needs onCreateView to have run first.
 */
package cn.com.quamelio.runman.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.LoginActivity;
import cn.com.quamelio.runman.net.NetWorkController;
import cn.com.quamelio.runman.utils.SweetAlertUtil;
import cn.com.quamelio.runman.utils.sp.GlobalPreferences;
import cn.com.quamelio.runman.utils.sp.UserPreferences;
import cn.com.quamelio.runman.utils.toast.AppToast;
import cn.com.quamelio.runman.widget.sweetalert.SweetAlertDialog;

import java.util.List;

public class BaseFragment extends Fragment implements NetWorkController.NetWorkCallBack, View.OnClickListener {
	public NetWorkController mNetController;
    public UserPreferences mUserPreferences;
    public GlobalPreferences mGlobalPreferences;
    public String mToken = "";
    private SweetAlertDialog mProgressDialog;
    private AppToast mAppToast;
    protected LinearLayout mEmptyLayout;
    protected TextView mPressTv, mEmptyTipTv;
    private InputMethodManager inputMethodManager;
    protected LinearLayout mContainerLayout;
    /**
     * Only the confirm button reacts: it opens LoginActivity and then finishes the host activity,
     * so going back does not return to that screen. Clicks on any other id fall through the
     * switch.
     */
    private SweetAlertDialog.OnSweetButtonClickListener baseAlertListener = new SweetAlertDialog.OnSweetButtonClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm_button:
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                    getActivity().finish();
                    break;
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Passing this as the callback routes every network result to successEntity, successList,
        // error and errorListener below.
        mNetController = new NetWorkController(getActivity(), this, false);
        mUserPreferences = new UserPreferences(getActivity());
        mGlobalPreferences = new GlobalPreferences(getActivity());
        // The token is read once per onCreate and is not refreshed by any code in this class.
        mToken = mUserPreferences.getToken();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root the XML root's layout params are not applied; the fragment manager
        // attaches the returned view itself.
        View baseView = inflater.inflate(R.layout.fragment_base, null);
        // This must run before showToast, setView, showEmptyView or any empty-tip setter, because
        // it assigns the fields they dereference.
        initBaseView(baseView);
        return baseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initBaseView(View v){
        mAppToast = new AppToast(getActivity());
        mEmptyLayout = (LinearLayout)v.findViewById(R.id.ll_empty_view);
        mPressTv = (TextView)v.findViewById(R.id.tv_press);
        mEmptyTipTv = (TextView)v.findViewById(R.id.tv_empty_tip);
        mContainerLayout = (LinearLayout)v.findViewById(R.id.ll_container);
    }

    /**
     * Each call appends another child filling the container, so calling it twice stacks two views.
     */
    protected void setView(int id) {
        View v = View.inflate(getActivity(), id, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mContainerLayout.addView(v);
    }

    public void showWaitingDialog() {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated calls while loading keep one dialog and one dismiss clears it.
        if (null == mProgressDialog || !mProgressDialog.isShowing()) {
            mProgressDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            mProgressDialog.setTitleText(getString(R.string.common_loading));
            mProgressDialog.show();
        }
    }

    public void dismissWaitingDialog() {
        // Before the first showWaitingDialog there is no dialog, and this does nothing.
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    protected void showToast(String toast){
        // TextUtils.isEmpty also treats null as empty, so null or "" shows nothing. The one shared
        // AppToast is restyled the same way on every call.
        if (!TextUtils.isEmpty(toast)) {
            mAppToast.setText(toast);
            mAppToast.setAnimations(AppToast.Animations.FLYIN);
            mAppToast.setDuration(AppToast.Duration.MEDIUM);
            mAppToast.setTextSize(AppToast.TextSize.SMALL);
            mAppToast.setBackground(AppToast.Background.GRAY);
            mAppToast.show();
        }
    }

    protected void showToast(int strId){
        // Unlike the String overload there is no empty check, and getString throws
        // Resources.NotFoundException for an unknown id.
        mAppToast.setText(getString(strId));
        mAppToast.setAnimations(AppToast.Animations.FLYIN);
        mAppToast.setDuration(AppToast.Duration.MEDIUM);
        mAppToast.setTextSize(AppToast.TextSize.SMALL);
        mAppToast.setBackground(AppToast.Background.GRAY);
        mAppToast.show();
    }

    protected void setEmptyTipText(int tipStrId){
        mEmptyTipTv.setText(tipStrId);
    }

    protected void setEmptyTipText(String tipStr){
        mEmptyTipTv.setText(tipStr);
    }

    protected void setEmptyPressBtnText(int pressBtnStrId){
        mPressTv.setText(pressBtnStrId);
    }

    protected void setEmptyPressBtnText(String pressBtnStr){
        mPressTv.setText(pressBtnStr);
    }

    protected void showEmptyView(boolean isShow){
        // The content and empty panels are always switched in opposite directions, so exactly one
        // of them is visible.
        if(isShow){
            mContainerLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }else {
            mContainerLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    protected void hideSoftKeyboard() {
        // The window token comes from the focused view, so without focus there is nothing to hide
        // against. HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN &&
                getActivity().getCurrentFocus() !=null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected int getColorFormResource(int color){
        return getResources().getColor(color);
    }

    protected View getViewFromXml (int layoutId){
        return View.inflate(getActivity(),layoutId,null);
    }

	@Override
	public <T> void successEntity(String dispatch, T entity) {

	}

	@Override
	public <T> void successList(String dispatch, List<T> list) {

	}

    @Override
    public void error(int code, String errorMessage) {
        // The toast comes before the switch, so code 9006 gets both a toast and the alert. An
        // empty message skips only the toast.
        showToast(errorMessage);
        switch (code){
            // token invalid: offer to log in again
            case 9006:
                SweetAlertUtil.showErrorAlert(getActivity(),errorMessage,null,baseAlertListener);
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void errorListener(int statusCode, String dispatch) {
        // Unlike error, this also closes the waiting dialog. For example, dispatch "login" with
        // status 500 shows the toast "login:500".
        dismissWaitingDialog();
        showToast(dispatch + ":" + statusCode);
    }
}
