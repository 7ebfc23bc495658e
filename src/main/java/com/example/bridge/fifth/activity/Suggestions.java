/*
 * Collects feedback text and a contact, either a QQ number or an email address, checks them, and
 * uploads them with the stored user id on a background thread. The submit listener reads both
 * fields and rejects empty input. It also rejects any contact that passes neither isQQNum nor
 * isEmailAddress. Otherwise it starts a thread that calls BridgeGet.upSuggestions and posts the
 * JSON reply to handler. handler runs on the main thread and closes the screen when the reply's
 * "flag" is "success".
 */
package com.example.bridge.fifth.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：意见反馈
 */
public class Suggestions extends Activity {

    private Context mContext;
    private EditText et_mail;
    private EditText et_suggestion;
    private Button bt_submit;
    private SharedPreferences sp;
    private String suggestion;
    private String mail;
    private final String Tag = "Suggestion";
    /**
     * Read once in onCreate; it stays null when no id is stored, and is passed to the upload as it
     * is.
     */
    private String uidx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_suggestions);
        /**
         * 意见
         */
        et_suggestion = (EditText) findViewById(R.id.et_suggestion);
        /**
         * 邮箱
         */
        et_mail = (EditText) findViewById(R.id.et_mail);
        /**
         * 提交
         */
        bt_submit = (Button) findViewById(R.id.bt_submit);

        uidx = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("uIdx",
                null);

        setListener();
    }

    private void setListener() {
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied into fields so the worker Runnable can read them; a second tap before the
                // reply overwrites them.
                suggestion = et_suggestion.getText().toString();
                mail = et_mail.getText().toString();
                // The empty check must come first, because isQQNum alone accepts "" (the pattern
                // [0-9]* matches zero digits).
                if (suggestion.isEmpty()||mail.isEmpty()) {
                    Toast.makeText(mContext,"请把信息填写完整！",Toast.LENGTH_SHORT).show();
                } else if (!isValid(mail)) {
                    Toast.makeText(mContext,"QQ号或emial地址不正确，请重新输入。。。",Toast.LENGTH_SHORT).show();
                }else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The network call runs off the main thread; its result, which may be
                            // null, goes to handler instead of touching views here.
                            JSONObject jsonObject = new BridgeGet().upSuggestions(uidx, suggestion, mail);
                            Message message = handler.obtainMessage();
                            message.obj = jsonObject;
                            handler.sendMessage(message);
                        }
                    }).start();
                    }
                }
        });
    }
    /**
     * Handler
     */
    Handler handler = new Handler() {
        // Created during activity construction on the main thread, so handleMessage runs where
        // views and toasts may be used.
        @Override
        public void handleMessage(Message msg) {
            JSONObject jo = (JSONObject) msg.obj;
            // A null reply shows nothing, and the screen stays open so the user can submit again.
            if (jo != null) {
                try {
                    // "flag" must equal "success" exactly, and any other value shows a generic
                    // failure toast; a missing key throws JSONException, which is caught below
                    // without a toast.
                    if (jo.getString("flag").equals("success")) {
                        Toast.makeText(mContext, jo.getString("result"), 3000).show();
                        Suggestions.this.finish();

                    } else {
                        Toast.makeText(mContext,"提交失败",3000).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Shows result in a dialog and closes the screen on confirm only when result equals "提交成功",
     * ignoring case.
     */
    public void showDialog(final String result) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("温馨提示");
        builder.setMessage(result);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (result.equalsIgnoreCase("提交成功")) {
                    Suggestions.this.finish();
                }
            }
        });
        builder.create().show();
    }

    public void closeSuggestions(View v) {
        finish();
    }

    /**
     *
     *获得关于问题和建议邮箱是否合法的标志
     */
    public   boolean isEmailAddress(String email) {
        String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     *验证qq号码是正确
     */
    public   boolean isQQNum(String qq) {
        // matches() needs the whole string to be digits, so "12345" passes and "12a" fails.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(qq);
        return m.matches();
    }

    public boolean isValid(String str) {
        // A contact is accepted if either check passes, so any all-digit string counts as valid.
        if (isQQNum(str) || isEmailAddress(str)) {
            return true;
        } else {
            return false;
        }
    }
}
