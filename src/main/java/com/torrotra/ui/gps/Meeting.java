/*
 * Holds one meeting's fields, all strings except the two pending flags, with getters and setters.
 * It also offers derived views: boolean forms of the flags, an address joined from its set parts,
 * and a one-line summary.
 */
package com.torrotra.ui.gps;

/**
 * One meeting (a Salesforce event) as the server lists it and the table "Cita" keeps it. An empty
 * value is "{}" (MeetingAdapter.VACIO), an antenna not read is ""; fecha is "dd-MM-yyyy" and hora
 * "HH:mm". The pending flags are 1 while a check-in or check-out waits to be sent.
 */
public class Meeting {

    /**
     * The defaults follow the stored conventions, "{}" for values not given and "" for the
     * antennas and efectiva, so a new Meeting reads as empty.
     */
    private String eventId = "{}", startDateTime = "{}", hora = "{}", fecha = "{}", calleNum = "{}",
            colonia = "{}", delegacion = "{}", ciudad = "{}", empresa = "{}", tipoEvento = "{}",
            subtipoEvento = "{}", checkInFecha = "{}", checkInLatitud = "{}", checkInLongitud = "{}",
            checkOutFecha = "{}", checkOutLatitud = "{}", checkOutLongitud = "{}", longitud = "{}",
            latitud = "{}", accionesASeguir = "{}", acuerdosLogrados = "{}", antenaCheckIn = "",
            antenaCheckOut = "", efectiva = "";
    /**
     * Both flags start at 0, meaning nothing is pending.
     */
    private int checkInPendiente, checkOutPendiente;

    /**
     * The setters store what they are given, with no check of the "{}", date or time formats.
     */
    public String getEventId() { return eventId; }
    public void setEventId(String eventId) { this.eventId = eventId; }
    public String getStartDateTime() { return startDateTime; }
    public void setStartDateTime(String startDateTime) { this.startDateTime = startDateTime; }
    public String getHora() { return hora; }
    public void setHora(String hora) { this.hora = hora; }
    public String getFecha() { return fecha; }
    public void setFecha(String fecha) { this.fecha = fecha; }
    public String getCalleNum() { return calleNum; }
    public void setCalleNum(String calleNum) { this.calleNum = calleNum; }
    public String getColonia() { return colonia; }
    public void setColonia(String colonia) { this.colonia = colonia; }
    public String getDelegacion() { return delegacion; }
    public void setDelegacion(String delegacion) { this.delegacion = delegacion; }
    public String getCiudad() { return ciudad; }
    public void setCiudad(String ciudad) { this.ciudad = ciudad; }
    public String getEmpresa() { return empresa; }
    public void setEmpresa(String empresa) { this.empresa = empresa; }
    public String getTipoEvento() { return tipoEvento; }
    public void setTipoEvento(String tipoEvento) { this.tipoEvento = tipoEvento; }
    public String getSubtipoEvento() { return subtipoEvento; }
    public void setSubtipoEvento(String subtipoEvento) { this.subtipoEvento = subtipoEvento; }
    public String getCheckInFecha() { return checkInFecha; }
    public void setCheckInFecha(String checkInFecha) { this.checkInFecha = checkInFecha; }
    public String getCheckInLatitud() { return checkInLatitud; }
    public void setCheckInLatitud(String checkInLatitud) { this.checkInLatitud = checkInLatitud; }
    public String getCheckInLongitud() { return checkInLongitud; }
    public void setCheckInLongitud(String checkInLongitud) { this.checkInLongitud = checkInLongitud; }
    public String getCheckOutFecha() { return checkOutFecha; }
    public void setCheckOutFecha(String checkOutFecha) { this.checkOutFecha = checkOutFecha; }
    public String getCheckOutLatitud() { return checkOutLatitud; }
    public void setCheckOutLatitud(String checkOutLatitud) { this.checkOutLatitud = checkOutLatitud; }
    public String getCheckOutLongitud() { return checkOutLongitud; }
    public void setCheckOutLongitud(String checkOutLongitud) { this.checkOutLongitud = checkOutLongitud; }
    public String getLongitud() { return longitud; }
    public void setLongitud(String longitud) { this.longitud = longitud; }
    public String getLatitud() { return latitud; }
    public void setLatitud(String latitud) { this.latitud = latitud; }
    public String getAccionesASeguir() { return accionesASeguir; }
    public void setAccionesASeguir(String accionesASeguir) { this.accionesASeguir = accionesASeguir; }
    public String getAcuerdosLogrados() { return acuerdosLogrados; }
    public void setAcuerdosLogrados(String acuerdosLogrados) { this.acuerdosLogrados = acuerdosLogrados; }
    public String getAntenaCheckIn() { return antenaCheckIn; }
    public void setAntenaCheckIn(String antenaCheckIn) { this.antenaCheckIn = antenaCheckIn; }
    public String getAntenaCheckOut() { return antenaCheckOut; }
    public void setAntenaCheckOut(String antenaCheckOut) { this.antenaCheckOut = antenaCheckOut; }
    public String getEfectiva() { return efectiva; }
    public void setEfectiva(String efectiva) { this.efectiva = efectiva; }
    public int getCheckInPendiente() { return checkInPendiente; }
    public void setCheckInPendiente(int checkInPendiente) { this.checkInPendiente = checkInPendiente; }
    public int getCheckOutPendiente() { return checkOutPendiente; }
    public void setCheckOutPendiente(int checkOutPendiente) { this.checkOutPendiente = checkOutPendiente; }

    /**
     * Only exactly 1 counts as pending, so any other stored number reads false; the boolean
     * setters write back only 1 or 0.
     */
    public boolean getBoolCheckInPendiente() { return checkInPendiente == 1; }
    public void setBoolCheckInPendiente(boolean pending) { checkInPendiente = pending ? 1 : 0; }
    public boolean getBoolCheckOutPendiente() { return checkOutPendiente == 1; }
    public void setBoolCheckOutPendiente(boolean pending) { checkOutPendiente = pending ? 1 : 0; }

    /** The address the row shows: its known parts. */
    public String getDireccion() {
        // Joins the four address parts, skipping "{}" and putting ", " only between kept parts.
        // "Reforma 10", "{}", "Centro", "CDMX" gives "Reforma 10, Centro, CDMX", and four "{}"
        // parts give "".
        StringBuilder sb = new StringBuilder();
        // The order is fixed: street and number, colonia, delegacion, then city.
        for (String part : new String[] {calleNum, colonia, delegacion, ciudad}) {
            if (!part.equals("{}")) sb.append(sb.length() == 0 ? "" : ", ").append(part);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // A summary for logs; a new Meeting prints "{} {} {} {} in:{}/0 out:{}/0".
        return eventId + " " + fecha + " " + hora + " " + empresa + " in:" + checkInFecha + "/" + checkInPendiente
                + " out:" + checkOutFecha + "/" + checkOutPendiente;
    }
}
