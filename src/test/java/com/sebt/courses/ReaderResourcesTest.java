package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.courses.databinding.CourseLandingPageBinding;
import resources.StringResources;

@RunWith(RobolectricTestRunner.class)
public class ReaderResourcesTest {

    @Test
    public void theLiteralStringIdsNameTheirStringsAndTheLandingPageBindsItsLayout() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("abc_search_hint", app.getResources().getResourceEntryName(StringResources.abc_search_hint));
        assertEquals("v7_preference_on", app.getResources().getResourceEntryName(StringResources.v7_preference_on));
        assertEquals("Not set", app.getString(StringResources.not_set));

        CourseLandingPageBinding page = CourseLandingPageBinding.inflate(
                LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)));
        assertTrue(page.getRoot() == page.swipeRefresh);
        assertEquals(R.id.testimonial_slider, page.testimonialSlider.getId());
    }
}
