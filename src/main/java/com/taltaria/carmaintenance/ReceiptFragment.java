/*
 * Fills a one-column RecyclerView with the receipts of the car at MainFragment.carSelectedIndex,
 * taken from MainActivity's shared receiptList and carList. MainActivity creates this fragment in
 * showSection, commits it at once and then passes each window focus change to it through
 * IOnFocusListenable; onCreateView must therefore have run before the first focus call, as the
 * list view is only set there. Each call filters the receipts by car id and replaces the adapter.
 * Each row shows the part name, day, vendor and price, and a tap starts EditReceipt with the
 * receipt id in the "id" extra.
 */
package com.taltaria.carmaintenance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltaria.carmaintenance.MainActivity.Receipt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the receipts of the car selected on the main screen; a row opens EditReceipt for it.
 */
public class ReceiptFragment extends Fragment implements MainActivity.IOnFocusListenable {
    /**
     * Set only in onCreateView; onWindowFocusChanged dereferences it, which works because
     * showSection uses commitNow before handing focus to the fragment.
     */
    RecyclerView receiptRecyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_receipt is the RecyclerView itself, so the inflated view is cast
        // and returned directly; attachToRoot is false because the fragment manager attaches it to
        // the container.
        receiptRecyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_receipt, container, false);
        // A span count of 1 gives a single column, one receipt per row.
        receiptRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        return receiptRecyclerView;
    }

    /**
     * Rebuilt on every focus change, so edits and deletions made in EditReceipt show on return.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        List<Receipt> receipts = new ArrayList<>();
        // With no cars, size is 0 and index 0 fails the check, so the list stays empty and get is
        // never called on an empty carList.
        if (MainFragment.carSelectedIndex < MainActivity.carList.size()) {
            // Receipts store the car's database id, not its position in the spinner, so the index
            // is turned into an id before matching.
            int carId = MainActivity.carList.get(MainFragment.carSelectedIndex).id;
            for (Receipt receipt : MainActivity.receiptList) {
                if (receipt.carId == carId) {
                    receipts.add(receipt);
                }
            }
        }
        // A fresh adapter per focus change replaces the old one along with its list, so no change
        // notification is needed.
        receiptRecyclerView.setAdapter(new ReceiptAdapter(getContext(), receipts));
    }

    /**
     * Holds the already filtered list and the fragment's context, which the row click uses to
     * start EditReceipt.
     */
    public class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.SimpleTextViewHolder> {
        private List<Receipt> receiptList;
        private Context context;

        public ReceiptAdapter(Context context, List<Receipt> receiptList) {
            this.receiptList = receiptList;
            this.context = context;
        }

        @NonNull
        @Override
        public SimpleTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receipt_view_list, parent, false);
            return new SimpleTextViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SimpleTextViewHolder holder, int position) {
            holder.bind(receiptList.get(position));
        }

        @Override
        public int getItemCount() {
            return receiptList.size();
        }

        public class SimpleTextViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView dateView;
            private TextView shopView;
            private TextView costView;
            private LinearLayout layout;

            public SimpleTextViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.nameView);
                dateView = itemView.findViewById(R.id.dateView);
                shopView = itemView.findViewById(R.id.shopView);
                costView = itemView.findViewById(R.id.costView);
                layout = itemView.findViewById(R.id.layout);
                layout.setOnClickListener(v -> {
                    Intent intent = new Intent(context, EditReceipt.class);
                    // The position is read at click time, so the listener set once per holder
                    // still picks the receipt the holder currently shows after it is rebound.
                    intent.putExtra("id", receiptList.get(getAdapterPosition()).id);
                    context.startActivity(intent);
                });
            }

            public void bind(Receipt receipt) {
                // partIndex is the part number, used directly as an index into the part_name
                // string array.
                nameView.setText(MainActivity.partName[receipt.partIndex]);
                // The date is stored as epoch milliseconds and shown in the shared yyyy.MM.dd
                // format.
                dateView.setText(MainActivity.dayFormat.format(new Date(receipt.date)));
                shopView.setText(receipt.vendor);
                // The price is shown as the bare integer, with no currency or grouping.
                costView.setText(String.valueOf(receipt.price));
            }
        }
    }
}
