/*
 * Fetches a chat attachment over HTTPS with Basic authentication and renders it in the message row
 * as an image thumbnail, a video frame with a play button, or an audio player. onPreExecute shows
 * a file already on disk, or a no-storage placeholder, straight away and takes a partial wake
 * lock. doInBackground streams the body to fileName. onPostExecute releases the lock, copies
 * images through FileStorage and then, on the main thread, either deletes a bad download and shows
 * an error or calls addViewInContent. The cod field, written on the worker thread and read
 * afterwards, is the state that links these steps, and a separate routine posts a delete request
 * for the same file id.
 */
package com.torrotra.ui.slide.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garderix.m5f.SymphonyMobile.FileView;
import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.utils.FileStorage;
import com.torrotra.utils.MediaPlayerView;
import com.dorrotro.android.ui.adapter.ChatMessageAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads one chat attachment into fileName and then shows it in image_content. The field cod
 * carries the outcome to onPostExecute: -2 means the file was already present, -1 means the body
 * was under 500 bytes or broke off, and any other value is the HTTP status. onPostExecute acts on
 * cod, not on the returned Boolean.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
	private Activity context;
	private View view = null;
	private RelativeLayout image_content;
	private View convertView;
	private String fileName;
	private ImageView imageView;
	private String type;
	private SpannableStringBuilder builder;
	private View.OnCreateContextMenuListener onCreateContextMenuListener;
	private boolean fileExists;
	/**
	 * Cleared in onPreExecute when fileName is empty; false makes doInBackground skip the download
	 * and makes addViewInContent show no_sdcard placeholders or an audio error instead of the
	 * file.
	 */
	private boolean SDCARD = true;
	/**
	 * Acquired in onPreExecute and released at the start of onPostExecute, keeping the CPU awake
	 * while the body streams.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Set only inside the Runnable posted by onPostExecute, to delete a failed download.
	 */
	File file;
	private int cod;

	private static final String SERVER = "https://files.example/im/xmpp_task.php?request=3&fileid=";
	private static final String SERVER_DELETE = "https://files.example/im/xmpp_task.php?request=4&fileid=";
	/**
	 * userName, password and parameter are filled from the execute arguments only when
	 * doInBackground really downloads, and deleteFromserver reuses them, so that routine relies on
	 * such a download having started first.
	 */
	private String userName;
	private String password;
	private String parameter;
	/**
	 * json and jObj hold the raw and the parsed reply of deleteFromserver.
	 */
	private String json;
	private JSONObject jObj;

	/**
	 * Form with a separate root view and a convertView; imageView stays null here, and for Audio
	 * the convertView, when it is a MediaPlayerView, is what gets updated.
	 */
	public DownloadTask(Activity context, View.OnCreateContextMenuListener onCreateContextMenuListener, View view, View convertView, RelativeLayout image_content, SpannableStringBuilder builder, String fileName, String type, boolean fileExists){
		this.context = context;
		this.view = view;
		this.image_content = image_content;
		this.convertView = convertView;
		this.fileName = fileName;
		this.type = type;
		this.builder = builder;
		this.onCreateContextMenuListener = onCreateContextMenuListener;
		this.fileExists = fileExists;
	}

	/**
	 * Form for image and video rows, passing the ImageView that addViewInContent fills.
	 */
	public DownloadTask(Activity context, View.OnCreateContextMenuListener onCreateContextMenuListener, RelativeLayout image_content, ImageView imageView, String fileName,  String type, boolean fileExists){
		this.context = context;
		this.image_content = image_content;
		this.imageView = imageView;
		this.fileName = fileName;
		this.type = type;
		this.onCreateContextMenuListener = onCreateContextMenuListener;
		this.fileExists = fileExists;
	}

	/**
	 * Sets only the Activity; every other field keeps its default, so fileName and type are null.
	 */
	public DownloadTask(Activity context){
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Only the second constructor supplies imageView, so the context menu is wired here only
		// for that form.
		if(imageView!=null){
			imageView.setOnCreateContextMenuListener(onCreateContextMenuListener);
		}

		// An existing file is shown at once and marked -2, so onPostExecute neither redraws nor
		// deletes it; an empty name means there is nowhere to save, so a placeholder is shown and
		// the download is skipped.
		if(fileExists){
			cod = -2;
			addViewInContent();
		}else if(fileName.equals("")){
			SDCARD = false;
			addViewInContent();
		}

		// The lock is taken in every case, including the two that skip the download, because
		// onPostExecute releases it unconditionally.
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		mWakeLock.acquire();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Execute must still pass three parameters on this path, because params[2] is read for the
		// log.
		if(fileExists || !SDCARD){
			Log.e(getClass().getSimpleName(), getClass().getSimpleName() + " doInBackground fileName["+fileName+"] no descargar" );
			Log.e(getClass().getSimpleName(), "doInBackground file url https://files.example/im/xmpp_task.php?request=3&fileid=" + params[2]);
			return true;
		}
		Log.e(getClass().getSimpleName(), getClass().getSimpleName() + " doInBackground fileName["+fileName+"] descargar" );
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			userName = params[0];
			password = params[1];
			parameter = params[2];

			// params[0] and params[1] are the credentials, and params[2] is the file id appended
			// to the query string.
			URL url = new URL(SERVER + parameter);
			connection = (HttpURLConnection) url.openConnection();
			String userCredentials = userName + ":" + password;
			// The credentials string is "user:password", Base64-encoded on one line without '='
			// padding.
			String basicAuth = "Basic " + Base64.encodeToString (userCredentials.getBytes (), Base64.NO_PADDING | Base64.NO_WRAP);
			connection.setRequestProperty ("Authorization", basicAuth);
			// Only the connect step is bounded, at 5 seconds; no read timeout is set here.
			connection.setConnectTimeout(5000);
			connection.connect();

			// A non-200 status is left in cod and nothing is written, so no file is created for
			// that case.
			cod = connection.getResponseCode();
			if(cod != HttpURLConnection.HTTP_OK){
				return false;
			}

			// getContentLength returns -1 when the server sends no length, and then no progress is
			// published.
			int fileLength = connection.getContentLength();
			Log.e(getClass().getSimpleName(), "doInBackground fileLength " + fileLength+ " " + connection.getConnectTimeout() + " " + connection.getReadTimeout());
			input = connection.getInputStream();
			output = new FileOutputStream(fileName);

			// Copies in 4 KB chunks, and the percentage is computed in long: for example, total
			// 4096 of an 8000-byte body gives 409600 / 8000 = 51.
			byte data[] = new byte[4096];
			long total = 0;
			int count, i=0;
			while ((count = input.read(data)) != -1) {
				// A cancel stops the copy between chunks; the partly written file stays on disk.
				if (isCancelled()) {
					input.close();
					return false;
				}
				total += count;
				if (fileLength > 0) {
					publishProgress((int) (total * 100 / fileLength));
				}
				output.write(data, 0, count);
				i++;
			}
			Log.e(getClass().getSimpleName(), "file " + fileName + " fileLength " + fileLength + ", i " + i + ", count " + count + ", total " + total + " cod " + cod);
			// Bodies under 500 bytes count as failed, so onPostExecute deletes the file; for
			// example, a 120-byte reply ends with cod -1.
			if(total<500){
				cod = -1;
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), getClass().getSimpleName() + e.toString());
			// A 200 whose body could not be read whole is a failed download too.
			if (cod == HttpURLConnection.HTTP_OK) cod = -1;
			return false;
		} finally {
			// Both streams are closed here on every exit, including the early returns from the
			// loop and from the catch; the connection is disconnected only when a close throws.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
				// a clean close always reports success
				return true;
			} catch (IOException ignored) {
				Log.e(getClass().getSimpleName(), getClass().getSimpleName() + " doInBackground catch IOException" );
				if (connection != null)
					connection.disconnect();
			}
		}
		return false;
	}

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

	/**
	 * Builds the row content from the file at fileName according to type, on the UI thread, called
	 * from onPreExecute for existing or unstorable files and from onPostExecute after a 200. Any
	 * exception is swallowed, leaving whatever the row showed before, and an unknown type adds
	 * nothing.
	 */
	private void addViewInContent(){
		Log.e(getClass().getSimpleName(), getClass().getSimpleName() + " addViewInContent fileName: "+ fileName + " " + type  );
		try {

			if (type.equals("Image")) {
				final String path = fileName;
				image_content.removeAllViews();
				if(SDCARD) {

					Log.e(getClass().getSimpleName(), getClass().getSimpleName() + " addViewInContent if Image: "+ fileName + " " + type);

					BitmapFactory.Options options = new BitmapFactory.Options();
					// Subsampled decode, so a full-size photo is shrunk in both dimensions before
					// it becomes a chat thumbnail, keeping the memory used low.
					options.inSampleSize = 15;
					Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
					imageView.setImageBitmap(bitmap);
					// Tapping the thumbnail opens FileView on the same file path.
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, FileView.class);
							intent.putExtra("bar", "gone");
							intent.putExtra("filePath", path);
							intent.putExtra("type", "1234");
							context.startActivityForResult(intent, 14879);
						}
					});

					Log.e(getClass().getSimpleName(), getClass().getSimpleName() + " addViewInContent if end Image: "+ fileName + " " + type);
				}else{

					Log.e(getClass().getSimpleName(), getClass().getSimpleName() + " addViewInContent else Image: "+ fileName + " " + type);

					imageView.setImageResource(R.drawable.no_sdcard);
				}
				// The ImageView is re-added in both storage cases, because the container was
				// cleared above.
				image_content.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (type.equals("Video")) {
				Bitmap thumb = null;
				try{
					// getFrameAtTime with no time picks a representative frame for the thumbnail;
					// setDataSource throws for a missing or unreadable file, which lands in the
					// catch below.
					MediaMetadataRetriever rev = new MediaMetadataRetriever();
					rev.setDataSource(fileName);
					thumb = rev.getFrameAtTime();
					final String path = fileName;
					ImageView playImageView = new ImageView(context);
					playImageView.setImageResource(android.R.drawable.ic_media_play);
					LayoutInflater inflater = ChatMessageAdapter.activity.getLayoutInflater();
					image_content.removeAllViews();
					// The inflated media_image layout supplies the image and play views looked up
					// next, and it replaces whatever the container held.
					View videoContentViewRoot = inflater.inflate(R.layout.media_image, null, false);
					image_content.addView(videoContentViewRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					if(SDCARD) {
						imageView = (ImageView) image_content.findViewById(net.gotev.sipservice.R.id.image);
						View.OnClickListener onClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, FileView.class);
								intent.putExtra("bar", "gone");
								intent.putExtra("filePath", path);
								intent.putExtra("type", "4862");
								context.startActivityForResult(intent, 14879);
							}
						};

						// The play button and the thumbnail share one listener, so either one
						// opens FileView.
						View pView = image_content.findViewById(R.id.play);
						pView.setOnClickListener(onClickListener);
						imageView.setOnClickListener(onClickListener);
						imageView.setImageBitmap(thumb);
					}else{
						imageView.setImageResource(R.drawable.no_sdcard);
					}
					image_content.setOnCreateContextMenuListener(onCreateContextMenuListener);
					imageView.setOnCreateContextMenuListener(onCreateContextMenuListener);
				}catch(Exception exception){
					// On failure the error drawable goes to the ImageView passed in, since the
					// lookup above may not have run.
					imageView.setImageResource(R.drawable.no_file);
				}
			} else if (type.equals("Audio")) {
				// Audio only updates the convertView when it is a MediaPlayerView; otherwise
				// nothing is drawn.
				if ((this.convertView instanceof MediaPlayerView)) {
					((MediaPlayerView)this.convertView).setPath(fileName);
					((MediaPlayerView)this.convertView).setText(builder);
					((MediaPlayerView)this.convertView).setVisible(true);
					// With no storage the player is flagged with error code 2, distinct from the
					// code 1 that onPostExecute uses for failed downloads.
					if(!SDCARD) {
						((MediaPlayerView) this.convertView).setError(true, 2);
					}
				}
			}
		}catch(Exception e){
		}
	}

	/**
	 * Runs on the UI thread after doInBackground and ignores result; the view work is posted with
	 * zero delay to this thread's queue, so it runs after this callback returns.
	 */
	@Override
	protected void onPostExecute(Boolean result) {

		mWakeLock.release();

		// For images the whole file is decoded at full size and handed to FileStorage under the
		// same base name; a missing file, from a failed or skipped download, is not copied.
		if (type.equals("Image")) {
			// The bitmap is copied through FileStorage only when external storage is available.
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File file = new File(fileName);
				if(file.exists()){
					BitmapFactory.Options options = new BitmapFactory.Options();
					Bitmap bitmap = BitmapFactory.decodeFile(fileName);
					FileStorage.saveBitmap(context.getApplicationContext(), bitmap, file.getName());
				}
			}else{
				// The Material alert theme exists only from Lollipop on, so older releases use the
				// default dialog; in both cases the positive button only dismisses.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
							.setTitle(R.string.No_Storage)
							.setMessage(R.string.VerifyStorage)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
				}else{
					new AlertDialog.Builder(context)
							.setTitle(R.string.No_Storage)
							.setMessage(R.string.VerifyStorage)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
				}
			}
		}

		Handler handler = new Handler();

		handler.postDelayed(new Runnable(){
			@Override
			public void run() {

				Log.e(getClass().getSimpleName(), getClass().getSimpleName() + " onPostExecute fileName["+fileName+"] " +  (fileExists?"existe":"no existe") + " cod: " + cod);

				// A short or broken download is deleted so that a later attempt does not find it
				// and treat it as present.
				if(cod == -1 && !fileExists){
					file = new File(fileName);
					if(file.exists()){
						file.delete();
					}

					// Audio rows show the player with error code 1; other rows get the no_file
					// image in place of their content.
					if ((convertView instanceof MediaPlayerView)) {
						Log.e(getClass().getSimpleName(), getClass().getSimpleName() + " onPostExecute fileName["+fileName+"] error" );
						((MediaPlayerView)convertView).setPath(fileName);
						((MediaPlayerView)convertView).setText(builder);
						((MediaPlayerView)convertView).setVisible(true);
						((MediaPlayerView)convertView).setError(true, 1);
					}else{
						image_content.removeAllViews();
						image_content.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						imageView.setImageResource(R.drawable.no_file);
					}
				}else{
					// Worked cases: cod -2 (file already present, shown in onPreExecute) matches
					// neither test; cod 200 redraws from the new file; other HTTP statuses such as
					// 404, and cod 0 from the no-storage path, leave the row as it was.
					if(cod != -2 && cod<0){
						if ((convertView instanceof MediaPlayerView)) {
							((MediaPlayerView)convertView).setPath(fileName);
							((MediaPlayerView)convertView).setText(builder);
							((MediaPlayerView)convertView).setVisible(true);
							((MediaPlayerView)convertView).setError(false, 1);
						}else{
							image_content.removeAllViews();
							image_content.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							imageView.setImageResource(R.drawable.no_file);
						}
					}else if(cod == HttpURLConnection.HTTP_OK){
						addViewInContent();
					}

					// Video files are registered with FileStorage on every path through this
					// branch, including an existing file or an HTTP error.
					if(type.equals("Video")){
						FileStorage.addVideo(new File(fileName), context.getApplicationContext());
					}
				}
			}
		}, 0);
	}

    /**
     * Posts a delete request for the current file id with the download credentials and parses the
     * JSON reply into jObj. It lifts StrictMode for the calling thread, so the blocking network
     * call is allowed even on the main thread.
     */
    private void deleteFromserver(){
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		InputStream is =null;
		try {
			// defaultHttpClient
			CredentialsProvider provider = new BasicCredentialsProvider();
			UsernamePasswordCredentials credentials =
					new UsernamePasswordCredentials(userName, password);

			// The credentials are offered to any host, but only on port 443.
			provider.setCredentials(
					new AuthScope(AuthScope.ANY_HOST, 443),
					credentials);

			String url = SERVER_DELETE + parameter;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.setCredentialsProvider(provider);
			HttpPost httpPost = new HttpPost(url);
			// Only the socket read timeout is set, at 5 seconds.
			httpPost.getParams().setParameter("http.socket.timeout", new Integer(5000));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

			Log.e(getClass().getSimpleName(), "deleteFromserver cod: "+ cod);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}


		// convert response to string
		try {
			// The reply is read line by line into one string, each line ending in a newline; if
			// the request failed, is stays null and this block only logs.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		// If the reply does not parse, parsing is retried with the first character dropped, so one
		// character before the opening brace does not stop it.
		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			try {
				jObj = new JSONObject(json.substring(1));
			} catch (Exception ex) {
				Log.e("Error", "4");
				ex.printStackTrace();
			}
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}
		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			try {
				jObj = new JSONObject(json.substring(1));
			} catch (Exception ex) {
				Log.e("Error", "4");
				ex.printStackTrace();
			}
		}
	}
}
