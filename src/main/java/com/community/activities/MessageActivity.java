package com.community.activities;

import androidx.appcompat.app.AppCompatActivity;

/** The community's message screen; the discussions feed hides its tab bar inside it. */
public class MessageActivity extends AppCompatActivity {
}
