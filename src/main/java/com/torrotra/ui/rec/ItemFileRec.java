package com.torrotra.ui.rec;

/**
 * A recording file: its list position, its shown name and its path.
 */
public class ItemFileRec {

    /**
     * The list position when the item was built; it does not follow later reordering.
     */
    private final int id;
    private final String nombre;
    private final String ruta;

    public ItemFileRec(int id, String nombre, String ruta) {
        this.id = id;
        this.nombre = nombre;
        this.ruta = ruta;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getRuta() {
        return ruta;
    }
}
