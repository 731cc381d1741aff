/*
 * Drives a two-level, expandable settings screen: each WatchSetting parent row is a checkbox, a
 * color swatch, a weather-city field with an update button, or an expandable header whose children
 * act as radio choices. Views carry their data in tags. Each control holds its WatchSetting plus a
 * type string, and the title holds the control, so a tap on either reaches the same handler.
 * Handlers change the WatchSetting in place, report the new value to the SettingsChangeListener,
 * then call notifyDataSetChanged so every row rebinds from the changed models. Custom-color and
 * weather actions go out through OnClickListener, which must be set before those rows are tapped.
 */
package com.dalvevan.watchcore.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.dalvevan.template.utils.Pref;
import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.model.WatchSetting;
import com.dalvevan.watchcore.utils.ColorWrapper;
import com.dalvevan.watchcore.utils.SettingsChangeListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Places;

import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingsListAdapter extends ExpandableRecyclerAdapter<SettingsListAdapter.SettingsParentViewHolder, SettingsListAdapter.SettingsChildViewHolder> {

    private final String TAG = getClass().getSimpleName();

    private final List<WatchSetting> mSettingsList;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final SettingsChangeListener mSettingsChangeListener;
    /**
     * Places client shared by every weather row; it is built lazily in initGoogleApiClient and
     * reused on later binds.
     */
    private GoogleApiClient mGoogleApiClient;

    private OnClickListener mOnClickListener;
    /**
     * Callbacks for actions the adapter does not finish itself: opening the custom-color editor
     * and refreshing weather for the typed city.
     */
    public interface OnClickListener {
        void onClickCustomColor();
        void onClickUpdateWeather(String weatherCity);
    }

    public SettingsListAdapter(Context context, List<WatchSetting> settings, SettingsChangeListener settingsChangeListener) {
        // The same list goes to the base adapter, so the WatchSetting objects edited by the click
        // handlers are the ones later rebinds read.
        super(settings);

        mSettingsList = settings;
        mContext = context;
        mSettingsChangeListener = settingsChangeListener;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public SettingsListAdapter.SettingsParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View settingsView = mInflater.inflate(R.layout.watch_settings_item_parent, parentViewGroup, false);
        return new SettingsParentViewHolder(settingsView);
    }

    @Override
    public SettingsListAdapter.SettingsChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View settingsView = mInflater.inflate(R.layout.watch_settings_item_child, childViewGroup, false);
        return new SettingsChildViewHolder(settingsView);
    }

    @Override
    public void onBindParentViewHolder(SettingsParentViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        Log.d(TAG, "onBindParentViewHolder pos: " + position + " item: " + parentListItem);
        // The cast holds because the list given to the constructor holds WatchSetting parents.
        WatchSetting parentSettings = (WatchSetting) parentListItem;
        parentViewHolder.bind(parentSettings);
    }

    @Override
    public void onBindChildViewHolder(SettingsListAdapter.SettingsChildViewHolder childViewHolder, int position, Object childListItem) {
        Log.d(TAG, "onBindChildViewHolder pos: " + position + " item: " + childListItem);
        // Child items are also WatchSetting instances, and each one reaches its group through
        // getParent.
        WatchSetting childSettings = (WatchSetting) childListItem;
        childViewHolder.bind(childSettings);
    }

    /**
     * Holds one option of an expandable group, shown as a title plus a radio button.
     */
    class SettingsChildViewHolder extends ChildViewHolder {

        private View mRootView;
        private TextView mSettingsTitle;
        private RadioButton mSettingsValue;

        public SettingsChildViewHolder(View itemView) {
            super(itemView);

            mRootView = itemView.findViewById(R.id.llRootView_watch_settings_item_child);
            mSettingsTitle = (TextView) itemView.findViewById(R.id.tvTitle_watch_settings_item_child);
            mSettingsValue = (RadioButton) itemView.findViewById(R.id.rbSettingsValue_watch_settings_item_child);
        }

        public void bind(final WatchSetting settings) {
            mSettingsTitle.setText(settings.getTitle());
            // The title keeps a reference to the radio button, and the button keeps the setting,
            // so mChildClickListener can resolve the setting from a tap on either view.
            mSettingsTitle.setTag(mSettingsValue);
            mSettingsTitle.setOnClickListener(mChildClickListener);

            mSettingsValue.setChecked(settings.getValue());
            mSettingsValue.setTag(settings);
            mSettingsValue.setOnClickListener(mChildClickListener);

            // A disabled setting disables the row, the title and the button together, so none of
            // them fires clicks.
            mRootView.setEnabled(settings.isEnable());
            mSettingsTitle.setEnabled(settings.isEnable());
            mSettingsValue.setEnabled(settings.isEnable());
        }
    }

    /**
     * Shared click handler for all child rows; it makes each group a single-choice set in which
     * the selected option cannot be cleared by tapping it.
     */
    private View.OnClickListener mChildClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CompoundButton valueButton;
            WatchSetting setting;

            // A tap on the radio button has already changed its state. A tap on the title arrives
            // with the button in its tag, so the same flip is done here by hand.
            if (v instanceof CompoundButton) {
                valueButton = (CompoundButton) v;
                setting = (WatchSetting) v.getTag();
            } else {
                valueButton = (CompoundButton) v.getTag();
                valueButton.setChecked(!valueButton.isChecked());
                setting = (WatchSetting) valueButton.getTag();
            }

            // Only an option that is now checked changes any setting.
            if (valueButton.isChecked()) {
                // Children of the custom-color group stand for saved colors. The entry keyed
                // KEY_NEW_CUSTOM_COLOR instead closes the group and asks the host to open the
                // color editor.
                if (setting.getParent().getKey().equals("KEY_CUSTOM_COLOR")) {
                    if (setting.getKey().equals("KEY_NEW_CUSTOM_COLOR")) {
                        // isChecked on a parent is the expanded flag that onSubSettingClick
                        // toggles, so clearing it keeps the arrow state in step with
                        // collapseParent.
                        setting.getParent().setIsChecked(false);
                        collapseParent(setting.getParent());
                        mOnClickListener.onClickCustomColor();
                    } else {
                        setting.setValue(true);
                        // Loads the saved custom colors, marks the one for this child's numeric
                        // key as active, and sends the whole set back as JSON under the parent's
                        // key; a key that is not an int makes parseInt throw
                        // NumberFormatException.
                        ColorWrapper colorWrapper = ColorWrapper.getInstanceFromString(Pref.getCustomColors(mContext));
                        colorWrapper.setActiveColor(Integer.parseInt(setting.getKey()));
                        mSettingsChangeListener.settingsChange(setting.getParent().getKey(), colorWrapper.toJson());
                    }
                } else {
                    // Other groups report the chosen child's key as an int under the parent key: a
                    // child keyed "2" in group K sends settingsChange(K, 2).
                    setting.setValue(true);
                    mSettingsChangeListener.settingsChange(setting.getParent().getKey(), Integer.parseInt(setting.getKey()));
                }
            } else {
                // Reached when a title tap unchecked the option that was already selected;
                // checking it again keeps one option selected.
                valueButton.setChecked(true);
            }
            // Rebinds every row so the views show the current model values.
            notifyDataSetChanged();
        }
    };

    /**
     * Renders a parent setting and routes taps on its controls by the type string stored in their
     * tags.
     */
    class SettingsParentViewHolder extends ParentViewHolder {

        private View mRootView;
        private TextView mSettingsTitle;
        private AutoCompleteTextView mCityTitle;
        private ImageView mDropDownImage;
        private CheckBox mSettingsValueCheckBox;
        private ImageView mSettingsColorView;
        private Button mButtonUpdate;

        public SettingsParentViewHolder(View itemView) {
            super(itemView);

            mRootView = itemView.findViewById(R.id.llRootView_watch_settings_item_parent);
            mSettingsTitle = (TextView) itemView.findViewById(R.id.tvTitle_watch_settings_item_parent);
            mCityTitle = (AutoCompleteTextView) itemView.findViewById(R.id.etTitle_watch_settings_item_parent);
            mDropDownImage = (ImageView) itemView.findViewById(R.id.ivDropDownIcon_watch_settings_item_parent);
            mSettingsValueCheckBox = (CheckBox) itemView.findViewById(R.id.cbSettingsValue_watch_settings_item_parent);
            mSettingsColorView = (ImageView) itemView.findViewById(R.id.ivColorPicker_watch_settings_item_parent);
            mButtonUpdate = (Button) itemView.findViewById(R.id.updateWeather_Button);
        }

        public void bind(WatchSetting settings) {
            mSettingsTitle.setText(settings.getTitle());
            // Rows with children are SUB_SETTING. Otherwise getType picks COLOR_PICKER or
            // BUTTON_UPDATE, and any other type falls back to CHECK_BOX.
            String type = "";
            // Every branch sets all six views, because a recycled holder may still show the
            // controls of another row type.
            if (settings.getSub() == null) {
                if (settings.getType().equals("COLOR_PICKER")) {
                    type = "COLOR_PICKER";
                    mSettingsValueCheckBox.setVisibility(View.GONE);
                    mDropDownImage.setVisibility(View.GONE);
                    mSettingsColorView.setVisibility(View.VISIBLE);
                    mButtonUpdate.setVisibility(View.GONE);
                    mSettingsTitle.setVisibility(View.VISIBLE);
                    mCityTitle.setVisibility(View.GONE);
                } else if (settings.getType().equals("BUTTON_UPDATE")) {
                    type = "BUTTON_UPDATE";
                    mSettingsValueCheckBox.setVisibility(View.GONE);
                    mDropDownImage.setVisibility(View.GONE);
                    mSettingsColorView.setVisibility(View.GONE);
                    mButtonUpdate.setVisibility(View.VISIBLE);
                    mSettingsTitle.setVisibility(View.GONE);
                    mCityTitle.setVisibility(View.VISIBLE);
                    initWeatherSettings();
                } else {
                    type = "CHECK_BOX";
                    mSettingsValueCheckBox.setVisibility(View.VISIBLE);
                    mDropDownImage.setVisibility(View.GONE);
                    mSettingsColorView.setVisibility(View.GONE);
                    mButtonUpdate.setVisibility(View.GONE);
                    mSettingsTitle.setVisibility(View.VISIBLE);
                    mCityTitle.setVisibility(View.GONE);
                }
            } else {
                type = "SUB_SETTING";
                mSettingsValueCheckBox.setVisibility(View.GONE);
                mDropDownImage.setVisibility(View.VISIBLE);
                mSettingsColorView.setVisibility(View.GONE);
                mButtonUpdate.setVisibility(View.GONE);
                mSettingsTitle.setVisibility(View.VISIBLE);
                mCityTitle.setVisibility(View.GONE);
            }

            // Each case tags the visible control with the setting, and with the type under
            // R.string.tag_setting_type, so parentClickListener can dispatch; the title's plain
            // tag points at that control so title taps reach the same setting.
            switch (type) {
                case "SUB_SETTING": {
                    // A checked SUB_SETTING is an expanded group, and the arrow icon's selected
                    // state mirrors that flag.
                    if (settings.isChecked()) {
                        mDropDownImage.setSelected(true);
                    } else {
                        mDropDownImage.setSelected(false);
                    }
                    mDropDownImage.setTag(settings);
                    mDropDownImage.setTag(R.string.tag_setting_type, type);
                    mDropDownImage.setOnClickListener(parentClickListener);
                    mSettingsTitle.setTag(mDropDownImage);
                    break;
                }
                case "COLOR_PICKER": {
                    mSettingsColorView.setTag(settings);
                    mSettingsColorView.setTag(R.string.tag_setting_type, type);
                    mSettingsColorView.setOnClickListener(parentClickListener);
                    mSettingsTitle.setTag(mSettingsColorView);
                    break;
                }
                case "CHECK_BOX": {
                    mSettingsValueCheckBox.setChecked(settings.getValue());
                    mSettingsValueCheckBox.setTag(settings);
                    mSettingsValueCheckBox.setTag(R.string.tag_setting_type, type);
                    mSettingsValueCheckBox.setOnClickListener(parentClickListener);
                    mSettingsTitle.setTag(mSettingsValueCheckBox);
                    break;
                }
                // The weather row's title is hidden, so only the update button is wired here.
                case "BUTTON_UPDATE": {
                    mButtonUpdate.setTag(settings);
                    mButtonUpdate.setTag(R.string.tag_setting_type, type);
                    mButtonUpdate.setOnClickListener(parentClickListener);
                    break;
                }
            }
            // The swatch is tinted from the setting's int value for every row type, even while it
            // is hidden.
            setColor(mSettingsColorView, settings.getIntValue());

            // Set after the switch so the title carries the current row's type, even on a recycled
            // holder.
            mSettingsTitle.setTag(R.string.tag_setting_type, type);
            mSettingsTitle.setOnClickListener(parentClickListener);
            mRootView.setEnabled(settings.isEnable());
            mSettingsTitle.setEnabled(settings.isEnable());
            mSettingsValueCheckBox.setEnabled(settings.isEnable());
            mDropDownImage.setEnabled(settings.isEnable());
            mSettingsColorView.setEnabled(settings.isEnable());
        }

        /**
         * Dispatches on the type tag of the tapped view, which is either the control or the title;
         * switching on a null tag would throw NullPointerException.
         */
        View.OnClickListener parentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag(R.string.tag_setting_type);
                switch (tag) {
                    case "COLOR_PICKER": {
                        onColorClick(v);
                        break;
                    }
                    case "CHECK_BOX": {
                        onCheckBoxClick(v);
                        break;
                    }
                    case "SUB_SETTING": {
                        onSubSettingClick(v);
                        break;
                    }
                    case "BUTTON_UPDATE": {
                        onButtonUpdateWeatherClick();
                        break;
                    }
                }
                // Rebinds after each action. The color picker rebinds again when its dialog
                // confirms, because the choice arrives later.
                notifyDataSetChanged();
            }
        };

        private void onColorClick(View v) {
            final ImageView colorView;
            // The color view is either tapped directly or reached through the title's tag.
            if (v instanceof ImageView) {
                colorView = (ImageView) v;
            } else {
                colorView = (ImageView) v.getTag();
            }
            final WatchSetting setting = (WatchSetting) colorView.getTag();
            // The dialog opens on the setting's current int color.
            AmbilWarnaDialog dialog = new AmbilWarnaDialog(mContext,
                    setting.getIntValue(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {}

                @Override
                public void onOk(AmbilWarnaDialog ambilWarnaDialog, int selectedColor) {
                    if (selectedColor == Color.WHITE) {
                        // Pure white is stored as an almost-white value.
                        selectedColor = Color.rgb(255, 255, 254);
                    }
                    setting.setIntValue(selectedColor);
                    // Unlike child options, the picked color is reported under the setting's own
                    // key.
                    mSettingsChangeListener.settingsChange(setting.getKey(), selectedColor);
                    notifyDataSetChanged();
                }
            });
            dialog.show();
        }

        private void onCheckBoxClick(View v) {
            final CompoundButton valueButton;
            if (v instanceof CompoundButton) {
                valueButton = (CompoundButton) v;
            } else {
                valueButton = (CompoundButton) v.getTag();
            }
            WatchSetting setting = (WatchSetting) valueButton.getTag();
            // Flips the stored boolean rather than reading the checkbox, so a title tap toggles it
            // the same way; the new value is reported under the setting's own key.
            setting.setValue(!setting.getValue());
            mSettingsChangeListener.settingsChange(setting.getKey(), setting.getValue());
        }

        private void onSubSettingClick(View v) {
            final ImageView dropDownImageView;
            if (v instanceof ImageView) {
                dropDownImageView = (ImageView) v;
            } else {
                dropDownImageView = (ImageView) v.getTag();
            }
            WatchSetting setting = (WatchSetting) dropDownImageView.getTag();
            // Toggles the expanded flag, then passes the view to the onClick that the holder
            // inherits from ParentViewHolder, which expands or collapses the group.
            setting.setIsChecked(!setting.isChecked());
            onClick(v);
            // The arrow's selected state follows the new flag.
            dropDownImageView.setSelected(setting.isChecked());
        }

        private void initWeatherSettings() {
            // Makes sure the Places client exists and is connecting before the autocomplete
            // adapter below uses it.
            initGoogleApiClient();
            String subString = Pref.getCity(mContext);
            // Shows only the part of the saved city before the first comma, so "Paris,France"
            // becomes "Paris". With no comma, indexOf returns -1, substring throws, and the full
            // saved string stays.
            try {
                subString = subString.substring(0, Pref.getCity(mContext).indexOf(","));
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // The watcher added on an earlier bind would store the shown name as the city.
            mCityTitle.removeTextChangedListener(textWatcher);
            mCityTitle.setText(subString);
            Log.d(TAG, "initWeatherSettings: subString: " + subString);

            // A new autocomplete adapter backed by the shared Places client is attached on every
            // bind.
            mCityTitle.setAdapter(new PlaceAutocompleteAdapter(mContext, mGoogleApiClient, null));
            mCityTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Fills the field with the prediction's full text minus spaces, so "New York,
                    // NY, USA" becomes "NewYork,NY,USA"; the text watcher then saves that value.
                    final AutocompletePrediction item = (AutocompletePrediction) parent.getItemAtPosition(position);
                    CharSequence primaryText = item.getFullText(null);
                    final String result = primaryText.toString().replaceAll(" ","");
                    Log.d(TAG, "onItemClick: result: " + result);
                    mCityTitle.setText(result);
                }
            });
            // Attached after setText and the item listener, so only user edits and picked
            // suggestions reach the preference.
            mCityTitle.addTextChangedListener(textWatcher);
            mCityTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus hides the soft keyboard for this field.
                    if (!hasFocus) {
                        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
        }

        private void onButtonUpdateWeatherClick() {
            // Sends the field's text as shown, not the saved preference; for a city loaded from
            // preferences that is only the part before the comma.
            final String city = mCityTitle.getText().toString();
            mOnClickListener.onClickUpdateWeather(city);
        }

        /**
         * One watcher per holder, so initWeatherSettings can remove and re-add the same instance
         * on each bind.
         */
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saves on every edit with all spaces removed, so "San Jose" is stored as
                // "SanJose".
                Pref.setCity(mContext, editable.toString().replaceAll(" ", ""));
            }
        };

        /**
         * Builds the adapter's Places client on the first bind and connects it. connect() is
         * asynchronous, so the client may not be connected yet when autocomplete first queries it.
         */
        private void initGoogleApiClient() {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                        .addApi(Places.GEO_DATA_API)
                        .build();
            }
            // Runs on every bind of the weather row, not only when the client is first built.
            mGoogleApiClient.connect();
        }

        /**
         * Replaces the background with the round drawable and tints it; iv_round must load as a
         * GradientDrawable, or the cast throws ClassCastException.
         */
        public void setColor(ImageView iv, int color) {
            iv.setBackgroundResource(R.drawable.iv_round);
            GradientDrawable d = (GradientDrawable) iv.getBackground();
            d.setColor(color);
        }
    }
}
