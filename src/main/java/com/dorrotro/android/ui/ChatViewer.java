/*
 * Shows one chat and sends into it from the Campo bar. Typed text goes to MessageManager. A picked
 * file, after FileView, and a held voice note both go to UploadTask with the file server login
 * read from preferences. MessageManager's chat-changed callback, registered in onCreate and
 * removed in onDestroy, makes the ChatMessageAdapter reread the messages. The text watcher swaps
 * send and record on the bar, and record() keeps the recorder and its file between a press and its
 * release. A picked file runs through two results in order, PICK then SEND.
 */
package com.dorrotro.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.message.OnChatChangedListener;
import com.dorrotro.android.ui.adapter.Campo;
import com.dorrotro.android.ui.adapter.ChatMessageAdapter;
import com.garderix.m5f.SymphonyMobile.FileView;
import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.slide.chat.UploadTask;
import com.torrotra.utils.FileStorage;
import com.torrotra.utils.MCMAcc;

import org.jivesoftware.smack.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * One conversation of an account with a user or a room ("NAME@conference.SERVER"): its messages,
 * live, and the input bar Campo: text (sendButton), a file picked and shown in FileView
 * (attachButton), or a voice note held on recordButton (dragged onto deleteButton, the bin, it is
 * dropped).
 */
public class ChatViewer extends AppCompatActivity implements OnChatChangedListener {
    /**
     * Set in onCreate to this screen's bar, so code outside the activity can reach it; the most
     * recently created ChatViewer's bar is the one kept.
     */
    public static Campo campo;
    /** The file server's credentials: the account login (prefs MisPreferencias "user", "pass"). */
    public static String user, pass;
    /**
     * PICK and SEND are request codes for onActivityResult and ADD_MEMBER is a menu item id;
     * request codes and menu ids are separate spaces, so PICK and ADD_MEMBER sharing 1 does not
     * clash.
     */
    private static final int PICK = 1, SEND = 2, ADD_MEMBER = 1;

    /**
     * Both come from the extras that createIntent puts in, under "account" and "user".
     */
    private String account, chatUser;
    private ChatMessageAdapter adapter;
    private Campo bar;
    /**
     * recorder and note are set on a record press and used on its release; recorder is cleared
     * again after each release.
     */
    private MediaRecorder recorder;
    private File note;

    public static Intent createIntent(Context context, String account, String user) {
        return new Intent(context, ChatViewer.class).putExtra("account", account).putExtra("user", user);
    }

