/*
 * Fetches contacts, call logs and contact images over HTTP and posts check-in, check-out, tracking
 * and event-status requests, turning the JSON replies into Contact and call log objects. Each
 * public entry point first writes the shared static url (and, for POSTs, params), then calls
 * getJSON or getObject. Those methods read the fields, open the connection and leave the response
 * text in json, the parsed object in jObj and the HTTP status in cod. Because these fields are
 * static, url and params must be set right before each fetch, and cod or mensaje_error_temporal
 * reflect only the latest call. Contacts fetched once are cached in a static list and reused while
 * that list is non-empty.
 */
package com.torrotra.ui.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.gps.ReturnObject;
import com.torrotra.utils.Llaves;
import com.torrotra.utils.MCMAcc;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the class directly and share one set of request and
 * response fields.
 */
public class CallLogsEntryAndContactsManager {

	/*
	 * Class Definition Defines Symphony's log entries and contacts management
	 */

	private static final String CLASS_NAME = CallLogsEntryAndContactsManager.class
			.getName();

	/*
	 * URLs destination.-----------------------------------------------
	 */
	private static final String URL_BASE = "https://pbx-gateway.example/symphonymobile/sd/bs_request.php?type=4&request=";
	/**
	 * Only getListImage targets this endpoint; its host matches the check in getJSON, so params is
	 * sent to it as a POST body.
	 */
	private static final String URL_LIST_IMAGE = "https://app-backend.example/im/xmpp_task.php";

	/*
	 * Request identifiers.---------------------------------------------
	 */
	private static final String REQUEST_CALL_LOG = "5";
	/**
	 * Used both as the request code appended to URL_BASE by getContacts and as the request value
	 * in the image-list POST body.
	 */
	private static final String REQUEST_CONTACTS = "6";

	/*
	 * Attributes.-----------------------------------------------------
	 */

	private static JSONObject jObj = null;
	/**
	 * Raw body of the latest fetch, reset to empty at the start of getJSON and getObject;
	 * changeMeeting reads it after getObject returns, to detect the validation error and to fill
	 * mensaje_error_temporal.
	 */
	private static String json;
	/**
	 * Cached parsed contacts; getContacts fetches again only when this is null or empty.
	 */
	private static ArrayList<Contact> contacts = null;
	/**
	 * HTTP status of the latest request; each public method sets it to 0 before fetching, so 0
	 * afterwards means no status was read.
	 */
	public static int cod;
	/**
	 * Target of the next fetch; getJSON and getObject read it instead of taking it as a parameter.
	 */
	private static String url = "";
	/**
	 * POST body for the next fetch, written with DataOutputStream.writeBytes, which keeps only the
	 * low byte of each char, so values must already be URL-safe single-byte text.
	 */
	private static String params = "";
	/**
	 * Cleared by changeMeeting before its request and set to the response body once a status is
	 * read, so callers can show the server's message.
	 */
	public static String mensaje_error_temporal = "";

	/**
	 * JSON keys read from each call log entry; the entry list sits under this key inside each of
	 * the missed, received and placed objects.
	 */
	private static final String CALLOG_ENTRY = "callLogsEntry";
	private static final String PHONE_NUMBER = "phoneNumber";
	public static final String NAME = "name";
	private static final String TIME = "time";
	private static final String CALL_LOG_ID = "callLogId";
	private static final String COUNTRY_CODE = "countryCode";

	/**
	 * Section names in the call log reply; each is also stored as the type of the items parsed
	 * from it.
	 */
	private static final String MISSED = "missed";
	private static final String RECEIVED = "received";
	private static final String PLACED = "placed";
	/**
	 * Exact text the server sends when it rejects the check-out fields for the special profile;
	 * changeMeeting searches the body for it to decide on its single retry.
	 */
	private static final String ERROR_VALUES_WRONG_CTC = "'Presentacion PPT via Web Colla oration' is not valid for type xsd:boolean, should be '0', '1', 'true' or 'false'";

