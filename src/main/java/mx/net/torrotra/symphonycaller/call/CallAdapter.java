package mx.net.torrotra.symphonycaller.call;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mx.net.torrotra.symphonycaller.R;

/**
 * The in-call list: one row per call with its name and the time since it started; the selected
 * call is highlighted and a tap on a row reports its position. It shows the caller's own list, so
 * the caller's changes appear on notifyDataSetChanged.
 */
public class CallAdapter extends RecyclerView.Adapter<CallAdapter.Row> {

    public interface OnItemCallListener {
        void onCallItemSelected(int position);
    }

    /**
     * The list is not copied. The caller's own list is shown, and the caller changes it.
     */
    private final ArrayList<CallInfo> calls;
    private final OnItemCallListener listener;

    public CallAdapter(ArrayList<CallInfo> calls, OnItemCallListener listener) {
        this.calls = calls;
        this.listener = listener;
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call, parent, false));
    }

    @Override
    public void onBindViewHolder(final Row row, int position) {
        CallInfo call = calls.get(position);
        row.name.setText(call.getDisplayName());
        // The base is on the elapsed-realtime clock, as the Chronometer counts, so the shown time
        // runs from the call's start on every bind.
        row.time.setBase(call.getStartTime());
        // start is called on every bind, so a recycled row runs with its new base.
        row.time.start();
        row.itemView.setBackgroundResource(call.isSelected() ? R.color.call_selected : R.color.white);
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than at bind time. It can be NO_POSITION
                // (-1) while the list changes.
                listener.onCallItemSelected(row.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    static class Row extends RecyclerView.ViewHolder {
        final TextView name;
        final Chronometer time;

        Row(View v) {
            super(v);
            name = v.findViewById(R.id.call_name);
            time = v.findViewById(R.id.call_time);
        }
    }
}
