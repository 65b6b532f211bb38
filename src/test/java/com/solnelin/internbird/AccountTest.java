/*
 * Drives the account screens as a user would: it starts an activity, types into its fields and
 * clicks its views, then checks the toast shown, the stored preferences, the intent it started and
 * its result code. Server-backed steps are awaited with waitFor or waitForToast, while local input
 * checks are asserted right after the click. The preference store, the latest toast and the main
 * looper clock are shared across each test. Navigation always goes click then open, because open
 * reads the intent the previous screen started and launches that class from it. uidOf asks the
 * login API directly, so the user ID a screen stores can be compared with what the server returns.
 */
package com.solnelin.internbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.solnelin.internbird.activity.ForgetEmailActivity;
import com.solnelin.internbird.activity.ForgetPWDActivity;
import com.solnelin.internbird.activity.ForgetPhoneActivity;
import com.solnelin.internbird.activity.LocalActivity;
import com.solnelin.internbird.activity.LoginActivity;
import com.solnelin.internbird.activity.MainActivity;
import com.solnelin.internbird.activity.OauthBindActivity;
import com.solnelin.internbird.activity.RegisterActivity;
import com.solnelin.internbird.activity.ResetPWDActivity;
import com.solnelin.internbird.my.AboutBirdActivity;
import com.solnelin.internbird.my.AccountActivity;
import com.solnelin.internbird.my.AdviceActivity;
import com.solnelin.internbird.my.AlterPwdActivity;
import com.solnelin.internbird.my.BindingEmailActivity;
import com.solnelin.internbird.my.BindingPhoneActivity;
import com.solnelin.internbird.my.RelationUsActivity;
import com.solnelin.internbird.my.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Random;

/** The account jobs B1-B8: login, register, the bundled pages, forgotten password, third-party binding, the account
 * screens, settings and about, feedback; through the real screens against the server. */
public class AccountTest extends AppTest {
    /**
     * The toast for a password of allowed length that holds a character other than letters, digits
     * or underscores, such as "abc-123" or "pw-1234"; the register and change-password cases both
     * expect it.
     */
    private static final String PWD_RULE = "密码长度为6-22位，且只能包含字母、数字、下划线";

    // ---------------------------------------------------------------- B1 login

