/*
 * Holds a result code, an object payload, a position and an error string, each read and written
 * through plain getters and setters, with no other behaviour.
 */
package com.torrotra.ui.gps;

/**
 * Represents a return object.
 * This object contents the code returned and the string returned
 */
public class ReturnObject {

    int cod = 0;
    Object object;
    /**
     * The defaults are cod 0 and pos -1. The no-argument constructor leaves object and error null.
     */
    int pos = -1;

    private String error;

    public ReturnObject(){}

    public ReturnObject(Object obj, int cod, int p){
        this.object = obj;
        this.cod = cod;
        this.pos = p;
    }

    public int getPos(){
        return pos;
    }

    public void setPos(int pos){
        this.pos = pos;
    }

    public int getCod(){
        return this.cod;
    }

    public Object getObject(){
        return this.object;
    }

    /**
     * Both geterror and getString return the error field, which only setString writes.
     */
    public Object geterror(){
        return this.error;
    }

    public void setCod(int cod){
        this.cod = cod;
    }

    public void setObject(Object object){
        this.object = object;
    }

    public void setString(String error){
        this.error = error;
    }

    public String getString(){
        return this.error;
    }
}
