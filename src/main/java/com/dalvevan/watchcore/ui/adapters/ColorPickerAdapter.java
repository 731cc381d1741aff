/*
 * Shows up to five palette swatches as tinted tiles, each labelled with its share of the summed
 * population of the swatches shown. setPaletteModelList sorts and trims the list, recomputes the
 * total and refreshes the view. bindView reads both that list and that total to draw each tile,
 * and a click passes the tile's RGB value to the registered listener.
 */
package com.dalvevan.watchcore.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.model.ColorPickerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class provides palette colors, shown with their population share, for the user to pick from.
 */

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {
    /**
     * Cap on shown tiles; a longer list keeps only its first five entries after sorting.
     */
    private static final int MAX_COLORS_SHOW = 5;
    private List<ColorPickerModel> mPaletteModelList = new ArrayList<>();


    /**
     * Sum of the populations of the swatches in mPaletteModelList, used as the divisor for every
     * tile's percentage.
     */
    private int mTotalPopulation;
    private OnColorClickListener mOnColorClickListener;

    private Context mContext;

    public ColorPickerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ColorPickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_colors, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(position);
    }

    /**
     * Null input is ignored and the old list stays. The given list is sorted in place in its
     * natural order. With more than five items the adapter keeps a subList view over the caller's
     * list, so later changes to that list show through. The total must be recomputed before
     * notifyDataSetChanged, because binding divides by it.
     */
    public void setPaletteModelList(List<ColorPickerModel> list) {
        if (list != null) {
            Collections.sort(list);
            if (list.size() > MAX_COLORS_SHOW) {
                mPaletteModelList = list.subList(0, MAX_COLORS_SHOW);
            } else {
                mPaletteModelList = list;
            }
            countTotalPopulation();
            notifyDataSetChanged();
        }
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        this.mOnColorClickListener = listener;
    }

    public void countTotalPopulation() {
        mTotalPopulation = 0;
        for (int i = 0; i < mPaletteModelList.size(); i++) {
            mTotalPopulation += mPaletteModelList.get(i).getSwatch().getPopulation();
        }
    }

    @Override
    public int getItemCount() {
        return mPaletteModelList.size();
    }

    public interface OnColorClickListener {
        void onColorClicked(final int color);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvColorPopulation;
        private View mView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvColorPopulation = (TextView) itemView.findViewById(R.id.tv_color_population);
            mTvColorPopulation.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "TATTGF.TTF"));
            mView = itemView;
        }

        public void bindView(int position) {
            int backgroundColor = mPaletteModelList.get(position).getSwatch().getRgb();
            // The swatch colour tints the tile's existing background rather than replacing it, so
            // the layout's shape is kept.
            mView.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
            initPopulation(position);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the reported colour belongs to
                    // the item now at this holder's position.
                    if (mOnColorClickListener != null)
                        mOnColorClickListener.onColorClicked(mPaletteModelList
                                .get(getAdapterPosition()).getSwatch().getRgb());
                }
            });
        }

        private void initPopulation(int position) {
            // Integer division truncates: with populations 1 and 2 the total is 3, so the first
            // tile shows 1*100/3 = 33, and the tiles can add up to less than 100.
            int populationPercent =
                    mPaletteModelList.get(position).getSwatch().getPopulation() * 100 / mTotalPopulation;
            String population = populationPercent + " " + '\u0025';
            mTvColorPopulation.setText(population);

        }

        private int dpToPx(int dp) {
            return (int) (dp * mContext.getResources().getDisplayMetrics().density);
        }

    }
}
