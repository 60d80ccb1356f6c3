/*
 * Follows a course from the home screen's course list to its contents. The chosen course first
 * starts EmptyActivity, which acts as a router: it finishes itself and starts the contents screen
 * with the item to open. The test then builds that screen and checks which row is selected. A
 * second course, which has no items, reaches the router without an item id and ends in a toast
 * instead.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.EmptyActivity;
import com.galridex.reader.activity.HomeScreenActivityDemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseItemRouterTest {

    @Test
    public void aCourseChosenOnTheHomeIsRoutedToItsFirstItemInTheCourseContents() throws Exception {
        // The backend is started inside the test, because nothing in this class starts it
        // beforehand.
        Backend.start();
        HomeScreenActivityDemo home = StoreBrowsingTest.home(StartTest.signIn("asha@example.com", "secret123"));
        shadowOf(home).clickMenuItem(R.id.home_courses);
        // The course list dialog appears only after the courses are fetched, so its items are read
        // once the shadow reports a dialog.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog courses = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Algorithms, step by step", shadowOf(courses).getItems()[0].toString());
        shadowOf(courses).clickOnItem(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), intent.getComponent().getClassName());
        EmptyActivity router = Robolectric.buildActivity(EmptyActivity.class, intent).setup().get();
        // The router does its work and then finishes; waiting for isFinishing means the contents
        // intent has been started by the time it is read.
        Backend.waitFor(router::isFinishing);
        Intent toToc = shadowOf(router).getNextStartedActivity();
        assertEquals(CourseTocActivity2.class.getName(), toToc.getComponent().getClassName());
        // The first course's first item is i1, and ENABLE_NEXT_ITEM must be set, with false as the
        // default if the extra is missing.
        assertEquals("i1", toToc.getStringExtra("CURRENT_ITEM_ID"));
        assertTrue(toToc.getBooleanExtra("ENABLE_NEXT_ITEM", false));

        CourseTocActivity2 toc = Robolectric.buildActivity(CourseTocActivity2.class, toToc).setup().get();
        ListView items = toc.findViewById(R.id.course_toc_list);
        Backend.waitFor(() -> items.getAdapter() != null);
        assertEquals("Algorithms, step by step", toc.getTitle().toString());
        // Checked position 0 matches the i1 id passed by the router, so the list opens on the item
        // that was asked for.
        assertEquals(0, items.getCheckedItemPosition());
        assertEquals("Welcome and course map", items.getAdapter().getItem(0));

        // a course with no items yet goes to the router without an item, which reports it
        shadowOf(home).clickMenuItem(R.id.home_courses);
        // The shadow still holds the first dialog until a new one is shown, so the wait ends only
        // when a second list has opened.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != courses);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent empty = shadowOf(home).getNextStartedActivity();
        // Choosing the empty course leaves CURRENT_ITEM_ID unset, and the router is expected to
        // answer with the toast below.
        assertNull(empty.getStringExtra("CURRENT_ITEM_ID"));
        Robolectric.buildActivity(EmptyActivity.class, empty).setup();
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No such item in this course", ShadowToast.getTextOfLatestToast());
    }
}
