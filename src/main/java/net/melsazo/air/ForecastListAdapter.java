/*
 * Feeds a RecyclerView from a list of ForecastDataAdapter rows. addItem and delAllItem change the
 * list without notifying, so callers must call notifyDataSetChanged themselves, as
 * ForecastActivity does. onCreateViewHolder inflates a list_forecast row, and onBindViewHolder
 * copies the row at that position into the holder's three TextViews.
 */
package net.melsazo.air;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ForecastListAdapter extends RecyclerView.Adapter<ForecastListAdapter.ItemViewHolder> {
    /**
     * Order in this list is display order; getItemCount returns its size.
     */
    private ArrayList<ForecastDataAdapter> listData = new ArrayList<>();
    private Context context;

    public ForecastListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent only
        // supplies the layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_forecast, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.onBind(listData.get(position));
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public void addItem(ForecastDataAdapter data) {
        listData.add(data);
    }

    public void delAllItem() {
        listData.clear();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtTime;
        TextView txtOverAll;
        TextView txtCause;

        /**
         * The three TextViews are looked up once per inflated view, so binding does not search the
         * view tree again.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtOverAll = itemView.findViewById(R.id.txtOverAll);
            txtCause = itemView.findViewById(R.id.txtCause);
        }

        void onBind(ForecastDataAdapter data) {
            // Each bind overwrites all three texts, so a recycled view shows none of its previous
            // row.
            txtTime.setText(data.getTime());
            txtOverAll.setText(data.getOverAll());
            txtCause.setText(data.getCause());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