    @Test
    public void loginFromMyTabSavesSessionAndShowsUser() {
        String phone = newUser("pass_123");
        // Set before MainActivity starts, because the assertions below read btn_mLogin and
        // tv_mName on the page it opens with.
        prefs.setPreferenceInt("fra_id", 3);
        MainActivity main = start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_mLogin).getVisibility());
        click(main, R.id.btn_mLogin);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_lAccount, phone);
        type(login, R.id.et_lPwd, "pass_123");
        click(login, R.id.btn_lLogin);
        waitFor("login", login::isFinishing);
        assertSignedIn(phone, "pass_123");
        // Awaited because the name changes only after login completes. It is "用户" plus the phone
        // from index 7, so 13712345678 shows "用户5678".
        waitFor("my tab shows the user", () -> ("用户" + phone.substring(7)).equals(text(main, R.id.tv_mName)));
        assertEquals(View.GONE, main.findViewById(R.id.btn_mLogin).getVisibility());
    }

    @Test
    public void loginRefusesBadInputAndShowsServerDesc() {
        LoginActivity login = start(LoginActivity.class);
        // Each row is account, password and expected toast. Each toast is asserted right after its
        // click, so every message here comes from a check made before any request.
        String[][] cases = {{"", "", "请输入用户名"}, {"abc", "", "请输入正确的用户名"}, {"a@b.cn", "", "请输入密码"},
                {PHONE, "ab", "密码错误"}};
        for (String[] c : cases) {
            type(login, R.id.et_lAccount, c[0]);
            type(login, R.id.et_lPwd, c[1]);
            click(login, R.id.btn_lLogin);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The account field still holds PHONE from the last row, and "wrong_99" passes the local
        // checks, so this toast is the server's reply and has to be awaited.
        type(login, R.id.et_lPwd, "wrong_99");
        click(login, R.id.btn_lLogin);
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(prefs.getPreferenceBoolean("is_login", false));
    }

    // ---------------------------------------------------------------- B2 register, B3 bundled pages

    @Test
    public void registerSendsCodeCountsDownAndLogsIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_lRegister);
        RegisterActivity reg = open(RegisterActivity.class);
        String phone = freshPhone();
        type(reg, R.id.et_rPhone, phone);
        // After one second of the countdown the label reads 59s, so the countdown starts at 60
        // seconds.
        tapTwiceThenTick(reg, R.id.btn_rCode);
        assertEquals("59s重新发送", text(reg, R.id.btn_rCode));
        type(reg, R.id.et_rCode, codeFor(phone));
        type(reg, R.id.et_rPwd, "pass_123");
        click(reg, R.id.btn_rRegister);
        waitFor("register and login", reg::isFinishing);
        // Registering also signs in and closes the login screen beneath the register screen.
        assertTrue(login.isFinishing());
        assertSignedIn(phone, "pass_123");
    }

    @Test
    public void registerChecksPhoneCodeAndPassword() {
        RegisterActivity reg = start(RegisterActivity.class);
        // The send-code button checks that the phone field is filled before anything is sent.
        click(reg, R.id.btn_rCode);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        String phone = freshPhone();
        // Rows are phone, code, password and toast. The length check comes before the character
        // check: "12345" (5 chars) gets the length message, while "abc-123" (7 chars) gets the
        // character rule.
        String[][] cases = {{"", "", "", "请输入手机号"}, {"12345", "", "", "请输入正确的手机号"}, {phone, "", "", "请输入验证码"},
                {phone, "1", "", "请输入密码"}, {phone, "1", "12345", "请输入6-22位密码"}, {phone, "1", "abc-123", PWD_RULE}};
        for (String[] c : cases) {
            type(reg, R.id.et_rPhone, c[0]);
            type(reg, R.id.et_rCode, c[1]);
            type(reg, R.id.et_rPwd, c[2]);
            click(reg, R.id.btn_rRegister);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // "abc_123" passes every local check, so the made-up code "1" reaches the server and is
        // refused there.
        type(reg, R.id.et_rPwd, "abc_123");
        click(reg, R.id.btn_rRegister);
        waitForToast("验证码错误");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void registerLinksOpenTheBundledPages() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        click(reg, R.id.tv_rHide);
        // The privacy link opens LocalActivity with its title and the bundled HTML file.
        assertPage(open(LocalActivity.class), "隐私政策", "privacyPolicy.html");
        click(reg, R.id.tv_rProtocol);
        LocalActivity protocol = open(LocalActivity.class);
        assertPage(protocol, "用户协议", "userProtocol.html");
        // The page's back control finishes it.
        click(protocol, R.id.ll_cBack);
        assertTrue(protocol.isFinishing());
    }

    // ---------------------------------------------------------------- B4 forgotten password

    @Test
    public void forgottenPasswordByPhoneSetsNewPassword() {
        String phone = newUser("old_pw1");
        LoginActivity login = start(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_lForgetPwd).getVisibility());
        click(login, R.id.tv_lForgetPwd);
        ForgetPWDActivity forget = open(ForgetPWDActivity.class);
        type(forget, R.id.et_fpAccount, phone);
        tapTwiceThenTick(forget, R.id.btn_fpCode);
        assertEquals("59s重新发送", text(forget, R.id.btn_fpCode));
        type(forget, R.id.et_fpCode, codeFor(phone));
        click(forget, R.id.btn_fpNext);
        waitFor("code validated", forget::isFinishing);
        ResetPWDActivity reset = open(ResetPWDActivity.class);
        type(reset, R.id.et_rpPwd, "new_pw2");
        click(reset, R.id.btn_rpCommit);
        waitForToast("密码重置成功");
        assertTrue(reset.isFinishing());
        // No new screen is started after the reset, so the flow returns to the login screen
        // already open, and that same instance is reused below.
        assertNull("back to the login screen it came from", next());
        type(login, R.id.et_lAccount, phone);
        type(login, R.id.et_lPwd, "new_pw2");
        click(login, R.id.btn_lLogin);
        waitFor("login with the new password", login::isFinishing);
        assertSignedIn(phone, "new_pw2");
    }

    @Test
    public void forgottenPasswordChecksInputAndMailsCodeToEmail() {
        String phone = newUser("pw_1234");
        // Built from the phone, so each run uses an address no earlier run has bound.
        String mail = "u" + phone + "@example.com";
        signIn(phone, "pw_1234");
        // Binds the address to the new account before the forgotten-password screen requests a
        // code for it.
        BindingEmailActivity binding = start(BindingEmailActivity.class);
        type(binding, R.id.et_beEmail, mail);
        click(binding, R.id.btn_beConfirm);
        waitForToast("邮箱验证发送成功，请稍后查看");

        ForgetPWDActivity forget = start(ForgetPWDActivity.class);
        assertEquals("找回密码", text(forget, R.id.tv_cTitle));
        // The send-code button refuses an empty account field.
        click(forget, R.id.btn_fpCode);
        assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_fpAccount, "abc");
        // The next button checks the account format before it checks for a code.
        click(forget, R.id.btn_fpNext);
        assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_fpAccount, mail);
        click(forget, R.id.btn_fpNext);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(forget, R.id.btn_fpCode);
        waitForToast("验证码下发成功");
        tick(1);
        // A code sent to an email starts a 180-second countdown, where a phone code starts at 60
        // seconds.
        assertEquals("179s重新发送", text(forget, R.id.btn_fpCode));
        // The code mailed for an email address is 6 characters long.
        assertEquals(6, codeFor(mail).length());
        type(forget, R.id.et_fpCode, "abc");
        click(forget, R.id.btn_fpNext);
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());
    }

    @Test
    public void forgetPhoneAndEmailScreensSwitchAndGoBack() {
        ForgetPhoneActivity phone = start(ForgetPhoneActivity.class);
        click(phone, R.id.tv_fpEmail);
        ForgetEmailActivity email = open(ForgetEmailActivity.class);
        click(email, R.id.tv_fePhone);
        assertTrue(email.isFinishing());
        // The phone screen is still open after the email screen closes, and its own back control
        // finishes it.
        click(phone, R.id.ll_bBack);
        assertTrue(phone.isFinishing());
    }

    // ---------------------------------------------------------------- B5 third-party binding

    @Test
    public void oauthSkipLogsIntoANewAccount() {
        // A token built from nanoTime differs between runs, so the server sees a third-party
        // account it has not met before.
        OauthBindActivity skip = start(OauthBindActivity.class, oauth("tok" + System.nanoTime()));
        assertEquals("小鸟", text(skip, R.id.tv_name));
        click(skip, R.id.tv_jump);
        waitFor("skip", skip::isFinishing);
        // Skipping closes the screen with result code 4, after creating and signing in a new
        // account.
        assertEquals(4, shadowOf(skip).getResultCode());
        assertTrue(prefs.getPreferenceBoolean("is_login", false));
        assertTrue(prefs.getPreferenceLong("uid", 0) > 1);
        assertBroadcastLogin();
    }

    @Test
    public void oauthBindsAnExistingAccountOnce() {
        String phone = newUser("pw_1234");
        String token = "tok" + System.nanoTime();
        // bind returns "" when the screen closed signed in. The first bind succeeds, the same
        // token cannot bind twice, and a new token cannot bind to an account that is already
        // bound.
        assertEquals("", bind(token, phone));
        assertEquals(uidOf(phone, "pw_1234"), prefs.getPreferenceLong("uid", 0));
        assertEquals("已经绑定，请勿重复绑定", bind(token, phone));
        assertEquals("此账号已经绑定其他第三方账户", bind(token + "x", phone));
    }

    // ---------------------------------------------------------------- B6 account screens

    @Test
    public void accountShowsBindStateAndBindsEmailOnce() {
        String phone = newUser("pw_1234");
        signIn(phone, "pw_1234");
        AccountActivity account = start(AccountActivity.class);
        // The phone shows as bound because the account was made with it. The email has not been
        // bound yet.
        waitFor("bound state", () -> "已绑定".equals(text(account, R.id.tv_aPhoneBinding)));
        assertEquals("未绑定", text(account, R.id.tv_aEmailBinding));
        click(account, R.id.rl_aEmail);
        BindingEmailActivity binding = open(BindingEmailActivity.class);
        click(binding, R.id.btn_beConfirm);
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
        type(binding, R.id.et_beEmail, "abc");
        click(binding, R.id.btn_beConfirm);
        assertEquals("错误的邮箱格式", ShadowToast.getTextOfLatestToast());
        type(binding, R.id.et_beEmail, "m" + phone + "@example.com");
        click(binding, R.id.btn_beConfirm);
        waitForToast("邮箱验证发送成功，请稍后查看");
        // A successful email bind closes both the binding screen and the account screen.
        assertTrue(binding.isFinishing() && account.isFinishing());

        // A fresh account screen reads the bind state again, so it should now show the email as
        // bound.
        AccountActivity again = start(AccountActivity.class);
        waitFor("email bound", () -> "已绑定".equals(text(again, R.id.tv_aEmailBinding)));
        click(again, R.id.rl_aEmail);
        assertEquals("邮箱已绑定不可修改", ShadowToast.getTextOfLatestToast());
        // A bound email only shows a toast and starts no screen.
        assertNull(next());
    }

    @Test
    public void bindingPhoneCountsDownEveryTimeAndUpdatesPhone() {
        String phone = newUser("pw_1234");
        signIn(phone, "pw_1234");
        AccountActivity account = start(AccountActivity.class);
        click(account, R.id.rl_aPhone);
        BindingPhoneActivity binding = open(BindingPhoneActivity.class);
        String newPhone = freshPhone();
        type(binding, R.id.et_bpPhone, newPhone);
        click(binding, R.id.btn_bpConfirm);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Two rounds show the button can send again once the full 60 s have passed and the label
        // has gone back to "获取验证码".
        for (int round = 0; round < 2; round++) {
            // Cleared so this round's wait cannot be met by the toast left from the round before.
            ShadowToast.reset();
            tapTwiceThenTick(binding, R.id.btn_bpSendCode);
            assertEquals("59s重新发送", text(binding, R.id.btn_bpSendCode));
            tick(60);
            assertEquals("获取验证码", text(binding, R.id.btn_bpSendCode));
        }
        type(binding, R.id.et_bpCode, codeFor(newPhone));
        click(binding, R.id.btn_bpConfirm);
        waitForToast("手机号绑定成功");
        // A successful phone bind closes the screen with result code 31.
        assertEquals(31, shadowOf(binding).getResultCode());
        assertTrue(binding.isFinishing());
        // The account now logs in with the new phone and keeps its user ID.
        assertEquals(prefs.getPreferenceLong("uid", 0), uidOf(newPhone, "pw_1234"));
    }

    @Test
    public void alterPwdChecksBothPasswordsThenLogsOut() {
        String phone = newUser("pw_1234");
        signIn(phone, "pw_1234");
        AccountActivity account = start(AccountActivity.class);
        click(account, R.id.rl_aPwd);
        AlterPwdActivity alter = open(AlterPwdActivity.class);
        // Rows are old password, new password and toast. The old password is checked fully (empty,
        // length, characters) before the new one.
        String[][] cases = {{"", "", "请输入原密码"}, {"12345", "", "请输入6-22位密码"}, {"pw-1234", "", PWD_RULE},
                {"pw_1234", "", "请输入新密码"}, {"pw_1234", "12345", "请输入6-22位密码"}, {"pw_1234", "new-123", PWD_RULE}};
        for (String[] c : cases) {
            type(alter, R.id.et_apPwd, c[0]);
            type(alter, R.id.et_apNewPwd, c[1]);
            click(alter, R.id.btn_apConfirm);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Both passwords pass the local checks, so the server judges the old one.
        type(alter, R.id.et_apPwd, "wrong_1");
        type(alter, R.id.et_apNewPwd, "new_123");
        click(alter, R.id.btn_apConfirm);
        waitForToast("原密码错误");
        // The new-password field keeps "new_123" from before, so only the old password is
        // corrected.
        type(alter, R.id.et_apPwd, "pw_1234");
        click(alter, R.id.btn_apConfirm);
        waitForToast("密码修改成功，请重新登录");
        assertTrue(alter.isFinishing() && account.isFinishing());
        assertSignedOut();
        assertBroadcastLogin();
        // The new password now works against the login API.
        assertTrue(uidOf(phone, "new_123") > 1);
    }

    // ---------------------------------------------------------------- B7 settings, about

    @Test
    public void settingOpensScreensClearsCacheAndLogsOut() {
        String phone = newUser("pw_1234");
        signIn(phone, "pw_1234");
        prefs.setPreferenceInt("fra_id", 3);
        MainActivity main = start(MainActivity.class);
        waitFor("my tab shows the user", () -> ("用户" + phone.substring(7)).equals(text(main, R.id.tv_mName)));
        click(main, R.id.tv_mOther);
        SettingActivity setting = open(SettingActivity.class);
        click(setting, R.id.tv_sAccount);
        assertNext(AccountActivity.class);
        click(setting, R.id.tv_sAbout);
        assertNext(AboutBirdActivity.class);
        click(setting, R.id.rl_sClear);
        // The cache-cleared toast appears only after the main looper has moved ahead.
        tick(1);
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        click(setting, R.id.btn_sExit);
        waitFor("logout", setting::isFinishing);
        assertSignedOut();
        // Awaited because the login button comes back only after logout has taken effect.
        waitFor("my tab shows the login button",
                () -> main.findViewById(R.id.btn_mLogin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.tv_mName).getVisibility());
    }

    @Test
    public void aboutShowsVersionOpensMarketAndContact() {
        AboutBirdActivity about = start(AboutBirdActivity.class);
        assertEquals("v1.0", text(about, R.id.tv_abVersion));
        click(about, R.id.rl_abGrade);
        // No app answers the market intent yet, so the click starts nothing.
        assertNull(next());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + about.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "app.store";
        store.activityInfo.name = "app.store.Details";
        // Registering a handler for exactly this intent lets the next click start it.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(market, store);
        click(about, R.id.rl_abGrade);
        assertEquals(market.getData(), next().getData());
        click(about, R.id.rl_abRelationUs);
        RelationUsActivity us = open(RelationUsActivity.class);
        assertEquals("联系我们", text(us, R.id.tv_rTitle));
        click(us, R.id.ll_rBack);
        assertTrue(us.isFinishing());
    }

    // ---------------------------------------------------------------- B8 feedback

    @Test
    public void adviceRefusesEmptyTextAndSendsFeedbackWithAndWithoutEmail() {
        AdviceActivity advice = start(AdviceActivity.class);
        click(advice, R.id.btn_aConfirm);
        assertEquals("请输入您的建议", ShadowToast.getTextOfLatestToast());
        String text = "more cities " + System.nanoTime();
        type(advice, R.id.et_aAdvice, text);
        click(advice, R.id.btn_aConfirm);
        waitForToast("意见反馈成功");
        assertTrue(advice.isFinishing());

        AdviceActivity withMail = start(AdviceActivity.class);
        type(withMail, R.id.et_aAdvice, text + "+");
        type(withMail, R.id.et_aEmail, "me@example.com");
        click(withMail, R.id.btn_aConfirm);
        waitFor("feedback with email", withMail::isFinishing);
        // The server output, read from the apiserver.out property. The first feedback has no
        // email, so its line ends with the text; the second carries a reply-to suffix.
        String out = System.getProperties().get("apiserver.out").toString();
        assertTrue(out.contains("feedback: " + text + System.lineSeparator()));
        assertTrue(out.contains("feedback: " + text + "+ (reply to me@example.com)"));
    }

    // ---------------------------------------------------------------- helpers

    /** The activity the last one started, started from that intent. */
    private static <T extends Activity> T open(Class<T> cls) {
        Intent i = next();
        assertTrue("no activity started", i != null);
        // The class name must match, and starting from this same intent carries its extras over to
        // the new screen.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }

    /** Two quick taps on a send-code button; once any second reply could have come, the first countdown tick. */
    private static void tapTwiceThenTick(Activity a, int id) {
        click(a, id);
        click(a, id);
        waitForToast("验证码下发成功");
        // The tick comes after settle, so the countdown is read once the replies to both taps have
        // been handled.
        settle();
        tick(1);
    }

    private static void tick(int seconds) {
        // Advances the Robolectric main looper clock and runs messages that fall due, so
        // countdowns move without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String freshPhone() {
        // "137" plus eight zero-padded digits makes 11 digits; nextInt 42 gives "13700000042",
        // which matches the mobile pattern of 1, a digit from 3 to 9, then nine digits.
        return "137" + String.format("%08d", new Random().nextInt(100000000));
    }

    private void assertSignedIn(String phone, String password) {
        assertTrue(prefs.getPreferenceBoolean("is_login", false));
        assertEquals(phone, prefs.getPreferenceString("user_name", ""));
        // The password preference must stay empty after login.
        assertEquals("the password is not kept", "", prefs.getPreferenceString("password", ""));
        // The stored user ID must equal the one the login API returns for the same account.
        assertEquals(uidOf(phone, password), prefs.getPreferenceLong("uid", 0));
        assertFalse(prefs.getPreferenceString("auth_token", "").isEmpty());
        assertBroadcastLogin();
    }

    private void assertSignedOut() {
        // Each default is the opposite of the expected value (true, -1, null), so a missing key
        // fails the check.
        assertFalse(prefs.getPreferenceBoolean("is_login", true));
        assertEquals(0, prefs.getPreferenceLong("uid", -1));
        assertEquals("", prefs.getPreferenceString("auth_token", null));
    }

    private static void assertBroadcastLogin() {
        // Passes when any broadcast the application sent carries this login action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.tutou.internbird.activity.LOGIN_ACTION".equals(i.getAction())));
    }

    private static void assertPage(LocalActivity page, String title, String asset) throws Exception {
        assertEquals(title, text(page, R.id.tv_cTitle));
        assertEquals("file:///android_asset/" + asset,
                shadowOf((WebView) page.findViewById(R.id.wv_local)).getLastLoadedUrl());
        // Reading one byte shows the asset exists and is not empty.
        try (InputStream in = page.getAssets().open(asset)) {
            assertTrue(in.read() >= 0);
        }
    }

    private static Intent oauth(String token) {
        // Extras the third-party screen reads: login type, token, avatar and nick name; the name
        // is checked as "小鸟" on screen.
        return new Intent().putExtra("login_type", "qq").putExtra("token", token)
                .putExtra("avatar", SERVER + "/none.png").putExtra("nick_name", "小鸟");
    }

    /** Binds the token to the account on the bind form; returns the toast, "" when the screen closed signed in. */
    private String bind(String token, String phone) {
        // Cleared so the waitFor below cannot end on a toast from an earlier bind.
        ShadowToast.reset();
        OauthBindActivity bind = start(OauthBindActivity.class, oauth(token));
        click(bind, R.id.btn_bind);
        // btn_bind reveals the second section, which holds the account and password fields.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.ll_bind_second).getVisibility());
        type(bind, R.id.et_account, phone);
        type(bind, R.id.et_pwd, "pw_1234");
        click(bind, R.id.btn_commit);
        // The wait ends on either outcome: the screen closing or any toast appearing.
        waitFor("bind answer", () -> bind.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return bind.isFinishing() ? "" : ShadowToast.getTextOfLatestToast();
    }

    private static long uidOf(String account, String password) {
        // Logs in through the API with the account and password, skipping the screens.
        JSONObject o = new JSONObject();
        o.put("user", account);
        o.put("password", password);
        return api("/v1/login", o).getJSONObject("data").getLongValue("uid");
    }
}
