/*
 * Talks to one form endpoint: each request method builds a form body, hands it to post(), and gets
 * back a LocationResponse holding the HTTP code and the trimmed body. getMeetings first runs the
 * same request as checkCredentials. On 200 it parses the body's Citas array into MeetingDay groups
 * and attaches them to that same response. changeMeeting builds a check-in, check-out or cancel
 * body and copies the reply text into a static field of CallLogsEntryAndContactsManager. Every
 * string value except the two check-out comments and extraQuery goes through enc before it is
 * joined with & and =; notificaionText stands apart as a plain dialog builder.
 */
package com.torrotra.ui.gps;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garderix.m5f.SymphonyMobile.R;
import com.garderix.m5f.SymphonyMobile.ServerUtilities;
import com.torrotra.ui.contacts.CallLogsEntryAndContactsManager;
import com.torrotra.utils.Llaves;
import com.torrotra.utils.MCMAcc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The meetings' traffic with the company's Salesforce gateway: form POSTs to SF_request.php with
 * the user's Salesforce user, password and security token (request=1 lists the meetings, 2 checks
 * in, 3 checks out, 5 cancels). The HTTP code is the response code (200; 418 wrong credentials;
 * 419 an error the body words; 420 update required), -1 when the server can't be reached.
 */
public class SalesforceTransaction {

    /**
     * Every request goes to this one address; only the request parameter in the body tells the
     * operations apart.
     */
    private static final String URL_SF = "https://app-backend.example/location/SF_request.php";

    public LocationResponse checkCredentials(String user, String password, String token) {
        // The credential check and the meeting listing are the same request=1 call, so a
        // successful check already carries the meetings in its body.
        return post("username=" + enc(user) + "&password=" + enc(password) + "&token=" + enc(token) + "&request=1");
    }

    /**
     * The meetings as days, newest day first, each day's meetings in time order; fecha and hora
     * are local, the server's dates stay as it sends them (UTC, ISO).
     */
    public LocationResponse getMeetings(String user, String password, String token, Context context) {
        // Any non-200 answer, including -1 for no connection, goes back to the caller untouched,
        // body and all.
        LocationResponse response = checkCredentials(user, password, token);
        if (response.getResponseCode() != 200) return response;
        try {
            // The body must be a JSON object with a Citas array; a missing key, bad JSON or an
            // unparsable StartDateTime throws and ends up as the 419 at the catch below.
            JSONArray citas = new JSONObject(response.getResponseMessage()).getJSONArray("Citas");
            // The trailing Z is a quoted literal, so the parser takes it only as text; the UTC
            // zone on the next line is what makes the parsed instant UTC.
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            ArrayList<MeetingDay> days = new ArrayList<MeetingDay>();
            for (int i = 0; i < citas.length(); i++) {
                JSONObject c = citas.getJSONObject(i);
                Meeting m = new Meeting();
                Date start = iso.parse(c.getString("StartDateTime"));
                m.setEventId(c.getString("Id"));
                m.setStartDateTime(c.getString("StartDateTime"));
                // These formatters carry no zone, so they use the device's default zone. A start
                // at 23:30 UTC on a device at UTC-6 gets hora 17:30, and fecha can fall on the day
                // before the one in StartDateTime.
                m.setFecha(new SimpleDateFormat("dd-MM-yyyy").format(start));
                m.setHora(new SimpleDateFormat("HH:mm").format(start));
                // optString falls back to "{}" only when the key is absent, so every field is
                // non-null and "{}" marks a missing value for the screens that read it.
                m.setCalleNum(c.optString("Calle_Num", "{}"));
                m.setColonia(c.optString("Colonia", "{}"));
                m.setDelegacion(c.optString("Delegacion", "{}"));
                m.setCiudad(c.optString("Ciudad", "{}"));
                m.setEmpresa(c.optString("Empresa", "{}"));
                m.setTipoEvento(c.optString("Tipo_de_Evento", "{}"));
                m.setSubtipoEvento(c.optString("Subtipo_de_Evento", "{}"));
                m.setLatitud(c.optString("Latitud", "{}"));
                m.setLongitud(c.optString("Longitud", "{}"));
                m.setCheckInFecha(c.optString("Check_in_Fecha", "{}"));
                m.setCheckInLatitud(c.optString("Check_in_Latitud", "{}"));
                m.setCheckInLongitud(c.optString("Check_in_Longitud", "{}"));
                m.setCheckOutFecha(c.optString("Check_out_Fecha", "{}"));
                m.setCheckOutLatitud(c.optString("Check_out_Latitud", "{}"));
                m.setCheckOutLongitud(c.optString("Check_out_Longitud", "{}"));
                m.setAccionesASeguir(c.optString("Acciones_a_Seguir", "{}"));
                m.setAcuerdosLogrados(c.optString("Acuerdos_Logrados", "{}"));
                // Only the head day is compared, so a meeting joins a day only when it arrives
                // right after one with the same fecha. For input ordered A, A, B the list goes
                // [A1], then [A1, A2], then [B, A1 A2], which gives newest day first only when the
                // server sends oldest first.
                if (days.isEmpty() || !days.get(0).getMeeting(0).getFecha().equals(m.getFecha())) days.add(0, new MeetingDay());
                days.get(0).addMeeting(m);
            }
            response.setMeetings(days);
        } catch (Exception e) {
            // Any failure while parsing throws away the 200 response and its body and reports 419
            // with the exception text in its place.
            return new LocationResponse(419, e.toString());
        }
        return response;
    }

