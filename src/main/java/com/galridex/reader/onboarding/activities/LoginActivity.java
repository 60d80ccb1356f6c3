/*
 * Signs a user in or up from one screen. onCreate reads the IS_SIGN_UP extra, shows or hides the
 * name field, and makes each button tap start a new LoginTask. The task reads the fields on the UI
 * thread and posts them in the background to the sign-up or login endpoint. Back on the UI thread,
 * it either saves the reply in UserSession and swaps this screen for the home screen, or shows an
 * error.
 */
package com.galridex.reader.onboarding.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.HomeScreenActivityDemo;
import com.sebt.courses.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import network.ApiClient;
import network.ApiResponse;
import utils.UserSession;

/**
 * Signs in with e-mail and password (or signs up, with a name, when IS_SIGN_UP), keeps the
 * answer in the session and opens the home; a refused sign-in shows the server's message.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Read once in onCreate. Each LoginTask then uses it to pick both the extra name field and the
     * endpoint.
     */
    private boolean isSignUp;
    private EditText nameView, emailView, passwordView;
    private TextView errorView;
    private ProgressBar progressBar;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        isSignUp = getIntent().getBooleanExtra("IS_SIGN_UP", false);
        nameView = findViewById(R.id.login_name);
        emailView = findViewById(R.id.login_email);
        passwordView = findViewById(R.id.login_password);
        errorView = findViewById(R.id.login_error);
        progressBar = findViewById(R.id.login_progress);
        loginButton = findViewById(R.id.login_button);
        nameView.setVisibility(isSignUp ? View.VISIBLE : View.GONE);
        loginButton.setText(isSignUp ? R.string.sign_up : R.string.sign_in);
        setTitle(isSignUp ? R.string.sign_up : R.string.sign_in);
        // execute runs onPreExecute at once on the UI thread, which disables the button before
        // another tap can be handled, so only one request runs at a time. A new task is built per
        // tap because an AsyncTask executes only once.
        loginButton.setOnClickListener(view -> new LoginTask().execute());
    }

    private class LoginTask extends AsyncTask<Void, Void, ApiResponse> {
        private final HashMap<String, String> params = new HashMap<>();

        @Override
        protected void onPreExecute() {
            // The fields are read here on the UI thread, because views must not be touched from
            // doInBackground. The email and name are trimmed, but the password is sent exactly as
            // typed.
            params.put("email", emailView.getText().toString().trim());
            params.put("password", passwordView.getText().toString());
            if (isSignUp) {
                params.put("fname", nameView.getText().toString().trim());
            }
            errorView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setEnabled(false);
        }

        @Override
        protected ApiResponse doInBackground(Void... voids) {
            try {
                return ApiClient.post(isSignUp ? "users/signup" : "users/login", params);
            } catch (IOException e) {
                // An IOException, such as a failed connection, becomes null, which onPostExecute
                // shows as the no-internet message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            progressBar.setVisibility(View.GONE);
            loginButton.setEnabled(true);
            ApplicationLevel app = ApplicationLevel.getInstance();
            // The generic message is the fallback when no better text exists: a non-200 reply
            // without a message field, or a body that is not JSON.
            String error = app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
            if (response == null) {
                error = app.getLocalizedString(R.string.nointernet, "nointernet");
            } else {
                try {
                    JSONObject body = new JSONObject(response.getBody());
                    // The body is parsed before the status is checked, so even a 200 reply that is
                    // not JSON ends on the generic message.
                    if (response.getStatusCode() == 200) {
                        UserSession.getInstance(LoginActivity.this).saveLogin(body);
                        startActivity(new Intent(LoginActivity.this, HomeScreenActivityDemo.class));
                        // finish removes the login screen, so Back from the home screen does not
                        // return here; the return skips the error display.
                        finish();
                        return;
                    }
                    // For a refused request, the server's message field replaces the generic text
                    // when present. For example, a 401 with {"message":"Wrong password"} shows
                    // "Wrong password".
                    error = body.optString("message", error);
                } catch (JSONException ignored) {
                    // not the backend's JSON: the generic message stays
                }
            }
            errorView.setText(error);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
