/*
 * Robolectric tests of the sign-in path and of what the home screen does right after it. Each test
 * drives real activities against the backend, which is started once for the class. signIn is the
 * shared route. It clicks through the welcome screen to the login form, submits the credentials,
 * waits for either the next screen or an error, and returns the intent the login started. Other
 * tests in this package build their home screen from that intent. The last two tests reach a
 * private handler and a static field by reflection to check the update dialog and the message page
 * shown after sign-in.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import com.galridex.reader.activity.CourseWelcomeScreenActivity;
import com.galridex.reader.activity.HomeScreenActivityDemo;
import com.galridex.reader.activity.LoginLogoutWebViewActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once, before any activity in this class is built, since every test here signs in
        // through it.
        Backend.start();
    }

    /** Welcome → get started → login with the seeded user; returns the home's intent. */
    static Intent signIn(String email, String password) throws Exception {
        // setup() drives the activity through create, start and resume, so its views exist and the
        // click below is handled as it would be on a device.
        CourseWelcomeScreenActivity welcome = Robolectric.buildActivity(CourseWelcomeScreenActivity.class).setup().get();
        welcome.findViewById(R.id.get_started).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue; the assert pins that
        // get started leads straight to the login form.
        Intent toLogin = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        TextView error = login.findViewById(R.id.login_error);
        // Waits for whichever comes first, a started screen or a visible error, so a refused
        // password also ends the wait; peek leaves the intent queued for the line below, which
        // returns null when the login failed.
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || error.getVisibility() == View.VISIBLE);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void getStartedSignsInAndTheHomeShowsTheUser() throws Exception {
        Intent toHome = signIn("asha@example.com", "secret123");
        assertEquals(HomeScreenActivityDemo.class.getName(), toHome.getComponent().getClassName());
        HomeScreenActivityDemo home = Robolectric.buildActivity(HomeScreenActivityDemo.class, toHome).setup().get();
        assertEquals("Asha Rao", ((TextView) home.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("asha@example.com", ((TextView) home.findViewById(R.id.profile_email)).getText().toString());
        // The offers pager is expected to hold three pages for this user.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.store_offers_pager)).getAdapter().getCount());
    }

    @Test
    public void aRefusedSignInShowsTheServersMessage() throws Exception {
        CourseWelcomeScreenActivity welcome = Robolectric.buildActivity(CourseWelcomeScreenActivity.class).setup().get();
        welcome.findViewById(R.id.get_started).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        TextView error = login.findViewById(R.id.login_error);
        Backend.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Invalid e-mail or password", error.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anUpdateWhenTheOrganisationForcesItShowsTheUpdateDialog() throws Exception {
        // Builds the home from ben's sign-in intent, so the update check runs for the second
        // seeded user.
        HomeScreenActivityDemo home = Robolectric.buildActivity(HomeScreenActivityDemo.class, signIn("ben@example.com", "letmein99")).setup().get();
        FakeAppUpdateManager updates = new FakeAppUpdateManager(home);
        // The fake reports version 99 as available with update type 1, and getResult below reads
        // the fake's task directly.
        updates.setUpdateAvailable(99, 1);
        AppUpdateInfo info = updates.getAppUpdateInfo().getResult();
        // handleAppUpdate is private, so it is reached by reflection and called with the fake
        // manager and its info.
        Method handle = HomeScreenActivityDemo.class.getDeclaredMethod("handleAppUpdate", AppUpdateManager.class, AppUpdateInfo.class);
        handle.setAccessible(true);
        handle.invoke(home, updates, info);
        assertTrue(AppUtils.forceUpdatePending);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Update available", shadowOf(dialog).getTitle().toString());
        // Together with the flag check, this shows that the app raised its own titled dialog and
        // did not start the fake's immediate flow.
        assertTrue(!updates.isImmediateFlowVisible());
    }

    @Test
    public void theOrganisationsMessageOpensAfterSignInAndOkClosesIt() throws Exception {
        Field shown = HomeScreenActivityDemo.class.getDeclaredField("loginMessageShown");
        shown.setAccessible(true);
        // The field is static, hence the null target; resetting it keeps a value left by an
        // earlier test in the same process from skipping the message.
        shown.set(null, false);
        HomeScreenActivityDemo home = Robolectric.buildActivity(HomeScreenActivityDemo.class, signIn("asha@example.com", "secret123")).setup().get();
        // Advances the main looper's clock by 1.5 seconds, so work the home posts with a delay
        // runs before its started intents are read.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent message = shadowOf(home).getNextStartedActivity();
        // Drains the other screens the home started, in order; if none is the message page,
        // message becomes null and the loop ends the test with an exception.
        while (!message.getComponent().getClassName().equals(LoginLogoutWebViewActivity.class.getName())) {
            message = shadowOf(home).getNextStartedActivity();
        }
        LoginLogoutWebViewActivity page = Robolectric.buildActivity(LoginLogoutWebViewActivity.class, message).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The shadow records the HTML passed to loadDataWithBaseURL, so the check reads the page's
        // content without rendering it.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>Welcome back!</h3>"));
        page.findViewById(R.id.btn_ok).performClick();
        assertTrue(page.isFinishing());
    }
}
