/*
 * Stores meetings in the SQLite table Cita, one row per event id, and offers insert-or-update,
 * delete, lookup by id, pending check-in and check-out lists, and a listing grouped by date. The
 * constructor, and so getInstance, opens the writable database from DatabaseManager and creates
 * the table if it is absent. Most methods reassign the shared db field from DatabaseManager before
 * they run. deleteMeeting and updateMeeting instead use whatever handle the field last held.
 * insertMeeting calls exist first and falls back to updateMeeting, and the list methods loop over
 * the single-row methods and count successes. Every query uses getProjection, so cursorToMeeting
 * can read each column by name.
 */
package com.torrotra.ui.gps;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.dorrotro.android.data.AbstractTable;
import com.dorrotro.android.data.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * AbstractTable gets this table's name and columns through getTableName and getProjection, and
 * clear here defers to it entirely.
 */
public class MeetingTable extends AbstractTable{

    /**
     * These column names are shared by the CREATE statement, the projection, every query and
     * cursorToMeeting. BaseColumns adds the inherited _ID and _COUNT names, which the CREATE
     * statement does not declare as columns.
     */
    public static class Fields implements BaseColumns {

        /**
         * This is the primary key, so the table holds at most one row per event id. exist,
         * updateMeeting, deleteMeeting and getMeeting all match on it with "=".
         */
        public static final String EVENTID = "citaId";
        public static final String STARTDATETIME = "startDateTime";
        public static final String HORA = "hora";
        public static final String FECHA = "fecha";
        public static final String CALLENUM = "calleNum";
        public static final String COLONIA="colonia";
        public static final String DELEGACION="delegacion";
        public static final String CIUDAD="ciudad";
        public static final String EMPRESA="empresa";
        public static final String TIPOEVENTO="tipoEvento";
        public static final String SUBTIPOEVENTO="subtipoEvento";
        public static final String CHECKINFECHA="checkInFecha";
        public static final String CHECKINLATITUD="checkInLatitud";
        public static final String CHECKINLONGITUD="checkInLongitud";
        public static final String CHECKOUTFECHA="checkOutFecha";
        public static final String CHECKOUTLATITUD="checkOutLatitud";
        public static final String CHECKOUTLONGITUD="checkOutLongitud";
        public static final String LONGITUD = "longitud";
        public static final String LATITUD = "latitud";
        public static final String ACCIONESASEGUIR = "accionesASeguir";
        public static final String ACUERDOSLOGRADOS = "acuerdosLogrados";
        public static final String ANTENACHECKIN = "antenaCheckIn";
        public static final String ANTENACHECKOUT = "antenaCheckOut";
        /**
         * These two flags are the only INTEGER columns. getCheckInPendientes and
         * getCheckOutPendientes select the rows where the flag equals 1.
         */
        public static final String CHECKINPENDIENTE = "checkInPendiente";
        public static final String CHECKOUTPENDIENTE = "checkOutPendiente";

    }


    public static final  String TABLE_NAME = "Cita";

    /**
     * The constructor sets this to the writable handle, and most methods later replace it with a
     * writable or readable one. deleteMeeting and updateMeeting use the value it last held.
     */
    private SQLiteDatabase db;

    /**
     * This is null until the first getInstance call, which builds the instance and creates the
     * table.
     */
    private static MeetingTable singleton;

    /**
     * IF NOT EXISTS makes running this statement again harmless on an existing table. It does not
     * alter a table whose columns differ from this list. The column order here matches
     * getProjection.
     */
    public static String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + Fields.EVENTID + " TEXT PRIMARY KEY,"
            + Fields.STARTDATETIME + " TEXT,"
            + Fields.FECHA + " TEXT,"
            + Fields.HORA + " TEXT,"
            + Fields.CALLENUM + " TEXT,"
            + Fields.COLONIA + " TEXT,"
            + Fields.DELEGACION + " TEXT,"
            + Fields.CIUDAD + " TEXT,"
            + Fields.EMPRESA + " TEXT,"
            + Fields.TIPOEVENTO + " TEXT,"
            + Fields.SUBTIPOEVENTO + " TEXT,"
            + Fields.CHECKINFECHA + " TEXT,"
            + Fields.CHECKINLATITUD + " TEXT,"
            + Fields.CHECKINLONGITUD + " TEXT,"
            + Fields.CHECKOUTFECHA + " TEXT,"
            + Fields.CHECKOUTLATITUD + " TEXT,"
            + Fields.CHECKOUTLONGITUD + " TEXT,"
            + Fields.LONGITUD + " TEXT,"
            + Fields.LATITUD + " TEXT,"
            + Fields.ACCIONESASEGUIR + " TEXT,"
            + Fields.ACUERDOSLOGRADOS + " TEXT,"
            + Fields.ANTENACHECKIN + " TEXT,"
            + Fields.ANTENACHECKOUT + " TEXT,"
            + Fields.CHECKINPENDIENTE + " INTEGER,"
            + Fields.CHECKOUTPENDIENTE + " INTEGER"
            + " );" ;

