/*
 * Backs MainActivity's RecyclerView with a list of MainDataAdapter rows. MainActivity empties it
 * with delAllItem, fills it with addItem and then calls notifyDataSetChanged itself, since neither
 * method notifies. Each holder inflates list_main once, and onBind shows the name, the level with
 * the reading, and a progress bar whose value and tint come from the reading.
 */
package net.melsazo.air;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MainListAdapter extends RecyclerView.Adapter<MainListAdapter.ItemViewHolder> {

    /**
     * Read by the RecyclerView on the main thread, so changes must be made there too, as
     * MainActivity does through runOnUiThread.
     */
    private ArrayList<MainDataAdapter> listData = new ArrayList<>();
    private Context context;

    public MainListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MainListAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_main, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // position indexes listData directly, which stays valid only while callers notify after
        // each change.
        holder.onBind(listData.get(position));
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public void addItem(MainDataAdapter item) {
        //ArrayList안의 item을 추가한다.
        listData.add(item);
    }

    public void delAllItem() {
        listData.clear();
    }

    /**
     * Static, and caches the three views found once per inflated row, so rebinding skips the
     * lookups.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        TextView txtLevel;
        ProgressBar progressBar;

        ItemViewHolder(View itemView){
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtLevel = itemView.findViewById(R.id.txtLevel);
            progressBar = itemView.findViewById(R.id.progressbar);
        }

        void onBind(MainDataAdapter item) {
            txtName.setText(item.getName());
            txtLevel.setText(item.getLevel() + " / " + item.getPM());
            // The raw reading becomes the bar's progress; a non-integer reading throws
            // NumberFormatException here.
            progressBar.setProgress(Integer.parseInt(item.getPM()));

            int intPm = Integer.parseInt (item.getPM());

            // Uses the same cut points as MainActivity.onSetLevel, so the bar color matches the
            // level text; e.g. a reading of 95 is above 80 and at most 150, which gives the third
            // tint.
            if (intPm <= 30) {
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.argb(255, 50, 161, 255)));
            } else if (intPm <= 80) {
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.argb(255, 0, 199, 60)));
            } else if (intPm <= 150) {
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.argb(255, 253, 155, 90)));
            } else {
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.argb(255, 255, 89, 89)));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }
}