	/**
	 * Posts the contacts request for the enterprise and collects the first comma-separated part of
	 * each row's image field, using the given user and password as HTTP credentials.
	 */
	public static ArrayList<String> getListImage(String user, String password,
			String enterprise) {

		url = URL_LIST_IMAGE;
		params = "request=" + REQUEST_CONTACTS + "&enterprise=" + enterprise;
		ArrayList<String> images = new ArrayList<String>();

		cod = 0;

		String imagen = "";
		try {
			jObj = getJSON(user, password);
			JSONObject objetos = jObj;
			JSONArray filas = objetos.getJSONArray("Row");
			// Reads rows until the array runs out
			for (int j = 0; true; j++) {
				objetos = filas.getJSONObject(j);
				imagen = objetos.getString("image");
				// Example: an image value of "a.png,b.png" stores "a.png"; a value with no comma
				// is kept whole.
				imagen = imagen.split(",")[0];

				images.add(imagen);
			}
		} catch (Exception e) {
			Log.e(CLASS_NAME, "imagen getListImage JSONException");

		}
		return images;
	}

	/**
	 * Return the contact list for a device's agent.
	 * 
	 * @param deviceUId
	 * @return ArrayList<Contacts>
	 */
	public static ArrayList<Contact> getContacts(String deviceUId,
			String symport, String user, String password, String pathFile) {
		// The device id and symport go in the query string as user and password, while the user
		// and password arguments become HTTP authentication credentials through getJSON.
		url = URL_BASE + REQUEST_CONTACTS + "&user="
				+ encodeQueryValue(deviceUId) + "&password="
				+ encodeQueryValue(symport);

		jObj = null;
		cod = 0;

		// An empty cached list counts as no cache, so an earlier empty result is fetched again.
		if (contacts != null) {
			if (contacts.isEmpty()) {
				contacts = null;
			}
		}

		// A non-empty cached list is returned without any request, even if the arguments differ
		// from the earlier call.
		if (contacts == null) {
			try {
				jObj = getJSON(user, password);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			// When the fetch or parse fails jObj stays null, and the still-null cache is returned,
			// so the caller gets null rather than an empty list.
			if (jObj != null) {
				// An empty pathFile skips writing the raw reply to disk; pathFile must not be
				// null.
				if (!pathFile.equals("")) {
					saveContactsFile(jObj, pathFile);
				}
				contacts = readContacts(jObj);
			}
		}

		return contacts;
	}

	/**
	 * Percent-encodes a query value as UTF-8, e.g. "a b&c" becomes "a+b%26c". A null value becomes
	 * the text "null", and if UTF-8 were unsupported the raw value is returned.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Overwrites Contacts.json in the given directory with the compact JSON text of the reply;
	 * write failures are only logged, so parsing continues either way.
	 */
	private static void saveContactsFile(JSONObject jObj, String pathFile) {
		String filePath = pathFile + File.separator + "Contacts.json";
		String content = jObj.toString();
		FileWriter escribir_memoria;
		try {
			escribir_memoria = new FileWriter(filePath);
			escribir_memoria.write(content);
			escribir_memoria.flush();
			escribir_memoria.close();
		} catch (IOException excepcion_atrapada) {
			Log.e("SaveContacts",
					"Error al escribir en el archivo\n"
							+ excepcion_atrapada.getMessage());
		}
	}

	/**
	 * Each reply key "0", "1", ... maps to an array of name, internal number and cell number, and
	 * the key becomes the contact id. Reading stops at the first missing key, so keys 0, 1, 3
	 * yield two contacts; an array with fewer than three items also ends reading there.
	 */
	private static ArrayList<Contact> readContacts(JSONObject jObj) {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		int i = 0;

		try {
			// Contacts are keyed "0", "1", ... until a key is missing
			for (;; i++) {
				JSONArray contact = jObj.getJSONArray("" + i);
				String name = contact.get(0).toString();
				// Commas become spaces, so ["Doe,Ann","101","555"] under key "0" gives id "0",
				// name "Doe Ann", number "101".
				name = name.replace(",", " ");
				contacts.add(new Contact("" + i, name, contact.get(1)
						.toString(), contact.get(2).toString()));
			}
		} catch (JSONException e) {

		}

		if (!contacts.isEmpty()) {
			// String.compareTo is case-sensitive, so every uppercase initial sorts before any
			// lowercase one; ids still hold the original keys, not the sorted positions.
			Collections.sort(contacts, new Comparator<Contact>() {

				public int compare(Contact arg0, Contact arg1) {
					return arg0.getName().compareTo(arg1.getName());
				}

			});
		}

		return contacts;
	}

	/*
	 * -----------------------------------------------------------------
	 * CALL LOG METHODS.
	 * -----------------------------------------------------------------
	 */

	public static CallLogList getCallLogList(String user, String password,
			String deviceUId, String symport) {
		// Here user and password go into the query string, while deviceUId and symport become the
		// HTTP credentials, the reverse of the roles in getContacts.
		url = URL_BASE + REQUEST_CALL_LOG + "&user=" + encodeQueryValue(user)
				+ "&password=" + encodeQueryValue(password);

		cod = 0;

		// Stays null when getJSON returns null or an exception escapes the parsing or sorting, so
		// callers get null rather than an empty list.
		CallLogList callLogsList = null;

		try {
			JSONObject jobj = getJSON(deviceUId, symport);

			if (jobj != null) {
				CallLogList sortedList = new CallLogList();

				// Missed, received and placed entries are merged in that order; a missing section
				// adds an empty list.
				sortedList.addOtherList(getCallLogListEntryOf(jobj, MISSED));
				sortedList
						.addOtherList(getCallLogListEntryOf(jobj, RECEIVED));
				sortedList.addOtherList(getCallLogListEntryOf(jobj, PLACED));

				int count = sortedList.getSize();

				// Sort by time, newest first
				if (count > 0) {
					// Bubble sort on the time strings in descending order, so the order is only
					// right if the time format sorts lexicographically, e.g. "10:30" before
					// "09:15". It always makes count passes of count-1 comparisons.
					for (int i = 0; i < count; i++)
						for (int j = 0; j < (count - 1); j++) {
							if (sortedList.getItem(j).getTime()
									.compareTo(sortedList.getItem(j + 1)
											.getTime()) < 0) {

								CallLogItem temp = sortedList.getItem(j + 1);
								sortedList.setItem(j + 1,
										sortedList.getItem(j));
								sortedList.setItem(j, temp);
							}
						}
				}
				callLogsList = sortedList;
			}
		} catch (Exception e) {
		}

		return callLogsList;
	}

	/**
	 * Builds one of four location requests chosen by accion and posts it through getObject,
	 * returning the HTTP status, or 0 when no status was obtained. accion is compared with two
	 * drawable ids for check-in and check-out and with two fixed codes for tracking and event
	 * status.
	 */
	public static int changeMeeting(String token, String deviceID,
			String symport, String user, String password, Context context,
			String eventID, String longitude, String latitud, String date,
			int accion, String AccioAseguir, String Acuerdos, String distGG,
			int dismts, String idGsm) {

		String Profile = "";

		/*
		 * Change every special character request with the correspond token
		 */
		for (int i = 0; i < MCMAcc.getSimbolos().length; i++) {
			deviceID = deviceID.replace(MCMAcc.getSimbolos()[i],
					MCMAcc.getNsim()[i]);
			symport = symport.replace(MCMAcc.getSimbolos()[i],
					MCMAcc.getNsim()[i]);
			token = token.replace(MCMAcc.getSimbolos()[i],
					MCMAcc.getNsim()[i]);

		}
		// Line feeds are stripped from each value, e.g. a token "ab\ncd" becomes "abcd"; carriage
		// returns are kept.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < deviceID.length(); i++) {
			char c = deviceID.charAt(i);
			if (c != '\n') {
				sb.append(c);
			}
		}
		String regulerDeviceID = sb.toString();
		sb = new StringBuilder();
		for (int i = 0; i < symport.length(); i++) {
			char c = symport.charAt(i);
			if (c != '\n') {
				sb.append(c);
			}
		}
		String regulerSymport = sb.toString();
		sb = new StringBuilder();
		for (int i = 0; i < token.length(); i++) {
			char c = token.charAt(i);
			if (c != '\n') {
				sb.append(c);
			}
		}
		String regulerToken = sb.toString();
		/*
		 * Check-in Process
		 */
		if (accion == R.drawable.checkin) {/* CHECK-IN */
			// Check-in sends request=2 with coordinates, date and the MAC address as udid;
			// eventID, coordinates and date are added as given, so they must already be URL-safe.
			url = "https://app-backend.example/location/SF_request.php";
			params = "username=" + regulerDeviceID + "&" + "password="
					+ regulerSymport + "&" + "token=" + regulerToken + "&"
					+ "request=2&" + "EventId=" + eventID + "&"
					+ "Check_in_Latitud=" + latitud + "&" + "Check_in_Fecha="
					+ date + "&" + "Check_in_Longitud=" + longitude + "&"
					+ "udid=" + Llaves.getMacAddr() + "&" + "distGG=" + distGG
					+ "&dismts=" + dismts + "&idgsm=" + idGsm + "";

		}// FIN CHECK-IN
		else if (accion == R.drawable.checkout) {/* CHECK-OUT */
			// Text fields are percent-encoded by hand: %1F becomes %20 (space), quotes in
			// AccioAseguir become %22, and ñ/Ñ become their Latin-1 codes %F1/%D1; other
			// characters pass through unchanged.
			AccioAseguir = AccioAseguir.replace("%1F", "%20");
			Acuerdos = Acuerdos.replace("%1F", "%20");
			AccioAseguir = AccioAseguir.replace("\"", "%22");
			AccioAseguir = AccioAseguir.replace("ñ", "%F1");
			Acuerdos = Acuerdos.replace("ñ", "%F1");
			AccioAseguir = AccioAseguir.replace("Ñ", "%D1");
			Acuerdos = Acuerdos.replace("Ñ", "%D1");
			// The stored Profile decides which field names carry the two texts, and is kept for
			// the retry check after the request.
			SharedPreferences preferencias = context.getSharedPreferences(
					"MisPreferencias", Context.MODE_PRIVATE);
			Profile = preferencias.getString("Profile", "");
			// For this profile the texts go in contacto_ct_cte and retro_ct, AccioAseguir first;
			// every other profile uses Acciones_a_Seguir and Acuerdos_Logrados.
			if (Profile.equals("00e40000000ytNmAAI")) {
				url = "https://app-backend.example/location/SF_request.php";
				params = "username=" + regulerDeviceID + "&" + "password="
						+ regulerSymport + "&" + "token=" + regulerToken + "&"
						+ "request=3&" + "EventId=" + eventID + "&"
						+ "Check_out_Latitud=" + latitud + "&"
						+ "Check_out_Fecha=" + date + "&"
						+ "Check_out_Longitud=" + longitude + "&"
						+ "contacto_ct_cte=" + AccioAseguir + "&" + "retro_ct="
						+ Acuerdos + "&" + "udid=" + Llaves.getMacAddr()
						+ "&" + "distGG=" + distGG + "&" + "dismts=" + dismts
						+ "&" + "idgsm=" + idGsm + "";
			} else {
				url = "https://app-backend.example/location/SF_request.php";

				params = "username=" + regulerDeviceID + "&" + "password="
						+ regulerSymport + "&" + "token=" + regulerToken + "&"
						+ "request=3&" + "EventId=" + eventID + "&"
						+ "Check_out_Latitud=" + latitud + "&" + "Check_out_Fecha="
						+ date + "&" + "Check_out_Longitud=" + longitude + "&"
						+ "Acciones_a_Seguir=" + AccioAseguir + "&"
						+ "Acuerdos_Logrados=" + Acuerdos + "&" + "udid="
						+ Llaves.getMacAddr() + "&" + "distGG=" + distGG + "&"
						+ "dismts=" + dismts + "&" + "idgsm=" + idGsm + "";
			}

		} // FIN CHECK-OUT
		else if (accion == 105647) {/* TRACKING */
			// Tracking uses a separate endpoint with request=4 and sends symport under a different
			// key, with no password or token.
			url = "https://app-backend.example/integrations2/location/tracking.php";
			params = "username=" + regulerDeviceID + "&" + "userSymphony="
					+ regulerSymport + "&" + "request=4&" + "udid="
					+ Llaves.getMacAddr() + "&" + "latitude=" + latitud + "&"
					+ "longitude=" + longitude + "&" + "idgsm=" + idGsm + "";

		} else if (accion == 105648) {// eventstatus
			// Event status uses request=5 and sends only the credentials, token, event id, udid
			// and idGsm.
			url = "https://app-backend.example/location/SF_request.php";
			params = "username=" + regulerDeviceID + "&" + "password="
					+ regulerSymport + "&" + "token=" + regulerToken + "&"
					+ "request=5&" + "EventId=" + eventID + "&" + "udid="
					+ Llaves.getMacAddr() + "&" + "idgsm=" + idGsm + "";

		}

		// Spaces in url become %20; params is left unchanged.
		url = url.replace(" ", "%20");
		mensaje_error_temporal = "";
		// The loop makes one pass, plus a second only when the check below sets retry and
		// continues.
		boolean retry = false;
		do {
			// cod is reset on each pass, so a failed attempt cannot leave an earlier status
			// behind.
			cod = 0;
			try {
				ReturnObject retorno = getObject(user, password);
				// Retry once with the alternative check-out fields when the
				// server rejects the values for this profile
				if (retorno.getCod() == 404
						&& Profile.equals("00e40000000ytNmAAI") && !retry
						&& json.contains(ERROR_VALUES_WRONG_CTC)) {
					// The retry resends check-out with Acuerdos and AccioAseguir swapped between
					// contacto_ct_cte and retro_ct; the !retry test above allows this only once.
					retry = true;
					url = "https://app-backend.example/location/SF_request.php";
					params = "username=" + regulerDeviceID + "&"
							+ "password=" + regulerSymport + "&"
							+ "token=" + regulerToken + "&"
							+ "request=3&" + "EventId=" + eventID + "&"
							+ "Check_out_Latitud=" + latitud + "&"
							+ "Check_out_Fecha=" + date + "&"
							+ "Check_out_Longitud=" + longitude + "&"
							+ "contacto_ct_cte=" + Acuerdos + "&"
							+ "retro_ct=" + AccioAseguir + "&" + "udid="
							+ Llaves.getMacAddr() + "&" + "distGG="
							+ distGG + "&" + "dismts=" + dismts + "&"
							+ "idgsm=" + idGsm + "";
					continue;
				}
				// The body is copied to the ReturnObject and to mensaje_error_temporal for any
				// status, including error bodies read from the error stream.
				retorno.setString(json);
				mensaje_error_temporal = json;

				return retorno.getCod();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (retry);
		return 0;

	}

	/**
	 * Fetches url with the credentials installed as the process-wide default Authenticator and
	 * returns the parsed body, or null on an I/O error. It POSTs params only to the app-backend
	 * host; other URLs get a plain GET, so URL_BASE requests carry everything in the query string.
	 * A status of 400 or above makes getInputStream throw, so null is returned while cod keeps
	 * that status.
	 */
	static JSONObject getJSON(final String user, final String password)
			throws JSONException {
		json = "";
		jObj = null;
		try {
			if (user == null) {
				// A null user installs fixed built-in credentials; setDefault affects every later
				// connection in the process, not just this one.
				Authenticator.setDefault(new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {

						return new PasswordAuthentication("USERNAME_PLACEHOLDER",
								"PASSWORD_PLACEHOLDER".toCharArray());
					}
				});
			} else {
				Authenticator.setDefault(new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {

						return new PasswordAuthentication(user,
								password.toCharArray());
					}
				});
			}
			URL url_ = new URL(url);
			HttpURLConnection con;

			con = (HttpURLConnection) url_.openConnection();

			if (url.contains("app-backend.example")) {
				con.setRequestMethod("POST");
				con.setRequestProperty("User-Agent", "Mozilla/5.0");

				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(
						con.getOutputStream());
				wr.writeBytes(params);
				wr.flush();
				wr.close();

			}
			cod = con.getResponseCode();
			InputStream in = con.getInputStream();

			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in, "utf-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Each line gets '\n' back, so json ends with a line feed and CRLF bodies
					// become LF.
					sb.append(line + "\n");
				}
				in.close();
				json = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// try parse the string to a JSON object
			try {
				// If the body does not parse, a second attempt drops its first character, e.g.
				// "x{...}" parses as {...}; if both fail, jObj stays null and null is returned.
				jObj = new JSONObject(json);
			} catch (JSONException e) {

				try {
					jObj = new JSONObject(json.substring(1));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			return jObj;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * Always POSTs params to url and returns a ReturnObject with the status and body, or null on
	 * an I/O error. Above FROYO it allows network use on the calling thread and reads error
	 * statuses from the error stream; otherwise an error status makes getInputStream throw and
	 * null is returned.
	 */
	static ReturnObject getObject(final String user, final String password)
			throws JSONException {
		json = "";
		jObj = null;
		int actualVersion = Build.VERSION.SDK_INT;
		ReturnObject retorno = new ReturnObject();
		int versionCase = 0;

		// Newer API levels need network access allowed on this thread
		if (actualVersion > Build.VERSION_CODES.FROYO) {
			versionCase = 1;
		} else {
			versionCase = 2;
		}

		switch (versionCase) {
		case 1:

			// permitAll lifts every StrictMode check for the calling thread, including the
			// main-thread network check, and the policy stays in place after this method returns.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

			try {
				if (user == null) {
					Authenticator.setDefault(new Authenticator() {
						protected PasswordAuthentication getPasswordAuthentication() {

							return new PasswordAuthentication("USERNAME_PLACEHOLDER",
									"PASSWORD_PLACEHOLDER".toCharArray());
						}
					});
				} else {
					Authenticator.setDefault(new Authenticator() {
						protected PasswordAuthentication getPasswordAuthentication() {

							return new PasswordAuthentication(user,
									password.toCharArray());
						}
					});
				}
				URL url_ = new URL(url);
				HttpURLConnection con;

				con = (HttpURLConnection) url_.openConnection();

				con.setRequestMethod("POST");
				con.setRequestProperty("User-Agent", "Mozilla/5.0");

				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con
						.getOutputStream());
				wr.writeBytes(params);
				wr.flush();
				wr.close();
				cod = con.getResponseCode();
				retorno.setCod(cod);
				// An error status has its body (e.g. the check-out validation error) in the error stream
				InputStream in = cod < 400 ? con.getInputStream() : con.getErrorStream();

				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "utf-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					in.close();
					json = sb.toString();
					retorno.setString(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// try parse the string to a JSON object
				try {
					// The parsed object is kept only in the shared jObj; the returned ReturnObject
					// carries the status and text.
					jObj = new JSONObject(json);
				} catch (JSONException e) {

					try {
						jObj = new JSONObject(json.substring(1));
					} catch (Exception e1) {
					}
				}

				return retorno;
			} catch (IOException e) {
				return null;
			}

		case 2:
			try {
				if (user == null) {
					Authenticator.setDefault(new Authenticator() {
						protected PasswordAuthentication getPasswordAuthentication() {

							return new PasswordAuthentication("USERNAME_PLACEHOLDER",
									"PASSWORD_PLACEHOLDER".toCharArray());
						}
					});
				} else {
					Authenticator.setDefault(new Authenticator() {
						protected PasswordAuthentication getPasswordAuthentication() {

							return new PasswordAuthentication(user,
									password.toCharArray());
						}
					});
				}
				URL url_ = new URL(url);
				HttpURLConnection con;

				con = (HttpURLConnection) url_.openConnection();

				con.setRequestMethod("POST");
				con.setRequestProperty("User-Agent", "Mozilla/5.0");

				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con
						.getOutputStream());
				wr.writeBytes(params);
				wr.flush();
				wr.close();
				cod = con.getResponseCode();
				InputStream in = con.getInputStream();

				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "utf-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					in.close();
					json = sb.toString();
					retorno.setString(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// try parse the string to a JSON object
				try {
					jObj = new JSONObject(json);
				} catch (JSONException e) {

					try {
						jObj = new JSONObject(json.substring(1));
					} catch (Exception e1) {
					}
				}

				return retorno;
			} catch (IOException e) {

				return null;
			}

		default:
			try {
				if (user == null) {
					Authenticator.setDefault(new Authenticator() {
						protected PasswordAuthentication getPasswordAuthentication() {

							return new PasswordAuthentication("USERNAME_PLACEHOLDER",
									"PASSWORD_PLACEHOLDER".toCharArray());
						}
					});
				} else {
					Authenticator.setDefault(new Authenticator() {
						protected PasswordAuthentication getPasswordAuthentication() {

							return new PasswordAuthentication(user,
									password.toCharArray());
						}
					});
				}
				URL url_ = new URL(url);
				HttpURLConnection con;

				con = (HttpURLConnection) url_.openConnection();

				con.setRequestMethod("POST");
				con.setRequestProperty("User-Agent", "Mozilla/5.0");

				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con
						.getOutputStream());
				wr.writeBytes(params);
				wr.flush();
				wr.close();
				cod = con.getResponseCode();
				InputStream in = con.getInputStream();

				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "utf-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					in.close();
					json = sb.toString();
					retorno.setString(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// try parse the string to a JSON object
				try {
					jObj = new JSONObject(json);
				} catch (JSONException e) {

					try {
						jObj = new JSONObject(json.substring(1));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				retorno.setObject(jObj);
				return retorno;
			} catch (IOException e) {
				return null;
			}

		}

	}

	/**
	 * Reads one section's entries into CallLogItems tagged with the section name. Entries are read
	 * first as an array under callLogsEntry and, on any failure, once more as a single object. A
	 * missing section or a failed fallback returns whatever items were added, possibly none.
	 */
	private static ArrayList<CallLogItem> getCallLogListEntryOf(
			JSONObject jobj, String type) {
		ArrayList<CallLogItem> callLogList = new ArrayList<CallLogItem>();

		try {
			jobj = jobj.getJSONObject(type);

			try {
				JSONArray jarr = jobj.getJSONArray(CALLOG_ENTRY);

				if (jarr != null) {
					for (int i = 0; i < jarr.length(); i++) {
						// Each field is read with getString, so an entry missing any of the five
						// keys throws and ends reading.
						callLogList.add(new CallLogItem(jarr.getJSONObject(i)
								.getString(COUNTRY_CODE), jarr.getJSONObject(i)
								.getString(PHONE_NUMBER), jarr
								.getJSONObject(i).getString(NAME), jarr
								.getJSONObject(i).getString(TIME), jarr
								.getJSONObject(i).getString(CALL_LOG_ID), type));
					}
				}
			} catch (Exception e) {
				// A single entry comes as an object instead of an array
				jobj = jobj.getJSONObject(CALLOG_ENTRY);

				callLogList.add(new CallLogItem(
						jobj.getString(COUNTRY_CODE), jobj
								.getString(PHONE_NUMBER), jobj.getString(NAME),
						jobj.getString(TIME),
						jobj.getString(CALL_LOG_ID), type));
			}
		} catch (Exception e) {
		}

		return callLogList;
	}

}
