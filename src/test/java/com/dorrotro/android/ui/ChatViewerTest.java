/*
 * Runs the conversation screen under Robolectric against an XMPP server managed by prosodyctl.
 * Each test registers fresh accounts with that tool and adds them to the app's AccountManager. It
 * then opens ChatViewer as one side, and in most tests as the other too, and checks rows,
 * attachments and the input bar. The helpers share singletons: ChatMessageAdapter.attachment
 * parses MessageManager's last text between two accounts into a Matcher, and groups 2 and 3 of
 * that Matcher name the file the app downloads into the external chat directory. Network and
 * AsyncTask work only finishes while Host runs the main looper, so every check on arriving data
 * goes through Host.waitFor.
 */
package com.dorrotro.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.ui.adapter.Campo;
import com.dorrotro.android.ui.adapter.ChatMessageAdapter;
import com.garderix.m5f.SymphonyMobile.FileView;
import com.garderix.m5f.SymphonyMobile.Host;
import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.slide.chat.UploadTask;
import com.torrotra.utils.MCMAcc;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The conversation screen and its attachments, with two XMPP accounts made here, the XMPP server
 * and the backend stand-in (files.example) that stubs/start.sh runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatViewerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Host.online also closes XMPP connections left open by an earlier test's app start, which
        // stay alive because Robolectric keeps statics between tests.
        Host.online();
        // commit writes synchronously, so the stored user and password are in place before the
        // first screen opens.
        app.getSharedPreferences("MisPreferencias", 0).edit().putString("user", "laura.mendez@garderix.example")
                .putString("pass", "Sol%212024").commit();
    }

    private static String account() throws Exception {
        // The name is "55" plus 10000000 + nextInt(89999999), so the eight digits run from
        // 10000000 to 99999998. For example, nextInt returning 2345678 gives 5512345678. Fresh
        // names keep each test's chats apart from those of earlier runs.
        String user = "55" + (10000000 + new Random().nextInt(89999999));
        // Registers the name on the XMPP host with the password "pw" through the server's own
        // tool; inheritIO sends the tool's output to the test log.
        Process p = new ProcessBuilder("prosodyctl", "--config", "stubs/prosody.cfg.lua", "register", user, "xmpp.example", "pw")
                .inheritIO().start();
        // A failed registration stops the test here with the tool's non-zero exit code, rather
        // than later at login.
        assertEquals(0, p.waitFor());
        AccountManager am = AccountManager.getInstance();
        // Adds the account to the app with its first account type and a second field made of "52"
        // and the name. The returned string is what open, upload and MessageManager take as the
        // account.
        return am.addAccount(user + "@xmpp.example", "52" + user, "pw", am.getAccountTypes().get(0), false, true, false);
    }

    private ChatViewer open(String account, String user) {
        // setup drives the activity through create, start and resume, so its views exist when the
        // test looks them up.
        return Host.start(ChatViewer.class, ChatViewer.createIntent(app, account, user));
    }

    private static ListView list(Activity viewer) {
        return viewer.findViewById(R.id.chat_list);
    }

    private static View row(Activity viewer, int i) throws Exception {
        // Messages arrive on network threads, so the helper waits until the adapter holds more
        // than i items. getView is then called with no view to recycle.
        Host.waitFor(() -> list(viewer).getAdapter().getCount() > i);
        return list(viewer).getAdapter().getView(i, null, list(viewer));
    }

    private static Campo campo(Activity viewer) {
        return viewer.findViewById(R.id.campo);
    }

    /** The attachment a sent to b, once b has it. */
    private static Matcher received(String a, String b) throws Exception {
        // Polls until b's last text from a parses as an attachment. The parse runs again for the
        // return value because the lambda's result is not kept. Group 1 holds the type code, group
        // 3 the file name and group 4 the caption.
        Host.waitFor(() -> ChatMessageAdapter.attachment(MessageManager.getInstance().getLastText(b, a)) != null);
        return ChatMessageAdapter.attachment(MessageManager.getInstance().getLastText(b, a));
    }

    private File chatFile(Matcher m) {
        // Where the app keeps a downloaded attachment: group 2, an underscore and group 3, under
        // the external chat directory. Groups "X" and "foto.jpg" give X_foto.jpg.
        return new File(app.getExternalFilesDir("chat"), m.group(2) + "_" + m.group(3));
    }

    private void upload(Activity from, String a, String b, String name, int bytes, String type) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // A zero-filled file of the wanted size. The tests use 300 bytes to fall under
        // DownloadTask's 500-byte floor and 4000 bytes to pass it.
        Files.write(file.toPath(), new byte[bytes]);
        // Runs UploadTask straight from a to b with ChatViewer's progress dialog, skipping the
        // picker and FileView. The static ChatViewer.user and ChatViewer.pass are the credentials
        // the upload sends.
        new UploadTask(ChatViewer.createDialog(from), a, b).execute(file.getPath(), type, "", ChatViewer.user, ChatViewer.pass);
    }

    // one-to-one chat
    @Test
    public void textIsSentAndTheReplyArrivesLive() throws Exception {
        String a = account(), b = account();
        ChatViewer viewer = open(a, b);
        Campo bar = campo(viewer);
        // Before any text is typed the send button is GONE; typing makes it VISIBLE.
        assertEquals(View.GONE, bar.getSendButton().getVisibility());
        bar.getMessageField().setText("hola");
        assertEquals(View.VISIBLE, bar.getSendButton().getVisibility());
        bar.getSendButton().performClick();
        // Sending clears the field. The wait then ends once MessageManager reports the chat, with
        // b given before a.
        assertEquals("", bar.getMessageField().getText().toString());
        Host.waitFor(() -> MessageManager.getInstance().hasActiveChat(b, a));

        ChatViewer other = open(b, a);
        // The receiver's screen shows the sent text as its first row.
        assertEquals("hola", Host.texts(row(other, 0)));
        campo(other).getMessageField().setText("¿qué tal?");
        campo(other).getSendButton().performClick();
        Host.waitFor(() -> list(viewer).getAdapter().getCount() == 2);
        assertEquals("hola", Host.texts(row(viewer, 0)));
        // Masking with END checks only the horizontal bits, whatever vertical gravity the row
        // adds. The sender's own row leans to the end and the received reply to the start.
        assertEquals(Gravity.END, ((LinearLayout) row(viewer, 0)).getGravity() & Gravity.END);
        assertEquals("¿qué tal?", Host.texts(row(viewer, 1)));
        assertEquals(Gravity.START, ((LinearLayout) row(viewer, 1)).getGravity() & Gravity.START);
    }

    // an image from FileView, received, downloaded and opened
    @Test
    public void imageSentFromFileViewIsDownloadedAndOpens() throws Exception {
        String a = account(), b = account();
        File photo = new File(app.getFilesDir(), "foto.jpg");
        BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        // The x*y*977 pattern gives the JPEG varied content; later waits compare downloaded
        // lengths with this file's length.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 150; y++) img.setRGB(x, y, x * y * 977);
        System.setProperty("java.awt.headless", "true");
        ImageIO.write(img, "jpg", photo);

        ChatViewer viewer = open(a, b);
        campo(viewer).getAttachButton().performClick();
        // The attach button asks for a file with ACTION_GET_CONTENT, and the picked photo is
        // handed back as RESULT_OK.
        Intent pick = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // ChatViewer answers by starting FileView for a result, with the image type code "1234".
        IntentForResult show = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals("1234", show.intent.getStringExtra("type"));
        FileView preview = Host.start(FileView.class, show.intent);
        // In preview mode FileView shows its send bar and shows the image as an ImageView.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bar_view).getVisibility());
        assertTrue(((RelativeLayout) preview.findViewById(R.id.content_file)).getChildAt(0) instanceof ImageView);
        ((EditText) preview.findViewById(R.id.chat_input)).setText("Mira");
        preview.findViewById(R.id.file_send).performClick();
        // Robolectric does not route FileView's result back by itself, so its result code and
        // intent are delivered to ChatViewer here.
        shadowOf(viewer).receiveResult(show.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        Matcher m = received(a, b);
        assertEquals("1234 foto.jpg Mira", m.group(1) + " " + m.group(3) + " " + m.group(4));
        // The wait ends once the upload dialog has closed and the file has been fetched to the
        // photo's full length.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && chatFile(m).length() == photo.length());
        // Removing the file makes the next wait depend on the receiver's own download.
        chatFile(m).delete(); // the sender's own row fetched it
        ChatViewer other = open(b, a);
        View row = row(other, 0);
        assertEquals("Mira", Host.texts(row));
        RelativeLayout content = row.findViewById(R.id.image_content);
        // The receiver's row fetches the file again and places a single view in image_content.
        Host.waitFor(() -> chatFile(m).length() == photo.length() && content.getChildCount() == 1);
        // Tapping the image opens FileView in viewing mode, with the same type code but no send
        // bar.
        content.getChildAt(0).performClick();
        Intent open = shadowOf(other).getNextStartedActivityForResult().intent;
        assertEquals("1234", open.getStringExtra("type"));
        FileView view = Host.start(FileView.class, open);
        assertEquals(View.GONE, view.findViewById(R.id.bar_view).getVisibility());
        assertTrue(((RelativeLayout) view.findViewById(R.id.content_file)).getChildAt(0) instanceof ImageView);
    }

    // an audio note played in its message row
    @Test
    public void audioNotePlaysInItsRow() throws Exception {
        String a = account(), b = account();
        ChatViewer other = open(b, a);
        // b's screen is already open, so the note arrives as its first row.
        upload(other, a, b, "nota.aac", 4000, "7913");
        Matcher m = received(a, b);
        // The shadow MediaPlayer needs media info for the exact data source the app sets; this
        // path gets a length of 5000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chatFile(m).getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        View row = row(other, 0);
        LinearLayout note = row.findViewById(R.id.audio);
        // The note shows once its row has downloaded all 4000 bytes.
        Host.waitFor(() -> note.getVisibility() == View.VISIBLE && chatFile(m).length() == 4000);
        note.getChildAt(0).performClick();
        Host.run(200);
        // After a tap and 200 ms of looper time, the row reads the file name and the length, with
        // 5000 ms shown as 0:05.
        assertEquals("nota.aac | 0:05", Host.texts(note));
    }

    // FileView's preview of a picked audio file: its seek bar is dragged before the first play
    @Test
    public void audioPreviewSeeksBeforeTheFirstPlay() throws Exception {
        File note = new File(app.getCacheDir(), "nota.aac");
        Files.write(note.toPath(), new byte[4000]);
        // Keyed by the Uri form of the path, with a length of 10000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(note)), new ShadowMediaPlayer.MediaInfo(10000, 0));
        FileView preview = Host.start(FileView.class, new Intent(app, FileView.class).putExtra("filePath", note.getPath()).putExtra("type", "7913"));
        SeekBar bar = preview.findViewById(R.id.songProgressBar);
        // Calling the listener's start and stop around setProgress acts as a drag made before any
        // playback.
        preview.onStartTrackingTouch(bar);
        bar.setProgress(50);
        preview.onStopTrackingTouch(bar);
        preview.findViewById(R.id.btnPlay).performClick();
        Host.run(200);
        // Progress 50 must land at 0:05 of the 10-second note, so the seek made before play holds
        // once playback starts.
        assertEquals("0:05", ((TextView) preview.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
    }

    // DownloadTask: a body under 500 bytes is a failed download, deleted and shown as an error
    @Test
    public void tooSmallDownloadsShowAnError() throws Exception {
        String a = account(), b = account();
        ChatViewer other = open(b, a); // the only rows of these files
        // Both uploads are 300 bytes, under the floor, so each row's download fails.
        upload(other, a, b, "chica.jpg", 300, "1234");
        Matcher image = received(a, b);
        upload(other, a, b, "corta.aac", 300, "7913");
        // received keeps returning the image until the audio message replaces it as the last text.
        // The two messages differ in group 2.
        Host.waitFor(() -> !received(a, b).group(2).equals(image.group(2)));
        Matcher audio = received(a, b);

        RelativeLayout content = row(other, 0).findViewById(R.id.image_content);
        Host.waitFor(() -> content.getChildCount() == 1 && ((ImageView) content.getChildAt(0)).getDrawable() != null);
        // The failed image row falls back to the no_file drawable, and the short file is removed.
        assertEquals(R.drawable.no_file, shadowOf(((ImageView) content.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertFalse(chatFile(image).exists());

        LinearLayout note = row(other, 1).findViewById(R.id.audio);
        // The audio row's text ends with the download error, and its play button is disabled.
        Host.waitFor(() -> Host.texts(note).endsWith(app.getString(R.string.download_error)));
        assertFalse(note.getChildAt(0).isEnabled());
        assertFalse(chatFile(audio).exists());
    }

    @Test
    public void refusedUploadSendsNothing() throws Exception {
        String a = account(), b = account();
        ChatViewer viewer = open(a, b);
        // upload reads this static, so the upload is sent with a wrong password.
        ChatViewer.pass = "wrong";
        upload(viewer, a, b, "foto.jpg", 800, "1234");
        // The latest dialog is the progress dialog that UploadTask was given; it closes when the
        // refusal comes back.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> !dialog.isShowing());
        assertEquals(app.getString(R.string.upload_error), ShadowToast.getTextOfLatestToast());
        // A refused upload shows upload_error and leaves no chat between a and b.
        assertFalse(MessageManager.getInstance().hasActiveChat(a, b));
    }

    // Campo's recordButton: let go, the voice note is sent; dragged onto the bin, it is dropped
    @Test
    public void voiceNoteIsSentUnlessDroppedOnTheBin() throws Exception {
        String a = account(), b = account();
        ChatViewer viewer = open(a, b);
        Campo bar = campo(viewer);
        View button = bar.getRecordButton();
        File audio = app.getExternalFilesDir("audio");
        long t = SystemClock.uptimeMillis();
        // A press at (5, 5) starts a voice note.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, bar.getChildAt(2).getVisibility()); // deleteButton, the bin
        // Moving to the bar's far edge and letting go there drops the note. Nothing is left in the
        // audio directory, and the bin hides again.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth(), 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth(), 5, 0));
        assertEquals(0, audio.list().length);
        assertEquals(View.GONE, bar.getChildAt(2).getVisibility());

        // A press and a release in place send the note, which reaches b with the audio type code.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("7913", received(a, b).group(1));
    }

    @Test
    public void aRoomAddsMembersThroughSelectADD() {
        // The room name is percent-encoded in the address, and the title shows it decoded.
        String room = "Sala%20uno@conference.xmpp.example";
        ChatViewer viewer = open("ana@xmpp.example", room);
        assertEquals("Sala uno", viewer.getSupportActionBar().getTitle().toString());
        RoboMenu menu = new RoboMenu(app);
        viewer.onCreateOptionsMenu(menu);
        // The room's first menu item records the room in MCMAcc and starts SelectADD.
        viewer.onOptionsItemSelected(menu.getItem(0));
        assertEquals(room, MCMAcc.getAddMemberRoom());
        assertEquals("com.torrotra.ui.slide.chat.SelectADD", shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        // A one-to-one chat builds an empty options menu.
        RoboMenu none = new RoboMenu(app);
        open("ana@xmpp.example", "bea@xmpp.example").onCreateOptionsMenu(none);
        assertEquals(0, none.size());
    }
}