    /** Shows the progress dialog of an upload; UploadTask dismisses it. */
    public static Dialog createDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
        dialog.setContentView(new ProgressBar(activity));
        // Back cannot cancel it, so the dialog stays up until the upload ends it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_viewer);
        account = getIntent().getStringExtra("account");
        chatUser = getIntent().getStringExtra("user");
        SharedPreferences prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
        user = prefs.getString("user", "");
        pass = prefs.getString("pass", "");
        getSupportActionBar().setTitle(chatUser.split("@")[0].replace("%20", " "));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adapter = new ChatMessageAdapter(this, account, chatUser);
        ((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
        // The static campo and the bar field point at the same view.
        campo = bar = (Campo) findViewById(R.id.campo);
        bar.getMessageField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // with text the bar offers send, without it the voice note
            @Override
            public void afterTextChanged(Editable s) {
                bar.move(s.length() == 0);
            }
        });
        bar.getSendButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.getAttachButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                        .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*", "audio/*"}), PICK);
            }
        });
        bar.getRecordButton().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View button, MotionEvent event) {
                return record(button, event);
            }
        });
        // Registered last, after the adapter exists, because onChatChanged uses it.
        MessageManager.getInstance().addOnChatChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops the manager from calling back into a destroyed activity.
        MessageManager.getInstance().removeOnChatChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void onChatChanged(String account, String user) {
        // Only changes for this account and this peer count; chatUser is cut to its bare address
        // (no "/resource"), so a chatUser that carries a resource still matches.
        if (account.equals(this.account) && user.equals(StringUtils.parseBareAddress(chatUser))) {
            // Adapter data and notifyDataSetChanged must change on the UI thread, so the reload is
            // posted there whichever thread calls back.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.onChange();
                }
            });
        }
    }

    private void send() {
        // The text is trimmed, so a message of only spaces is not sent and stays in the field.
        String text = bar.getMessageField().getText().toString().trim();
        if (!text.isEmpty()) {
            MessageManager.getInstance().sendMessage(account, chatUser, text);
            // Clearing the field fires afterTextChanged with length 0, which switches the bar back
            // to the record button.
            bar.getMessageField().setText("");
        }
    }

    /**
     * Campo's recordButton: held, it records a voice note; let go, it sends it, unless dropped on the
     * bin.
     */
    private boolean record(View button, MotionEvent event) {
        // Down starts a note, move drags the button, and up or cancel ends the note; any other
        // action returns false.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    // Each press gets a new temp file in the app's audio folder, named "nota…aac".
                    note = File.createTempFile("nota", ".aac", new FileStorage(this).getFolderAudio());
                    recorder = new MediaRecorder();
                    // MediaRecorder needs this order: source, format, encoder, output file,
                    // prepare, start. AAC in ADTS suits the .aac file.
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setOutputFile(note.getPath());
                    recorder.prepare();
                    recorder.start();
                } catch (Exception e) {
                    Log.e("ChatViewer", "no recording", e);
                    recorder = null;
                    return false;
                }
                bar.addChronometer();
                bar.setCancel(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The button follows the finger. getLeft plus the touch x gives the finger's x in
                // the parent, and subtracting half the width centres the button there: left 300, x
                // 20, width 80 gives 280.
                bar.moveRecordButton(button.getLeft() + (int) event.getX() - button.getWidth() / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before resetRecordButton puts the button back, because the drop test needs
                // the spot where it was let go.
                boolean drop = button.getRight() >= bar.getZoneToReject();
                bar.stopChronometer();
                bar.setCancel(false);
                bar.resetRecordButton();
                try {
                    // stop throws a RuntimeException when no valid audio was captured, such as
                    // after a very short press; that note is deleted like a dropped one.
                    recorder.stop();
                } catch (RuntimeException e) {
                    drop = true; // nothing was recorded
                }
                // Released on both paths, including after a failed stop.
                recorder.release();
                recorder = null;
                if (drop) {
                    note.delete();
                } else {
                    // The arguments are the file path, type "7913" (audio in FileView's codes), an
                    // empty caption, and the login.
                    new UploadTask(createDialog(this), account, chatUser).execute(note.getPath(), "7913", "", user, pass);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or FileView closed without a result, ends here.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK) {
            // a copy FileView can read by path
            Uri uri = data.getData();
            // The cache copy is named after the uri's last path segment, so a later pick with the
            // same segment overwrites it.
            File file = new File(getCacheDir(), uri.getLastPathSegment());
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                Log.e("ChatViewer", "can't read " + uri, e);
                return;
            }
            String mime = getContentResolver().getType(uri);
            // When the provider gives no type, the file name decides. String.valueOf turns a null
            // guess into "null", which falls through to image "1234". "video/mp4" gives "4862" and
            // "audio/ogg" gives "7913".
            mime = String.valueOf(mime != null ? mime : URLConnection.guessContentTypeFromName(file.getName()));
            String type = mime.startsWith("video") ? "4862" : mime.startsWith("audio") ? "7913" : "1234";
            // FileView's answer comes back under SEND.
            startActivityForResult(new Intent(this, FileView.class).putExtra("filePath", file.getPath()).putExtra("type", type), SEND);
        } else if (requestCode == SEND) {
            // FileView's result carries the file, its type code and the caption typed there.
            new UploadTask(createDialog(this), account, chatUser).execute(data.getStringExtra("file"),
                    data.getStringExtra("type"), data.getStringExtra("message"), user, pass);
        }
    }

    /** A room's menu adds a member (SelectADD, through MCMAcc's room). */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a room address, one containing "@conference.", gets the add-member item.
        if (chatUser.contains("@conference.")) {
            menu.add(Menu.NONE, ADD_MEMBER, Menu.NONE, R.string.add_member);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ADD_MEMBER) {
            // The room is stored before SelectADD starts, so it is there when that screen opens.
            MCMAcc.setAddMemberRoom(chatUser);
            startActivity(new Intent().setClassName(this, "com.torrotra.ui.slide.chat.SelectADD"));
        } else {
            // Any other item, the up arrow included, closes the chat.
            finish();
        }
        return true;
    }
}
