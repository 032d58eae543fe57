/*
 * Runs in the background: streams a file's bytes as the body of an authenticated POST to the file
 * server, reads the returned file id, and sends a chat message referring to it. The dialog passed
 * in is dismissed on the main thread when the task ends, with a toast if any step failed.
 */
package com.torrotra.ui.slide.chat;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.ui.adapter.ChatMessageAdapter;
import com.garderix.m5f.SymphonyMobile.R;
import com.garderix.m5f.SymphonyMobile.ServerUtilities;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Sends a file to a chat: uploads it to the file server (POST of its bytes, Basic auth of the
 * account login; the JSON reply's "fileid" names it), sends the message that carries it
 * (ChatMessageAdapter.attachment) and dismisses the dialog. execute(path, type code, caption,
 * file server user, password).
 */
public class UploadTask extends AsyncTask<String, Void, Boolean> {
    private static final String SERVER = "https://files.example/im/xmpp_task.php?request=5";
    private final Dialog dialog;
    private final String account, user;

    public UploadTask(Dialog dialog, String account, String user) {
        this.dialog = dialog;
        this.account = account;
        this.user = user;
    }

    @Override
    protected Boolean doInBackground(String... p) {
        File file = new File(p[0]);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER).openConnection();
            // Basic auth comes from parameters 3 and 4; path, type code and caption are 0, 1 and
            // 2.
            ServerUtilities.setBasicAuth(connection, p[3], p[4]);
            // Only connecting is limited to five seconds.
            connection.setConnectTimeout(5000);
            connection.setDoOutput(true);
            // try-with-resources closes both streams, and closing the output ends the request body
            // before the response code is read.
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] data = new byte[4096];
                for (int n; (n = in.read(data)) != -1; ) {
                    out.write(data, 0, n);
                }
            }
            // Any code other than 200 counts as a failed upload, and no message is sent.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("UploadTask", "upload of " + file + ": " + connection.getResponseCode());
                return false;
            }
            // The \A delimiter makes the whole reply a single token; an empty reply throws and is
            // treated as a failure.
            String reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            String fileId = new JSONObject(reply).getString("fileid");
            // The message is sent only after the file id is known, so a failed upload never sends
            // one.
            MessageManager.getInstance().sendMessage(account, user, ChatMessageAdapter.attachment(p[1], fileId, file.getName(), p[2]));
            return true;
        } catch (Exception e) {
            Log.e("UploadTask", "upload of " + file, e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // The dialog is closed whether or not the upload worked; only a failure adds the toast.
        dialog.dismiss();
        if (!sent) {
            Toast.makeText(dialog.getContext(), R.string.upload_error, Toast.LENGTH_SHORT).show();
        }
    }
}
