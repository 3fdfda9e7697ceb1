/*
 * Exercises the file picker on a small tree under external storage: folders docs and music, files
 * a.txt and Z.png at the top, and song.mp3 inside music. open starts the picker from a host
 * activity with the folder-only and reopen-last-folder flags and builds it from the captured
 * intent; click taps list rows by position, and rows reads back every row's text. Picks are
 * checked through EXTRA_SELECTED_FILE on the picker's result intent.
 */
package com.mivavan.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.applocker.Singletons;
import com.mivavan.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    private File start;

    @Before
    public void setUp() throws Exception {
        start = Environment.getExternalStorageDirectory();
        // The results of mkdirs and createNewFile are ignored; the listing assertions fail if any
        // of these entries is missing.
        new File(start, "music").mkdirs();
        new File(start, "docs").mkdirs();
        new File(start, "music/song.mp3").createNewFile();
        new File(start, "a.txt").createNewFile();
        new File(start, "Z.png").createNewFile();
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void browsesFoldersFirstGoesUpAndReturnsThePickedFile() {
        FilePickerActivity picker = open(false, false);
        // The parent entry comes first, folders next, then files; Z.png sorts before a.txt as in a
        // case-sensitive order, where capitals come first.
        assertEquals(Arrays.asList("..", "docs", "music", "Z.png", "a.txt"), rows(picker));

        // Row 2 in the listing above is music.
        click(picker, 2);
        assertEquals(Arrays.asList("..", "song.mp3"), rows(picker));
        // Row 0, the parent entry, returns to the start folder, where row 4 is a.txt and picking
        // it finishes with that file's path.
        click(picker, 0);
        click(picker, 4);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new File(start, "a.txt").getAbsolutePath(), shadowOf(picker).getResultIntent()
                .getStringExtra(FilePickerActivity.EXTRA_SELECTED_FILE));
    }

    @Test
    public void folderModeShowsOnlyFoldersAndReturnsTheCurrentOne() {
        FilePickerActivity picker = open(true, false);
        assertEquals(Arrays.asList("..", "docs", "music"), rows(picker));

        click(picker, 2);
        // In folder mode the pick button returns the folder being shown, here music.
        picker.findViewById(R.id.button_pick).performClick();

        assertEquals(new File(start, "music").getAbsolutePath(), shadowOf(picker).getResultIntent()
                .getStringExtra(FilePickerActivity.EXTRA_SELECTED_FILE));
    }

    @Test
    public void reopensInTheLastFolderShownOnlyWhenAsked() {
        // Entering music records it as the last folder, so the next open with lastFolder true
        // starts there.
        click(open(false, false), 2);

        assertEquals(Arrays.asList("..", "song.mp3"), rows(open(false, true)));
        // that folder is gone: nothing is shown, and the pick button picks nothing
        new File(start, "music/song.mp3").delete();
        new File(start, "music").delete();
        // Both flags are set: folder mode, reopened in the music folder that was just deleted.
        FilePickerActivity folderGone = open(true, true);
        folderGone.findViewById(R.id.button_pick).performClick();
        assertFalse(folderGone.isFinishing());
        // Opening without lastFolder still starts at the top folder after the last one vanished,
        // and row 1 is docs as before.
        assertEquals("docs", rows(open(false, false)).get(1));
    }

    private static FilePickerActivity open(boolean folder, boolean lastFolder) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FilePickerActivity.startFilePickerActivityForResult(host, 1, folder, lastFolder);
        // The request code 1 is not checked; only the captured intent is used.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
    }

    private static void click(FilePickerActivity picker, int position) {
        shadowOf((ListView) picker.findViewById(R.id.list)).performItemClick(position);
    }

    private static List<String> rows(FilePickerActivity picker) {
        ListView list = (ListView) picker.findViewById(R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        return rows;
    }
}
