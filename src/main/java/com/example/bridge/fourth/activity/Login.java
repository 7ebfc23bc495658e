/*
 * Signs a user in with a phone number and password. The login button checks both fields, shows a
 * loading dialog and posts a form body through RequestManager, and a LoginService routes the reply
 * to handlerIntent or handlerError. On success, uidx and userName from the first "result" element
 * are written to the private "user_info" preferences, and then the activity closes. The other
 * links open Regist or ForgetPassword, and a result code of 1 or 2 from a launched Regist also
 * closes this screen.
 */
package com.example.bridge.fourth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.base.BaseActivity;
import com.base.mvc.ServiceListener;
import com.example.bridge.BridgeApplication;
import com.example.bridge.service.LoginService;
import com.example.bridge.utils.BridgeGet;
import com.example.comment.view.ShapeLoadingDialog;
import com.example.microdisk.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements ServiceListener
{
	private String input_name;
	private String input_pwd;
	private String mFlag;
	private String mErr;
	private EditText et_pwd;
	private EditText et_name;
	private TextView tv_regist;
	private TextView tv_forgetPWD;
	private TextView mIDcard_Chedk;
	private Button bt_login;
	private Context mContext;
	private String token;
	private String uidx;
	private String mResult;
	private ShapeLoadingDialog mLoadingDialog;
	private LoadControler loadControler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_my);
		mContext = this;
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		mIDcard_Chedk = (TextView) findViewById(R.id.tv_idcard_check);
		tv_forgetPWD = (TextView) findViewById(R.id.tv_forget);
		bt_login = (Button) findViewById(R.id.bt_login);
		et_name = (EditText) findViewById(R.id.et_name);
		et_pwd = (EditText) findViewById(R.id.et_password);
		mLoadingDialog = new ShapeLoadingDialog(mContext);
		setListener();
	}

	private void setListener()
	{
		// Opens the same Regist activity as the register link, but passes this view's text as the
		// IDCardTitle extra. Both use request code 0.
		mIDcard_Chedk.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Login.this, Regist.class);
				intent.putExtra("IDCardTitle", mIDcard_Chedk.getText().toString());
				Login.this.startActivityForResult(intent, 0);
			}
		});
		tv_forgetPWD.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Login.this, ForgetPassword.class);
				Login.this.startActivity(intent);
			}
		});
		tv_regist.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Login.this, Regist.class);
				Login.this.startActivityForResult(intent, 0);
			}
		});
		bt_login.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				input_name = et_name.getText().toString();
				input_pwd = et_pwd.getText().toString();
				// The phone pattern is the same one ForgetPassword uses: 11 digits starting with
				// 13, 14, 15, 17 or 18. The password only needs 6 or more characters, with no
				// check on its content.
				if (input_name.length() == 0)
				{
					Toast.makeText(mContext, "用户名不能为空！", 3000).show();
				}
				else if (!input_name.matches("^(13|14|15|17|18)\\d{9}$"))
				{
					Toast.makeText(mContext, "请输入正确的用户名！", 3000).show();
				}
				else if (input_pwd.length() < 6)
				{
					Toast.makeText(mContext, "请输入正确的密码！", 3000).show();
				}
				else if (input_name.matches("^(13|14|15|17|18)\\d{9}$") && input_pwd.length() >= 6)
				{
					mLoadingDialog.show();
					// 密码可能含有 & # 等字符，需编码后放入请求体
					String encodedPwd;
					try
					{
						// For example, "a&b#1" becomes "a%26b%231", so the & can't split the form
						// body into an extra field. If UTF-8 were rejected, the raw password would
						// be sent instead.
						encodedPwd = URLEncoder.encode(input_pwd, "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						encodedPwd = input_pwd;
					}
					LoginService loginService = new LoginService(Login.this, BridgeApplication.FLAG_LOGIN);
					// The body is a form-encoded string of phone and pwd. The phone is not
					// encoded, since the pattern lets through only digits.
					loadControler = RequestManager.getInstance().post(
							BridgeGet.baseUrl + "iData/iForCustomer/interUserInfo.aspx?flag=login2", "phone=" + input_name
									+ "&pwd=" + encodedPwd, loginService, BridgeApplication.FLAG_LOGIN);
				}
			}
		});
	}

	/**
	 * 返回按钮点击事件
	 */
	public void back(View v)
	{
		finish();
	}

	@Override
	public void handlerIntent(String result, int actionId)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			mFlag = jsonObject.getString("flag");
			JSONArray ja = jsonObject.getJSONArray("result");
			// Only the first element of the result array is read. An empty array or a missing key
			// throws JSONException, which skips the toast, the preferences write, the dialog
			// dismissal and finish().
			uidx = ja.getJSONObject(0).getString("uidx");
			token = ja.getJSONObject(0).getString("token");
			Toast.makeText(mContext, "您已登陆成功！", 3000).show();
			// 登录成功，保存信息，标志变为已登录状态
			SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
			Editor editor = sp.edit();
			// Only uIdx and userName are saved, and commit() writes them synchronously before the
			// activity finishes.
			editor.putString("uIdx", uidx);
			editor.putString("userName", ja.getJSONObject(0).getString("userName"));
			editor.commit();
			mLoadingDialog.dismiss();
			bt_login.setClickable(true);
			finish();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void handlerIntent(File file, int actionId)
	{

	}

	@Override
	public void handlerError(String errorMsg, int actionId)
	{
		try
		{
			// errorMsg is parsed as JSON carrying errorMessage. If it isn't, the exception is
			// printed and the toast and dialog dismissal are skipped.
			JSONObject jsonObject = new JSONObject(errorMsg);
			mErr = jsonObject.getString("errorMessage");
			Toast.makeText(mContext, mErr, 3000).show();
			mLoadingDialog.dismiss();
			bt_login.setClickable(true);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. Codes 1 and 2 from the launched activity close
		// the login screen, and any other code leaves it open.
		switch (resultCode)
		{
		case 1:
			finish();
			break;
		case 2:
			finish();
			break;
		default:
			break;
		}
	}
}