    /**
     * Sends a check-in (check = R.drawable.checkin), a check-out (R.drawable.checkout, with the
     * two comments already encoded) or a cancellation (anything else), as the legacy manager's
     * form did; extraQuery is appended as it is.
     */
    public LocationResponse changeMeeting(SFCredentials credentials, Context context, String eventId, String longitud,
                                          String latitud, String fecha, int check, String comment1, String comment2,
                                          String distGG, int distance, String idGsm, String extraQuery) {
        // For a cancellation this is also "out", but it is used only inside the check-in/check-out
        // branch below.
        String in = check == R.drawable.checkin ? "in" : "out";
        String params = "username=" + enc(credentials.getUser()) + "&password=" + enc(credentials.getPassword())
                + "&token=" + enc(credentials.getToken()) + "&EventId=" + enc(eventId);
        if (check == R.drawable.checkin || check == R.drawable.checkout) {
            // Check-in sends request 2 with Check_in_Latitud, Check_in_Fecha and
            // Check_in_Longitud; check-out sends request 3 with the same keys spelled Check_out_.
            params += "&request=" + (check == R.drawable.checkin ? 2 : 3) + "&Check_" + in + "_Latitud=" + enc(latitud)
                    + "&Check_" + in + "_Fecha=" + enc(fecha) + "&Check_" + in + "_Longitud=" + enc(longitud);
        } else {
            params += "&request=5";
        }
        if (check == R.drawable.checkout) {
            params += "&Acciones_a_Seguir=" + comment1 + "&Acuerdos_Logrados=" + comment2;
        }
        // The device id comes from Llaves.getMacAddr, and distance is written as a plain decimal
        // int. extraQuery is appended raw, so it must bring its own leading & to form separate
        // parameters.
        params += "&udid=" + enc(Llaves.getMacAddr()) + "&distGG=" + enc(distGG) + "&dismts=" + distance
                + "&idgsm=" + enc(idGsm) + (extraQuery == null ? "" : extraQuery);
        LocationResponse response = post(params);
        // The static field is overwritten on every call with the raw reply body, or with the
        // exception text when post returns -1.
        CallLogsEntryAndContactsManager.mensaje_error_temporal = response.getResponseMessage();
        return response;
    }

    /** A warning dialog with the message and an OK button that closes it. */
    public static Dialog notificaionText(Context context, String message) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel off, back and outside touches leave the dialog open; the OK button below is
        // the only way to close it. The caller still has to call show().
        dialog.setCancelable(false);
        // The content view must be set before the findViewById calls below, or they return null.
        dialog.setContentView(R.layout.dialog_activation);
        ((TextView) dialog.findViewById(R.id.titlenotify)).setText(R.string.warning);
        ((TextView) dialog.findViewById(R.id.textnotify)).setText(message);
        Button button = dialog.findViewById(R.id.btnnotify);
        button.setText(R.string.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Each call opens a new connection and writes the whole body before reading the response code.
     */
    private static LocationResponse post(String params) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(URL_SF).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = con.getOutputStream();
            // The body is encoded as ISO-8859-1, so any character outside Latin-1 goes out as '?'.
            out.write(params.getBytes("ISO-8859-1"));
            out.close();
            // getResponseCode waits for the server's answer. A host that cannot be reached throws
            // IOException here or earlier, and the catch turns that into -1.
            int code = con.getResponseCode();
            // Codes of 400 and up, such as 418 to 420, come with their body on the error stream.
            // That stream can be null, and then the message is "".
            InputStream body = code < 400 ? con.getInputStream() : con.getErrorStream();
            return new LocationResponse(code, body == null ? "" : ServerUtilities.convertStreamToString(body).trim());
        } catch (IOException e) {
            return new LocationResponse(-1, e.toString());
        }
    }

    /** The app's form encoding of a value (MCMAcc's symbols); null is sent empty. */
    private static String enc(String value) {
        if (value == null) return "";
        // Replacements run in array order over the whole string, each simbolos[i] becoming
        // nsim[i]. nsim needs at least as many entries as simbolos, and a replacement text that
        // contains a later symbol is rewritten again.
        for (int i = 0; i < MCMAcc.simbolos.length; i++) value = value.replace(MCMAcc.simbolos[i], MCMAcc.nsim[i]);
        return value;
    }
}
