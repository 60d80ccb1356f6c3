/*
 * Shows the signed-in user's first name (the session's fname detail) and e-mail, read once from
 * UserSession in onCreate.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sebt.courses.R;

import utils.UserSession;

/** The signed-in user's name and e-mail, opened from the home's profile header. */
public class ProfileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        UserSession session = UserSession.getInstance(this);
        ((TextView) findViewById(R.id.profile_name)).setText(session.getUserDetail("fname"));
        ((TextView) findViewById(R.id.profile_email)).setText(session.getEmail());
    }
}
