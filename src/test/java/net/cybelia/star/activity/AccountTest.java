/*
 * Robolectric tests that drive the account screens through their views: sign-up, login, password
 * reset by SMS code, password change, and profile edits. The helpers type into EditTexts and click
 * buttons, idling the main looper after each click so that posted results and toasts land before
 * the assertions read ShadowToast or field errors. Each test signs up its own user first and calls
 * BmobUser.logOut before any login it checks.
 */
package net.cybelia.star.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.bmob.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobUser;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Sets the text directly with no key events, so only the screen's click handling ever sees it.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click lets work the click posted finish before the caller asserts.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the most recent toast in the whole test, so callers read it right after the step
     * that should show one.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs up through the sign-up screen; the new user is then logged in. */
    static SignUpActivity signUp(String name, String password, String mobile) {
        // setup() runs the lifecycle up to resume, so the views exist before typing.
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(activity, R.id.editUser, name);
        type(activity, R.id.editPassword, password);
        // The nickname is derived from the name, so alice gets Nick alice; the login and profile
        // tests check this.
        type(activity, R.id.editNick, "Nick " + name);
        type(activity, R.id.editMobile, mobile);
        click(activity, R.id.btnSignUp);
        return activity;
    }

    /**
     * The account field takes either a user name or a mobile number: signUpThenLogIn logs in by
     * mobile, while the other tests log in by name.
     */
    static LoginActivity login(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.editUser, account);
        type(activity, R.id.editPassword, password);
        click(activity, R.id.btnLogin);
        return activity;
    }

    @Test
    public void signUpThenLogIn() {
        SignUpActivity signUp = signUp("alice", "secret1", "13800000001");
        assertEquals(signUp.getString(R.string.sign_up_success), toast());
        assertTrue(signUp.isFinishing());
        // With no current user, the nickname checked below can only have come from this login.
        BmobUser.logOut();

        LoginActivity login = login("13800000001", "secret1");
        assertEquals(login.getString(R.string.login_success), toast());
        assertTrue(login.isFinishing());
        assertEquals("Nick alice", BmobUser.getCurrentUser(User.class).getNickname());
    }

    @Test
    public void wrongPasswordAndBadInput() {
        signUp("alice", "secret1", "13800000001");
        BmobUser.logOut();

        // Right name with the wrong password gives the login_failure toast and leaves no current
        // user.
        LoginActivity login = login("alice", "secret2");
        assertEquals(login.getString(R.string.login_failure), toast());
        assertNull(BmobUser.getCurrentUser(User.class));

        // A password of 123 is rejected on the field itself with password_error_label rather than
        // by a toast.
        type(login, R.id.editPassword, "123");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.password_error_label),
                ((EditText) login.findViewById(R.id.editPassword)).getError().toString());
    }

    @Test
    public void takenUsernameAndMobile() {
        signUp("alice", "secret1", "13800000001");
        // Reusing the name puts error202 on the user field.
        SignUpActivity again = signUp("alice", "secret2", "13800000002");
        assertEquals(again.getString(R.string.error202), ((EditText) again.findViewById(R.id.editUser)).getError().toString());
        // A new name with a mobile number already in use puts error209 on the mobile field
        // instead.
        again = signUp("bob", "secret2", "13800000001");
        assertEquals(again.getString(R.string.error209), ((EditText) again.findViewById(R.id.editMobile)).getError().toString());
    }

    @Test
    public void resetPasswordByMobileWithSmsCode() {
        signUp("alice", "secret1", "13800000001");
        BmobUser.logOut();

        Context context = RuntimeEnvironment.getApplication();
        // The custom action puts the screen into its reset-by-mobile mode.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent(context, ResetPasswordActivity.class).setAction("net.cybelia.star.action.ACTION_RESET_PASSWORD_BY_MOBILE"))
                .setup().get();
        type(reset, R.id.editMobile, "13800000001");
        click(reset, R.id.btnNext);
        click(reset, R.id.btnSendCode);
        assertEquals(reset.getString(R.string.sms_code_send_success), toast());

        // The sent code is read back from the bmob_sms preferences, keyed by mobile number, so the
        // code field can be filled in.
        String code = context.getSharedPreferences("bmob_sms", Context.MODE_PRIVATE).getString("13800000001", null);
        type(reset, R.id.editCode, code);
        type(reset, R.id.editNewPassword, "newpass1");
        click(reset, R.id.btnUpdatePassword);
        assertEquals(reset.getString(R.string.update_success), toast());
        assertTrue(reset.isFinishing());

        // Logging in with the new password shows that the reset was stored.
        login("alice", "newpass1");
        assertEquals(reset.getString(R.string.login_success), toast());
    }

    @Test
    public void changePassword() {
        signUp("alice", "secret1", "13800000001");
        // Runs while the signed-up user is still current.
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        type(update, R.id.editOldPassword, "wrong12");
        type(update, R.id.editNewPassword, "newpass1");
        click(update, R.id.btnUpdatePassword);
        // A wrong old password sets error210 on the old-password field; the success path below
        // then shows the screen stayed open.
        assertEquals(update.getString(R.string.error210), ((EditText) update.findViewById(R.id.editOldPassword)).getError().toString());

        // Only the old password is retyped; the new-password field still holds newpass1.
        type(update, R.id.editOldPassword, "secret1");
        click(update, R.id.btnUpdatePassword);
        assertEquals(update.getString(R.string.update_success), toast());
        assertTrue(update.isFinishing());

        BmobUser.logOut();
        login("alice", "newpass1");
        assertEquals(update.getString(R.string.login_success), toast());
    }

    @Test
    public void editNicknameAndAvatarOnProfileThenLogOut() throws Exception {
        signUp("alice", "secret1", "13800000001");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("Nick alice", ((TextView) user.findViewById(R.id.textNickname)).getText().toString());

        // In the nickname dialog, editText1 holds the value, btn2 confirms and btn1 cancels.
        click(user, R.id.groupNickname);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("Neo");
        dialog.findViewById(R.id.btn2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Neo", ((TextView) user.findViewById(R.id.textNickname)).getText().toString());
        // Cancel closes the dialog and keeps the value.
        click(user, R.id.groupNickname);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("Other");
        dialog.findViewById(R.id.btn1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Neo", ((TextView) user.findViewById(R.id.textNickname)).getText().toString());

        // A picked picture is uploaded and shown, decoded, in the avatar circle.
        click(user, R.id.groupUserIcon);
        // The avatar tap starts the image selector, which is then built from that same intent.
        Intent pick = shadowOf(user).getNextStartedActivity();
        MultiImageSelectorActivity selector = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        // The selector's own started activity is answered with the test picture, as a picker would
        // answer it.
        shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(PreviewImageActivityTest.picture())));
        // The selector's result is handed back to UserActivity under the original request intent,
        // which triggers the upload.
        shadowOf(user).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(user.getString(R.string.update_success), toast());
        // A non-null shownBitmap means the image view holds a decoded bitmap, not just a
        // placeholder.
        assertNotNull(PreviewImageActivityTest.shownBitmap((ImageView) user.findViewById(R.id.imageUser)));

        click(user, R.id.btnLogout);
        // Log out asks for confirmation first, and btn2 confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(user.isFinishing());
        assertNull(BmobUser.getCurrentUser(User.class));
    }
}
