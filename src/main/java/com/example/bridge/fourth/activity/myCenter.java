/*
 * Shows and edits a user profile. At creation it reads "uIdx" from the "user_info" preferences
 * and, if the network is up, fetches the member record on a worker thread; the handler then fills
 * the form through setInfoFromHttp. The birthday label opens a date dialog that keeps str_date in
 * step with the picker, and the finish label collects every field and posts it on another thread.
 * Tapping the avatar offers camera or gallery; both go through the system crop activity, and the
 * cropped bitmap is saved and then uploaded by toUploadFile. Every worker thread reports back
 * through mHandler using the what codes, so all view updates run on the main thread.
 */
package com.example.bridge.fourth.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bridge.utils.BridgeGet;
import com.example.bridge.utils.CircularImage;
import com.example.bridge.utils.uploadUtil;
import com.example.microdisk.R;
import com.quavonix.UilTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class myCenter extends Activity implements OnClickListener{

	/**
	 * Avatar view; it is replaced by the cropped bitmap only after the server reports a successful
	 * upload.
	 */
	private CircularImage mCircularImage;

	// 对话框
	private Dialog mDialog;

	// 照相
	private Button mCameraBtn;
	// 从图库选择
	private Button mPictureBtn;
	// 取消
	private Button mCancelBtn;
	private Context mContext;
	private static final String TAG = "uploadImage";
	/**
	 * Cropped bitmap taken from the crop result, kept so it can be shown when the upload succeeds
	 * and recycled in onDestroy.
	 */
	private Bitmap mPhoto;

	private ProgressDialog mProgressDialog;
	private Button mModify_Btn = null;              // 修改信息按钮

	private SharedPreferences sp;
	// 获取信息
	private final int GET_USERINFO_FROM_HTTP = 1001;
	// 上传修改后的用户信息
	private final int UPLOAD_USERINFO_TO_HTTP = 1002;

	// 请求码
	private final int PICK_PICTURE_REQUESTCODE = 100;
	/**
	 * Codes 100 to 102 tag startActivityForResult requests for onActivityResult, while 103 and
	 * 104, together with 1001 and 1002, are message codes read only by mHandler.
	 */
	private final int CAMERA_REQUESTCODE = 101;
	private final int CROP_REQUESTCODE = 102;
	private final int UPLOAD_HEADIMAGE_SUCCESS = 103;
	private final int UPLOAD_HEADIMAGE_FAITURE = 104;

	// 选择图片后该图片所在的地址
	private String mPicPath = "";
	/**
	 * Endpoint that toUploadFile posts the avatar file to, built from BridgeGet.baseUrl when the
	 * activity is constructed.
	 */
	private final String mPostUrl = BridgeGet.baseUrl+"iData/iForCustomer/interUserInfo.aspx?";
	private EditText et_name;
	private EditText et_phone;
	private EditText et_idCard;
	private EditText et_carNumber;
	private EditText et_email;
	private RadioButton  rb_sex;
	private RadioButton  rb_child;
	private RadioGroup rg_sex;
	private RadioGroup rg_child;
	private TextView tv_birthday;

	/**
	 * Birthday dialog, built on the first tap and reused afterwards, so the picker keeps the last
	 * date it was set to.
	 */
	private Dialog dialog;
    private TextView tv_upload;
    /**
     * User id read from preferences; when it is null no profile fetch is started.
     */
    private String  str_uidx;
    private String str_name;
    /**
     * Birthday as yyyy-MM-dd. It is set by setInfoFromHttp, changed live by the picker, restored
     * on cancel and sent by the finish button.
     */
    private String str_date;
    private String str_sex;
    private String str_phone;
    private String str_idCard;
    private String str_carNumber;
    private String str_email;

    private String str_photo;
    private ImageView mBackImg;
    private String str_child;
    private String str_birthday;
    private String headerImgUrl = null;

    /**
     * mContext must be set before initView, which uses it for preferences and toasts; setListener
     * runs after initView because it needs the looked-up views.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_mycenter);

		initView();
		setListener();

		mProgressDialog = new ProgressDialog(this);
	}

	private void setListener() {

		// 设置生日按钮监听器
		tv_birthday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first tap inflates and wires the dialog; later taps just show the
				// stored one.
				if(dialog==null){
					LayoutInflater inflater = LayoutInflater.from(mContext);

					// 引入窗口配置文件
					View parentView = inflater.inflate(R.layout.dialog_calendar, null);

					// 日历窗口的布局和控件
					LinearLayout ll = (LinearLayout) parentView.findViewById(R.id.ll_hide);
					DatePicker dpPicker = (DatePicker) parentView.findViewById(R.id.dpPicker);
					Button btn_cancle = (Button) parentView.findViewById(R.id.btn_cancle);
					Button btn_sure = (Button) parentView.findViewById(R.id.btn_sure);


					// When the label shows the default date, the picker starts at year 2000, month
					// 0 and day 1, because DatePicker months are zero-based. Otherwise str_date is
					// parsed.
					if(tv_birthday.getText().toString().equals("2000-01-01")){
						dpPicker.init(2000,0,1, new OnDateChangedListener() {

							@Override
							public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// 记录选择的日期
								Calendar c = Calendar.getInstance();

								// Calendar also takes a zero-based month, so year 1990,
								// monthOfYear 4 and day 9 format as "1990-05-09".
								c.set(year, monthOfYear, dayOfMonth);
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

								str_date = format.format(c.getTime());
							}
						});
					}else{
						// "1990-05-09" splits into y=1990, m=5, d=9, and m-1 turns this back into
						// the picker's zero-based month 4.
						String[] date = str_date.split("-");
						int y = Integer.parseInt(date[0]);
						int m = Integer.parseInt(date[1]);
						int d = Integer.parseInt(date[2]);
						dpPicker.init(y,m-1,d,new OnDateChangedListener() {

							@Override
							public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// 记录选择的日期
								Calendar c = Calendar.getInstance();

								c.set(year, monthOfYear, dayOfMonth);
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

								str_date = format.format(c.getTime());
							}
						});
					}

					dialog = new Dialog(mContext, R.style.dialog_calendar);    // 窗口
					//背景布局（ll）是Dialog窗口又一级布局，他的长宽属性遵循父布局
					ViewGroup parent = (ViewGroup)ll.getParent();
					if(parent != null){
						parent.removeAllViews();
					}
					dialog.setContentView(ll);
					dialog.show();

					// A touch outside also cancels the dialog, so it reaches the cancel listener
					// below just as the cancel button does.
					dialog.setCanceledOnTouchOutside(true);   // 设置点击窗口之外的地方关闭窗口
					Window window = dialog.getWindow();

					WindowManager.LayoutParams params = window.getAttributes();
					params.gravity = Gravity.CENTER;           // 设置窗口显示在屏幕中间
					window.setAttributes(params);

					//取消日历
					btn_cancle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					// 取消（按钮、返回键或点击窗口外）时放弃选择器中的日期
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface d) {
							// Resets str_date to the confirmed label text, so a date scrolled to
							// but not confirmed is never sent by the finish button.
							str_date = tv_birthday.getText().toString();
						}
					});
					//确定日历
					btn_sure.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Only this button keeps the picked date: a cancel puts str_date back to
							// the label's date, and the finish button sends str_date.
							tv_birthday.setText(str_date);
						}
					});
				}else{
					dialog.show();
				}
			}
		});

		// 设置头像按钮监听器
		mCircularImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//   从相机或者文件夹选择图片.
				showDialog();
			}

		});

		mBackImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});

		// 设置RadioGroup监听器 性别
		rg_sex.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb_sex and str_sex follow each change here, but the finish button recomputes
				// str_sex from the checked id anyway.
				rb_sex = (RadioButton)rg_sex.findViewById(checkedId);
					switch (checkedId) {
						case R.id.rb_man:
							str_sex = "男";
							break;
						case R.id.rb_woman:
							str_sex = "女";
							break;
						default:
							str_sex = "男";
							break;
					}
			}
		});

		// 设置RadioGroup监听器  是否有子女
		rg_child.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// As with sex, str_child is set here but recomputed from the group on finish.
				rb_child = (RadioButton)rg_child.findViewById(checkedId);
				switch (checkedId) {
					case R.id.rb_yes:
						str_child = "有";
						break;

					case R.id.rb_no:
						str_child = "无";
						break;

					case R.id.rb_secret:
						str_child = "保密";
						break;
					default:
						str_child = "有";
						break;
				}
			}
		});

		// 设置修改按钮
		mModify_Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Makes the phone field editable; toUploadFile also reads this field when an
				// avatar is uploaded.
				et_phone.setEnabled(true);

				Toast.makeText(mContext, "请重新确认手机是否正确！", Toast.LENGTH_SHORT).show();

			}
		});

		// 设置完成按钮
		tv_upload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Preferences are read again on each tap, so a uIdx stored after the activity
				// opened is still picked up.
				SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				str_uidx = sp.getString("uIdx", null);

				str_name = et_name.getText().toString();
				str_phone = et_phone.getText().toString();
				str_idCard = et_idCard.getText().toString();
				str_carNumber = et_carNumber.getText().toString();
				str_email = et_email.getText().toString();

				// The values are taken from the groups' checked ids rather than from the
				// listeners, because the defaults checked in initView fire no listener. A checked
				// id other than rb_yes or rb_no sends the secret value, and any id other than
				// rb_man sends the female value.
				if(rg_child.getCheckedRadioButtonId()==R.id.rb_yes){
					str_child = "有";
				}else if(rg_child.getCheckedRadioButtonId()==R.id.rb_no){
					str_child = "无";
				}else{
					str_child = "保密";
				}
				if(rg_sex.getCheckedRadioButtonId()==R.id.rb_man){
					str_sex = "男";
				}else{
					str_sex = "女";
				}


				if(!BridgeGet.isNetworkAvailable(mContext)){
					Toast.makeText(mContext, "网络不可用，请检测或连接网络", Toast.LENGTH_SHORT).show();
				}else{
					// The network call runs off the main thread, and its result, possibly null,
					// reaches mHandler as UPLOAD_USERINFO_TO_HTTP.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 修改信息提交数据
							BridgeGet get = new BridgeGet();
							// str_date here is the birthday last confirmed or loaded, not the
							// label text.
							JSONObject jsonObject = get.uploadUserMsg(str_uidx, str_photo, str_name, str_sex, str_date, str_phone, str_idCard, str_child, str_email);
							Message msg = mHandler.obtainMessage();
							msg.what = UPLOAD_USERINFO_TO_HTTP;
							msg.obj = jsonObject;
							mHandler.sendMessage(msg);
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Looks up the views, checks default radio buttons, then starts the profile fetch if a user id
	 * is stored.
	 */
	private void initView() {
		// 获取时间控件
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_upload = (TextView) findViewById(R.id.tv_finish);
		mCircularImage = (CircularImage) findViewById(R.id.ci_myPhoto);
		mCircularImage.setImageResource(R.drawable.my_photo);
		mBackImg = (ImageView) findViewById(R.id.iv_back);

		// 获取编辑框
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phoneNumber);
		et_idCard = (EditText) findViewById(R.id.et_idNumber);
		et_carNumber = (EditText) findViewById(R.id.et_driverNumber);
		et_email = (EditText) findViewById(R.id.et_mail);

		// 获取性别表单
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		rg_child = (RadioGroup) findViewById(R.id.rg_child);

		// These checks run before setListener registers the group listeners, so they fire none,
		// and str_sex and str_child stay null until later.
		rg_sex.check(R.id.rb_man);
		rg_child.check(R.id.rb_yes);
		rb_sex = (RadioButton)rg_sex.findViewById(rg_sex.getCheckedRadioButtonId());
		rb_child = (RadioButton)rg_child.findViewById(rg_child.getCheckedRadioButtonId());

		SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);

		mModify_Btn = (Button)findViewById(R.id.modify_btn);
		str_uidx = sp.getString("uIdx", null);

		// With no stored id the form keeps these defaults and str_date stays null.
		if(str_uidx!=null){
			if(!BridgeGet.isNetworkAvailable(mContext)){
				Toast.makeText(mContext, "网络不可用，请检测或连接网络", Toast.LENGTH_SHORT).show();
			}else{
				// 获取用户信息
				new Thread(new Runnable() {
					@Override
					public void run() {
						BridgeGet get = new BridgeGet();
						// 请求参数 String str_uidx
						JSONObject jsonObject = get.getMemberInfo(str_uidx);
						Message msg = mHandler.obtainMessage();
						msg.what = GET_USERINFO_FROM_HTTP;
						msg.obj = jsonObject;
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		}

	}

	// 关闭窗口
	public void closeEditMsg(View v) {
		// Finishes the activity; the View parameter gives it the signature of a click handler.
		finish();
	}

	/**
	 * 将服务器获取到的数据显示在EditView中
	 * @param jsonArray
	 */
	public void setInfoFromHttp(JSONArray jsonArray){
		// Reads only the first element of the result array. A missing key throws JSONException,
		// which is logged, and the fields after that key stay unfilled.
		try {

			// 写入用户昵称
			et_name.setText(jsonArray.getJSONObject(0).getString("nickName"));
			// 生日
			Log.i("===生日textview===", jsonArray.getJSONObject(0).getString("birthday")+"");
			// An empty birthday becomes "2000-01-01", which also sends the date dialog down its
			// default branch.
			if(jsonArray.getJSONObject(0).getString("birthday").equals("")){
				str_date = "2000-01-01";
				tv_birthday.setText(str_date);
			}else{
				str_date = jsonArray.getJSONObject(0).getString("birthday");
				tv_birthday.setText(str_date);
			}

			// 写入用户电话号码
			et_phone.setText(jsonArray.getJSONObject(0).getString("phone"));

			// 写入用户身份证号
			et_idCard.setText(jsonArray.getJSONObject(0).getString("IDCard"));

			// 写入用户驾驶证号
			et_carNumber.setText(jsonArray.getJSONObject(0).getString("carNumber"));

			// 写入用户邮箱
			et_email.setText(jsonArray.getJSONObject(0).getString("email"));

			// 写入用户性别
			if(jsonArray.getJSONObject(0).getString("gender").equalsIgnoreCase("男")){
				// These check calls run after setListener, so unlike the initView defaults they
				// fire the group listeners and update str_sex and str_child.
				rg_sex.check(R.id.rb_man);
			}else{
				rg_sex.check(R.id.rb_woman);
			}

			// 写入用户是否有子女
			if(jsonArray.getJSONObject(0).getString("isChild").equalsIgnoreCase("有")){
				// Only the yes and no values map to their own buttons; any other value checks the
				// secret button.
				rg_child.check(R.id.rb_yes);
			}else if(jsonArray.getJSONObject(0).getString("isChild").equalsIgnoreCase("无")){
				rg_child.check(R.id.rb_no);
			}else{
				rg_child.check(R.id.rb_secret);
			}

			// 设置头像
			if(!jsonArray.getJSONObject(0).getString("headerImg").isEmpty()){
				// The server sends a relative file name, which is appended to baseUrl plus
				// "upload/" and loaded with UilTool, showing a placeholder drawable until it
				// loads.
				headerImgUrl = BridgeGet.baseUrl + "upload/"+ jsonArray.getJSONObject(0).getString("headerImg");
				UilTool.disPlay(headerImgUrl, mCircularImage, R.drawable.load_before_logo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a server message in a dialog. Pressing OK closes the activity only when the message
	 * equals the success text checked below, compared ignoring case.
	 */
	public void showDialog(final String result){

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("温馨提示");
		builder.setMessage(result);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(result.equalsIgnoreCase("更新成功")){
					finish();
				}

			}
		});

		builder.create().show();

	}

	/*调用摄像头和相册*/
	@Override
	public void onClick(View v) {
		// Handles the three buttons of the avatar chooser; showDialog() registers this activity as
		// their listener.
		switch (v.getId()) {
			case R.id.camera_btn:
				openCamera();
				break;

			case R.id.picture_btn:
				pickPicture();
				break;

			case R.id.cancel:
				mDialog.dismiss();
				break;
			default:
				break;
		}
	}

	private void pickPicture() {
		// The gallery result comes back as PICK_PICTURE_REQUESTCODE with a content URI in the
		// returned intent.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
		photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(photoPickerIntent, PICK_PICTURE_REQUESTCODE);
	}

	// 调用系统照相功能返回图片
	private void openCamera() {

		// No output file extra is set, so the camera returns only a thumbnail bitmap in the "data"
		// extra, which onActivityResult writes to PHOTO_FILE_NAME. The URI here is only logged.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Log.e(TAG, "in the openCamera the file is " + Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)).toString());
		startActivityForResult(intent, CAMERA_REQUESTCODE);
	}

	private final static String PHOTO_FILE_NAME = "head.jpg";
	/**
	 * Writes the cropped bitmap as a JPEG at quality 85, stores its path in mPicPath and starts
	 * the upload. It returns the file URI, or null if writing fails. With the directory at
	 * <storage>/head, the file path is that path plus ".jpg", for example <storage>/head.jpg.
	 */
	private Uri saveBitmap(Bitmap bm) {
		Uri uri = null;
		//指定存储路径，这里指定的是SD卡根目录下head文件夹
		File tmDir = new File(Environment.getExternalStorageDirectory() + "/head");
		//如果指定目录没有文件夹则新建一个
		if (!tmDir.exists()) {
			tmDir.mkdir();
		}
		//文件路径为该文件夹路径加上.jpg
		File img = new File(tmDir.getAbsolutePath()+".jpg");
		Log.e(TAG, "the save img of path is ..." + img.toString());
		try
		{

			FileOutputStream fos = new FileOutputStream(img);
			bm.compress(Bitmap.CompressFormat.JPEG, 85, fos);//100表示不进行压缩，70表示压缩率为30%
			fos.flush();
			fos.close();
			mPicPath = img.getAbsolutePath();
			Log.e(TAG,"the filename is ...." + mPicPath);

			//保存的时候，将该图片上传到服务器
			if (mPicPath != null) {
				// toUploadFile shows the progress dialog on this thread and does the network work
				// on its own thread.
				toUploadFile();
			}
			uri = Uri.fromFile(img);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return uri;
	}

	// 显示获取图片方式
	private void showDialog() {
		// 获取布局
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		// 从相机
		mCameraBtn = (Button) view.findViewById(R.id.camera_btn);
		// 从图库
		mPictureBtn = (Button) view.findViewById(R.id.picture_btn);
		// 取消
		mCancelBtn = (Button) view.findViewById(R.id.cancel);
		// 监听
		mCameraBtn.setOnClickListener(this);
		mPictureBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		// dialog风格
		mDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		// Each avatar tap builds a new chooser dialog, and mDialog always points to the most
		// recent one.
		mDialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Offsets the window by the full display height, pushing it toward the bottom edge; the
		// width below lets the buttons span the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = LayoutParams.FILL_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// Applies the edited attributes through the dialog's window callback.
		mDialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}

	// ////////////////////////////////////////////
	// Callbacks
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled camera, gallery or crop activities return no intent, so they stop here, before
		// super.onActivityResult.
		if (data == null) return;
		switch (requestCode)
		{
			case PICK_PICTURE_REQUESTCODE:
				// 从相册返回的数据
				if (data != null) {
					// 得到图片的全路径
					Uri uri = data.getData();
					// Looks up the file path in the MediaStore DATA column; mPicPath is later
					// overwritten by saveBitmap after cropping.
					String[] proj = { MediaStore.Images.Media.DATA };
					//好像是android多媒体数据库的封装接口，具体的看Android文档
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					if (cursor != null) {
						//按我个人理解 这个是获得用户选择的图片的索引值
						int column_index = cursor.getColumnIndexOrThrow(proj[0]);
						//将光标移至开头 ，这个很重要，不小心很容易引起越界
						cursor.moveToFirst();
						//最后根据索引值获取图片路径
						mPicPath = cursor.getString(column_index);
						Log.e("MainActivity","the mPicPath is ..." + mPicPath);
						cursor.close();
					}
				}

				// The crop is started with the original content URI, whether or not the cursor
				// query returned a row.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUESTCODE:

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// The camera thumbnail is written at quality 100 to PHOTO_FILE_NAME in the
					// storage root, and that file's URI is passed to the crop.
					File temp = new File(Environment.getExternalStorageDirectory() + "/" + PHOTO_FILE_NAME);
					//获取照相返回的数据
					//并保存到指定的文件
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");

					FileOutputStream fout = null;
					try
					{
						fout = new FileOutputStream(temp);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					} finally {
						try {
							if (fout != null) {
								fout.flush();
								fout.close();
							}
							// The thumbnail is recycled once written, because from here on only
							// the file is used.
							bitmap.recycle();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					Log.e(TAG, "in camera onactivityresult the temp file is " + temp.toString());
					startPhotoZoom(Uri.fromFile(temp));
				} else {
					// When external storage is not mounted, the camera result is dropped without
					// cropping.
					return;
				}
				break;

			case CROP_REQUESTCODE:
				//在startPhotoZoom回调的地方进行
				// 让刚才选择裁剪得到的图片显示在界面上
				if (data != null) {
					// Because the crop request sets return-data, the cropped bitmap arrives in
					// this intent's extras.
					setPicToView(data);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调用类库自带的图片剪切方法
	 * convenient for rounded image，you should set the width and height equal
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri)
	{
		// Asks the crop activity for a square 300 by 300 image returned inline rather than as a
		// file; the result arrives as CROP_REQUESTCODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪行为
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_REQUESTCODE);
	}

	/**
	 * 保存裁剪后的图片并上传到服务器
	 * @param picdata
	 */
	private void setPicToView(Intent picdata)
	{
		// Without extras nothing is saved or uploaded, and mPhoto keeps its previous value.
		Bundle extras = picdata.getExtras();
		if (extras != null)
		{
			mPhoto = extras.getParcelable("data");
			saveBitmap(mPhoto);
		}
	}

	/**
	 * 上传图片到服务器
	 */
	private void toUploadFile()
	{
		// The progress dialog is shown before the network check and is dismissed again if the
		// network is unavailable.
		mProgressDialog.setMessage("正在上传文件...");
		mProgressDialog.show();

		final uploadUtil uploader = uploadUtil.getInstance();

		// 要传递的参数
		Map<String, String> params = new HashMap<String, String>();
		// Besides the file, the request carries the "PerfectInfo" flag, the stored user id and the
		// phone number as it currently stands in the field.
		params.put("flag", "PerfectInfo");
		params.put("uidx",str_uidx);
		params.put("phonenumber",et_phone.getText().toString());

		if(!BridgeGet.isNetworkAvailable(mContext)){
			Toast.makeText(mContext, "网络不可用，请检测或连接网络", Toast.LENGTH_SHORT).show();
			mProgressDialog.dismiss();
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject jsonObject = null;
					// 上传参数：文件，文件字段名，上传地址，附加参数
					jsonObject = uploader.toUploadFile(new File(mPicPath), "img", mPostUrl,params);

					// 通过mHandler发送结果，回到主线程处理
					try {
						// A "failure" flag sends errorMessage as code 104, and any other flag
						// sends result as code 103. If a key is missing, JSONException is logged
						// and no message is posted.
						if(jsonObject.getString("flag").equalsIgnoreCase("failure")){
							String result = jsonObject.getString("errorMessage");

							Message msg = mHandler.obtainMessage();
							msg.what = UPLOAD_HEADIMAGE_FAITURE;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}else {
							String result = jsonObject.getString("result");

							Message msg = mHandler.obtainMessage();
							msg.what = UPLOAD_HEADIMAGE_SUCCESS;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 接收异步消息，处理操作
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_USERINFO_FROM_HTTP:
					// 得到用户信息，写到输入框
					JSONObject obj = (JSONObject) msg.obj;
					// A null response, for example a failed fetch, is ignored without any message
					// to the user.
					if (obj != null) {
						try {
							// 获取服务器数据包
							String flag = obj.getString("flag");
							Log.i("===编辑信息结果===", flag+"==="+obj);
							// 成功提示
							if (flag.equalsIgnoreCase("success")) {

								JSONArray jsonArray = obj.getJSONArray("result");
								// 显示用户信息
								setInfoFromHttp(jsonArray);
							} else {
								Toast.makeText(mContext, "获取信息失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case UPLOAD_HEADIMAGE_SUCCESS:
					//进度条关闭，关闭窗口
					String result = (String) msg.obj;
					mProgressDialog.dismiss();

					// The chooser dialog stays open during the upload and is closed here, whatever
					// the outcome.
					if (mDialog != null) {
						mDialog.dismiss();
					}

					// Only a successful upload shows the new bitmap; on failure the avatar keeps
					// its previous image.
					if (mPhoto != null) {
						// 显示截取的图片
						mCircularImage.setImageBitmap(mPhoto);
					}
					showDialog(result);
					break;
				case UPLOAD_HEADIMAGE_FAITURE:
					//进度条关闭，关闭窗口
					String result1 = (String) msg.obj;
					mProgressDialog.dismiss();

					if (mDialog != null) {
						mDialog.dismiss();
					}
					showDialog(result1);
					break;
				case UPLOAD_USERINFO_TO_HTTP:
					// 修改后的数据
					JSONObject object = (JSONObject) msg.obj;
					if(object != null){
						try {
							String flag = object.getString("flag");
							// Both outcomes are shown through showDialog, and only the success
							// text then closes the activity.
							if(flag.equalsIgnoreCase("failure")){
								String result2 = object.getString("errorMessage");

								showDialog(result2);
							}else{
								String result2 = object.getString("result");

								showDialog(result2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the cropped bitmap's memory when the activity is destroyed and drops the
        // reference.
        if (mPhoto != null)
        {
            mPhoto.recycle();
            mPhoto = null;
        }
        // 通知系统回收
        System.gc();
    }

}
