package com.dorrotro.android.ui.adapter;

import android.app.Activity;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrotro.android.data.message.AbstractChat;
import com.dorrotro.android.data.message.MessageItem;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.ui.ChatViewer;
import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.slide.chat.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The messages of one chat, oldest first, each row made once. An attachment travels as one plain
 * message: "[file] TYPE FILEID NAME", then the caption, if any, on the next line, e.g.
 * "[file] 1234 up-7 foto.jpg\nMira"; TYPE is FileView's code (1234 image, 4862 video, 7913 audio)
 * and FILEID the file server's id. Its row downloads the file with DownloadTask into the app's
 * "chat" folder and shows it.
 */
public class ChatMessageAdapter extends BaseAdapter {
    /**
     * Holds the Activity of the last adapter created; it is used to inflate rows and start
     * downloads.
     */
    public static Activity activity;
    /**
     * The file id cannot contain whitespace. The name runs to the end of the first line and may
     * contain spaces. DOTALL lets the caption span several lines. For example, "[file] 7913 up-9
     * nota.aac" gives 7913, up-9, nota.aac and "".
     */
    private static final Pattern ATTACHMENT = Pattern.compile("\\[file\\] (1234|4862|7913) (\\S+) ([^\\n]+)\\n?(.*)", Pattern.DOTALL);

    private final String account, user;
    private List<MessageItem> messages = new ArrayList<>();
    private final Map<MessageItem, View> rows = new IdentityHashMap<>();

    public ChatMessageAdapter(Activity activity, String account, String user) {
        ChatMessageAdapter.activity = activity;
        this.account = account;
        this.user = user;
        onChange();
    }

    public static String attachment(String type, String fileId, String name, String caption) {
        // With an empty caption no newline is added. The name must not contain a newline, and
        // fileId must not contain a space, or attachment(text) cannot parse the result back.
        return "[file] " + type + " " + fileId + " " + name + (caption.isEmpty() ? "" : "\n" + caption);
    }

    /** An attachment's type, file id, name and caption (groups 1-4), or null for a plain text. */
    public static Matcher attachment(String text) {
        Matcher m = ATTACHMENT.matcher(text);
        // The whole text must match; an attachment header in the middle of a message is plain
        // text.
        return m.matches() ? m : null;
    }

    /** Reads the chat's messages again. */
    public void onChange() {
        AbstractChat chat = MessageManager.getInstance().getChat(account, user);
        // A chat not known yet shows as an empty list.
        messages = chat == null ? new ArrayList<MessageItem>() : chat.getMessages();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageItem getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across onChange.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItem item = messages.get(position);
        // A row is built once per MessageItem instance and convertView is never reused, so each
        // message's DownloadTask starts only once. The identity map keeps equal items apart.
        View row = rows.get(item);
        if (row == null) {
            row = createRow(item, parent);
            rows.put(item, row);
        }
        return row;
    }

    private View createRow(MessageItem item, ViewGroup parent) {
        LinearLayout row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.chat_viewer_message, parent, false);
        row.setGravity(item.isIncoming() ? Gravity.START : Gravity.END);
        // in a room, whose message it is
        String sender = item.isIncoming() && user.contains("@conference.") ? item.getSender() + ": " : "";
        TextView text = (TextView) row.findViewById(R.id.message_text);
        Matcher m = attachment(item.getText());
        // An attachment shows only its caption, or "" if it has none.
        text.setText(sender + (m == null ? item.getText() : m.group(4)));
        if (m == null) {
            return row;
        }
        // Only 7913 reaches the last branch, because the pattern admits just the three codes.
        String type = m.group(1).equals("1234") ? "Image" : m.group(1).equals("4862") ? "Video" : "Audio";
        // The local file name is FILEID_NAME, for example "up-7_foto.jpg".
        File file = new File(activity.getExternalFilesDir("chat"), m.group(2) + "_" + m.group(3));
        // "" tells DownloadTask there is no storage
        String path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? file.getPath() : "";
        RelativeLayout content = (RelativeLayout) row.findViewById(R.id.image_content);
        // Audio gets the audio view and its name; images and video get a new ImageView.
        // file.exists() tells the task whether the file is already downloaded.
        DownloadTask task = type.equals("Audio")
                ? new DownloadTask(activity, null, row, row.findViewById(R.id.audio), content, new SpannableStringBuilder(m.group(3)), path, type, file.exists())
                : new DownloadTask(activity, null, content, new ImageView(activity), path, type, file.exists());
        task.execute(ChatViewer.user, ChatViewer.pass, m.group(2));
        return row;
    }
}