    /**
     * The table is created right away, so the instance can be queried even if create was never
     * called on this database.
     */
    public MeetingTable (){

        this.db = DatabaseManager.getInstance().getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * @return Singleton instance of table.
     */
    public static MeetingTable getInstance() {
        if (singleton == null) {
            singleton = new MeetingTable();
        }
        return singleton;
    }

    /**
     * Runs the same CREATE statement on the handle passed in by the caller rather than on the db
     * field.
     */
    @Override
    public void create(SQLiteDatabase db) {
        DatabaseManager.execSQL(db, sql);
    }

    /**
     * Defers to AbstractTable with no extra work for this table.
     */
    @Override
    public void clear() {
        super.clear();
    }


    public boolean insertMeeting (Meeting m){
        try {
            db = DatabaseManager.getInstance().getWritableDatabase();

            // If a row with this id already exists, the meeting goes through updateMeeting
            // instead. This makes the method an insert-or-replace keyed by event id.
            if (!exist(m)) {
                ContentValues register = new ContentValues();
                register.put(Fields.EVENTID, m.getEventId());
                register.put(Fields.STARTDATETIME, m.getStartDateTime());
                register.put(Fields.HORA, m.getHora());
                register.put(Fields.FECHA, m.getFecha());
                register.put(Fields.CALLENUM, m.getCalleNum());
                register.put(Fields.COLONIA, m.getColonia());
                register.put(Fields.DELEGACION, m.getDelegacion());
                register.put(Fields.CIUDAD, m.getCiudad());
                register.put(Fields.EMPRESA, m.getEmpresa());
                register.put(Fields.TIPOEVENTO, m.getTipoEvento());
                register.put(Fields.SUBTIPOEVENTO, m.getSubtipoEvento());
                register.put(Fields.CHECKINFECHA, m.getCheckInFecha());
                register.put(Fields.CHECKINLATITUD, m.getCheckInLatitud());
                register.put(Fields.CHECKINLONGITUD, m.getCheckInLongitud());
                register.put(Fields.CHECKOUTFECHA, m.getCheckOutFecha());
                register.put(Fields.CHECKOUTLATITUD, m.getCheckOutLatitud());
                register.put(Fields.CHECKOUTLONGITUD, m.getCheckOutLongitud());
                register.put(Fields.LONGITUD, m.getLongitud());
                register.put(Fields.LATITUD, m.getLatitud());
                register.put(Fields.ACCIONESASEGUIR, m.getAccionesASeguir());
                register.put(Fields.ACUERDOSLOGRADOS, m.getAcuerdosLogrados());
                register.put(Fields.ANTENACHECKIN, m.getAntenaCheckIn());
                register.put(Fields.ANTENACHECKOUT, m.getAntenaCheckOut());
                register.put(Fields.CHECKINPENDIENTE, m.getCheckInPendiente());
                register.put(Fields.CHECKOUTPENDIENTE, m.getCheckOutPendiente());

                // The row id returned by insert is not read, so true here only means that insert
                // returned without throwing.
                db.insert(TABLE_NAME, null, register);
                return true;
            }
            else{
                // The result is false when no row changed or when the update threw.
                boolean res = updateMeeting(m);
                if (res){
                    return true;
                }
                else{
                    return false;
                }
            }
        }catch (Exception e){
            Log.e(this.getClass().getName(), "GPS error al insertar " + m.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Counts the meetings for which insertMeeting returned true. An empty list gives 0. For
     * example, with three meetings where one insert throws, the result is 2.
     */
    public int insertMeetings(List<Meeting> meetings){
        int cont = 0;
        for (Meeting m: meetings){
            if (insertMeeting(m)){
                cont++;
            }
        }
        return cont;
    }

    /**
     * Returns true whenever delete does not throw, even when no row had that id.
     */
    public boolean deleteMeeting (String id){
        try{
            String selection = Fields.EVENTID + " = ?";
            String[] selectionArgs = { id };
            db.delete(TABLE_NAME,selection,selectionArgs);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Counts ids whose delete call did not throw, not rows removed. For example, ["a", "b"] with
     * only "a" stored returns 2.
     */
    public int deleteMeetings(List<String> external_cal_ids){
        int cont = 0;
        for (String m: external_cal_ids){
            if (deleteMeeting(m)){
                cont++;
            }
        }
        return cont;
    }

    /**
     * Counts only the meetings whose row actually changed. A meeting whose id is not stored is
     * skipped and is not inserted.
     */
    public int updateMeetings(List<Meeting> meetings){
        int cont = 0;
        for (Meeting m: meetings){
            if (updateMeeting(m)){
                cont++;
            }
        }
        return cont;
    }

    /**
     * The event id itself is never rewritten. The id is matched exactly with "=", so only that
     * meeting's row changes. Returns true only if a row changed.
     */
    public boolean updateMeeting (Meeting m){
        try {
            String where = Fields.EVENTID + " = ?";
            String[] what = {m.getEventId()};
            ContentValues registro = new ContentValues();

            registro.put(Fields.STARTDATETIME, m.getStartDateTime());
            registro.put(Fields.HORA, m.getHora());
            registro.put(Fields.FECHA, m.getFecha());
            registro.put(Fields.CALLENUM, m.getCalleNum());
            registro.put(Fields.COLONIA, m.getColonia());
            registro.put(Fields.DELEGACION, m.getDelegacion());
            registro.put(Fields.CIUDAD, m.getCiudad());
            registro.put(Fields.EMPRESA, m.getEmpresa());
            registro.put(Fields.TIPOEVENTO, m.getTipoEvento());
            registro.put(Fields.SUBTIPOEVENTO, m.getSubtipoEvento());
            registro.put(Fields.CHECKINFECHA, m.getCheckInFecha());
            registro.put(Fields.CHECKINLATITUD, m.getCheckInLatitud());
            registro.put(Fields.CHECKINLONGITUD, m.getCheckInLongitud());
            registro.put(Fields.CHECKOUTFECHA, m.getCheckOutFecha());
            registro.put(Fields.CHECKOUTLATITUD, m.getCheckOutLatitud());
            registro.put(Fields.CHECKOUTLONGITUD, m.getCheckOutLongitud());
            registro.put(Fields.LONGITUD, m.getLongitud());
            registro.put(Fields.LATITUD, m.getLatitud());
            registro.put(Fields.ACCIONESASEGUIR, m.getAccionesASeguir());
            registro.put(Fields.ACUERDOSLOGRADOS, m.getAcuerdosLogrados());
            registro.put(Fields.ANTENACHECKIN, m.getAntenaCheckIn());
            registro.put(Fields.ANTENACHECKOUT, m.getAntenaCheckOut());
            registro.put(Fields.CHECKINPENDIENTE, m.getCheckInPendiente());
            registro.put(Fields.CHECKOUTPENDIENTE, m.getCheckOutPendiente());

            // update returns the number of rows affected. With the event id as primary key this is
            // 0 or 1.
            if (db.update(TABLE_NAME, registro, where, what) >= 1) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Returns null when no row has the id. Because the id is the primary key, the FECHA ordering
     * has at most one row to sort. The cursor is closed on both paths.
     */
    public Meeting getMeeting (String eventId){

        String where = Fields.EVENTID + " = ?";
        String[] what = {eventId};

        db = DatabaseManager.getInstance().getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, getProjection(), where, what, null, null, Fields.FECHA + " ASC");
        if( c.moveToFirst() ){
            Meeting res = this.cursorToMeeting(c );
            c.close();
            return res;
        }
        else{
            c.close();
            return null;
        }
    }

    /**
     * Rows are read in STARTDATETIME order, and a new MeetingDay starts whenever FECHA differs
     * from the previous row's. Grouping follows adjacent rows only. For example, rows with fecha
     * A, A, B give the days [A, A] and [B], while A, B, A give three days. An empty table gives an
     * empty list.
     */
    public List<MeetingDay> getAllMeetings(){
        db = DatabaseManager.getInstance().getReadableDatabase();
        List<MeetingDay>  days  = new ArrayList<MeetingDay>();
        Cursor c = db.query(TABLE_NAME, getProjection(), null, null, null, null, Fields.STARTDATETIME+" ASC");
        if(c.moveToFirst()){
            MeetingDay day = new MeetingDay();
            // fecha holds the date of the previous row. If FECHA is null in the first row, the
            // equals call on the next line throws a NullPointerException.
            String fecha = c.getString(c.getColumnIndex(Fields.FECHA));
            do {
                // When the date changes, the finished day is appended before a new one is started
                // for this row.
                if(!fecha.equals(c.getString(c.getColumnIndex(Fields.FECHA)))){
                    days.add(day);
                    day = new MeetingDay();
                }
                day.addMeeting(cursorToMeeting(c));
                // The last row closes the final group itself, because no later date change will
                // trigger the add.
                if( c.isLast() ){
                    days.add(day);
                }
                fecha = c.getString(c.getColumnIndex(Fields.FECHA));
            } while(c.moveToNext());
        }
        c.close();
        return days;
    }

    /**
     * Only rows whose flag equals 1 are returned, in start order. Rows with 0, any other value or
     * NULL are left out, and no match gives an empty list. Each row found is logged at error
     * level.
     */
    public List<Meeting> getCheckInPendientes (){
        List<Meeting>  meetings  = new ArrayList<Meeting>();
        String where = Fields.CHECKINPENDIENTE + " = ? ";
        String[] what = {"1"};

        db = DatabaseManager.getInstance().getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, getProjection(), where, what, null, null, Fields.STARTDATETIME+" ASC");
        if(c.moveToFirst()){
            do{
                Meeting m = cursorToMeeting(c);
                Log.e(this.getClass().getName(),"GPS CheckIn Pendiente " + m.toString());
                meetings.add(m);
            }while(c.moveToNext());
        }
        c.close();
        return meetings;
    }

    /**
     * Works like getCheckInPendientes but on the check-out flag. Only rows with a value of 1 are
     * returned, in start order.
     */
    public List<Meeting> getCheckOutPendientes (){
        List<Meeting> meetings  = new ArrayList<Meeting>();

        String where = Fields.CHECKOUTPENDIENTE + " = ? ";
        String[] what = {"1"};

        db = DatabaseManager.getInstance().getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, getProjection(), where, what, null, null, Fields.STARTDATETIME+" ASC");
        if(c.moveToFirst()){
            do{
                Meeting m = cursorToMeeting(c);
                Log.e(this.getClass().getName(),"GPS CheckOut Pendiente " + m.toString());
                meetings.add(m);
            }while(c.moveToNext());
        }
        c.close();
        return meetings;
    }



    /**
     * The id is matched exactly with "=", and the row found is compared with equals as well, so
     * this is true only when a row has the meeting's very id.
     */
    public boolean exist (Meeting m){
        String where = Fields.EVENTID + " = ?";
        String[] what = {m.getEventId()};

        db = DatabaseManager.getInstance().getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, getProjection(), where, what, null, null, Fields.STARTDATETIME + " ASC");
        if(cursor.moveToFirst() != false ){
            if( cursor!=null && cursor.getString(cursor.getColumnIndex(Fields.EVENTID)).equals(m.getEventId()) ){
                cursor.close();
                return true;
            }
            else{
                cursor.close();
                return false;
            }
        }
        else
        {
            cursor.close();
            return false;
        }
    }

    /**
     * Returns every stored event id in STARTDATETIME order. The full projection is queried, but
     * only EVENTID is read.
     */
    public List<String> getAllIDs(){
        db = DatabaseManager.getInstance().getReadableDatabase();
        List<String>  ids  = new ArrayList<>();
        Cursor c = db.query(TABLE_NAME, getProjection(), null, null, null, null, Fields.STARTDATETIME+" ASC");
        if(c.moveToFirst()){
            do{
                ids.add(c.getString(c.getColumnIndex(Fields.EVENTID)));
            } while(c.moveToNext());
        }
        c.close();
        return ids;
    }

    /**
     * Reads the cursor's current row without moving it. Every column is looked up by name with
     * getColumnIndex, so the query must include all of them, which getProjection ensures. The
     * caller closes the cursor.
     */
    private Meeting cursorToMeeting(Cursor cursor){
        Meeting meeting = new Meeting();
        meeting.setEventId(cursor.getString(cursor.getColumnIndex(Fields.EVENTID)));
        meeting.setStartDateTime(cursor.getString(cursor.getColumnIndex(Fields.STARTDATETIME)));
        meeting.setHora(cursor.getString(cursor.getColumnIndex(Fields.HORA)));
        meeting.setFecha(cursor.getString(cursor.getColumnIndex(Fields.FECHA)));
        meeting.setCalleNum(cursor.getString(cursor.getColumnIndex(Fields.CALLENUM)));
        meeting.setColonia(cursor.getString(cursor.getColumnIndex(Fields.COLONIA)));
        meeting.setDelegacion(cursor.getString(cursor.getColumnIndex(Fields.DELEGACION)));
        meeting.setCiudad(cursor.getString(cursor.getColumnIndex(Fields.CIUDAD)));
        meeting.setEmpresa(cursor.getString(cursor.getColumnIndex(Fields.EMPRESA)));
        meeting.setTipoEvento(cursor.getString(cursor.getColumnIndex(Fields.TIPOEVENTO)));
        meeting.setSubtipoEvento(cursor.getString(cursor.getColumnIndex(Fields.SUBTIPOEVENTO)));
        meeting.setCheckInFecha(cursor.getString(cursor.getColumnIndex(Fields.CHECKINFECHA)));
        meeting.setCheckInLatitud(cursor.getString(cursor.getColumnIndex(Fields.CHECKINLATITUD)));
        meeting.setCheckInLongitud(cursor.getString(cursor.getColumnIndex(Fields.CHECKINLONGITUD)));
        meeting.setCheckOutFecha(cursor.getString(cursor.getColumnIndex(Fields.CHECKOUTFECHA)));
        meeting.setCheckOutLatitud(cursor.getString(cursor.getColumnIndex(Fields.CHECKOUTLATITUD)));
        meeting.setCheckOutLongitud(cursor.getString(cursor.getColumnIndex(Fields.CHECKOUTLONGITUD)));
        meeting.setLongitud(cursor.getString(cursor.getColumnIndex(Fields.LONGITUD)));
        meeting.setLatitud(cursor.getString(cursor.getColumnIndex(Fields.LATITUD)));
        meeting.setAccionesASeguir(cursor.getString(cursor.getColumnIndex(Fields.ACCIONESASEGUIR)));
        meeting.setAcuerdosLogrados(cursor.getString(cursor.getColumnIndex(Fields.ACUERDOSLOGRADOS)));
        meeting.setAntenaCheckIn(cursor.getString(cursor.getColumnIndex(Fields.ANTENACHECKIN)));
        meeting.setAntenaCheckOut(cursor.getString(cursor.getColumnIndex(Fields.ANTENACHECKOUT)));
        meeting.setCheckInPendiente(cursor.getInt(cursor.getColumnIndex(Fields.CHECKINPENDIENTE)));
        meeting.setCheckOutPendiente(cursor.getInt(cursor.getColumnIndex(Fields.CHECKOUTPENDIENTE)));

        // Every converted row logs its check-out flag at error level, including rows read by
        // getAllMeetings and getMeeting.
        Log.e(this.getClass().getName() + "GPS","[ Get checkOut pendiente]" + cursor.getInt(cursor.getColumnIndex(Fields.CHECKOUTPENDIENTE)));
        return meeting;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns a new array on each call, in the same order as the CREATE statement. Every query in
     * this class passes it so that cursorToMeeting finds each column.
     */
    @Override
    protected String[] getProjection() {
        return new String[]{
                Fields.EVENTID,
                Fields.STARTDATETIME,
                Fields.FECHA,
                Fields.HORA,
                Fields.CALLENUM,
                Fields.COLONIA,
                Fields.DELEGACION,
                Fields.CIUDAD ,
                Fields.EMPRESA ,
                Fields.TIPOEVENTO ,
                Fields.SUBTIPOEVENTO ,
                Fields.CHECKINFECHA ,
                Fields.CHECKINLATITUD ,
                Fields.CHECKINLONGITUD ,
                Fields.CHECKOUTFECHA ,
                Fields.CHECKOUTLATITUD ,
                Fields.CHECKOUTLONGITUD ,
                Fields.LONGITUD,
                Fields.LATITUD,
                Fields.ACCIONESASEGUIR ,
                Fields.ACUERDOSLOGRADOS ,
                Fields.ANTENACHECKIN ,
                Fields.ANTENACHECKOUT ,
                Fields.CHECKINPENDIENTE ,
                Fields.CHECKOUTPENDIENTE
        };
    }
}
