/*
 * Runs Login, Regist and ForgetPassword against the StandInRule server and checks the toasts, the
 * user info saved by userInfo() and the server's request log. Code-based flows follow one order:
 * type the phone, ask for a code, and wait by reflection until the activity's code field is set.
 * Then the test types the code the server issued, which it gets from smsCode. Several tests search
 * the logged requests for the password to prove it was never sent where the log shows it.
 */
package com.example.bridge.fourth.activity;

import static com.example.standin.StandInRule.userInfo;
import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.example.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Login, Regist and ForgetPassword against the stand-in mall server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule public final StandInRule standIn = new StandInRule();

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills in the phone and password and taps login without waiting, so callers wait for a toast
     * or for finishing.
     */
    private static Login login(String phone, String pwd) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.et_name, phone);
        type(login, R.id.et_password, pwd);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    @Test
    public void registersWithTheSmsCodeThenIsLoggedIn() throws Exception {
        final Regist regist = Robolectric.buildActivity(Regist.class).setup().get();
        type(regist, R.id.et_phoneNumber, "13912345678");
        regist.findViewById(R.id.bt_checkCode).performClick();
        // The field is set once the code request has answered, so it serves as the signal to go
        // on.
        waitFor(() -> ReflectionHelpers.getField(regist, "mCheckCode") != null);
        assertEquals("验证码已发送至您的手机！", ShadowToast.getTextOfLatestToast());
        // The code button stays disabled after a code is sent.
        assertFalse(regist.findViewById(R.id.bt_checkCode).isEnabled());

        type(regist, R.id.et_checkCode, standIn.server.smsCode("13912345678"));
        // The password holds a space, an ampersand and a hash, all of which a query string would
        // cut or split.
        type(regist, R.id.et_passWord, "se cret&1#");
        regist.findViewById(R.id.bt_regist).performClick();
        waitFor(regist::isFinishing);

        // On success the activity finishes with result code 1 for its caller.
        assertEquals(1, shadowOf(regist).getResultCode());
        // The new account gets uIdx 2, since user 1 is the phone 13800000001 in the server's data.
        assertEquals("2", userInfo().getString("uIdx", null));
        assertEquals("13912345678", userInfo().getString("userName", null));
        // the password went in request bodies, never in a URL
        assertFalse(standIn.server.requests.toString().contains("cret"));
    }

    @Test
    public void identityCheckSetsThePasswordThenIsLoggedIn() throws Exception {
        // The IDCardTitle extra makes Regist verify an existing phone and set its password, so it
        // ends logged in as user 1.
        final Regist check = Robolectric.buildActivity(Regist.class,
                new Intent().putExtra("IDCardTitle", "身份验证")).setup().get();
        type(check, R.id.et_phoneNumber, "13800000001");
        check.findViewById(R.id.bt_checkCode).performClick();
        waitFor(() -> ReflectionHelpers.getField(check, "mCheckCode") != null);

        type(check, R.id.et_checkCode, standIn.server.smsCode("13800000001"));
        type(check, R.id.et_passWord, "my pass&9");
        check.findViewById(R.id.bt_regist).performClick();
        waitFor(check::isFinishing);
        assertEquals(1, shadowOf(check).getResultCode());
        assertEquals("1", userInfo().getString("uIdx", null));
        assertFalse(standIn.server.requests.toString().contains("pass"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        final Login login = login("13800000001", "wrong-password");
        // The test waits for the exact refusal text, as other toasts may come first.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused login saves no uIdx.
        assertNull(userInfo().getString("uIdx", null));
    }

    @Test
    public void resetsThePasswordThenLogsInWithTheNewOne() throws Exception {
        final ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        type(forget, R.id.et_phoneNumber, "13800000001");
        forget.findViewById(R.id.bt_checkCode).performClick();
        // ForgetPassword keeps its code request state in mGetCheckCode rather than mCheckCode.
        waitFor(() -> ReflectionHelpers.getField(forget, "mGetCheckCode") != null);

        type(forget, R.id.et_checkCode, standIn.server.smsCode("13800000001"));
        type(forget, R.id.et_secretCode, "newpass8");
        type(forget, R.id.et_checksecretCode, "newpass8");
        forget.findViewById(R.id.bt_modify).performClick();
        waitFor(forget::isFinishing);
        assertEquals("修改密码成功！！！", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password shows the server accepted the reset.
        final Login login = login("13800000001", "newpass8");
        waitFor(login::isFinishing);
        assertEquals("您已登陆成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", userInfo().getString("uIdx", null));
        // the reset and the login sent the password in request bodies, never in a URL
        assertFalse(standIn.server.requests.toString().contains("newpass8"));
    }

    @Test
    public void resetCodeIsNotHandedToTheAppAndTheServerRefusesAWrongOne() throws Exception {
        final ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        type(forget, R.id.et_phoneNumber, "13800000001");
        forget.findViewById(R.id.bt_checkCode).performClick();
        waitFor(() -> ReflectionHelpers.getField(forget, "mGetCheckCode") != null);
        String sms = standIn.server.smsCode("13800000001");
        // The field does not hold the SMS code, so only the server can check the code the user
        // types.
        assertNotEquals(sms, ReflectionHelpers.getField(forget, "mGetCheckCode"));

        // Picks a code that surely differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(forget, R.id.et_checkCode, sms.equals("000000") ? "111111" : "000000");
        type(forget, R.id.et_secretCode, "newpass8");
        type(forget, R.id.et_checksecretCode, "newpass8");
        forget.findViewById(R.id.bt_modify).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
    }

    @Test
    public void resetWithTheServerGoneSaysSo() throws Exception {
        final ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        type(forget, R.id.et_phoneNumber, "13800000001");
        forget.findViewById(R.id.bt_checkCode).performClick();
        waitFor(() -> ReflectionHelpers.getField(forget, "mGetCheckCode") != null);

        type(forget, R.id.et_checkCode, standIn.server.smsCode("13800000001"));
        type(forget, R.id.et_secretCode, "newpass8");
        type(forget, R.id.et_checksecretCode, "newpass8");
        // The server stops after the code was issued, so only the modify request fails.
        standIn.server.stop();
        forget.findViewById(R.id.bt_modify).performClick();
        waitFor(() -> "请检查网络是否连接！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
    }

    @Test
    public void loginChecksThePhonePatternAndPasswordLengthBeforeAsking() {
        // A number starting 12 fails the local phone pattern check, before any request.
        Login login = login("12800000001", "123456");
        assertEquals("请输入正确的用户名！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_name, "13800000001");
        // A five-character password is too short and is refused locally.
        type(login, R.id.et_password, "12345");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入正确的密码！", ShadowToast.getTextOfLatestToast());
        // loadControler stays null, so neither refused attempt reached the network.
        assertNull(ReflectionHelpers.getField(login, "loadControler"));
    }

    @Test
    public void registChecksTheCodeItWasSent() throws Exception {
        final Regist regist = Robolectric.buildActivity(Regist.class).setup().get();
        type(regist, R.id.et_phoneNumber, "13912345678");
        type(regist, R.id.et_passWord, "secret1");
        // Registering before a code was asked for is refused locally.
        regist.findViewById(R.id.bt_regist).performClick();
        assertEquals("请获取验证码！", ShadowToast.getTextOfLatestToast());

        regist.findViewById(R.id.bt_checkCode).performClick();
        waitFor(() -> ReflectionHelpers.getField(regist, "mCheckCode") != null);
        String code = standIn.server.smsCode("13912345678");
        // The same trick as in the reset test picks a code that surely differs from the real one.
        type(regist, R.id.et_checkCode, code.equals("000000") ? "111111" : "000000");
        regist.findViewById(R.id.bt_regist).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(regist.isFinishing());
        // nothing was registered
        assertEquals("failure", new BridgeGet().getJson(standIn.server.baseUrl
                + "iData/iForCustomer/interUserInfo.aspx?flag=login2&phone=13912345678&pwd=secret1").getString("flag"));
    }
}
