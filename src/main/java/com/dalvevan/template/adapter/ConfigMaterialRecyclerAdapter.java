/*
 * Adapts a list of Property items into RecyclerView rows, each inflated from one layout holding a
 * title, a circled image and a logo. The mode given at construction decides how every row is
 * bound. Config mode picks the on or off logo and title from the property's show flag. Any other
 * mode shows the title and uses the logo id as the circle's image. A row click reports its layout
 * position to the single listener set through setOnClickListener.
 */
package com.dalvevan.template.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.CircledImageView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevan.template.R;
import com.dalvevan.template.model.Property;

import java.util.List;

public class ConfigMaterialRecyclerAdapter extends RecyclerView.Adapter<ConfigMaterialRecyclerAdapter.ViewHolder> {
    private String TAG = "MaterialRecyclerAdapter";
    private List<Property> mProperties;
    private OnClickListener mOnClickListener;

    public static final int TYPE_CONFIG = 1;
    public static final int TYPE_CHOICER = 2;
    /**
     * Stays -1 only until the constructor runs; any value other than TYPE_CONFIG, -1 included,
     * binds rows as choicer.
     */
    private int type = -1;

    /**
     * The list is kept by reference, so later changes to it appear on the next bind.
     */
    public ConfigMaterialRecyclerAdapter(List<Property> propertyList, int _type) {
        mProperties = propertyList;
        type = _type;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Only swaps the reference; nothing here notifies the adapter, so visible rows stay as they
     * are until it is notified.
     */
    public void setProperties(List<Property> properties) {
        mProperties = properties;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType, so only the bind step tells the
        // two modes apart.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_material_config, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Property property = mProperties.get(position);
        if (type == TYPE_CONFIG) {
            holder.bindLikeConfig(property);
        } else {
            holder.bindLikeChoicer(property);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception in size().
        return mProperties == null ? 0 : mProperties.size();
    }

    /**
     * Receives the position of the clicked row.
     */
    public interface OnClickListener {
        void onClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mItemView;

        private TextView tvSettingTitle;
        private CircledImageView ivCircle;
        private ImageView ivLogo;


        public ViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            tvSettingTitle = itemView.findViewById(R.id.configName_TextView_MaterialConfig);
            ivCircle = itemView.findViewById(R.id.circle_CircledImageView_MaterialConfig);
            ivLogo = itemView.findViewById(R.id.logo_ImageView_MaterialConfig);
            // The listener field is read at click time, so a listener set after holders exist
            // still works, and a null one makes clicks do nothing.
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(getLayoutPosition());
                    }
                }
            });
        }

        void bindLikeConfig(Property property) {
            // Logs the show flag for one key only; it has no effect on binding.
            if (property.getPropertyKey().equals("KEY_FIRST_DAY")) {
                Log.d(TAG, "bindLikeConfig: " + property.isShow());
            }
            // True shows logoOn with title, false shows logoOff with titleOff.
            if (property.isShow()) {
                ivLogo.setImageResource(property.getLogoOnId());
                tvSettingTitle.setText(property.getTitle());
            } else {
                ivLogo.setImageResource(property.getLogoOffId());
                tvSettingTitle.setText(property.getTitleOff());
            }

            // -1 means no color, so the circle keeps whatever color it already had.
            if (property.getValueInt() != -1) {
                ivCircle.setCircleColor(property.getValueInt());
            }
            // Tags the row view with its current layout position.
            mItemView.setTag(getLayoutPosition());
        }

        void bindLikeChoicer(Property property) {
            // A logo id of -1 hides the circle; INVISIBLE keeps its space, so the title does not
            // shift.
            if (property.getLogoOnId() == -1) {
                ivCircle.setVisibility(View.INVISIBLE);
            } else {
                ivCircle.setVisibility(View.VISIBLE);
                ivCircle.setImageResource(property.getLogoOnId());
            }
            // A color overrides the hiding above: logo id -1 with a color value still shows a
            // plain colored circle.
            if (property.getValueInt() != -1) {
                ivCircle.setVisibility(View.VISIBLE);
                ivCircle.setCircleColor(property.getValueInt());
            }
            tvSettingTitle.setText(property.getTitle());
            mItemView.setTag(getLayoutPosition());
        }
    }
}
