/*
 * Runs a phone sign-up screen that becomes an identity check when it is started with an
 * IDCardTitle extra. The user requests an SMS code, then enters the code and a password, and the
 * screen posts them to the server through RequestManager, passing a service object and an action
 * id. As a ServiceListener, the class gets replies in handlerIntent and errors in handlerError,
 * and both switch on numeric action ids. After a successful register or check, makeLoginRes logs
 * in with the same phone and password. A reply holding a result array then has its first entry
 * saved to the user_info preferences and closes the screen with result 1.
 */
package com.example.bridge.fourth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.base.BaseActivity;
import com.base.mvc.ServiceListener;
import com.example.bridge.BridgeApplication;
import com.example.bridge.service.LoginService;
import com.example.bridge.service.RegistGetCheckCodeService;
import com.example.bridge.service.RegistService;
import com.example.bridge.utils.BridgeGet;
import com.example.comment.view.ShapeLoadingDialog;
import com.example.microdisk.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Regist extends BaseActivity implements ServiceListener {
	private EditText et_phoneNumber,et_checkCode,et_passWord;
	private Button bt_checkCode,bt_regist;
	private CheckBox cb_eyes,cb_read;

	private String mErr; 
	private String getmobile;
	private String getpassword;
	private String getcheckcode;
	/**
	 * Stays null until a code reply is parsed, and the submit button sends nothing before then;
	 * the typed code is never compared with this value here.
	 */
	private String mCheckCode = null;
	/**
	 * Seconds left in the resend countdown; each countdownHandler tick lowers it by one, and it is
	 * set back to 60 when it reaches zero.
	 */
	private int mTimer = 60;
	private Context mContext;
	private ShapeLoadingDialog mLoadingDialog;
	private TextView mTitle;
	private String mFlag;
	private String uidx;
	/**
	 * Chooses the endpoint the submit button posts to: true for registration, false once an
	 * IDCardTitle extra switches the screen to identity checking.
	 */
	private boolean mIsRegister = true;
	/**
	 * Holds the handle of the latest request; each new get or post overwrites it.
	 */
	private LoadControler loadControler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		mContext = this;
		mLoadingDialog = new ShapeLoadingDialog(mContext);
		
		mTitle = (TextView) findViewById(R.id.tv_title);
		et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
		et_checkCode = (EditText) findViewById(R.id.et_checkCode);
		et_passWord = (EditText) findViewById(R.id.et_passWord);
		bt_checkCode = (Button) findViewById(R.id.bt_checkCode);
		bt_regist = (Button) findViewById(R.id.bt_regist);
		cb_eyes = (CheckBox) findViewById(R.id.cb_eyes);
		
		String IDCardTitle = getIntent().getStringExtra(
				"IDCardTitle");
		if(IDCardTitle != null){
			//不为空表示是身份验证
			mTitle.setText(IDCardTitle);
			bt_regist.setText("身份验证");
			mIsRegister = false;
			//是身份验证时将cb_eyes隐藏
			cb_eyes.setVisibility(View.GONE);
		}
		// Only recolours the code button while the number is typed; the click handler still does
		// its own check.
		et_phoneNumber.addTextChangedListener(textWatcher);

		setListener();
	}

	private void setListener(){
		//获取验证码的点击事件
		bt_checkCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getmobile = et_phoneNumber.getText().toString();//获取手机号码
				// A number passes only with exactly 11 digits starting 13, 14, 15, 17 or 18:
				// 13000000000 is accepted, while 16000000000 and the 10-digit 1300000000 are
				// rejected.
				if (getmobile.length() == 0) {
					Toast.makeText(mContext, "请输入手机号", 3000).show();
				}else if(!getmobile.matches("^(13|14|15|17|18)\\d{9}$")){
					//验证手机号是否有效
					Toast.makeText(mContext, "请输入正确的手机号", 3000).show();
				}else if(getmobile.matches("^(13|14|15|17|18)\\d{9}$")){
					//请求验证码
					bt_checkCode.setEnabled(false);
					// The button stays disabled until the countdown finishes or handlerError
					// re-enables it, which prevents repeated code requests.
					mLoadingDialog.show();
					bt_checkCode.setTextColor(getResources().getColor(R.color.myusername));//设置颜色
		 			getCheckCode();
				}
			}
		});
		
		bt_regist.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// A code typed without first requesting one is refused, because only a parsed code
				// reply sets mCheckCode.
				if(mCheckCode == null){
					Toast.makeText(mContext, "请获取验证码！", 3000).show();
				}else{
					// The dialog is shown before validation, so every rejection branch below has
					// to dismiss it again.
					mLoadingDialog.show();
					getcheckcode = et_checkCode.getText().toString();
					getpassword = et_passWord.getText().toString();
					if(getcheckcode.length() == 0){
						mLoadingDialog.dismiss();
						et_checkCode.setText(null);
						Toast.makeText(mContext, "请输入验证码！", 3000).show();
					}else if(getpassword.length() == 0){
						mLoadingDialog.dismiss();
						Toast.makeText(mContext, "请输入密码！", 3000).show();
						et_passWord.setText(null);
					}else if(getpassword.length() < 6){
						// Example: a 5-character password is cleared and refused, while 6 or more
						// characters go on to be posted.
						mLoadingDialog.dismiss();
						et_passWord.setText(null);
						Toast.makeText(mContext, "请输入至少6位的密码", 3000).show();
					}else if(mIsRegister){
						//如果是注册
						RegistService registService2 = new RegistService(Regist.this,
								BridgeApplication.FLAG_REGIST);
						
						String url2 = BridgeGet.baseUrl
								+ "/iData/iForCustomer/interUserInfo.aspx?flag=RegMemberInfo";
						// Only the password goes through Uri.encode, so an & or = in it cannot
						// split the form; the phone has already passed the digits-only regex.
						String form2 = "phone=" + getmobile
								+ "&code="+ getcheckcode + "&pwd=" + Uri.encode(getpassword);

						loadControler = RequestManager.getInstance().post(url2, form2,
								registService2, BridgeApplication.FLAG_REGIST);
						
					}else{
						//是身份认证
						RegistService registService2 = new RegistService(Regist.this,
								BridgeApplication.FLAG_IDCATD_CHECK);
						
						// Same form as registration, posted to the resetPwd3 endpoint under a
						// different action id.
						String url2 = BridgeGet.baseUrl
								+ "/iData/iForCustomer/interUserInfo.aspx?flag=resetPwd3";
						String form2 = "phone=" + getmobile
								+ "&code="+ getcheckcode + "&pwd=" + Uri.encode(getpassword);

						loadControler = RequestManager.getInstance().post(url2, form2,
								registService2, BridgeApplication.FLAG_IDCATD_CHECK);
					}
				}
			}
		});

		// Checked shows the password as plain text, and unchecked masks it again.
		cb_eyes.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if(cb_eyes.isChecked()){
					et_passWord.setTransformationMethod(  
	                        HideReturnsTransformationMethod.getInstance());  
				}else{
					et_passWord.setTransformationMethod(  
                            PasswordTransformationMethod.getInstance());  
				}
			}
		});
	}

	//获取验证码
    public void getCheckCode(){
		// Uses the number the click handler stored in getmobile as a query parameter, so it must
		// run only after that field is set and validated.
		RegistGetCheckCodeService registService1 = new RegistGetCheckCodeService(
				this, BridgeApplication.FLAG_REGIST_CHECKCODE);

		String url1 = BridgeGet.baseUrl
				+ "iData/iForCustomer/interUserInfo.aspx?flag=getcode&mobile=" + getmobile;

		loadControler = RequestManager.getInstance().get(url1, registService1,
				BridgeApplication.FLAG_REGIST_CHECKCODE);

	}

	/**
	 * onTextChanged stores the new text and afterTextChanged, which runs after it, turns the
	 * button black only at exactly 11 characters and gray otherwise.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		private String temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() != 11) {
				bt_checkCode.setTextColor(mContext.getResources().getColor(
						R.color.gray));
			} else {
				bt_checkCode.setTextColor(mContext.getResources().getColor(
						R.color.black));
			}
		}
	};

	public void closeRegist(View view){
		finish();
	}
	
	/**
	 * Each message with what 1 is one tick: from 60 the button shows 59s, 58s and so on,
	 * rescheduling itself a second later until the tick that reaches 0 resets mTimer to 60 and
	 * restores the enabled button and its label.
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mTimer--;
				bt_checkCode.setText(mTimer + "s");
				bt_checkCode.setTextColor(getResources().getColor(R.color.myusername));
				if (mTimer > 0) {
					Message message = countdownHandler.obtainMessage(1);
					countdownHandler.sendMessageDelayed(message, 1000);
					// 1000ms 即1秒钟调用自身
				} else {
					mTimer = 60;
					bt_checkCode.setEnabled(true);
					bt_checkCode.setText("获取验证码");
					bt_checkCode.setTextColor(getResources().getColor(
							R.color.myusername));// 设置颜色
				}
				break;
			}
		};
	};

	@Override
	public void handlerIntent(String result, int actionId) {
		switch (actionId) {
		// Keeps the returned result string, which unlocks submitting, and queues the first
		// countdown tick one second later.
		case 1:
			try {
				JSONObject jsonObject = new JSONObject(result);
				
				mCheckCode = jsonObject.getString("result");//验证码已发送，由服务器校验
				mLoadingDialog.dismiss();
				Toast.makeText(mContext, "验证码已发送至您的手机！", 3000).show();
				
				Message message = countdownHandler.obtainMessage(1);
				countdownHandler.sendMessageDelayed(message, 1000);      // 1000ms
				// 即1秒钟调用自身
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Cases 2 and 3 differ only in their toast; both follow up with an automatic login using
		// the phone and password just submitted.
		case 2:
			Toast.makeText(mContext, "注册成功！！！", Toast.LENGTH_SHORT).show();
			mLoadingDialog.dismiss();
			makeLoginRes();
			
			break;
			
		case 3://IDCARD_CHECK
			Toast.makeText(mContext, "身份验证成功！！！", Toast.LENGTH_SHORT).show();
			mLoadingDialog.dismiss();
			makeLoginRes();
			
			break;
			
		// Reads only the first entry of the result array; an empty array throws JSONException,
		// which is printed and leaves the screen open.
		case 4:
			try {
				JSONObject jsonObject = new JSONObject(result);

				JSONArray ja = jsonObject.getJSONArray("result");

				uidx = ja.getJSONObject(0).getString("uidx");
				
				SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();

				// Stored under uIdx, the same key attentionShop reads back as the user id.
				editor.putString("uIdx", uidx);
				editor.putString("userName", ja.getJSONObject(0).getString("userName"));
				
				editor.commit();
	
		
				//把结果返回给Login
				Intent intent = new Intent(this, Login.class);
				// Finishing right after setResult delivers code 1 to the activity that started
				// this one for a result.
				setResult(1, intent);
				finish();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Reuses getmobile and getpassword from the last submit, so it only makes sense after the
	 * submit handler has filled them.
	 */
	public void makeLoginRes(){
		LoginService loginService = new LoginService(this,
				BridgeApplication.FLAG_LOGIN_ACTION);

		String url1 = BridgeGet.baseUrl
				+ "iData/iForCustomer/interUserInfo.aspx?flag=login2";
		String form1 = "phone=" + getmobile + "&pwd=" + Uri.encode(getpassword);

		loadControler = RequestManager.getInstance().post(url1, form1, loginService,
				BridgeApplication.FLAG_LOGIN_ACTION);
	}

	@Override
	public void handlerIntent(File file, int actionId) {

	}

	@Override
	public void handlerError(String errorMsg, int actionId) {
		// Case 1 restores the code button so the user can retry. The other cases toast the
		// server's errorMessage, and when errorMsg lacks that JSON key the exception is printed
		// and the loading dialog is not dismissed.
		switch (actionId) {
		case 1:
			Toast.makeText(mContext, "获取验证码失败！", Toast.LENGTH_SHORT).show();
			mLoadingDialog.dismiss();
			bt_checkCode.setEnabled(true);
			break;
			
		case 2:
		{
			try {
				mErr = new JSONObject(errorMsg).getString("errorMessage");
				Toast.makeText(mContext, mErr, Toast.LENGTH_SHORT).show();
				mLoadingDialog.dismiss();
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
			
		case 3:
		{
			try {
				mErr = new JSONObject(errorMsg).getString("errorMessage");
				
				Toast.makeText(mContext, mErr, Toast.LENGTH_SHORT).show();
				mLoadingDialog.dismiss();
				
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
			break;
		
			
		case 4:
			try {
				mErr = new JSONObject(errorMsg).getString("errorMessage");
				
				Toast.makeText(mContext, mErr, Toast.LENGTH_SHORT).show();
				mLoadingDialog.dismiss();
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;	
		}
	}
}
