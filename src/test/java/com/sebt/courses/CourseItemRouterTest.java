package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.EmptyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CourseItemRouterTest {

    @Test
    public void theRouterFetchesTheItemAndOpensItInTheCourseContents() throws Exception {
        PdfReaderTest.signIn("asha@example.com", "secret123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmptyActivity.class)
                .putExtra("COURSE_ID", "c1")
                .putExtra("CURRENT_ITEM_ID", "i2");
        EmptyActivity router = Robolectric.buildActivity(EmptyActivity.class, intent).setup().get();
        Backend.waitFor(router::isFinishing);
        Intent toToc = shadowOf(router).getNextStartedActivity();
        assertEquals(CourseTocActivity2.class.getName(), toToc.getComponent().getClassName());
        assertEquals("i2", toToc.getStringExtra("CURRENT_ITEM_ID"));
        assertTrue(toToc.getBooleanExtra("ENABLE_NEXT_ITEM", false));

        CourseTocActivity2 toc = Robolectric.buildActivity(CourseTocActivity2.class, toToc).setup().get();
        ListView items = toc.findViewById(R.id.course_toc_list);
        Backend.waitFor(() -> items.getAdapter() != null);
        assertEquals("Algorithms, step by step", toc.getTitle().toString());
        assertEquals(1, items.getCheckedItemPosition());
        assertEquals("Sorting: insertion and merge sort", items.getAdapter().getItem(1));
    }
}
