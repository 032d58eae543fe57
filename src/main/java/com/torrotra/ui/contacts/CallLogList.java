/*
 * Wraps a list of CallLogItem with indexed access, bulk appends and a MODIFICADA flag that stays
 * false until setMODIFICADA changes it. The list-taking constructor and setArrayListItem keep the
 * caller's list itself, so later changes through either reference show in both.
 */
package com.torrotra.ui.contacts;

import java.util.ArrayList;

public class CallLogList {

    private ArrayList<CallLogItem> arrayListItem;
    private boolean MODIFICADA;

    public CallLogList(ArrayList<CallLogItem> arrayListItem){
        this.arrayListItem = arrayListItem;
    }

    /**
     * Appends every item of calllog in order, the same as addOtherList; duplicates are kept.
     */
    public void addCallLogList(ArrayList<CallLogItem>  calllog){
        this.arrayListItem.addAll(calllog);
    }

    public CallLogList(){
        arrayListItem = new ArrayList<CallLogItem>();
    }

    public int getSize(){
        return arrayListItem.size();
    }

    public ArrayList<CallLogItem> getArrayListItem() {
        return arrayListItem;
    }

    public void setArrayListItem(ArrayList<CallLogItem> arrayListItem) {
        this.arrayListItem = arrayListItem;
    }

    public void addItem(CallLogItem item){
        arrayListItem.add(item);
    }
    public void setItem(int i , CallLogItem item){
        arrayListItem.set(i,item);
    }

    /**
     * An index outside 0 to getSize() minus one throws IndexOutOfBoundsException.
     */
    public CallLogItem getItem(int i){
        return arrayListItem.get(i);
    }


    public void addOtherList(ArrayList<CallLogItem> items){
        arrayListItem.addAll(items);
    }

    public boolean isMODIFICADA() {
        return MODIFICADA;
    }

    public void setMODIFICADA(boolean MODIFICADA) {
        this.MODIFICADA = MODIFICADA;
    }
}
