package com.sebt.courses;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.channels.ChannelListFragment;

/** A plain activity that hosts the community tab's fragment, as the home's community tab does. */
public class CommunityHost extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.content + 1);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), ChannelListFragment.Companion.newInstance(null))
                    .commitNow();
        }
    }
}
