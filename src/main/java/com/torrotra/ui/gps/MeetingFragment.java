/*
 * Shows meetings stored in MeetingTable one day at a time and lets the user record a check-in or
 * check-out using the phone's GPS fix and serving cell, keeping the local table in step with the
 * server. A pull-to-refresh first uploads every check-in or check-out still flagged pending,
 * through a chain of GpsChangeMettingArray tasks. It then downloads fresh meetings with
 * DownloadMeetingAsync, whose answer arrives in onMeetingAsyncResult. Tapping a row's icon runs
 * CellLocationTask, which checks open meetings, the time window and the distance before
 * GpsChangeMetting sends the change. The fields today, listMeetingDay, adapter, mTable, refreshing
 * and the shared progress dialog are read and written by all of these handlers and tasks.
 */
package com.torrotra.ui.gps;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.callhistory.PullToRefreshListView;
import com.torrotra.ui.contacts.CallLogsEntryAndContactsManager;
import com.torrotra.ui.contacts.ContactsList;
import com.torrotra.ui.slide.SlideSymphony;
import com.torrotra.utils.Connection_t;
import com.torrotra.utils.MCMAcc;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener, location listener and download callback. Its inner
 * tasks and adapters read and write the fragment's fields directly rather than receiving copies.
 */
public class MeetingFragment extends Fragment implements PullToRefreshListView.OnRefreshListener, GPSTracker.OnLocationChangedListener, LocationConstants, DownloadMeetingAsync.GPSMeetingAsyncListener {

    /**
     * Log tag used when cleanMeetings reports a deleted meeting.
     */
    public final static String CLASS_NAME = "MeetingFragment";
    /**
     * Request prefix for a 400x400 static map image at zoom 19. CellLocationTask appends the
     * device's latitude,longitude as the centre and, after STATIC_MAP_MARKER, again as the red
     * marker's position.
     */
    private final static String STATIC_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap?sensor=false&size=400x400&zoom=19&center=";
    private final static String STATIC_MAP_MARKER = "&markers=color:red%7Clabel:S%7C";
    /**
     * Hours of slack on each side of a meeting's scheduled hour for check-in. With 1, a 10:30
     * meeting accepts check-ins from 09:30 through 11:30 inclusive.
     */
    public final static int HORAS_HOLGURA = 1;
    /**
     * Event types matched against Meeting.getTipoEvento(). The row click handler pairs each index
     * with Subtipo_de_Eventos entries to decide whether a meeting counts as an office meeting, and
     * GpsChangeMetting tests index 0 for its extra request parameters.
     */
    public static final String    Tipo_de_Eventos      []={"Prospecci\u00f3n",
            "Oportunidad", "KAM", "Interno"};

    /**
     * Event subtypes used by position. Indexes 0 to 7 feed the office-meeting table in the row
     * click handler. Index 8 triggers the effectiveness question at checkout and the extra
     * parameters GpsChangeMetting sends.
     */
    public static final String    Subtipo_de_Eventos      []={
            "WebCollaboration Prospecto",
            "Blue Room Prospecto",
            "Cita Oficina MCM",
            "WebCollaboration Opp",
            "Blue Room con Oportunidad",
            "WebCollaboration Cliente",
            "Blue Room Cliente",
            "Junta Interna",
            "Primera Cita con Prospecto"};
    /**
     * Value compared with the stored 'Profile' preference at checkout. A match switches to the
     * yes/no question dialog instead of the two free-text comment steps.
     */
    public static final String CTC = "00e40000000ytNmAAI";
    /**
     * Meetings grouped by day. After onMeetingAsyncResult reverses it, this order is the one the
     * prev/next arrows walk, with today as the index of the day on screen.
     */
    public List<MeetingDay> listMeetingDay = null;
    /**
     * Host activity, set in onAttach, which is told when new account data must be collected.
     */
    private MeetingInteractionListener listener;
    /**
     * Host callbacks. onDataRequired is called when no credentials are stored, after a 418 in
     * onMeetingAsyncResult, and from the hidden menu's exit button.
     */
    public interface MeetingInteractionListener {
        void onReady();
        void onDataRequired();
    }

    /**
     * User, password and token passed to every server call. Filled in onCreateView from the
     * 'credentials' argument or, failing that, from SharedPreferences.
     */
    SFCredentials credentials ;

    /**
     * Fragment-wide progress dialog shown by onRefresh and by a row's check click.
     * onMeetingAsyncResult and CellLocationTask dismiss it when their work ends, and
     * GpsChangeMettingArray dismisses it on a 418.
     */
    private Dialog notifyDialogProgress;
    Dialog errorDialog;
    /**
     * Adapter for the day on screen. It is shared by the arrow buttons, the tasks and the row
     * click handler, and is replaced whenever a new list is built.
     */
    private MeetingAdapter adapter;

    String currentDate;
    /**
     * Handle on the local meeting store. Several methods replace it with a new MeetingTable before
     * using it.
     */
    private MeetingTable mTable;
    /**
     * Index into listMeetingDay of the day on screen, or -1 when none is chosen. selectCurrentDay
     * only overwrites it when a day matches, so callers reset it to -1 first when they want a
     * fresh pick.
     */
    int today = -1;
    private PullToRefreshListView list;
    /**
     * Validation and meeting containers. A 418 during uploads, check calls or cancellation shows
     * the first and hides the second.
     */
    FrameLayout valida, citas;

    private ImageButton btn_next, btn_prev;
    TextView  fech;
    GPSTracker gps;
    /**
     * todayDate is today at midnight, parsed back from dd-MM-yyyy so whole days can be compared.
     * shownDate is the date of the day last put on screen.
     */
    Date todayDate, shownDate;

    /**
     * True from onRefresh until onMeetingAsyncResult finishes. It blocks a second refresh and
     * blocks new checks in the row click handler. It also tells the last GpsChangeMettingArray
     * task in a chain to start the download.
     */
    boolean refreshing = false;
    /**
     * Set by a 418 during pending uploads so GpsChangeMettingArray stops chaining further uploads
     * and does not start the download.
     */
    private boolean refresh_again = false;
    /**
     * Result of the fine-location permission check in onResume and onRequestPermissionsResult.
     * onResume only creates a GPSTracker when it is true.
     */
    private boolean TrackingPermission = false;

    /**
     * Both formatters use dd-MM-yyyy, the form Meeting.getFecha() is compared in. format and df
     * are used interchangeably to parse day dates and format today's date.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
    DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Latest fix delivered by onLocationChanged. CellLocationTask copies these values at click
     * time and treats 0 in either coordinate as no fix yet.
     */
    public Double latitud_gps=0.0, longitud_gps=0.0;
    /**
     * Taps on the date label counted for the hidden-menu gesture. A 3-second timer started by the
     * first tap resets it to 0.
     */
    int countClick = 0;

