/*
 * Checks how taps and menu items hand local files to other apps: a text file opens the in-app
 * editor, a PDF goes out as a VIEW intent with its MIME type, and sharing sends one or several
 * streams. onSetRingtone, whose menu item the popup hides, is checked by calling it directly, and
 * the result is read back from the ringtone setting. next consumes one started intent per call and
 * unwraps chooser intents, so the assertions see the inner intent.
 */
package com.valrinor.filemanager.ui.base.v2;

import static com.valrinor.filemanager.FmTestSupport.file;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.click;
import static com.valrinor.filemanager.ui.base.v2.BrowseTest.popup;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;

import com.valrinor.filemanager.FmTestSupport;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.viewer.texteditor.TextEditorActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OpenShareTest {

    static Intent next(HomeActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Share actions go through a chooser whose EXTRA_INTENT carries the real intent. Other
        // starts are returned as they are.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void openShareAndTheHiddenItemsHandlers() throws Exception {
        FmTestSupport.setUp();
        file("Docs/a.txt", "aa", null);
        file("Docs/b.pdf", "%PDF", null);
        File song = file("Docs/c.mp3", "ID3", "audio");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BaseFileFragment fragment = BrowseTest.openDocs(home);

        click(fragment, "a.txt", 0);
        assertEquals(TextEditorActivity.class.getName(), next(home).getComponent().getClassName());
        click(fragment, "b.pdf", 0);
        Intent view = next(home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        popup(fragment, "a.txt", R.id.action_share_file);
        // A single share still sends a stream list, with one entry.
        assertEquals(1, next(home).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        FmTestSupport.settle();
        DeleteTest.longClick(fragment, "a.txt");
        DeleteTest.longClick(fragment, "b.pdf");
        // Two long presses then more_selected and the popup's share item send both files as
        // ACTION_SEND_MULTIPLE.
        fragment.mActionModeCallback.onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.more_selected));
        fragment.actionMenuFileCenter.popupMenu.getMenu().performIdentifierAction(R.id.action_share_file, 0);
        Intent several = next(home);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // the handler of an item the popup hides on purpose (the wallpaper one can't run here: Robolectric's
        // WallpaperManager needs a class its android-all jar lacks)
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(home, Utils.getUriFromPath(home, song.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The 3000 ms duration registered above is what the metadata retriever returns for the
        // song's Uri under Robolectric.
        fragment.onSetRingtone(new FileInfo(song.getPath(), song.getName()));
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
        // The default ringtone Uri is queried back. Its row must point at the song's path with
        // is_ringtone 1, showing that the media entry was written and made the default.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(home, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = home.getContentResolver().query(ringtone, null, null, null, null)) {
            row.moveToFirst();
            assertEquals(song.getPath(), row.getString(row.getColumnIndex("_data")));
            assertEquals(1, row.getInt(row.getColumnIndex("is_ringtone")));
        }
    }
}
