package com.torrotra.ui.rec;

/**
 * A recording file: its list position, its shown name and its path.
 */
public class ItemFileRec {

    private final int id;
    private final String nombre;
    private final String rutaImagen;

    public ItemFileRec(int id, String nombre, String rutaImagen) {
        this.id = id;
        this.nombre = nombre;
        this.rutaImagen = rutaImagen;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getRutaImagen() {
        return rutaImagen;
    }
}
