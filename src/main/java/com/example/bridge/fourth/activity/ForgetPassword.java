/*
 * Lets a user reset a password by phone. The code button checks the number, fetches a verification
 * code on a background thread and starts a 60-second countdown. The modify button checks the code
 * and both password fields before posting them. The code reply and the reset reply come back as
 * JSONObject messages to the two Handlers, which update fields and views on the activity's thread.
 * mGetCheckCode links the two steps: it is set only when the code request returns flag "success",
 * and the reset button refuses to go on while it is null. handler02 serves both the countdown
 * ticks (what == 1) and the reset reply.
 */
package com.example.bridge.fourth.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.bridge.utils.BridgeGet;
import com.example.bridge.utils.IOAuthCallBack;
import com.example.bridge.utils.xUtilsPost;
import com.example.microdisk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends Activity
{
	private EditText mEt_PhoneNum;// 手机
	private EditText mEt_Checkcode;// 输入验证码
	private EditText mEt_secretCode;// 设置密码
	private EditText mEt_CheckSecretCode;// 确认密码
	private Button mBtncheckCode;// 获取验证码
	private Button mBtnmodify;// 设置并修改密码
	private ImageView mBackImg;// 返回按钮

	private String mPhonenum;
	private String mCheckcode;
	private String mGetCheckCode;
	private String mPassword;
	private String mTwoPwd;

	private String mFlag;
	private String mErr;

	private Context mContext;
	/**
	 * Seconds left in the resend countdown. handler02 lowers it by one on each tick and sets it
	 * back to 60 when it reaches 0.
	 */
	private int mTimer = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		mContext = this;
		mEt_PhoneNum = (EditText) findViewById(R.id.et_phoneNumber);
		mEt_Checkcode = (EditText) findViewById(R.id.et_checkCode);
		mEt_secretCode = (EditText) findViewById(R.id.et_secretCode);
		mEt_CheckSecretCode = (EditText) findViewById(R.id.et_checksecretCode);
		mBtncheckCode = (Button) findViewById(R.id.bt_checkCode);
		mBtnmodify = (Button) findViewById(R.id.bt_modify);
		mBackImg = (ImageView) findViewById(R.id.iv_back);

		setListener();
	}

	private void setListener()
	{
		mBackImg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		mBtncheckCode.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPhonenum = mEt_PhoneNum.getText().toString();
				// A blank number and a number failing the pattern each get their own toast. The
				// pattern accepts exactly 11 digits starting with 13, 14, 15, 17 or 18, so
				// "13812345678" passes and "12812345678" fails.
				if (mPhonenum.length() == 0)
				{
					Toast.makeText(mContext, "请输入手机号", 3000).show();
				}

				else if (!mPhonenum.matches("^(13|14|15|17|18)\\d{9}$"))
				{
					Toast.makeText(mContext, "请输入正确的手机号", 3000).show();
				}
				else if (mPhonenum.matches("^(13|14|15|17|18)\\d{9}$"))
				{
					mBtncheckCode.setTextColor(getResources().getColor(R.color.myusername));
					getCheckCode();
					// The first tick is queued one second out. The button is disabled so the
					// countdown can't be started again while ticks are pending.
					Message message = handler02.obtainMessage(1);
					handler02.sendMessageDelayed(message, 1000);
					mBtncheckCode.setEnabled(false);
				}
			}
		});

		mBtnmodify.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only handler01 fills mGetCheckCode, after a successful code request, so this
				// blocks a reset before any code has been sent.
				if (mGetCheckCode == null)
				{
					Toast.makeText(mContext, "请先获取验证码！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					mCheckcode = mEt_Checkcode.getText().toString();
					mPassword = mEt_secretCode.getText().toString();
					mTwoPwd = mEt_CheckSecretCode.getText().toString();
					if (mCheckcode.length() == 0)
					{
						Toast.makeText(mContext, "请输入验证码！", 3000).show();
					}
					else if (mPassword.length() == 0)
					{
						Toast.makeText(mContext, "请输入密码！", 3000).show();
					}
					else if (mPassword.length() < 6)
					{
						Toast.makeText(mContext, "请输入至少6位的密码", 3000).show();
					}
					else if (mTwoPwd.length() == 0)
					{
						Toast.makeText(mContext, "请输入确认密码", 3000).show();
					}
					else if (mTwoPwd.length() != mPassword.length())
					{
						Toast.makeText(mContext, "输入密码不一致，请重新输入", 3000).show();
					}
					else if (mTwoPwd.equals(mPassword))
					{

						// The reply is parsed to JSON and sent to handler02 as a message with what
						// 0. It therefore skips the countdown case and reaches the flag check. A
						// reply that isn't valid JSON is only printed, and the user sees nothing.
						new xUtilsPost().modify(mPhonenum, mCheckcode, mPassword, mTwoPwd, new IOAuthCallBack()
						{
							@Override
							public void getIOAuthCallBack(String result)
							{
								try
								{
									JSONObject jsonObject = new JSONObject(result);
									Message msg = handler02.obtainMessage();
									msg.obj = jsonObject;
									handler02.sendMessage(msg);
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						});
					}
					else
					{
						// Reached when both passwords have the same length but different content,
						// such as "abcdef" and "abcdeg". Passwords of different lengths were
						// caught by the earlier branch.
						Toast.makeText(mContext, "输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 获取验证码
	 */

	public void getCheckCode()
	{
		// The request runs off the UI thread. A null reply sends no message, so mGetCheckCode
		// stays null and the reset button stays blocked.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject jsonObject = new BridgeGet().getModifyCheckCode(mPhonenum);
				if (jsonObject != null)
				{
					Message msg = handler01.obtainMessage();
					msg.obj = jsonObject;
					handler01.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the activity. handleMessage can therefore touch views and fields directly.
	 */
	Handler handler01 = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			JSONObject object = (JSONObject) msg.obj;
			if (object != null)
			{
				try
				{
					mFlag = object.getString("flag");
					if (mFlag.equals("success"))
					{
						Toast.makeText(mContext, "验证码已发送至您的手机！", 3000).show();
						mGetCheckCode = object.getString("result");// 验证码已发送，由服务器在重置时校验
					}
					else
					{
						Toast.makeText(mContext, "获取验证码失败！", 3000).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 获取验证码定时器，并处理修改密码的结果
	 */
	Handler handler02 = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// The count drops before it is shown. Starting from 60, the first tick shows
				// "59s", and the sixtieth sets "0s" and then at once restores the label and
				// re-enables the button, about 60 seconds after the click.
				mTimer--;
				mBtncheckCode.setText(mTimer + "s");
				mBtncheckCode.setTextColor(getResources().getColor(R.color.myusername));
				if (mTimer > 0)
				{
					Message message = handler02.obtainMessage(1);
					handler02.sendMessageDelayed(message, 1000);
				}
				else
				{
					mTimer = 60;
					mBtncheckCode.setEnabled(true);
					mBtncheckCode.setText("获取验证码");
					mBtncheckCode.setTextColor(getResources().getColor(R.color.myusername));

				}
				break;
			}
			// Countdown ticks carry no obj, so this part acts only on the reset reply posted from
			// the modify callback. On "success" the screen closes; otherwise the server's
			// errorMessage is shown.
			JSONObject object = (JSONObject) msg.obj;
			if (object != null)
			{
				try
				{
					mFlag = object.getString("flag");
					if (mFlag.equals("success"))
					{
						Toast.makeText(mContext, "修改密码成功！！！", 3000).show();
						finish();
					}
					else
					{
						mErr = object.getString("errorMessage");
						Toast.makeText(mContext, mErr, 3000).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Public with a single View parameter, which is the signature Android needs for a method named
	 * in a layout's android:onClick attribute.
	 */
	public void closeForgetPWD(View v)
	{
		finish();
	}

	/**
	 * 手机输入实时监听
	 */
	TextWatcher textWatcher = new TextWatcher()
	{
		private String temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			temp = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (temp.length() != 11)
			{
				mBtncheckCode.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
			else
			{
				mBtncheckCode.setTextColor(mContext.getResources().getColor(R.color.black));
			}

		}
	};

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
}