    /**
     * Handles the download started by onRefresh or by the last upload task. On 200 it prunes and
     * merges the local table, then rebuilds the day list and the adapter. The codes 420, 418, 419
     * and -1 each show a dialog.
     */
    @Override
    public void onMeetingAsyncResult(LocationResponse response) {

        // A finished download means an earlier 418 stop no longer applies to the next chain.
        refresh_again = false;
        if (response.getResponseCode() == 200) {
            try {
                // Stored meetings absent from the server answer are deleted before the merge.
                // Afterwards the table holds server IDs only, plus the rows inserted in the loop
                // below.
                listMeetingDay = response.getMeetings();
                // Limpiamos antes de insertar los nuevos
                cleanMeetings(listMeetingDay);

                // Reset so that selectCurrentDay picks a day from scratch. A new MeetingTable is
                // opened for the merge loop.
                today = -1;
                mTable = new MeetingTable();
                for (int i = 0; i < listMeetingDay.size(); i++) {
                    MeetingDay meetingDay = listMeetingDay.get(i);
                    for (int j = 0; j < meetingDay.getMeetingList().size(); j++) {
                        Meeting meeting = meetingDay.getMeetingList().get(j);
                        // A meeting still in the local check-in pending list keeps its local
                        // check-in unless the server already has a real date (not null, empty or
                        // '{}'). With a server date the pending flag is cleared. Otherwise
                        // coordinates, date and cell data are copied from the stored row and the
                        // flag stays set, so the next refresh uploads them.
                        if(findMeeting(meeting.getEventId(), MeetingAdapter.CHECKIN)){
                            // Removing and re-adding the same object at index j keeps the list's
                            // size and order, so the loop index stays valid.
                            listMeetingDay.get(i).getMeetingList().remove(j);
                            Meeting lastMeeting = mTable.getMeeting(meeting.getEventId());
                            if (meeting.getCheckInFecha() != null && !meeting.getCheckInFecha().equals("") && !meeting.getCheckInFecha().equals("{}")) {
                                meeting.setBoolCheckInPendiente(false);
                            } else {
                                meeting.setCheckInFecha(lastMeeting.getCheckInFecha());
                                meeting.setCheckInLatitud(lastMeeting.getCheckInLatitud());
                                meeting.setCheckInLongitud(lastMeeting.getCheckInLongitud());
                                meeting.setAntenaCheckIn(lastMeeting.getAntenaCheckIn());
                                meeting.setBoolCheckInPendiente(true);
                            }
                            listMeetingDay.get(i).getMeetingList().add(j, meeting);
                        }

                        // Same merge for a pending check-out, which also carries the two checkout
                        // comments over from the stored row.
                        if(findMeeting(meeting.getEventId(), MeetingAdapter.CHECKOUT)){
                            listMeetingDay.get(i).getMeetingList().remove(j);
                            Meeting lastMeeting = mTable.getMeeting(meeting.getEventId());
                            if (meeting.getCheckOutFecha() != null && !meeting.getCheckOutFecha().equals("") && !meeting.getCheckOutFecha().equals("{}")) {
                                meeting.setBoolCheckOutPendiente(false);
                            } else {
                                meeting.setCheckOutFecha(lastMeeting.getCheckOutFecha());
                                meeting.setCheckOutLatitud(lastMeeting.getCheckOutLatitud());
                                meeting.setCheckOutLongitud(lastMeeting.getCheckOutLongitud());
                                meeting.setAccionesASeguir(lastMeeting.getAccionesASeguir());
                                meeting.setAcuerdosLogrados(lastMeeting.getAcuerdosLogrados());
                                meeting.setAntenaCheckOut(lastMeeting.getAntenaCheckOut());
                                meeting.setBoolCheckOutPendiente(true);
                            }
                            listMeetingDay.get(i).getMeetingList().add(j, meeting);
                        }

                        // For a meeting already stored that has a server check-in date,
                        // convertDate returns the stored local date whenever one exists and
                        // differs. This keeps a locally recorded check-in time instead of the
                        // server's UTC form.
                        if(mTable.exist(meeting)){
                            if (meeting.getCheckInFecha() != null && !meeting.getCheckInFecha().trim().equals("") && !meeting.getCheckInFecha().trim().equals("{}")) {
                                Meeting lastMeeting = mTable.getMeeting(meeting.getEventId());
                                String date = convertDate(meeting.getCheckInFecha(), lastMeeting.getCheckInFecha());
                                meeting.setCheckInFecha(date);
                            }
                        }

                        // Each merged meeting is written back, so the table mirrors the server
                        // list with local pending data folded in.
                        mTable.insertMeeting(meeting);
                    }
                }

                // The reversed order is the one selectCurrentDay scans and the prev/next arrows
                // step through.
                Collections.reverse(listMeetingDay);

                // Chooses the first day not before today, or else the last day, then sets the
                // arrows for that position.
                selectCurrentDay();
                CheckEnable2();

                // An empty answer leaves today at -1, so no new adapter is built.
                if (today >= 0) {
                    adapter = new MeetingAdapter(getActivity(), listMeetingDay.get(today)
                            .getMeetingList());
                    // shownDate comes from the first meeting of the chosen day. A day without
                    // meetings throws here, and the catch below handles it.
                    shownDate = format.parse(listMeetingDay.get(today)
                            .getMeetingList().get(0).getFecha());
                }

                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                list.setOnRefreshListener(MeetingFragment.this);

            } catch (Exception e) {
                // Any failure while merging or building the list installs the error adapter.
                // Pull-to-refresh stays wired so the user can retry.
                Log.e(MeetingFragment.class.getSimpleName(), e.toString());
                ArrayList<String> cadena=new ArrayList<String>();
                cadena.add("Error no hay elementos para mostrar, refrescar");
                list.setAdapter(new MeetingAdapterError(getActivity(), cadena));
                list.setOnRefreshListener(MeetingFragment.this);
            }
        } else if (response.getResponseCode() == 420) {
            // Dialog
            final Dialog notifyDialogAgree = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            // A 420 shows an update notice. Both of its buttons only dismiss it, and nothing else
            // changes.
            notifyDialogAgree.setCancelable(false);
            notifyDialogAgree.setContentView(R.layout.dialog_activation);

            TextView title = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
            TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);

            title.setText(R.string.warning);
            text.setText(getString(R.string.actualizar));
            text.setTypeface(ContactsList.futstdbook);
            Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);
            Button Button_Cancel = (Button) notifyDialogAgree.findViewById(R.id.cancel);
            Button_Cancel.setVisibility(View.VISIBLE);
            button.setText(R.string.ok);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    notifyDialogAgree.dismiss();
                }
            });

            Button_Cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    notifyDialogAgree.dismiss();
                }
            });

            notifyDialogAgree.show();

        } else if (response.getResponseCode() == 418) {
            // A 418 means the session data is no longer accepted. The day selection is cleared,
            // the 'SF' preference is set to "false", and the dialog's OK asks the host for new
            // data through onDataRequired.
            today = -1;
            SharedPreferences settings = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("SF", "false");
            editor.apply();

            // Dialog
            final Dialog notifyDialogAgree = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            notifyDialogAgree.setCancelable(false);
            notifyDialogAgree.setContentView(R.layout.dialog_activation);

            notifyDialogAgree.setCancelable(false);
            TextView title = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
            TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);

            title.setText(R.string.warning);
            text.setText(getString(R.string.data_again));
            text.setTypeface(ContactsList.futstdbook);
            Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);
            button.setText(R.string.ok);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onDataRequired();
                    }
                    notifyDialogAgree.dismiss();
                }
            });

            notifyDialogAgree.show();

        } else if (response.getResponseCode() == 419) {
            // A 419 shows the server's own message. A -1 means the download found no connection.
            SalesforceTransaction.notificaionText(getContext(), response.getResponseMessage()).show();
        } else if (response.getResponseCode() == -1) {
            SalesforceTransaction.notificaionText(getContext(), getString(R.string.error_conection)).show();
        }
        // Runs for every response code, including unlisted ones, so the list never stays in its
        // refreshing state and refreshing is always cleared.
        list.onRefreshComplete();
        refreshing = false;

        if (notifyDialogProgress != null && notifyDialogProgress.isShowing()) {
            notifyDialogProgress.dismiss();
        }
    }

    /**
     * Adds an 'info' item, which only appears while the hidden-menu gesture has turned the options
     * menu on. Its click turns the menu off and opens a dialog with a text field. Its OK shows the
     * stored account details when the text matches the fixed value and all three credentials are
     * non-empty. Its exit button clears the meeting table and asks the host for fresh data.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem infoItem = menu.add("info");
        infoItem.setIcon(R.drawable.pic)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        infoItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The menu is turned off as soon as the item is used, so the gesture must be
                // repeated to see it again.
                setHasOptionsMenu(false);
                final Dialog notifyDialogAgree = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                notifyDialogAgree.setContentView(R.layout.diaolog_pass);
                Button button = (Button) notifyDialogAgree.findViewById(R.id.ok_ocul);
                Button button2 = (Button) notifyDialogAgree.findViewById(R.id.exit);
                final EditText pas_ocul = (EditText) notifyDialogAgree.findViewById(R.id.dtoc);
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Nothing happens on a wrong entry or when any credential is empty. The
                        // details dialog hides both of its buttons, so only the system back action
                        // closes it.
                        if (pas_ocul.getText().toString().equals("<HIDDEN_MENU_PASSWORD>") && !credentials.getPassword().equals("") && !credentials.getUser().equals("") && !credentials.getToken().equals("")) {
                            notifyDialogAgree.dismiss();
                            final Dialog notifyDialogAgree = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                            notifyDialogAgree.setContentView(R.layout.dialog_activation);
                            TextView title = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
                            TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);
                            title.setText(R.string.information);
                            text.setText("\n" + getString(R.string.user) + ": " + credentials.getUser() + "\n\n" + getString(R.string.text_password) + ": " +
                                    credentials.getPassword() + "\n\nToken: " + credentials.getToken());
                            text.setTypeface(ContactsList.futstdbook);
                            Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);
                            Button Cancelar = (Button) notifyDialogAgree.findViewById(R.id.cancel);
                            Cancelar.setVisibility(View.GONE);
                            button.setVisibility(View.GONE);
                            notifyDialogAgree.show();
                        }
                    }
                });

                button2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing the table before onDataRequired means the next load starts with
                        // no stored or pending meetings. The dialog only closes when a listener is
                        // attached.
                        mTable.clear();

                        if (listener != null) {
                            listener.onDataRequired();
                            notifyDialogAgree.dismiss();
                        }
                    }
                });

                notifyDialogAgree.show();
                return false;
            }
        });
    }

    /**
     * Builds the screen: resolves credentials and wires the date-label gesture. It then forces a
     * login when no credentials exist, downloads when the table is empty, or shows stored meetings
     * for the selected day. Row clicks offer cancellation, and the arrows move between days.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A tracker is created here for location updates. onPause stops it and sets gps to null,
        // and onResume creates a new one when permission is held.
        gps = new GPSTracker(getActivity(), this);

        Bundle args=getArguments();
        // Credentials passed in the arguments win. Otherwise the three values saved under the GPS
        // keys in 'MisPreferencias' are used, each defaulting to an empty string.
        if(args!=null){
            SFCredentials aux= args.getParcelable("credentials");
            if(aux!=null){
                credentials=aux;
            } else {
                credentials=loadCredentialsFromPrefs();
            }
        } else {
            credentials=loadCredentialsFromPrefs();
        }

        View view = inflater.inflate(R.layout.fragment_meeting, container, false);
        list = (PullToRefreshListView) view.findViewById(R.id.list_gps);
        btn_next = (ImageButton) view.findViewById(R.id.next);
        btn_prev = (ImageButton) view.findViewById(R.id.prev);
        fech = (TextView) view.findViewById(R.id.PFech);
        // Tres toques seguidos de una pulsación larga habilitan el menú oculto durante 3 segundos
        fech.setOnClickListener(new View.OnClickListener() {

            // Handlers and runnables for the two 3-second windows: one started by the first tap
            // that resets the tap count, and one started by the long press that turns the menu off
            // again.
            private Handler threadClick = null;
            private Handler threadLongClick = null;
            private Runnable runnableClick;
            private Runnable runnableLongClick;

            @Override
            public void onClick(View v) {

                // Only the first tap of a burst starts the reset timer. When the timer fires it
                // clears its own handler, so the next tap starts a new burst.
                if (threadClick == null) {
                    threadClick = new Handler();
                    runnableClick = new Runnable() {
                        @Override
                        public void run() {
                            if (runnableClick != null && threadClick != null) {
                                threadClick.removeCallbacks(runnableClick);
                                runnableClick = null;
                                threadClick = null;
                            }
                            countClick = 0;
                        }
                    };
                    threadClick.postDelayed(runnableClick, 3000);
                }

                // Worked sequence: taps one and two raise countClick to 2, so the third tap sees 2
                // and arms the long-press listener. A long press then shows the options menu for 3
                // seconds. A fourth tap sees 3 and disarms it again.
                if (countClick == 2) {
                    fech.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            setHasOptionsMenu(true);

                            threadLongClick = new Handler();
                            runnableLongClick = new Runnable() {
                                @Override
                                public void run() {
                                    setHasOptionsMenu(false);
                                    if (runnableLongClick != null && threadLongClick != null) {
                                        threadLongClick.removeCallbacks(runnableLongClick);
                                        runnableLongClick = null;
                                        threadLongClick = null;
                                    }
                                    countClick = 0;
                                }
                            };
                            threadLongClick.postDelayed(runnableLongClick, 3000);
                            // Returning false lets the normal long-click handling continue after
                            // the menu is enabled.
                            return false;
                        }
                    });
                } else {
                    // Any tap that does not see 2 cancels a scheduled menu hide and removes the
                    // long-press listener, so only the third tap of a burst arms the gesture.
                    if (runnableLongClick != null && threadLongClick != null) {
                        threadLongClick.removeCallbacks(runnableLongClick);
                        runnableLongClick = null;
                        threadLongClick = null;
                    }
                    fech.setOnLongClickListener(null);
                }

                // Counted after the check, which is why the third tap is the one that sees 2.
                countClick++;
            }
        });
        citas = (FrameLayout) view.findViewById(R.id.citas);
        valida = (FrameLayout) view.findViewById(R.id.valida);

        // Today's date as dd-MM-yyyy, parsed back into todayDate so the arrow handlers can compare
        // whole days. A parse failure leaves todayDate null.
        currentDate = format.format(new java.util.Date());
        fech.setText(currentDate);
        try {
            todayDate = format.parse(currentDate);
        } catch (Exception e) {
            todayDate = null;
        }

        // All three credentials empty means there is nothing to sign in with. The table is emptied
        // and the host is asked to collect data.
        if (credentials.getUser().equals("") && credentials.getPassword().equals("") && credentials.getToken().equals("")) {
            mTable = new MeetingTable();
            mTable.clear();
            //Acceder al login forzado
            if (listener != null) listener.onDataRequired();
        } else {
            // Stored meetings are shown first. A refresh starts automatically only when the table
            // returns no days.
            listMeetingDay = new ArrayList<MeetingDay>();
            mTable = new MeetingTable();
            listMeetingDay = mTable.getAllMeetings();

            if(listMeetingDay.size() <= 0){
                refreshing = false;
                onRefresh();
            } else {
                try {
                    selectCurrentDay();

                    // A negative index after selectCurrentDay falls back to the first day.
                    if (today < 0) {
                        today = 0;
                    }
                    // The arrow that would move past either end of the list is disabled. With a
                    // single day, both arrows are disabled.
                    if ((today + 1) == listMeetingDay.size()) {
                        btn_next.setEnabled(false);
                        btn_next.setBackground(getResources().getDrawable(R.drawable.boton_location_pressed));
                    }

                    if ((today - 1) < 0) {
                        btn_prev.setEnabled(false);
                        btn_prev.setBackground(getResources().getDrawable(R.drawable.boton_location_pressed));
                    }

                    adapter = new MeetingAdapter(getActivity(), listMeetingDay.get(today).getMeetingList());
                    // Parsing the first meeting's date throws for a day with no meetings. That
                    // lands in the catch, which shows the error adapter and a toast.
                    shownDate = format.parse(listMeetingDay.get(today).getMeetingList().get(0).getFecha());

                    list.setAdapter(adapter);
                    list.setOnRefreshListener(this);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    ArrayList<String> cadena=new ArrayList<String>();
                    cadena.add("Error no hay elementos para mostrar, refrescar");
                    list.setAdapter(new MeetingAdapterError(getActivity(), cadena));
                    list.setOnRefreshListener(this);
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
                }
            }
        }

        list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                // List positions are one ahead of adapter indexes, so position 1 maps to meeting
                // 0.
                final int position = arg2 - 1;
                final Meeting meeting = (Meeting) adapter.getItem(position);

                // Only meetings with no check-in, or checked in but not yet out, can be cancelled.
                // Completed meetings ignore the click.
                if ((meeting.getCheckInLatitud().equals("{}") && meeting.getCheckInLongitud().equals("{}"))
                        || (!meeting.getCheckInLatitud().equals("{}") && !meeting.getCheckInLongitud().equals("{}")
                        && meeting.getCheckOutLatitud().equals("{}") && meeting.getCheckOutLongitud().equals("{}"))) {
                    final Dialog notifyDialogAgree = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                    notifyDialogAgree.setCancelable(false);
                    notifyDialogAgree.setContentView(R.layout.dialog_activation);

                    TextView title = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
                    TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);

                    title.setText(R.string.warning);
                    text.setText(R.string.borrar_cita);
                    text.setTypeface(ContactsList.futstdbook);
                    Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);

                    // The dialog's cancel button is relabelled as the delete action and its main
                    // button as cancel, so the roles are swapped relative to the view IDs.
                    Button Button_Cancel = (Button) notifyDialogAgree.findViewById(R.id.cancel);
                    Button_Cancel.setVisibility(View.VISIBLE);
                    Button_Cancel.setText(R.string.Borra);

                    Button_Cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            notifyDialogAgree.dismiss();

                            // Borrar cita
                            final Dialog notifyDialogProgress = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                            notifyDialogProgress.setCancelable(false);
                            notifyDialogProgress.setContentView(R.layout.dialog_with_progresss);
                            TextView title = (TextView) notifyDialogProgress.findViewById(R.id.titlenotify);
                            title.setText(R.string.wait);
                            notifyDialogProgress.findViewById(R.id.progressBar).setVisibility(View.GONE);
                            notifyDialogProgress.findViewById(R.id.progressBarCircle).setVisibility(View.VISIBLE);
                            notifyDialogProgress.show();

                            // The cancellation request is sent 2 seconds after the progress dialog
                            // appears. GpsCancelMeeting dismisses that dialog when it finishes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // CANCELAR is passed as the check code, along with the
                                    // position, so the task can drop the row from the current day
                                    // on success.
                                    new GpsCancelMeeting(credentials, meeting, MeetingAdapter.CANCELAR, position, notifyDialogProgress).execute();
                                }
                            }, 2000);

                        }
                    });

                    button.setText(R.string.cancel);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            notifyDialogAgree.dismiss();
                        }
                    });

                    notifyDialogAgree.show();
                }
            }
        });

        btn_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // today is moved first, and CheckEnable decides whether the new index is valid.
                // When it is out of range, CheckEnable clamps it back and nothing is redrawn. Any
                // exception restores the previous index.
                today++;
                try {
                    if (CheckEnable()) {
                        adapter.setArray(listMeetingDay.get(today).getMeetingList());
                        // The label reads Today when the day matches today's date, otherwise the
                        // day's dd-MM-yyyy text.
                        if (todayDate.equals(df.parse(listMeetingDay.get(today).getMeetingList().get(0).getFecha()))) {
                            fech.setText(R.string.today);
                        } else {
                            String fecha = listMeetingDay.get(today).getMeetingList().get(0).getFecha();

                            fech.setText(fecha);
                        }
                        adapter.notifyDataSetChanged();
                        CheckEnable2();
                    }
                } catch (Exception e) {
                    today--;
                }
            }
        });

        btn_prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the next button, stepping one day back. The catch undoes the
                // decrement.
                today--;
                try {
                    if (CheckEnable()) {
                        adapter.setArray(listMeetingDay.get(today).getMeetingList());
                        if (todayDate.equals(df.parse(listMeetingDay.get(today).getMeetingList().get(0).getFecha()))) {
                            fech.setText(R.string.today);
                        } else {
                            String fecha = listMeetingDay.get(today).getMeetingList().get(0).getFecha();
                            fech.setText(fecha);
                        }
                        adapter.notifyDataSetChanged();
                        CheckEnable2();
                    }
                } catch (Exception e) {
                    today++;
                }
            }
        });

        return view;

    }

    /**
     * Reads the account from 'MisPreferencias'. Missing keys yield empty strings, which
     * onCreateView treats as no account only when all three are empty.
     */
    private SFCredentials loadCredentialsFromPrefs(){
        SharedPreferences settings = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        String password = settings.getString("password_GPS", "");
        String user = settings.getString("usuario_GPS", "");
        String token = settings.getString("token_GPS", "");
        return new SFCredentials(user,password,token);
    }

    /**
     * Renders one day's meetings and decides for each row what its status icon does. Its icon
     * click handler is where every check-in and check-out begins.
     */
    public class MeetingAdapter extends BaseAdapter{

        /**
         * Drawable resource IDs that also serve as status codes passed to tasks and ReturnObjects.
         * CHECKIN and CHECKOUT select which meeting fields a task reads and writes.
         */
        public final static int CHECKIN = R.drawable.checkin;
        public final static int CHECKOUT = R.drawable.checkout;
        public final static int OK = R.drawable.ok;
        final static int OKCLOCK = R.drawable.ok_timer;
        public final static int ERROR = R.drawable.fail;
        /**
         * Codes used as the check value for cancellation and tracking. CANCELAR is the value the
         * row click passes to GpsCancelMeeting.
         */
        public final static int CANCELAR = 105648;
        public final static int TRACKING = 105647;

        private LayoutInflater inflater;

        Activity activity;
        /**
         * List of the day currently bound, replaced by setArray when the day changes or a task
         * updates the day.
         */
        List<Meeting> listitemgpsAdapter;
        /**
         * Status of the row bound most recently. Each icon listener copies it into typ when
         * created, because binding later rows overwrites this field.
         */
        int type;
        Meeting itemgps;

        ImageView checkin;
        TextView horaText,empresaText,direccionText;
        /**
         * Largest GPSTracker.getDistance result accepted for a check-in or check-out. The distance
         * text presents these values as metres.
         */
        static final int LIMIT = 100;

        /**
         * Marker the data uses for an empty field. A coordinate equal to it means that step has
         * not happened.
         */
        static final String VACIO = "{}";

        /**
         * Office sites given longitude first and latitude second, matching the CitasLocales
         * constructor. An office meeting is measured against these sites instead of the meeting's
         * own coordinates.
         */
        CitasLocales[] locales = new CitasLocales[]{
                new CitasLocales("SEDE 1", -99.212726, 19.4313569),
                new CitasLocales("SEDE 2", -99.178352, 19.502795),
                new CitasLocales("SEDE 3", -99.2132651, 19.4308746),
                new CitasLocales("SEDE 4", -99.273678, 19.358118),
                new CitasLocales("SEDE 5", -100.333242, 25.648408),
                new CitasLocales("SEDE 6", -100.3616816, 20.573529),
                new CitasLocales("SEDE 7", -99.2095349, 19.4318352)};

        /**
         * Keeps the list reference it is given. Later changes to that list show up after
         * notifyDataSetChanged.
         */
        MeetingAdapter(Activity activity, List<Meeting> items) {
            this.activity = activity;
            this.listitemgpsAdapter = items;
        }

        /**
         * Swaps the backing list without notifying. Callers follow it with notifyDataSetChanged.
         */
        public void setArray(List<Meeting> item){
            this.listitemgpsAdapter = item;
        }

        @Override
        public int getCount() {
            return listitemgpsAdapter.size();
        }

        @Override
        public Object getItem(int arg0) {
            return listitemgpsAdapter.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Reuses the recycled row view, then picks a status from the coordinate fields in this
         * order: no meeting location, not checked in, checked in but not out, or both steps done.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            View vi = convertView;
            if (vi == null) {
                inflater = LayoutInflater.from(activity);
                vi = inflater.inflate(R.layout.sellena_item, null);
            }

            horaText = (TextView) vi.findViewById(R.id.hora_gps);
            empresaText = (TextView) vi.findViewById(R.id.Empresa);
            direccionText = (TextView) vi.findViewById(R.id.direc);
            checkin = (ImageView) vi.findViewById(R.id.checkin);

            itemgps = listitemgpsAdapter.get(position);
            boolean setListener = false;

            // A meeting without its own coordinates can't be measured, so its icon only explains
            // that.
            if (itemgps.getLatitud().equals(VACIO) && itemgps.getLongitud().equals(VACIO)) {
                type = ERROR;
                checkin.setImageResource(R.drawable.fail);
                setListener = true;

            } else if (itemgps.getCheckInLatitud().equals(VACIO) && itemgps.getCheckInLongitud().equals(VACIO)) {
                // No check-in coordinates yet, so the icon starts a check-in.
                type = CHECKIN;
                checkin.setImageResource(R.drawable.checkin);
                setListener = true;

            } else if (!itemgps.getCheckInLatitud().equals(VACIO) && !itemgps.getCheckInLongitud().equals(VACIO)
                    && itemgps.getCheckOutLatitud().equals(VACIO) && itemgps.getCheckOutLongitud().equals(VACIO)) {
                // Checked in but not out, so the icon starts a check-out.
                type = CHECKOUT;
                checkin.setImageResource(R.drawable.checkout);
                setListener = true;

            } else if (!itemgps.getCheckInLatitud().equals(VACIO) && !itemgps.getCheckInLongitud().equals(VACIO)
                    && !itemgps.getCheckOutLatitud().equals(VACIO) && !itemgps.getCheckOutLongitud().equals(VACIO)) {
                // Both steps recorded: the OK icon when both reached the server, otherwise the
                // clock icon while an upload is still pending. Neither icon gets a click listener
                // here.
                if (!itemgps.getBoolCheckInPendiente() && !itemgps.getBoolCheckOutPendiente()) {
                    type = OK;
                    checkin.setImageResource(R.drawable.ok);
                    checkin.setOnClickListener(null);
                } else {
                    type = OKCLOCK;
                    checkin.setImageResource(R.drawable.ok_timer);
                    checkin.setOnClickListener(null);
                }
            } else {
                setListener = true;
            }

            if (setListener) {
                checkin.setOnClickListener(new OnClickListener() {

                    // Copies of type and position frozen at bind time, since the adapter's type
                    // field changes as other rows bind.
                    int typ = type, pos = position;
                    boolean citaEnOficina;

                    @Override
                    public void onClick(View arg0) {
                        // A meeting with no coordinates only gets an explanatory dialog.
                        if (typ == ERROR) {
                            final Dialog notifyDialogAgree = new Dialog(activity, R.style.Theme_Dialog_Translucent);
                            notifyDialogAgree.setCancelable(false);
                            notifyDialogAgree.setContentView(R.layout.dialog_activation);

                            TextView title = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
                            TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);

                            title.setText(R.string.warning);
                            text.setText(getString(R.string.cita_sin_cordenadas));
                            text.setTypeface(ContactsList.futstdbook);
                            Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);
                            button.setText(R.string.ok);
                            button.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    notifyDialogAgree.dismiss();
                                }
                            });

                            notifyDialogAgree.show();
                        } else {

                            final int sdkVersion = Build.VERSION.SDK_INT;
                            int autoTime = 0;
                            int autoTimeZone = 0;

                            // The progress dialog is stored in the fragment field, which
                            // CellLocationTask dismisses when it finishes.
                            notifyDialogProgress = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                            notifyDialogProgress.setCancelable(false);
                            notifyDialogProgress.setContentView(R.layout.dialog_with_progresss);
                            TextView title = (TextView) notifyDialogProgress.findViewById(R.id.titlenotify);
                            title.setText(R.string.wait);
                            notifyDialogProgress.findViewById(R.id.progressBar).setVisibility(View.GONE);
                            notifyDialogProgress.findViewById(R.id.progressBarCircle).setVisibility(View.VISIBLE);
                            notifyDialogProgress.show();

                            // The automatic time and time-zone settings are read from
                            // Settings.Global from API 17 and from Settings.System before. A
                            // missing setting reads as 0, meaning off.
                            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                autoTime = Settings.Global.getInt(getActivity().getContentResolver(), Settings.Global.AUTO_TIME, 0);
                                autoTimeZone = Settings.Global.getInt(getActivity().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
                            } else {
                                autoTime = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.AUTO_TIME, 0);
                                autoTimeZone = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.AUTO_TIME_ZONE, 0);
                            }

                            // A device whose default zone ID equals the listed one is treated as
                            // having automatic time zone on.
                            if (autoTimeZone == 0 && "America/Mexico_City".equals(TimeZone.getDefault().getID())) {
                                autoTimeZone = 1;
                            }

                            // The current time is captured once and used for the settings notice,
                            // the day comparison and the tasks' dialog text.
                            java.util.Date actual_date = new java.util.Date();
                            SimpleDateFormat fechaFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String currentDateText = fechaFormat.format(actual_date);

                            // Check-in and check-out require both automatic settings on. Otherwise
                            // the user is offered the date settings screen, with the current
                            // device time shown.
                            if (autoTime != 1 || autoTimeZone != 1) {
                                notifyDialogProgress.dismiss();
                                final Dialog notifyDialogAgree = new Dialog(activity, R.style.Theme_Dialog_Translucent);
                                notifyDialogAgree.setCancelable(false);
                                notifyDialogAgree.setContentView(R.layout.dialog_activation);

                                TextView title2 = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
                                TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);

                                title2.setText(R.string.warning);
                                text.setText(getString(R.string.date_time) + "\n" + getString(R.string.zone_time) + "\n\n" + currentDateText);
                                text.setTypeface(ContactsList.futstdbook);
                                Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);
                                Button Button_Cancel = (Button) notifyDialogAgree.findViewById(R.id.cancel);
                                Button_Cancel.setVisibility(View.VISIBLE);

                                button.setText(R.string.ok);
                                button.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                                        startActivity(intent);
                                        notifyDialogAgree.dismiss();
                                    }
                                });

                                Button_Cancel.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        notifyDialogAgree.dismiss();
                                    }
                                });

                                notifyDialogAgree.show();
                            } else if (!refreshing) {
                                // The meeting is read again from the adapter's current list at the
                                // frozen position.
                                Meeting meeting = listitemgpsAdapter.get(pos);

                                // Office-meeting table by type index: 0 with subtypes 0 or 1; 1
                                // with 2, 3 or 4; 2 with 2, 5 or 6; 3 with 7. Any other pair, or
                                // an empty type or subtype, is not an office meeting.
                                citaEnOficina = false;
                                if (!meeting.getTipoEvento().equals("") && !meeting.getSubtipoEvento().equals("")) {
                                    if (meeting.getTipoEvento().equals(Tipo_de_Eventos[0])) {
                                        if (meeting.getSubtipoEvento().equals(Subtipo_de_Eventos[0]) ||
                                                meeting.getSubtipoEvento().equals(Subtipo_de_Eventos[1])) {
                                            citaEnOficina = true;
                                        }
                                    } else if (meeting.getTipoEvento().equals(Tipo_de_Eventos[1])) {
                                        if(meeting.getSubtipoEvento().equals(Subtipo_de_Eventos[2]) ||
                                                meeting.getSubtipoEvento().equals(Subtipo_de_Eventos[3]) ||
                                                meeting.getSubtipoEvento().equals(Subtipo_de_Eventos[4])){
                                            citaEnOficina = true;
                                        }
                                    } else if(meeting.getTipoEvento().equals(Tipo_de_Eventos[2])){
                                        if (meeting.getSubtipoEvento().equals(Subtipo_de_Eventos[2])||
                                                meeting.getSubtipoEvento().equals(Subtipo_de_Eventos[5]) ||
                                                meeting.getSubtipoEvento().equals(Subtipo_de_Eventos[6])
                                                ) {
                                            citaEnOficina = true;
                                        }
                                    } else if (meeting.getTipoEvento().equals(Tipo_de_Eventos[3])) {
                                        if (meeting.getSubtipoEvento().equals(Subtipo_de_Eventos[7])) {
                                            citaEnOficina = true;
                                        }
                                    }
                                }

                                // A meeting without coordinates is not checked here; the ERROR
                                // branch covers it.
                                if (!meeting.getLatitud().equals(VACIO) && !meeting.getLongitud().equals(VACIO)) {

                                    // onPause sets gps to null, so a tracker is created again if
                                    // the screen resumed without one.
                                    if (gps == null) {
                                        gps = new GPSTracker(getActivity(), MeetingFragment.this);
                                    }

                                    // Only a meeting dated today, compared as dd-MM-yyyy, can be
                                    // checked. The current fix, time and site table are handed to
                                    // the task as a snapshot.
                                    if (format.format(actual_date).equals(meeting.getFecha())){
                                        new CellLocationTask(latitud_gps,longitud_gps,typ,listitemgpsAdapter,pos,fechaFormat,currentDateText,actual_date,locales,citaEnOficina,gps).execute();
                                    } else {

                                        // A check attempted on another day gets a wrong-day notice
                                        // with the current time.
                                        if (typ == CHECKIN || typ == CHECKOUT) {

                                            notifyDialogProgress.dismiss();
                                            final Dialog notifyDialogAgree = new Dialog(activity, R.style.Theme_Dialog_Translucent);
                                            notifyDialogAgree.setCancelable(false);
                                            notifyDialogAgree.setContentView(R.layout.dialog_activation);

                                            TextView title2 = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
                                            TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);

                                            title2.setText(R.string.warning);
                                            text.setText(getString(R.string.dia_no_correspondiente) + "\n\n" + currentDateText);
                                            text.setTypeface(ContactsList.futstdbook);
                                            Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);
                                            button.setText(R.string.ok);
                                            button.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    notifyDialogAgree.dismiss();
                                                }
                                            });

                                            notifyDialogAgree.show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }

            // '{}' in the hour shows as --:--, in the company as a no-information string, and is
            // stripped from the address.
            horaText.setText((itemgps.getHora().equals(VACIO) ? "--:--" : itemgps.getHora()));
            empresaText.setText((itemgps.getEmpresa().equals(VACIO) ? getText(R.string.sin_informacion) : itemgps.getEmpresa()));
            direccionText.setText(itemgps.getDireccion().replace("{}", ""));

            return vi;
        }
    }

    /**
     * Adapter installed in place of MeetingAdapter after a load failure, holding the message list
     * passed in.
     */
    public class MeetingAdapterError extends BaseAdapter{

        private LayoutInflater inflater;
        private final List<String> cadena;

        MeetingAdapterError(Activity activity, List<String> items) {
            this.cadena = items;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {

            View vi = convertView;
            if (vi == null) {
                inflater = LayoutInflater.from(getActivity());
                vi = inflater.inflate(R.layout.sellena_item, null);
            }
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView messageText=(TextView) vi.findViewById(R.id.hora_gps);
            messageText.setText(cadena.get(position));
            return vi;
        }
    }

    /**
     * Uploads one pending check-in or check-out taken from the head of a queue of ReturnObjects,
     * then starts a new task for the rest, so uploads run one at a time. When the queue empties
     * during a refresh, it starts the download.
     */
    public class GpsChangeMettingArray extends AsyncTask<Meeting, Boolean, LocationResponse> {

        private Meeting meeting;
        private ArrayList<ReturnObject> objects;
        private int check;
        private String fecha, longitud, latitud, comment_1, comment_2;
        private Dialog notifyDialogProgress;
        int pos;
        JSONObject geolocationRequest = null, cellTower = null;
        JSONArray cellTowers = new JSONArray();
        String valor[] = null;

        /**
         * The queue must be non-empty. Its first entry supplies position, code and meeting and is
         * then removed, and the shortened list is handed to the next task.
         */
        GpsChangeMettingArray(ArrayList<ReturnObject> objects) {
            this.pos = objects.get(0).getPos();
            this.check = objects.get(0).getCod();
            this.meeting = (Meeting)objects.get(0).getObject();

            if(check == MeetingAdapter.CHECKIN) {
                if (!meeting.getAntenaCheckIn().equals("")) {
                    valor = meeting.getAntenaCheckIn().split(",");
                }
            } else if(check == MeetingAdapter.CHECKOUT) {
                if (!meeting.getAntenaCheckOut().equals("")) {
                    valor = meeting.getAntenaCheckOut().split(",");
                }
            }

            if(valor != null && valor.length == 5){
                try {
                    geolocationRequest = new JSONObject();
                    cellTower = new JSONObject();
                    int mcc = Integer.parseInt(valor[0]);
                    int mnc = Integer.parseInt(valor[1]);
                    String carrier = valor[2];
                    int cellId = Integer.parseInt(valor[3]);
                    int locationAreaCode = Integer.parseInt(valor[4]);
                    geolocationRequest.put("homeMobileCountryCode", mcc);
                    geolocationRequest.put("homeMobileNetworkCode", mnc);
                    geolocationRequest.put("carrier", carrier);
                    geolocationRequest.put("cellTowers", cellTowers);
                    cellTower.put("cellId", cellId);
                    cellTower.put("locationAreaCode", locationAreaCode);
                    cellTower.put("mobileCountryCode", mcc);
                    cellTower.put("mobileNetworkCode", mnc);
                    cellTowers.put(cellTower);
                } catch (Exception e) {
                    Log.e("MeetingFragment","GpsChangeMettingArray doInBackground  Exception\n"+e.toString());
                }
            }
            // A check-in code reads the check-in fields. Any other code reads the check-out fields
            // and the two comments, which are left empty for a check-in.
            fecha = check == MeetingAdapter.CHECKIN? meeting.getCheckInFecha() : meeting.getCheckOutFecha();
            latitud = check == MeetingAdapter.CHECKIN? meeting.getCheckInLatitud() : meeting.getCheckOutLatitud();
            longitud = check == MeetingAdapter.CHECKIN? meeting.getCheckInLongitud() : meeting.getCheckOutLongitud();
            comment_1 = check == MeetingAdapter.CHECKOUT? meeting.getAccionesASeguir() : "";
            comment_2 = check == MeetingAdapter.CHECKOUT? meeting.getAcuerdosLogrados() : "";
            objects.remove(0);
            this.objects = objects;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            notifyDialogProgress = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            notifyDialogProgress.setCancelable(false);
            notifyDialogProgress.setContentView(R.layout.dialog_with_progresss);
            TextView title = (TextView) notifyDialogProgress.findViewById(R.id.titlenotify);
            title.setText(R.string.wait);
            notifyDialogProgress.findViewById(R.id.progressBar).setVisibility(View.GONE);
            notifyDialogProgress.findViewById(R.id.progressBarCircle).setVisibility(View.VISIBLE);
            notifyDialogProgress.show();
        }

        @Override
        protected LocationResponse doInBackground(Meeting... params) {

            // Without a connection the task answers -1 at once. Otherwise it sends the distance
            // from the stored check position to the meeting's coordinates, together with the
            // stored cell string.
            int res = new Connection_t(getActivity()).getConnnection();
            if(res == Connection_t.NO_CONNECTION){
                return new LocationResponse(-1,getString(R.string.error_conection));
            } else {
                int distance = (int) GPSTracker.getDistance(Double.parseDouble(latitud), Double.parseDouble(longitud), Double.parseDouble(meeting.getLatitud()), Double.parseDouble(meeting.getLongitud()));
                String CuentaGSM = check == MeetingAdapter.CHECKIN? meeting.getAntenaCheckIn() : meeting.getAntenaCheckOut();
                // Arguments go longitude before latitude, the same order GpsChangeMetting uses.
                return new SalesforceTransaction().changeMeeting(credentials, getContext(), meeting.getEventId(), longitud, latitud, fecha, check, comment_1, comment_2, "", distance, CuentaGSM, null);
            }
        }

        @Override
        protected void onPostExecute(LocationResponse response) {

            // The task's own progress dialog is closed before any result handling.
            notifyDialogProgress.dismiss();
            super.onPostExecute(response);
            final int responseCode = response.getResponseCode();

            // A 200 clears the pending flag, while -1 and 419 keep it set so the next refresh
            // tries again. A 418 stops the chain.
            switch(responseCode) {

                case -1:
                    // No connection: the values are kept and stay pending.
                    refresh_again = false;
                    if (check == MeetingAdapter.CHECKIN) {
                        meeting.setCheckInLatitud(latitud);
                        meeting.setCheckInLongitud(longitud);
                        meeting.setCheckInFecha(fecha);
                        meeting.setBoolCheckInPendiente(true);
                    }

                    if (check == MeetingAdapter.CHECKOUT) {
                        meeting.setCheckOutLatitud(latitud);
                        meeting.setCheckOutLongitud(longitud);
                        meeting.setCheckOutFecha(fecha);
                        meeting.setAccionesASeguir(comment_1);
                        meeting.setAcuerdosLogrados(comment_2);
                        meeting.setBoolCheckOutPendiente(true);
                    }
                    break;

                case 200:
                    refresh_again = false;
                    if (check == MeetingAdapter.CHECKIN) {
                        meeting.setCheckInLatitud(latitud);
                        meeting.setCheckInLongitud(longitud);
                        meeting.setCheckInFecha(fecha);
                        meeting.setBoolCheckInPendiente(false);
                    }

                    if (check == MeetingAdapter.CHECKOUT) {
                        meeting.setCheckOutLatitud(latitud);
                        meeting.setCheckOutLongitud(longitud);
                        meeting.setCheckOutFecha(fecha);
                        meeting.setAccionesASeguir(comment_1);
                        meeting.setAcuerdosLogrados(comment_2);
                        meeting.setBoolCheckOutPendiente(false);
                    }
                    break;

                case 419:
                    // A 419 shows the server message and keeps the check pending.
                    errorDialog = SalesforceTransaction.notificaionText(getContext(), response.getResponseMessage());
                    errorDialog.show();
                    if (check == MeetingAdapter.CHECKIN) {
                        meeting.setCheckInLatitud(latitud);
                        meeting.setCheckInLongitud(longitud);
                        meeting.setCheckInFecha(fecha);
                        meeting.setBoolCheckInPendiente(true);
                    }

                    if (check == MeetingAdapter.CHECKOUT) {
                        meeting.setCheckOutLatitud(latitud);
                        meeting.setCheckOutLongitud(longitud);
                        meeting.setCheckOutFecha(fecha);
                        meeting.setAccionesASeguir(comment_1);
                        meeting.setAcuerdosLogrados(comment_2);
                        meeting.setBoolCheckOutPendiente(true);
                    }
                    break;

                // A 418 ends the refresh and sets refresh_again to stop the chain. It swaps the
                // meeting view for the validation view and erases the saved credentials, so a new
                // sign-in is needed.
                case 418:
                    // Actualiza data
                    list.onRefreshComplete();
                    refreshing = false;
                    MeetingFragment.this.notifyDialogProgress.dismiss();
                    refresh_again = true;
                    valida.setVisibility(View.VISIBLE);
                    citas.setVisibility(View.GONE);
                    today = -1;

                    SharedPreferences settings = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("password_GPS", "");
                    editor.putString("usuario_GPS", "");
                    editor.putString("token_GPS", "");
                    editor.apply();
                    notificaionText(R.string.data_again).show();
                    break;
            }

            // Except on 418, the meeting is written to the table, the whole list is reloaded and
            // the day reselected, so the adapter reflects the stored state.
            if(response.getResponseCode() != 418) {
                mTable = new MeetingTable();
                mTable.updateMeeting(meeting);
                // selectCurrentDay keeps the current today when it finds no match, because today
                // is not reset here.
                listMeetingDay = mTable.getAllMeetings();
                selectCurrentDay();

                if (adapter != null) {
                    adapter.setArray(listMeetingDay.get(today).getMeetingList());
                    adapter.notifyDataSetChanged();
                }
            }

            // The next upload goes first. Only after the last one does a running refresh continue
            // to the download.
            if(!refresh_again){
                if(objects.size() > 0){
                    // Each step builds a new task from the remaining list, so the order of the
                    // queue is the order of the uploads.
                    new GpsChangeMettingArray(objects).execute();
                } else if (refreshing){
                    new DownloadMeetingAsync(getContext(), credentials, MeetingFragment.this).execute();
                }
            }

            if (notifyDialogProgress != null && notifyDialogProgress.isShowing()) {
                notifyDialogProgress.dismiss();
            }
        }
    }

    /**
     * Sends a cancellation for one meeting. On 200 it deletes the meeting from the table and from
     * the current day's list at the given position.
     */
    public class GpsCancelMeeting extends AsyncTask<Object, Void, LocationResponse>{

        private SFCredentials credentials;
        private final Meeting meeting;
        private final int check, pos;
        private final Dialog notifyDialogProgress;

        GpsCancelMeeting(SFCredentials credentials, Meeting meeting, int check, int pos, Dialog dialog){
            this.credentials = credentials;
            this.meeting = meeting;
            this.check = check;
            this.pos = pos;
            this.notifyDialogProgress = dialog;
        }

        /**
         * Runs the cancellation request off the UI thread with empty coordinates, date and
         * comments and a distance of 0.
         */
        @Override
        protected LocationResponse doInBackground(Object[] params) {

            // For check codes, the cell ID is the last comma field of the stored cell string. With
            // the CANCELAR code passed by the row click, neither branch runs and an empty value is
            // sent.
            String antena = "", valor[] = null;
            if (check == MeetingAdapter.CHECKIN) {
                if (!meeting.getAntenaCheckIn().equals("")) {
                    valor = meeting.getAntenaCheckIn().split(",");
                }
            } else if (check == MeetingAdapter.CHECKOUT) {
                if (!meeting.getAntenaCheckOut().equals("")) {
                    valor = meeting.getAntenaCheckOut().split(",");
                }
            }

            if(valor != null && valor.length > 0){
                antena  = valor[valor.length-1];
            }

            return new SalesforceTransaction().changeMeeting(credentials, getContext(), meeting.getEventId(), null, null, null, check, "", "", antena, 0, "CANCELAR", null);
        }

        @Override
        protected void onPostExecute(LocationResponse response) {

            // Closes the progress dialog that the row click opened.
            notifyDialogProgress.dismiss();
            response.getResponseMessage();

            boolean borrado = false;
            final int responseCode = response.getResponseCode();

            // A 418 erases the saved credentials with a synchronous commit and shows the
            // validation view. A 419 shows the date error with the extra message. Any code other
            // than these and 200 shows a generic failure.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit();
            switch(responseCode) {

                case 418:
                    Dialog MensajeERROR_418 = notificaionText(R.string.data_again);
                    valida.setVisibility(View.VISIBLE);
                    citas.setVisibility(View.GONE);
                    today = -1;
                    editor.putString("password_GPS", "");
                    editor.putString("usuario_GPS", "");
                    editor.putString("token_GPS", "");
                    editor.commit();
                    MensajeERROR_418.show();
                    break;

                case 200:
                    mTable = new MeetingTable();
                    // The row disappears only when the table delete succeeds, and pos must still
                    // index the same meeting in the current day.
                    borrado = mTable.deleteMeeting(meeting.getEventId());
                    if(borrado) {
                        listMeetingDay.get(today).getMeetingList().remove(pos);

                        if (adapter != null) {
                            adapter.setArray(listMeetingDay.get(today).getMeetingList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 419:
                    errorDialog = notificaionText(R.string.erro_date);
                    errorDialog.show();
                    break;

                default: {
                    // Fallback dialog for unlisted codes, including no connection.
                    final Dialog notifyDialogActivation = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                    notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    notifyDialogActivation.setCancelable(false);
                    notifyDialogActivation.setContentView(R.layout.dialog_activation);

                    TextView title = (TextView) notifyDialogActivation.findViewById(R.id.titlenotify);
                    title.setTypeface(SlideSymphony.futstdbook);
                    TextView text = (TextView) notifyDialogActivation.findViewById(R.id.textnotify);
                    title.setText(R.string.warning);
                    text.setText("No se pudo completar el proceso");
                    text.setTypeface(ContactsList.futstdbook);
                    Button button = (Button) notifyDialogActivation.findViewById(R.id.btnnotify);
                    button.setTypeface(SlideSymphony.futstdbook);
                    button.setText(R.string.ok);
                    notifyDialogActivation.show();

                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            notifyDialogActivation.dismiss();
                        }
                    });
                }
            }


        }
    }

    /**
     * Builds, but does not show, a one-button warning dialog for a string resource. Callers must
     * call show().
     */
    public Dialog notificaionText(int num) {
        String texterror;
        final Dialog notifyDialogActivation = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notifyDialogActivation.setCancelable(false);
        notifyDialogActivation.setContentView(R.layout.dialog_activation);

        TextView title = (TextView) notifyDialogActivation.findViewById(R.id.titlenotify);
        title.setTypeface(SlideSymphony.futstdbook);
        TextView text = (TextView) notifyDialogActivation.findViewById(R.id.textnotify);
        title.setText(R.string.warning);
        texterror = getString(num);
        // For erro_date, the message kept in CallLogsEntryAndContactsManager is appended after a
        // blank line.
        if(num == R.string.erro_date){
            texterror += "\n\n" + CallLogsEntryAndContactsManager.mensaje_error_temporal;
        }
        text.setText(texterror);
        text.setTypeface(ContactsList.futstdbook);
        Button button = (Button) notifyDialogActivation.findViewById(R.id.btnnotify);
        button.setTypeface(SlideSymphony.futstdbook);
        button.setText(R.string.ok);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                notifyDialogActivation.dismiss();
            }
        });

        return notifyDialogActivation;
    }

    /**
     * Reads the serving cell in the background, then on the UI thread applies the check rules and
     * either starts GpsChangeMetting or explains the refusal. Check-in needs no other open meeting
     * that day, the time within HORAS_HOLGURA of the meeting hour, a GPS fix and a distance within
     * LIMIT. Check-out needs 10 minutes since check-in, a fix, a distance within LIMIT and the
     * comments.
     */
    public class CellLocationTask extends AsyncTask{

        private List<Meeting> listitemgpsAdapter;
        private java.util.Date actual_date;
        private String currentDateText;
        int pos,typ;
        final MeetingFragment fragment = MeetingFragment.this;
        private CitasLocales[] locales;
        private SimpleDateFormat fechaFormat;
        private boolean citaEnOficina;
        double latitude;
        double longitude;
        /**
         * Cell description built in doInBackground. It stays empty when the cell can't be read.
         */
        String cuentaGSM = "";
        /**
         * True while the checkout comment dialog is on its first step. The Next handler uses it to
         * tell the actions step from the agreements step.
         */
        boolean firstdialog;

        /**
         * latitude and longitude are the fragment's last fix at click time, so a later fix does
         * not change them.
         */
        CellLocationTask(double latitude, double longitude, int typ, List<Meeting> listitemgpsAdapter, int pos, SimpleDateFormat fechaFormat, String currentDateText, java.util.Date actual_date, CitasLocales[] locales, boolean citaEnOficina, GPSTracker gps){

            this.latitude = latitude;
            this.longitude = longitude;
            this.typ = typ;
            this.listitemgpsAdapter = listitemgpsAdapter;
            this.pos = pos;
            this.fechaFormat = fechaFormat;
            this.currentDateText = currentDateText;
            this.actual_date = actual_date;
            this.locales = locales;
            this.citaEnOficina = citaEnOficina;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            JSONObject object = new JSONObject();
            String networkOperator = null;
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
            String networkOperatorName = tm.getNetworkOperatorName();

            try{
                // The operator code is split as a three-digit country code followed by the network
                // code. For example, operator 12345 gives 123,45, followed by the operator name,
                // cell ID and area code. Any failure, such as no GSM cell, leaves cuentaGSM empty.
                int cellId = location.getCid();
                int locationAreaCode = location.getLac();
                networkOperator = tm.getNetworkOperator();
                cuentaGSM = Integer.parseInt(networkOperator.substring(0, 3)) + "," + Integer.parseInt(networkOperator.substring(3)) + "," + networkOperatorName + "," + cellId + "," + locationAreaCode;
            } catch(Exception e){
                e.printStackTrace();
            }
            // The result is always null, so onPostExecute receives null.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            // Dismisses the fragment's progress dialog opened by the row click.
            if (notifyDialogProgress != null) {
                notifyDialogProgress.dismiss();
            }

            cuentaGSM.equals("");

            // pos indexes the list the adapter held at click time.
            Meeting itemgps =listitemgpsAdapter.get(pos);
            // Check-in is refused while any meeting in this day is checked in without a check-out.
            if (typ == MeetingAdapter.CHECKIN) {
                boolean no_se_encontro_otra_cita_abierta = true;
                for (int j = 0; j < listitemgpsAdapter.size(); j++) {
                    Meeting _itemgps =listitemgpsAdapter.get(j);

                    if (!_itemgps.getCheckInLatitud().equals(MeetingAdapter.VACIO)
                            && !_itemgps.getCheckInLongitud().equals(MeetingAdapter.VACIO)
                            && _itemgps.getCheckOutLatitud().equals(MeetingAdapter.VACIO)
                            && _itemgps.getCheckOutLongitud().equals(MeetingAdapter.VACIO)) {
                        no_se_encontro_otra_cita_abierta = false;
                        // Setting j to the size ends the scan at the first open meeting.
                        j = listitemgpsAdapter.size();
                    }
                }

                if (no_se_encontro_otra_cita_abierta) {

                    // Times are compared as HHmm integers. Example: a 10:30 meeting gives earliest
                    // 930 and latest 1130, and a check-in at 09:45 is 945, so it passes.
                    String meetingTime[] = itemgps.getHora().split(":");
                    int earliest = ((Integer.parseInt(meetingTime[0]) - HORAS_HOLGURA) * 100) + Integer.parseInt(meetingTime[1]);
                    int latest = ((Integer.parseInt(meetingTime[0]) + HORAS_HOLGURA) * 100) + Integer.parseInt(meetingTime[1]);

                    SimpleDateFormat formatoFecha = new SimpleDateFormat("HH:mm");
                    String nowText = formatoFecha.format(actual_date);
                    String[] nowTime = nowText.split(":");
                    int now = ((Integer.parseInt(nowTime[0])) * 100) + Integer.parseInt(nowTime[1]);

                    if (now >= earliest && now <= latest) {

                        // A coordinate of exactly 0 is read as no fix yet and leads to
                        // showSettingsAlert.
                        if (latitude != 0 && longitude != 0) {

                            // Meeting coordinates are parsed here; the earlier checks guarantee
                            // they are not '{}'.
                            double latitud = Double.parseDouble(itemgps.getLatitud());
                            double longitud = Double.parseDouble(itemgps.getLongitud());
                            int distance = (int) GPSTracker.getDistance(latitude, longitude, latitud, longitud);
                            // Con citaEnOficina, la distancia que cuenta es la del local más cercano
                            if(citaEnOficina){
                                // Starting from -1, the loop keeps the smallest distance but stops
                                // at the first site within LIMIT. Example: sites at 350, 80 and 20
                                // give 350, then 80, then stop, so 80 is used even though a nearer
                                // site exists.
                                distance = -1;
                                for (int j = 0; j < locales.length; j++){
                                    int localDistance = (int)GPSTracker.getDistance(latitude, longitude, locales[j].getLatitud_local(), locales[j].getLongitud_local());
                                    if(localDistance <= MeetingAdapter.LIMIT){
                                        j = locales.length;
                                        distance = localDistance;
                                    } else {
                                        if(distance == -1 || localDistance < distance){
                                            distance = localDistance;
                                        }
                                    }
                                }
                            }

                            String distanceText = "";
                            // Text for the dialog: 2350 gives km 2, tenths 3 and '2.3 Kms'; 1000
                            // gives '1 Km'; 45 gives '45 metros'; 1 gives '1 metro'.
                            if (distance >= 1000) {
                                int km = distance / 1000;
                                int tenths = (distance - (km * 1000)) / 100;
                                distanceText = String.valueOf(km)
                                        + ((tenths > 0 ) ? "." + String.valueOf(tenths) : "")
                                        + " Km"
                                        + ((km > 1 ) ? "s" : "");
                            } else {
                                distanceText = String.valueOf(distance) + " metro" + ((distance == 1) ? "" : "s");
                            }

                            // Within range, the check-in is sent stamped with the current time as
                            // yyyy-MM-dd HH:mm:ss.
                            if (distance <= MeetingAdapter.LIMIT) {
                                new GpsChangeMetting(itemgps,fechaFormat.format(new java.util.Date()),"" + latitude, "" + longitude, pos, MeetingAdapter.CHECKIN, cuentaGSM, distance).execute();
                            } else {
                                final Dialog notifyDialogAgree = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                                notifyDialogAgree.setCancelable(false);
                                notifyDialogAgree.setContentView(R.layout.dialog_activation);
                                // The out-of-range dialog can show a static map centred on the
                                // device position. DownloadTask only makes the map container
                                // visible once an image arrives.
                                View iv = (View) notifyDialogAgree.findViewById(R.id.content_map);
                                DownloadTask downloadTask = new DownloadTask(iv);
                                downloadTask.execute();

                                DownloadTask downloadTask2 = new DownloadTask(iv);
                                // Device coordinates go in twice: as the map centre and as the
                                // marker.
                                downloadTask2.execute(STATIC_MAP_URL + latitude + "," + longitude + STATIC_MAP_MARKER + latitude + "," + longitude);


                                TextView title = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
                                TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);

                                String push;
                                // o is the null result from doInBackground, so the cell line is
                                // prefixed 'A:'.
                                if(o == null) {
                                    push = "\n\n A: " + cuentaGSM;
                                } else{
                                    push = "\n\n Aa: " + cuentaGSM;
                                }

                                title.setText(R.string.warning);
                                // Office meetings get the buildings message and others the
                                // out-of-location message. Both list the distance, time, device
                                // fix, company, meeting coordinates, hour and cell data.
                                if(citaEnOficina){
                                    text.setText(getString(R.string.builds)+" (" + distanceText+")" + "\n\n" + currentDateText + "Check-In"+
                                            "\nLatitud: " + latitude + "\nLongitud: " + longitude + "\n\n" + itemgps.getEmpresa() + "\n" + itemgps.getLatitud() + ", " + itemgps.getLongitud()+ "," + itemgps.getHora()+
                                            push);
                                } else {
                                    text.setText(getString(R.string.out_location) + " (" + distanceText + ")" + "\n\n" + currentDateText + "Check-In"+
                                            "\nLatitud: " + latitude + "\nLongitud: " + longitude + "\n\n" + itemgps.getEmpresa() + "\n" + itemgps.getLatitud() + ", " + itemgps.getLongitud() + "," + itemgps.getHora()+
                                            push);
                                }

                                text.setTypeface(ContactsList.futstdbook);
                                Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);
                                button.setText(R.string.ok);
                                button.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        notifyDialogAgree.dismiss();
                                    }
                                });

                                notifyDialogAgree.show();
                            }

                        } else {
                            // No fix yet: showSettingsAlert either restarts the tracker or offers
                            // the location settings.
                            showSettingsAlert();
                        }

                    } else { // la hora está fuera del rango permitido
                        // Outside the HHmm window, the wrong-day notice is shown with the current
                        // time.
                        final Dialog notifyDialogAgree = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                        notifyDialogAgree.setCancelable(false);
                        notifyDialogAgree.setContentView(R.layout.dialog_activation);

                        TextView title = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
                        TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);

                        title.setText(R.string.warning);
                        text.setText(getString(R.string.dia_no_correspondiente) + "\n\n" + currentDateText);
                        text.setTypeface(ContactsList.futstdbook);
                        Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);
                        button.setText(R.string.ok);
                        button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                notifyDialogAgree.dismiss();
                            }
                        });

                        notifyDialogAgree.show();
                    }

                } else {
                    // Another meeting is still open, so the open-meetings notice is shown instead
                    // of checking in.
                    final Dialog notifyDialogAgree = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                    notifyDialogAgree.setCancelable(false);
                    notifyDialogAgree.setContentView(R.layout.dialog_activation);

                    TextView title = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
                    TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);

                    title.setText(R.string.warning);
                    text.setText(getString(R.string.citas_abiertas) + "\n\n" + currentDateText);
                    text.setTypeface(ContactsList.futstdbook);
                    Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);
                    button.setText(R.string.ok);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            notifyDialogAgree.dismiss();
                        }
                    });

                    notifyDialogAgree.show();
                }
            }else if(typ == MeetingAdapter.CHECKOUT) {

                // The current time is reformatted and split into hour and minute. On a parse error
                // fecha_actual stays null and now is taken from actual_date instead.
                SimpleDateFormat formatoFecha2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String[] fecha_actual = null;
                try {
                    actual_date = formatoFecha2.parse(currentDateText);
                    String[] fecha_hora = formatoFecha2.format(actual_date).split(" ");
                    fecha_actual = fecha_hora[fecha_hora.length - 1].split(":");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Check-in dates come either as 'yyyy-MM-dd HH:mm:ss' (no T, split on the space)
                // or in ISO form with a T, whose time part is recomputed from the parsed instant.
                String[] fechasplit = itemgps.getCheckInFecha().split("T");
                if (fechasplit.length == 1) {
                    fechasplit = itemgps.getCheckInFecha().split(" ");
                } else {

                    // Si es UTC modificar la fecha con el GMT
                    String GMT = "-0000";
                    // The trailing Z is replaced by an offset before parsing: -0000 when the
                    // current date's text contains CST, -0100 otherwise.
                    if (actual_date.toString().contains("CST")) {
                        GMT = "-0000";
                    } else {
                        GMT = "-0100";
                    }

                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    java.util.Date date = null;

                    try {
                        // If parsing fails, fechasplit[1] keeps the raw part after the T, e.g.
                        // '16:05:00.000Z', whose first two colon fields still give hour and
                        // minute.
                        date = format.parse(itemgps.getCheckInFecha().replace("Z", GMT));
                        SimpleDateFormat formatoFecha = new SimpleDateFormat("HH:mm:ss");
                        formatoFecha.format(date);
                        fechasplit[1] = formatoFecha.format(date);
                    } catch (Exception e) {
                        Log.e("MeetingFragment", "prueba catch: " + e.getMessage());
                    }
                }

                String[] itemgps_CheckInFecha = fechasplit[1].split(":");
                // Check-out opens 10 minutes after check-in, carrying into the hour. Example: a
                // check-in at 10:55 gives minute 65, so extraHour is 1, minute becomes 5 and
                // earliest is 1105.
                int AuxCheckIn = 10;
                int minute = Integer.parseInt(itemgps_CheckInFecha[1]) + AuxCheckIn;
                int extraHour = 0;
                if (minute >= 60) {
                    extraHour = 1;
                    minute = minute - 60;
                }

                int earliest = ((Integer.parseInt(itemgps_CheckInFecha[0]) + extraHour) * 100) + minute;

                int now = 0;
                // With no parsed current time, now falls back to formatting actual_date as HH:mm.
                if (fecha_actual == null) {
                    SimpleDateFormat formatoFecha3 = new SimpleDateFormat("HH:mm");
                    String nowText = formatoFecha3.format(actual_date);
                    String[] nowTime = nowText.split(":");
                    now = ((Integer.parseInt(nowTime[0])) * 100) + Integer.parseInt(nowTime[1]);
                } else {
                    now = ((Integer.parseInt(fecha_actual[0])) * 100) + Integer.parseInt(fecha_actual[1]);
                }

                // There is no upper limit for check-out, only the earliest time.
                if (now >= earliest) {

                    if (latitude != 0 && longitude != 0) {

                        double latitud = Double.parseDouble(itemgps.getLatitud());
                        double longitud = Double.parseDouble(itemgps.getLongitud());

                        int distance = (int) GPSTracker.getDistance(latitude, longitude, latitud, longitud);

                        // Con citaEnOficina, la distancia que cuenta es la del local más cercano
                        if(citaEnOficina){
                            // Same nearest-site rule as check-in: stop at the first site within
                            // LIMIT, otherwise keep the smallest distance found.
                            distance = -1;
                            for (int j = 0; j < locales.length; j++){
                                int localDistance = (int)GPSTracker.getDistance(latitude, longitude, locales[j].getLatitud_local(), locales[j].getLongitud_local());
                                if(localDistance <= MeetingAdapter.LIMIT){
                                    j = locales.length;
                                    distance = localDistance;
                                } else {
                                    if(distance == -1 || localDistance < distance){
                                        distance = localDistance;
                                    }
                                }
                            }
                        }

                        String distanceText = "";
                        if (distance >= 1000) {
                            int km = distance / 1000;
                            int tenths = (distance - (km * 1000)) / 100;
                            distanceText = String.valueOf(km)
                                    + ((tenths > 0 ) ? "." + String.valueOf(tenths) : "")
                                    + " Km"
                                    + ((km > 1 ) ? "s" : "");
                        } else {
                            distanceText = String.valueOf(distance) + " metro" + ((distance == 1) ? "" : "s");
                        }

                        // In range, checkout collects comments before sending. Out of range, it
                        // shows the same distance dialog as check-in, labelled Check-Out.
                        if (distance <= MeetingAdapter.LIMIT) {

                            // Final copy so the comment handlers below can send the measured
                            // distance.
                            final int distance2 = distance;
                            firstdialog = true;
                            final Dialog notifyDialogComen = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                            notifyDialogComen.setCancelable(false);
                            notifyDialogComen.setContentView(R.layout.dialog_activation);
                            final EditText comen = (EditText) notifyDialogComen.findViewById(R.id.comentario);
                            comen.setVisibility(View.VISIBLE);
                            View parent_view = (View) notifyDialogComen.findViewById(R.id.comentario_parent);
                            parent_view.setVisibility(View.VISIBLE);
                            SharedPreferences settings = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                            String Profile = settings.getString("Profile", "");

                            // The 'Profile' preference chooses between the yes/no flow for the CTC
                            // profile and the two free-text steps.
                            if (Profile.equals(MeetingFragment.CTC)) {
                                final Meeting item = itemgps;
                                final TextView title = (TextView) notifyDialogComen.findViewById(R.id.titlenotify);
                                title.setText("Acciones a Seguir");
                                title.setTypeface(ContactsList.futstdbook);
                                Button button = (Button) notifyDialogComen.findViewById(R.id.btnnotify);
                                Button Ok = (Button) notifyDialogComen.findViewById(R.id.cancel);
                                Ok.setVisibility(View.VISIBLE);
                                TextView pregunta = (TextView) notifyDialogComen.findViewById(R.id.textnotify);
                                pregunta.setText("\n" + getResources().getString(R.string.ct_pregunta) + "\n");

                                parent_view.setVisibility(View.GONE);
                                final TextView alert = (TextView) notifyDialogComen.findViewById(R.id.alert);


                                // Typing hides the validation message as soon as the field has
                                // text.
                                comen.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        if (s.length() > 0) {
                                            alert.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        if (s.length() > 0) {
                                            alert.setVisibility(View.GONE);
                                        }
                                    }
                                });

                                // SI and the other button lead to the same Acuerdos Logrados step,
                                // with comment_1 fixed at '0'; only the agreements text is typed.
                                Ok.setText("SI");
                                final Button cancel = button;
                                Ok.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final String[] comment_1 = {"0"};
                                        final String[] comment_2 = new String[1];
                                        firstdialog = false;
                                        title.setText("Acuerdos Logrados");
                                        parent_view.setVisibility(View.VISIBLE);
                                        pregunta.setVisibility(View.GONE);
                                        comen.setVisibility(View.VISIBLE);
                                        Ok.setText(R.string.next);

                                        Ok.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                String text = comen.getText().toString();
                                                comment_2[0] = text;

                                                // Agreements must be 1 to 255 characters. Both
                                                // comments are encoded with changeString before
                                                // GpsChangeMetting sends them, and the dialog closes
                                                // only on success. Example: 300 characters shows the
                                                // maximum-characters message with 300.
                                                if (comment_2[0].length() > 0 && comment_2[0].length() < 256) {
                                                    comment_1[0] = changeString(comment_1[0]);
                                                    comment_2[0] = changeString(comment_2[0]);
                                                    SimpleDateFormat newFormatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    new GpsChangeMetting(item, newFormatDate.format(new java.util.Date()), "" + latitude, "" + longitude, pos, MeetingAdapter.CHECKOUT, comment_1[0], comment_2[0], cuentaGSM, distance2).execute();
                                                    notifyDialogComen.dismiss();
                                                } else {
                                                    if (comment_2[0].length() == 0) {
                                                        alert.setText(R.string.write_comments);
                                                    } else {
                                                        alert.setText(getString(R.string.characters_max) + " " + comment_2[0].length());
                                                    }
                                                    alert.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });

                                        cancel.setText(R.string.cancel);
                                        cancel.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                notifyDialogComen.dismiss();
                                            }
                                        });

                                    }
                                });
                                // The second button's first label is no; after it is pressed it
                                // becomes cancel and only closes the dialog.
                                cancel.setText(R.string.no);
                                cancel.setOnClickListener(new OnClickListener() {

                                    String comment_1;
                                    String comment_2;

                                    @Override
                                    public void onClick(View arg0) {
                                        comment_1 = "0";
                                        firstdialog = false;
                                        title.setText("Acuerdos Logrados");
                                        parent_view.setVisibility(View.VISIBLE);
                                        pregunta.setVisibility(View.GONE);
                                        comen.setVisibility(View.VISIBLE);
                                        Ok.setText(R.string.next);

                                        Ok.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                String text = comen.getText().toString();
                                                comment_2 = text;

                                                // Same 1 to 255 character rule and encoding as the
                                                // SI path.
                                                if (comment_2.length() > 0 && comment_2.length() < 256) {
                                                    comment_1 = changeString(comment_1);
                                                    comment_2 = changeString(comment_2);

                                                    SimpleDateFormat newFormatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    new GpsChangeMetting(item, newFormatDate.format(new java.util.Date()), "" + latitude, "" + longitude, pos, MeetingAdapter.CHECKOUT, comment_1, comment_2, cuentaGSM, distance2).execute();
                                                    notifyDialogComen.dismiss();
                                                } else {
                                                    if (comment_2.length() == 0) {
                                                        alert.setText(R.string.write_comments);
                                                    } else {
                                                        alert.setText(getString(R.string.characters_max) + " " + comment_2.length());
                                                    }
                                                    alert.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });

                                        cancel.setText(R.string.cancel);
                                        cancel.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                notifyDialogComen.dismiss();
                                            }
                                        });

                                    }
                                });
                                notifyDialogComen.show();
                            } else {
                                // Other profiles type both comments in one field. The first Next
                                // stores Acciones a Seguir and clears the field; the second stores
                                // Acuerdos Logrados and sends.
                                final Meeting meeting = itemgps;
                                final Dialog dialog = notifyDialogComen;
                                final TextView title = (TextView) dialog.findViewById(R.id.titlenotify);
                                TextView text = (TextView) dialog.findViewById(R.id.textnotify);
                                text.setVisibility(View.GONE);
                                title.setText("Acciones a Seguir");
                                title.setTypeface(ContactsList.futstdbook);
                                Button button = (Button) dialog.findViewById(R.id.btnnotify);
                                Button cancel_2 = (Button) dialog.findViewById(R.id.cancel);
                                cancel_2.setVisibility(View.VISIBLE);
                                final TextView alert = (TextView) dialog.findViewById(R.id.alert);
                                final EditText text1 = comen;
                                text1.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        if (s.length() > 0) {
                                            alert.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        if (s.length() > 0) {
                                            alert.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                // The cancel view acts as Next, and the main button further down
                                // acts as cancel.
                                cancel_2.setText(R.string.next);
                                cancel_2.setOnClickListener(new OnClickListener() {

                                    String comment_1, comment_2;

                                    @Override
                                    public void onClick(View arg0) {
                                        String text = text1.getText().toString();
                                        // Each step requires 1 to 255 characters. An empty or
                                        // too-long entry shows the alert instead of advancing.
                                        if (text.length() > 0 && text.length() < 256) {
                                            if (firstdialog) {
                                                comment_1 = text;
                                                firstdialog = false;
                                                title.setText("Acuerdos Logrados");
                                                text1.setText("");
                                            } else {
                                                comment_2 = text;
                                                comment_1 = changeString(comment_1);
                                                comment_2 = changeString(comment_2);
                                                text1.setVisibility(View.GONE);
                                                // For the subtype at index 8, the user must say
                                                // whether the meeting was effective. The answer is
                                                // stored on the meeting as TRUE or FALSE before
                                                // sending, and GpsChangeMetting includes it when the
                                                // type is index 0.
                                                if (meeting.getSubtipoEvento().equals(Subtipo_de_Eventos[8])) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                    // Mensaje de cuadro de dialogo
                                                    builder.setMessage("¿La cita fue efectiva?")
                                                            .setTitle("Confirmación");
                                                    // Botón de confirmación
                                                    builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            meeting.setEfectiva("TRUE");
                                                            SimpleDateFormat newFormatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                            new GpsChangeMetting(meeting, newFormatDate.format(new java.util.Date()), "" + latitude, "" + longitude, pos, MeetingAdapter.CHECKOUT, comment_1, comment_2, cuentaGSM, distance2).execute();
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            meeting.setEfectiva("FALSE");
                                                            SimpleDateFormat newFormatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                            new GpsChangeMetting(meeting, newFormatDate.format(new java.util.Date()), "" + latitude, "" + longitude, pos, MeetingAdapter.CHECKOUT, comment_1, comment_2, cuentaGSM, distance2).execute();
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    // Cancelable
                                                    builder.setCancelable(false);
                                                    // Creamos y Mostramos
                                                    AlertDialog dialog2 = builder.create();
                                                    dialog2.show();
                                                } else {
                                                    // Other subtypes send at once, using the task's
                                                    // yyyy-MM-dd HH:mm:ss formatter for the timestamp.
                                                    new GpsChangeMetting(meeting, fechaFormat.format(new java.util.Date()), "" + latitude, "" + longitude, pos, MeetingAdapter.CHECKOUT, comment_1, comment_2, cuentaGSM, distance2).execute();
                                                }
                                                // The comment dialog closes right away; the
                                                // effectiveness question stays open until answered,
                                                // since it can't be cancelled.
                                                dialog.dismiss();
                                            }
                                        } else {
                                            if (text.length() == 0) {
                                                alert.setText(R.string.write_comments);
                                            } else {
                                                alert.setText(getString(R.string.characters_max) + " " + text.length());
                                            }
                                            alert.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                                // The main button only closes the comment dialog, whatever step it
                                // is on.
                                button.setText(R.string.cancel);
                                button.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }

                        } else {
                            final Dialog notifyDialogAgree = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                            notifyDialogAgree.setCancelable(false);
                            notifyDialogAgree.setContentView(R.layout.dialog_activation);
                            TextView title = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
                            TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);

                            String push;
                            if(o == null){
                                push = "\n\n A: " + cuentaGSM;
                            } else{
                                push = "\n\n A1: " + cuentaGSM;
                            }

                            title.setText(R.string.warning);
                            if(citaEnOficina){
                                text.setText(getString(R.string.builds) + " (" + distanceText + ")" + "\n\n" + currentDateText + "Check-Out"+
                                        "\nLatitud: " + latitude + "\nLongitud: " + longitude + "\n\n" + itemgps.getEmpresa() + "\n" + itemgps.getLatitud() + ", " + itemgps.getLongitud()+ "," + itemgps.getHora()+
                                        push);
                            } else {
                                text.setText(getString(R.string.out_location) + " (" + distanceText + ")" + "\n\n" + currentDateText + "Check-Out"+
                                        "\nLatitud: " + latitude + "\nLongitud: " + longitude + "\n\n" + itemgps.getEmpresa() + "\n" + itemgps.getLatitud() + ", " + itemgps.getLongitud()+ "," + itemgps.getHora()+
                                        push);
                            }

                            text.setTypeface(ContactsList.futstdbook);
                            Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);
                            button.setText(R.string.ok);
                            button.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    notifyDialogAgree.dismiss();
                                }
                            });

                            notifyDialogAgree.show();
                        }
                    } else {
                        // No fix for check-out: the same GPS alert as check-in.
                        showSettingsAlert();
                    }

                } else { // la hora está fuera del rango permitido
                    final Dialog notifyDialogAgree = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                    notifyDialogAgree.setCancelable(false);
                    notifyDialogAgree.setContentView(R.layout.dialog_activation);

                    TextView title = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
                    TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);

                    title.setText(R.string.warning);

                    String texto = getString(R.string.hora_no_correspondiente) + "\n\n" + "Fecha actual: " + currentDateText ;

                    texto += "\nHora Cita: " + itemgps.getHora();
                    // The refusal shows the current time, meeting hour and check-in hour, plus
                    // '#now|earliest' for the compared values. Example: now 1050 against earliest
                    // 1105 prints '#1050|1105'. Without a parsed current time, the check-in hour
                    // is split from the raw date on a space.
                    if(fecha_actual == null){
                        String[] itemgps_CheckInFech2 = itemgps.getCheckInFecha().split(" ");
                        texto += "\nHora Check In: " + itemgps_CheckInFech2[1].split(":")[0] + ":" + itemgps_CheckInFech2[1].split(":")[1];
                    }else {
                        SimpleDateFormat formatoFecha3 = new SimpleDateFormat("HH:mm");
                        String str_HrActualReact = formatoFecha3.format(actual_date);
                        int int_HrActualReact = Integer.parseInt(str_HrActualReact.split(":")[0]);
                        int CheckInFecha = Integer.parseInt(fecha_actual[0]);
                        try {
                            String[] itemgps_CheckInFech2 = fechasplit[1].split(":");
                            texto += "\nHora Check In: " + itemgps_CheckInFech2[0] + ":" + itemgps_CheckInFech2[1];
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    texto += "\n#" + now + "|" + earliest;
                    text.setText(texto);
                    text.setTypeface(ContactsList.futstdbook);
                    Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);
                    button.setText(R.string.ok);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            notifyDialogAgree.dismiss();
                        }
                    });
                    notifyDialogAgree.show();

                }
            } else if (typ == MeetingAdapter.OKCLOCK) {

                // For the clock state, a queue holds the pending check-in first and the pending
                // check-out second, uploaded one after another by GpsChangeMettingArray. The clock
                // icon is only chosen when one of those flags is set.
                ArrayList<ReturnObject> objects = new ArrayList<ReturnObject>();

                if (itemgps.getBoolCheckInPendiente()) {
                    objects.add(new ReturnObject(itemgps, MeetingAdapter.CHECKIN, pos));
                }
                if (itemgps.getBoolCheckOutPendiente()) {
                    objects.add(new ReturnObject(itemgps, MeetingAdapter.CHECKOUT, pos));
                }

                new GpsChangeMettingArray(objects).execute();

            }
        }
    }

    /**
     * Sends one newly recorded check-in or check-out and records the outcome on the meeting, the
     * current day list and the table.
     */
    public class GpsChangeMetting extends AsyncTask<Meeting, Boolean, LocationResponse> {

        private Meeting meeting;
        private String fecha, longitud, latitud, comment_1, comment_2;
        private Dialog notifyDialogProgress;
        private int pos, check, distance;
        private final String cuentaGSM;

        /**
         * Check-in form, with no comments.
         */
        GpsChangeMetting(Meeting meeting, String fecha, String latitud, String longitud, int pos, int check, String cuentaGSM, int distance) {
            this.meeting = meeting;
            this.fecha = fecha;
            this.latitud = latitud;
            this.longitud = longitud;
            this.pos = pos;
            this.check = check;
            this.cuentaGSM = cuentaGSM;
            this.distance = distance;
        }

        /**
         * Check-out form, carrying the two encoded comments.
         */
        GpsChangeMetting(Meeting meeting, String fecha, String latitud, String longitud, int pos, int check, String comment_1, String comment_2, String cuentaGSM, int distance) {
            this.meeting = meeting;
            this.fecha = fecha;
            this.latitud = latitud;
            this.longitud = longitud;
            this.pos = pos;
            this.check = check;
            this.comment_1 = comment_1;
            this.comment_2 = comment_2;
            this.cuentaGSM = cuentaGSM;
            this.distance = distance;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A blocking progress dialog stays up until onPostExecute.
            notifyDialogProgress = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            notifyDialogProgress.setCancelable(false);
            notifyDialogProgress.setContentView(R.layout.dialog_with_progresss);
            TextView title = (TextView) notifyDialogProgress.findViewById(R.id.titlenotify);
            title.setText(R.string.wait);
            notifyDialogProgress.findViewById(R.id.progressBar).setVisibility(View.GONE);
            notifyDialogProgress.findViewById(R.id.progressBarCircle).setVisibility(View.VISIBLE);
            notifyDialogProgress.show();
        }

        @Override
        protected LocationResponse doInBackground(Meeting... params) {

            // No connection yields -1 without a request, and onPostExecute stores the check as
            // pending.
            int res = new Connection_t(getActivity()).getConnnection();
            if(res == Connection_t.NO_CONNECTION) {
                return new LocationResponse(-1, "NO CONNECTION");
            } else {
                // CuentaGSM
                String cuentaGSM = "";
                String[] valor = null;
                if (check == MeetingAdapter.CHECKIN) {
                    if (!this.cuentaGSM.equals("")) {
                        valor = this.cuentaGSM.split(",");
                    }
                } else if (check == MeetingAdapter.CHECKOUT) {
                    if (!this.cuentaGSM.equals("")) {
                        valor = this.cuentaGSM.split(",");
                    }
                }

                String antena = "";
                if (valor != null && valor.length == 6) {
                    antena  = valor[valor.length-1];
                }

                // The full cell string is sent in two argument positions of changeMeeting.
                cuentaGSM = this.cuentaGSM;

                // For type index 0 with subtype index 8, extra query parameters carry the encoded
                // type, the subtype and the effectiveness answer.
                if(meeting.getTipoEvento().equals(Tipo_de_Eventos[0]) && meeting.getSubtipoEvento().equals(Subtipo_de_Eventos[8])){
                    String extraKams = "&tipocita="+changeString("Prospección")+"&subtipocita="+meeting.getSubtipoEvento()+"&practaefect="+meeting.getEfectiva();
                    return new SalesforceTransaction().changeMeeting(credentials, getContext(), meeting.getEventId(), longitud, latitud, fecha, check, comment_1, comment_2, cuentaGSM, distance, this.cuentaGSM, extraKams);
                }else{
                    return new SalesforceTransaction().changeMeeting(credentials, getContext(), meeting.getEventId(), longitud, latitud, fecha, check, comment_1, comment_2, cuentaGSM, distance, this.cuentaGSM, null);
                }
            }
        }

        @Override
        protected void onPostExecute(LocationResponse response) {

            // The task's own progress dialog closes before the outcome is applied.
            notifyDialogProgress.dismiss();
            super.onPostExecute(response);
            final int responseCode = response.getResponseCode();

            // A 200 stores the values with the pending flag cleared; a -1 stores them with it set
            // so the next refresh uploads them. Both replace the meeting at pos in the current day
            // and redraw.
            switch(responseCode){

                case 200:
                    if (check == MeetingAdapter.CHECKIN) {
                        meeting.setCheckInLatitud(latitud);
                        meeting.setCheckInLongitud(longitud);
                        meeting.setCheckInFecha(fecha);
                        meeting.setAntenaCheckIn(cuentaGSM);
                        meeting.setBoolCheckInPendiente(false);
                    } else if (check == MeetingAdapter.CHECKOUT) {
                        meeting.setAccionesASeguir(comment_1);
                        meeting.setAcuerdosLogrados(comment_2);
                        meeting.setCheckOutLatitud(latitud);
                        meeting.setCheckOutLongitud(longitud);
                        meeting.setCheckOutFecha(fecha);
                        meeting.setAntenaCheckOut(cuentaGSM);
                        meeting.setBoolCheckOutPendiente(false);
                    }
                    // The meeting is removed and reinserted at the same position, so the row keeps
                    // its place.
                    listMeetingDay.get(today).getMeetingList().remove(pos);
                    listMeetingDay.get(today).getMeetingList().add(pos, meeting);
                    if (adapter != null) {
                        adapter.setArray(listMeetingDay.get(today).getMeetingList());
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case -1:
                    if (check == MeetingAdapter.CHECKIN) {
                        meeting.setCheckInLatitud(latitud);
                        meeting.setCheckInLongitud(longitud);
                        meeting.setCheckInFecha(fecha);
                        meeting.setBoolCheckInPendiente(true);
                        meeting.setAntenaCheckIn(cuentaGSM);
                    } else if (check == MeetingAdapter.CHECKOUT) {
                        meeting.setAccionesASeguir(comment_1);
                        meeting.setAcuerdosLogrados(comment_2);
                        meeting.setCheckOutLatitud(latitud);
                        meeting.setCheckOutLongitud(longitud);
                        meeting.setCheckOutFecha(fecha);
                        meeting.setBoolCheckOutPendiente(true);
                        meeting.setAntenaCheckOut(cuentaGSM);
                    }
                    listMeetingDay.get(today).getMeetingList().remove(pos);
                    listMeetingDay.get(today).getMeetingList().add(pos, meeting);
                    if (adapter != null) {
                        adapter.setArray(listMeetingDay.get(today).getMeetingList());
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // A 418 shows the validation view and clears the selected day.
                case 418:
                    Dialog MensajeERROR_418 = notificaionText(R.string.data_again);
                    valida.setVisibility(View.VISIBLE);
                    citas.setVisibility(View.GONE);
                    today = -1;
                    MensajeERROR_418.show();
                    break;
                // Any other code shows the server's message and leaves the meeting's fields as
                // they were.
                default:
                    SalesforceTransaction.notificaionText(MeetingFragment.this.getContext(), response.getResponseMessage()).show();
            }

            // The meeting is written back on every outcome; only 200 and -1 changed its fields.
            mTable = new MeetingTable();
            mTable.updateMeeting(meeting);

        }
    }

    /**
     * Deletes stored meetings whose event ID is not in the given server list. An empty list
     * deletes nothing, so a download with no days keeps local data. Any exception is caught and
     * printed.
     */
    public void cleanMeetings(List<MeetingDay> meetings){
        try {
            if(meetings.size() > 0) {
                mTable = new MeetingTable();
                // Every event ID in the answer, across all days, is collected first.
                List<String> serverIds = new ArrayList<String>();
                for (MeetingDay day : meetings) {
                    for (Meeting meet : day.getMeetingList()) {
                        serverIds.add(meet.getEventId());
                    }
                }

                // Each stored ID missing from the answer is deleted, and a successful delete is
                // logged.
                List<String> storedIds = mTable.getAllIDs();
                for (String id : storedIds) {
                    if (!serverIds.contains(id)) {
                        boolean borrado = mTable.deleteMeeting(id);
                        if (borrado) {
                            Log.e(CLASS_NAME, "Meeting borrado: " + id);
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Validates today after an arrow changed it. In range, it enables both arrows and returns
     * true. Out of range, it clamps today back, disables the arrow that went past the end and
     * returns false. Example: with 3 days, next from index 2 gives 3, which is clamped to 2 with
     * next disabled.
     */
    private boolean CheckEnable(){
        if(today >= 0 && today < listMeetingDay.size()){
            btn_prev.setEnabled(true);
            btn_prev.setBackground(getResources().getDrawable(R.drawable.boton_location));
            btn_next.setEnabled(true);
            btn_next.setBackground(getResources().getDrawable(R.drawable.boton_location));

            return true;
        } else {
            // Below zero, the previous arrow is the one that went too far.
            if(today < 0){
                today = 0;
                btn_prev.setEnabled(false);
                btn_prev.setBackground(getResources().getDrawable(R.drawable.boton_location_pressed));
            } else {
                btn_next.setEnabled(false);
                btn_next.setBackground(getResources().getDrawable(R.drawable.boton_location_pressed));
                today = listMeetingDay.size() - 1;
            }
            return false;
        }
    }

    /**
     * Sets both arrows from today's position: one day disables both, the last day disables next,
     * the first day disables previous, and a middle day enables both. It returns true only for a
     * middle day.
     */
    private boolean CheckEnable2(){
        // A single day is checked first, because it is both the first and the last day.
        if(1 == listMeetingDay.size()){
            btn_prev.setEnabled(false);
            btn_prev.setBackground(getResources().getDrawable(R.drawable.boton_location_pressed));
            btn_next.setEnabled(false);
            btn_next.setBackground(getResources().getDrawable(R.drawable.boton_location_pressed));
            return false;
        }

        if(today == (listMeetingDay.size() - 1)){
            btn_prev.setEnabled(true);
            btn_prev.setBackground(getResources().getDrawable(R.drawable.boton_location));
            btn_next.setEnabled(false);
            btn_next.setBackground(getResources().getDrawable(R.drawable.boton_location_pressed));
            return false;
        } else if(today == 0){
            btn_prev.setEnabled(false);
            btn_prev.setBackground(getResources().getDrawable(R.drawable.boton_location_pressed));
            btn_next.setEnabled(true);
            btn_next.setBackground(getResources().getDrawable(R.drawable.boton_location));
            return false;
        } else {
            btn_prev.setEnabled(true);
            btn_prev.setBackground(getResources().getDrawable(R.drawable.boton_location));
            btn_next.setEnabled(true);
            btn_next.setBackground(getResources().getDrawable(R.drawable.boton_location));
            return true;
        }
    }

    /**
     * Reports whether the event ID appears in the table's pending check-ins or pending check-outs,
     * chosen by type. Any other type scans an empty list and returns false. It also replaces
     * mTable with a new MeetingTable.
     */
    public boolean findMeeting(String idMeeting, int type){

        List<Meeting> list = new ArrayList<Meeting>();
        mTable = new MeetingTable();
        if (type == MeetingAdapter.CHECKIN) {
            list = mTable.getCheckInPendientes();
        } else if (type == MeetingAdapter.CHECKOUT) {
            list = mTable.getCheckOutPendientes();
        }

        // A linear scan that returns at the first matching ID.
        for (int j = 0; j < list.size(); j++) {
            Meeting _itemgps = list.get(j);
            if (_itemgps.getEventId().equals(idMeeting)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts a refresh unless one is already running. It shows the progress dialog and queues
     * every pending check-in, then every pending check-out, with position -1, uploading them
     * before the download. With nothing pending, it downloads at once.
     */
    @Override
    public void onRefresh() {
        if (!refreshing) {
            refresh_again = false;
            refreshing = true;

            notifyDialogProgress = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            notifyDialogProgress.setCancelable(false);
            notifyDialogProgress.setContentView(R.layout.dialog_with_progresss);
            TextView title = (TextView) notifyDialogProgress.findViewById(R.id.titlenotify);
            title.setText(R.string.wait);
            notifyDialogProgress.findViewById(R.id.progressBar).setVisibility(View.GONE);
            notifyDialogProgress.findViewById(R.id.progressBarCircle).setVisibility(View.VISIBLE);
            notifyDialogProgress.show();

            // Pending rows come from mTable, which onCreateView always sets before it can call
            // this method.
            List<Meeting> listcheckin = mTable.getCheckInPendientes();
            List<Meeting> listcheckout = mTable.getCheckOutPendientes();
            ArrayList<ReturnObject> objects = new ArrayList<ReturnObject>();

            for (int i = 0; i < listcheckin.size(); i++) {
                Meeting itemgps = listcheckin.get(i);
                objects.add(new ReturnObject(itemgps, MeetingAdapter.CHECKIN, -1));

            }

            for (int i = 0; i < listcheckout.size(); i++) {
                Meeting itemgps = listcheckout.get(i);
                objects.add(new ReturnObject(itemgps, MeetingAdapter.CHECKOUT, -1));

            }
            // With an empty queue there is nothing to upload, so the download starts directly;
            // GpsChangeMettingArray would fail on an empty list.
            if(objects.isEmpty()){
                new DownloadMeetingAsync(getContext(), credentials, this).execute();
            }else {
                new GpsChangeMettingArray(objects).execute();
            }
        }
    }

    /**
     * Stores the latest fix. CellLocationTask reads these values when a row is clicked.
     */
    @Override
    public void onLocationChanged(double latitude, double longitude) {
        latitud_gps = latitude;
        longitud_gps = longitude;
    }

    /**
     * Called when no fix is available. With the GPS provider on, it restarts the tracker and tells
     * the user to move a little. With it off, it offers the location settings screen.
     */
    private void showSettingsAlert(){

        final Dialog notifyDialogAgree = new Dialog(getContext(), R.style.Theme_Dialog_Translucent);
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = false;

        if (locationManager != null ) {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        // The provider check reads false when no LocationManager is returned.
        if(isGPSEnabled){
            gps = new GPSTracker(getActivity(), this);
            gps.setOnLocationChangedListener(this);

            notifyDialogAgree.setCancelable(false);
            notifyDialogAgree.setContentView(R.layout.dialog_activation);

            TextView title = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
            TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);

            title.setText("Sin coordenadas");
            text.setText("No se han detectado las coordenadas del GPS\nPrueba moviendote un par de metros");
            text.setTypeface(ContactsList.futstdbook);
            Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);
            button.setText(R.string.ok);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    notifyDialogAgree.dismiss();
                }
            });

        } else {
            notifyDialogAgree.setCancelable(false);
            notifyDialogAgree.setContentView(R.layout.dialog_activation);

            TextView title = (TextView) notifyDialogAgree.findViewById(R.id.titlenotify);
            TextView text = (TextView) notifyDialogAgree.findViewById(R.id.textnotify);

            title.setText(R.string.settings_gps);
            text.setText(R.string.gps_off);
            text.setTypeface(ContactsList.futstdbook);
            Button button = (Button) notifyDialogAgree.findViewById(R.id.btnnotify);
            Button Button_Cancel = (Button) notifyDialogAgree.findViewById(R.id.cancel);
            Button_Cancel.setVisibility(View.VISIBLE);

            // Here the cancel view is labelled Ok and opens the settings, while the main button is
            // labelled Cancel and only closes.
            Button_Cancel.setText("Ok");
            Button_Cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    notifyDialogAgree.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            button.setText("Cancel");
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    notifyDialogAgree.dismiss();
                }
            });
        }

        notifyDialogAgree.show();
    }

    /**
     * Downloads an image from the URL in the first parameter and shows it in the container's image
     * view. On any error, including no parameter, or on cancellation nothing changes.
     */
    private class DownloadTask extends
            AsyncTask<String, Void, Drawable> {

        private final View contenedor;

        DownloadTask(View iv) {
            contenedor = iv;
        }

        @Override
        protected Drawable doInBackground(String... params) {

            try {
                // The stream is decoded straight into a drawable; a failure logs the error and
                // returns null.
                InputStream is = new URL(params[0]).openStream();
                return BitmapDrawable.createFromStream(is, "bitmap.jpg");

            } catch (Exception e) {

                Log.e("LocationMapFragment", "Unable to download image.", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable result) {

            // The container becomes visible only when an image was decoded and the task was not
            // cancelled.
            if (!this.isCancelled() && result != null) {
                contenedor.setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) contenedor
                        .findViewById(net.gotev.sipservice.R.id.image);
                imageView.setImageDrawable(result);
            }
        }
    }

    /**
     * Percent-encodes a few characters for the request; everything else is copied unchanged.
     */
    private String changeSpace(String org){

        StringBuilder n=new StringBuilder();

        char chars[] = org.toCharArray();
        for (int i = 0; i < chars.length; i++){
            // A space becomes %20, and a carriage return's hex 'd' is padded to %0D.
            if(chars[i] == ' ' || chars[i] == '\r'){
                String hex = "" + Integer.toHexString(chars[i]);
                n.append("%");
                n.append((hex.length() != 1) ? hex.toUpperCase() : "0" + hex.toUpperCase());
            }else if((chars[i] >= 192) && (chars[i] <= 255)) {
                String hex = "" + Integer.toHexString(chars[i]);
                n.append("%");
                n.append(hex.toUpperCase());
            }else if(chars[i] >= 8 && chars[i] <= 10) {
                String hex = "" + Integer.toHexString(chars[i]);
                n.append("%0");
                n.append(hex.toUpperCase());
            } else {
                n.append(chars[i]);
            }
        }

        return n.toString();
    }

    /**
     * Applies the replacements from MCMAcc.simbolos to nsim for indexes 0 to length-2, in order,
     * then percent-encodes with changeSpace. Both checkout comments pass through it before
     * sending.
     */
    final String changeString(String org) {
        for (int i = 0; i < MCMAcc.simbolos.length - 1; i++) {
            org = org.replace(MCMAcc.simbolos[i], MCMAcc.nsim[i]);
        }
        return changeSpace(org);
    }

    /**
     * Picks the first day whose date is today or later, labelling it Today on an exact match or
     * with its date otherwise. Example: days yesterday, today, tomorrow give index 1. If nothing
     * matches and today is still -1, the last day is chosen. A day with an unparseable date is
     * skipped.
     */
    private void selectCurrentDay(){

        Date dateCurrent = null;
        try {
            // currentDate is fixed when the view is created, so the reference day does not move if
            // the screen stays open past midnight.
            dateCurrent = df.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(listMeetingDay != null && listMeetingDay.size() > 0) {
            for (int i = 0; i < listMeetingDay.size(); i++) {
                try {
                    // compareTo is positive for a day before today, 0 for today and negative for a
                    // later day.
                    int daysBetween = dateCurrent.compareTo(df.parse(listMeetingDay.get(i).getMeetingList().get(0).getFecha()));
                    if(daysBetween <= 0) {
                        today = i;
                        if (daysBetween == 0) {
                            fech.setText(R.string.today);
                        } else {
                            SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
                            String fecha = listMeetingDay.get(today).getMeetingList().get(0).getFecha();
                            fech.setText(fecha);
                        }
                        today = i;
                        i = listMeetingDay.size();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The last-day fallback applies only when the scan found nothing and no earlier choice
            // is left in today.
            if(today == -1){
                today = listMeetingDay.size() - 1;
            }
        }
    }

    /**
     * Parses the server check-in as ISO UTC and formats it as yyyy-MM-dd HH:mm:ss in the device's
     * default zone. A non-empty local value that differs from that result is returned instead, so
     * the local value wins whenever present. A parse failure returns an empty string.
     */
    public String convertDate(String CheckInFecha, String Local_CheckInFecha) {

        String date = "";

        TimeZone timezone = TimeZone.getTimeZone("UTC");
        // The literal 'Z' pattern plus the UTC zone make the parsed instant UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(timezone);
        GregorianCalendar calendar = new GregorianCalendar(timezone);
        try {
            calendar.setTime(format.parse(CheckInFecha));
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = formatDate.format(calendar.getTime());
            // An empty local value keeps the converted server time.
            if (!Local_CheckInFecha.equals("")) {
                if (!Local_CheckInFecha.equals(date)) {
                    date = Local_CheckInFecha;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Code 7 matches the request made in onResume. An empty result array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 7) {
            TrackingPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Ensures fine-location permission on API 23 and later, requesting it when missing. It
     * recreates the tracker that onPause released once permission is known. While a request is
     * pending, TrackingPermission keeps its previous value.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perm = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(perm, 7);
            } else {
                TrackingPermission = true;
            }
        } else {
            TrackingPermission = true;
        }
        // onPause sets gps to null, so a tracker is normally rebuilt here on every resume once
        // permission is held.
        if(TrackingPermission && gps == null){
            gps = new GPSTracker(getActivity(), MeetingFragment.this);
        }
    }

    /**
     * An office site with a name and coordinates, used for the nearest-site distance of office
     * meetings.
     */
    public class CitasLocales{

        Double latitud_local, longitud_local;
        String nombre;

        /**
         * Takes longitude before latitude, unlike the getters' usual lat/long pairing.
         */
        CitasLocales(String nombre, Double longitud, Double latitud){
            this.nombre = nombre;
            this.longitud_local = longitud;
            this.latitud_local = latitud;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        Double getLongitud_local() {
            return longitud_local;
        }

        Double getLatitud_local() {
            return latitud_local;
        }
    }

    /**
     * The host activity must implement MeetingInteractionListener; any other context throws. The
     * listener is therefore set before onCreateView runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MeetingInteractionListener) {
            listener = (MeetingInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement MeetingInteractionListener");
        }
    }

    /**
     * Stops location updates and drops the tracker, so onResume or a row click can create a new
     * one.
     */
    @Override
    public void onPause() {

        if (gps != null) {
            gps.stopUsingGPS();
            gps = null;
        }

        super.onPause();
    }

    /**
     * Stops a tracker still held at destruction; after onPause it is already null.
     */
    @Override
    public void onDestroy() {
        if (gps != null) {
            gps.stopUsingGPS();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
