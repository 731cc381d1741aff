/*
 * Shows a list of watch names in a RecyclerView, all drawn with one layout chosen by the support
 * type given at construction. Each row's holder gets its text view through ButterKnife and shows
 * one name.
 */
package com.dalvevan.watchcore.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvevan.watchcore.R;

import java.util.List;

public class SupportedWatchAdapter extends RecyclerView.Adapter<SupportedWatchAdapter.SupportedWatchViewHolder> {
    public static final int TYPE_UNSUPPORTED = 0;
    public static final int TYPE_SUPPORTED = 1;

    private String TAG = SupportedWatchAdapter.class.getSimpleName();
    private List<String> mSupportedWatchList;
    private int mSupportType = -1;

    public SupportedWatchAdapter(List<String> supportedWatches, int supportType){
        mSupportedWatchList = supportedWatches;
        mSupportType = supportType;
    }

    @Override
    public SupportedWatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView;
        switch (viewType) {
            case TYPE_UNSUPPORTED:
                itemView = layoutInflater.inflate(R.layout.item_unsupported_watch, parent, false);
                break;
            case TYPE_SUPPORTED:
                itemView = layoutInflater.inflate(R.layout.item_supported_watch, parent, false);
                break;
            // Any support type other than TYPE_UNSUPPORTED or TYPE_SUPPORTED falls through to the
            // supported-watch layout.
            default:
                itemView = layoutInflater.inflate(R.layout.item_supported_watch, parent, false);
        }
        return new SupportedWatchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SupportedWatchViewHolder holder, int position) {
        holder.bind(mSupportedWatchList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type, so the whole list uses one layout.
        return mSupportType;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return mSupportedWatchList == null ? 0 : mSupportedWatchList.size();
    }

    class SupportedWatchViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.tv_watch) TextView tvWatch;

        private View mItemView;

        public SupportedWatchViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            // Fills tvWatch from the item view; bind needs this to have run.
            ButterKnife.bind(this, mItemView);
        }

        public void bind(String supportedWatch){
            tvWatch.setText(supportedWatch);
        }
    }
}
