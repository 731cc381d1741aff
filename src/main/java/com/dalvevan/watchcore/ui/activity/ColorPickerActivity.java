/*
 * Runs a fixed chain: onCreate sets up the list and opens the system image picker,
 * onActivityResult hands the chosen Uri to BitmapFromUriTask, and the bitmap listener builds one
 * row per palette swatch. A tap on a row returns that colour. A cancelled pick or a task error
 * finishes the screen without RESULT_OK.
 */
package com.dalvevan.watchcore.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.dalvevan.watchcore.R;
import com.dalvevan.watchcore.model.ColorPickerModel;
import com.dalvevan.watchcore.ui.adapters.ColorPickerAdapter;
import com.dalvevan.watchcore.utils.BitmapFromUriTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a custom colour from a photo: asks for an image, lists the swatches of its palette and
 * returns the tapped colour as EXTRA_COLOR. Cancelling returns no result.
 */
public class ColorPickerActivity extends AppCompatActivity {

    public static final String EXTRA_COLOR = "EXTRA_COLOR";
    /**
     * This code matches the picker's answer in onActivityResult, and results with any other code
     * are ignored.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    private ColorPickerAdapter mColorPickerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);

        mColorPickerAdapter = new ColorPickerAdapter(this);
        mColorPickerAdapter.setOnColorClickListener(new ColorPickerAdapter.OnColorClickListener() {
            @Override
            public void onColorClicked(int color) {
                // The colour is the swatch's int colour passed back by the adapter, and finish
                // delivers it to the caller.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_COLOR, color));
                finish();
            }
        });
        RecyclerView colorList = (RecyclerView) findViewById(R.id.rvColors_activity_color_picker);
        colorList.setLayoutManager(new LinearLayoutManager(this));
        colorList.setAdapter(mColorPickerAdapter);

        // The picker is launched only on first creation, so a recreated activity, after rotation
        // for example, does not open it a second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE) {
            // A cancel, or a result with no Uri, ends the screen with no result set.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                BitmapFromUriTask bitmapFromUriTask = new BitmapFromUriTask(this);
                bitmapFromUriTask.setListener(mOnBitmapCreatedListener);
                bitmapFromUriTask.execute(data.getData());
            } else {
                finish();
            }
        }
    }

    /**
     * A field initializer runs before onCreate, so this listener exists before any task is
     * started.
     */
    private BitmapFromUriTask.OnBitmapCreatedListener mOnBitmapCreatedListener = new BitmapFromUriTask.OnBitmapCreatedListener() {
        @Override
        public void onBitmapCreated(Bitmap result) {
            if (result != null) {
                List<ColorPickerModel> colors = new ArrayList<>();
                // Palette generation runs synchronously on the calling thread. The number of rows
                // depends on the image, and an image with no swatches gives an empty list.
                for (Palette.Swatch swatch : Palette.from(result).generate().getSwatches()) {
                    ColorPickerModel colorPickerModel = new ColorPickerModel();
                    colorPickerModel.setSwatch(swatch);
                    colors.add(colorPickerModel);
                }
                // The adapter's list is replaced with the new rows.
                mColorPickerAdapter.setPaletteModelList(colors);
            }
        }

        @Override
        public void onError(final String message) {
            // called on the task's worker thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ColorPickerActivity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    };
}
