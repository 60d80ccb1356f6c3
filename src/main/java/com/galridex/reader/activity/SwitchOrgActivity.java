package com.galridex.reader.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The organisation picker of the multi-organisation build (is_galridex_app true). This build
 * serves one organisation, so the welcome screen never opens it; the class is here for that
 * branch to compile.
 */
public class SwitchOrgActivity extends AppCompatActivity {
}
