package com.valrinor.filemanager.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valrinor.filemanager.MediaStoreTestProvider;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.ActionWithFileHelper;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.utils.Utils;
import com.valrinor.filemanager.viewer.audio.AudioPlayerActivity;
import com.valrinor.filemanager.viewer.image.ImageFragment;
import com.valrinor.filemanager.viewer.image.ImageViewerActivity;
import com.valrinor.filemanager.viewer.video.VideoPlayerActivity;
import com.valrinor.filemanager.viewer.texteditor.TextEditorActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The viewers, each opened the way a tap in a file list opens it (Utils.handleOpenMultiFiles). */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaStoreTestProvider mediaStore;

    @Before
    public void setUp() {
        mediaStore = Robolectric.setupContentProvider(MediaStoreTestProvider.class, "media");
    }

    private static File file(String name, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Taps item index of a list of these files (content type "type") in a screen and returns the viewer it starts. */
    private Intent tap(String type, int index, File... files) {
        List<FileInfo> list = new ArrayList<>();
        for (File file : files) {
            list.add(new FileInfo(file.getPath(), file.getName()));
        }
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Utils.handleOpenMultiFiles(screen, type, list, index, false);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void textEditorEditsSavesAsksOnExitAndCreatesFiles() throws Exception {
        File notes = file("notes.txt", "hello");
        TextEditorActivity editor = start(TextEditorActivity.class, tap("folder", 0, notes));
        assertEquals("hello\n", editor.editor.getText().toString());
        shadowOf(editor).clickMenuItem(R.id.text_editor_edit);
        editor.editor.setText("hello world");
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);
        assertEquals("hello world", read(notes));

        editor.editor.append(" again");
        editor.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello world again", read(notes));
        assertTrue(editor.isFinishing());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new ActionWithFileHelper(null).showDialogCreateFile(host, Environment.getExternalStorageDirectory().getPath());
        MaterialDialog create = (MaterialDialog) ShadowDialog.getLatestDialog();
        create.getInputEditText().setText("todo");
        create.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextEditorActivity created = start(TextEditorActivity.class, shadowOf(host).getNextStartedActivity());
        created.editor.setText("buy milk");
        shadowOf(created).clickMenuItem(R.id.text_editor_save);
        assertEquals("buy milk", read(new File(Environment.getExternalStorageDirectory(), "todo.txt")));
    }

    @Test
    public void textEditorOpensAVanishedFileEmptyAndSavesItAgain() throws Exception {
        File gone = new File(Environment.getExternalStorageDirectory(), "gone.txt");
        TextEditorActivity editor = start(TextEditorActivity.class, tap("folder", 0, gone));
        assertEquals("", editor.editor.getText().toString());
        shadowOf(editor).clickMenuItem(R.id.text_editor_edit);
        editor.editor.setText("back");
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);
        assertEquals("back", read(gone));
    }

    private static File song(String name, MediaInfo info) throws Exception {
        File file = file(name, "ID3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
        return file;
    }

    @Test
    public void audioPlayerPlaysPausesSeeksAndMovesThroughTheList() throws Exception {
        File first = song("first.mp3", new MediaInfo(60000, 0));
        File second = song("second.mp3", new MediaInfo(60000, 0));
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, first.getPath());
        row.put(MediaStore.Audio.AudioColumns.TITLE, "First song");
        row.put(MediaStore.Audio.AudioColumns.ARTIST, "An artist");
        row.put(MediaStore.Audio.AudioColumns.ALBUM_ID, 7L);
        mediaStore.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        AudioPlayerActivity player = start(AudioPlayerActivity.class, tap("audio", 0, first, second));
        assertTrue(player.mMediaPlayer.isPlaying());
        assertEquals("First song", player.mTitle.getText().toString());
        assertEquals("An artist", player.mArtist.getText().toString());

        player.mPlayPause.performClick();
        assertFalse(player.mMediaPlayer.isPlaying());
        SeekBar.OnSeekBarChangeListener seek = shadowOf(player.mSeekbar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(player.mSeekbar);
        player.mSeekbar.setProgress(30000);
        seek.onStopTrackingTouch(player.mSeekbar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player.mMediaPlayer.getCurrentPosition());

        player.mNext.performClick();
        assertEquals(DataSource.toDataSource(second.getPath()), shadowOf(player.mMediaPlayer).getDataSource());
        assertTrue(player.mMediaPlayer.isPlaying());
        player.mPrev.performClick();
        assertEquals(DataSource.toDataSource(first.getPath()), shadowOf(player.mMediaPlayer).getDataSource());
    }

    @Test
    public void audioPlayerPlaysAgainAfterAnError() throws Exception {
        MediaInfo failing = new MediaInfo(60000, 0);
        failing.scheduleErrorAtOffset(1000, 1, 0);
        AudioPlayerActivity player = start(AudioPlayerActivity.class, tap("audio", 0, song("failing.mp3", failing)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AudioPlayerActivity.PlaybackState.IDLE, player.mPlaybackState);
        player.mPlayPause.performClick();
        assertEquals(AudioPlayerActivity.PlaybackState.PLAYING, player.mPlaybackState);
        assertTrue(player.mMediaPlayer.isPlaying());

        File unreadable = file("unreadable.mp3", "");
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getPath()), new IOException("unreadable"));
        player = start(AudioPlayerActivity.class, tap("audio", 0, unreadable));
        assertEquals(app.getString(R.string.message_can_not_play_this_song), ShadowToast.getTextOfLatestToast());
        player.mPlayPause.performClick();
        assertEquals(AudioPlayerActivity.PlaybackState.IDLE, player.mPlaybackState);

        player = start(AudioPlayerActivity.class, tap("audio", 0, song("good.mp3", new MediaInfo(60000, 0)), unreadable));
        player.mNext.performClick();
        assertEquals(AudioPlayerActivity.PlaybackState.IDLE, player.mPlaybackState);
    }

    @Test
    public void imageViewerSwipesFromTheTappedImageAndHidesItsBarsOnATap() throws Exception {
        File first = file("first.jpg", "");
        File second = file("second.jpg", "");
        ImageViewerActivity viewer = start(ImageViewerActivity.class, tap("image", 1, first, second));
        assertEquals("2/2", viewer.actionBar.getTitle().toString());
        assertEquals("second.jpg", viewer.actionBar.getSubtitle().toString());
        viewer.viewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", viewer.actionBar.getTitle().toString());
        View photo = null;
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            ImageFragment page = (ImageFragment) fragment;
            if (page.info.getPath().equals(first.getPath())) {
                photo = page.photoView;
            }
        }
        photo.performClick();
        assertFalse(viewer.actionBar.isShowing());
        // shown again by a tap, the bars stay: the auto-hide still pending from the page change is gone
        photo.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ImageViewerActivity.TIME_HIDE + 1000));
        assertTrue(viewer.actionBar.isShowing());
    }

    @Test
    public void videoPlayerPlaysPausesMovesThroughTheListAndReportsAnError() throws Exception {
        File first = file("first.mp4", "");
        File second = file("second.mp4", "");
        VideoPlayerActivity player = start(VideoPlayerActivity.class, tap("video", 0, first, second));
        ShadowVideoView video = shadowOf(player.videoView);
        // The device's VideoView hands itself to its controller once it has opened the video; the shadow opens nothing.
        player.mediaController.setMediaPlayer(player.videoView);
        assertEquals(Uri.fromFile(first).toString(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        control(player, "next").performClick();
        assertEquals(Uri.fromFile(second).toString(), video.getVideoURIString());
        control(player, "pause").performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        control(player, "prev").performClick();
        assertEquals(Uri.fromFile(first).toString(), video.getVideoURIString());

        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(app.getString(R.string.message_can_not_play_this_video), ShadowToast.getTextOfLatestToast());
    }

    private static View control(VideoPlayerActivity player, String name) {
        return player.mediaController.findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
    }
}
