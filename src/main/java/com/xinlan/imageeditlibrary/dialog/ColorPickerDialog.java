/*
 * Shows a modal colour picker with one seek bar per red, green and blue channel. The constructor
 * stores the starting channels, and onCreate inflates a layout chosen by API level, then pushes
 * those channels into the bars, a colour swatch and a read-only hex field. Each bar change updates
 * its channel, moves that bar's tooltip over its thumb, and rebuilds the swatch and hex text from
 * all three channels. onWindowFocusChanged places the tooltips once the bars have thumb bounds,
 * and getColor packs the current channels. Every view reference is assigned in onCreate, so the
 * callbacks depend on onCreate having run first.
 */
package com.xinlan.imageeditlibrary.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xinlan.imageeditlibrary.R;

public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public Activity activity;
    SeekBar redSeekBar;
    SeekBar greenSeekBar;
    SeekBar blueSeekBar;
    TextView redToolTip, greenToolTip, blueToolTip;
    EditText hexEdit;
    View colorView;

    /**
     * Channel values, each kept in 0..255. They are set by the constructor and by
     * onProgressChanged, and read by getColor and the display code.
     */
    private int red;
    private int green;
    private int blue;
    /**
     * Shared scratch value holding the thumb bounds of whichever bar was read last. It is only
     * assigned on API 16 and later, because SeekBar.getThumb needs that level.
     */
    Rect thumbBounds;
    /**
     * The red bar's left padding, used as the x offset for the tooltips. Thumb bounds are measured
     * from inside the padding, so adding the padding gives a position in the bar's own
     * coordinates.
     */
    int thumbPaddingLeft;

    public ColorPickerDialog(Activity activity, int r, int g, int b) {
        super(activity);
        this.activity = activity;

        // An out-of-range value becomes 0 rather than the nearest bound. For example, 300 and -5
        // both start that channel at 0.
        if (r >= 0 && r <= 255)
            this.red = r;
        else
            this.red = 0;

        if (g >= 0 && g <= 255)
            this.green = g;
        else
            this.green = 0;

        if (b >= 0 && b <= 255)
            this.blue = b;
        else
            this.blue = 0;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // API 21 and later get the newer layout. Older devices get the alternate layout.
        if (Build.VERSION.SDK_INT >= 21)
            setContentView(R.layout.materialcolorpicker__layout_color_picker);
        else
            setContentView(R.layout.materialcolorpicker__layout_color_picker_old_android);
        // The bars fill the dialog's width, so the window takes the screen's width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        colorView = findViewById(R.id.colorView);
        redSeekBar = (SeekBar) findViewById(R.id.redSeekBar);
        greenSeekBar = (SeekBar) findViewById(R.id.greenSeekBar);
        blueSeekBar = (SeekBar) findViewById(R.id.blueSeekBar);
        thumbPaddingLeft = redSeekBar.getPaddingLeft();

        redToolTip = (TextView) findViewById(R.id.redToolTip);
        greenToolTip = (TextView) findViewById(R.id.greenToolTip);
        blueToolTip = (TextView) findViewById(R.id.blueToolTip);
        hexEdit = (EditText) findViewById(R.id.codHex);


        // The listeners are attached before the setProgress calls below. Any of those calls that
        // changes a bar's value fires onProgressChanged, which uses the tooltips, swatch and hex
        // field looked up above.
        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar.setOnSeekBarChangeListener(this);


        redSeekBar.setProgress(this.red);
        greenSeekBar.setProgress(this.green);
        blueSeekBar.setProgress(this.blue);
        colorView.setBackgroundColor(Color.rgb(this.red, this.green, this.blue));
        // Each channel becomes two lowercase hex digits. For example, (255, 128, 0) gives
        // "#ff8000".
        hexEdit.setText(String.format("#%02x%02x%02x", this.red, this.green, this.blue));
        // The hex field only displays the colour; it takes no typed input.
        hexEdit.setEnabled(false);
    }


    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Reads the red thumb's current bounds so its tooltip can sit above it. The green and blue
        // blocks below repeat this for their own bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            thumbBounds = redSeekBar.getThumb().getBounds();
        }

        redToolTip.setX(thumbPaddingLeft + thumbBounds.left);
        // Leading spaces make every value three characters wide: 7 becomes "  7", 42 becomes " 42"
        // and 255 stays "255".
        if (this.red < 10)
            redToolTip.setText("  " + this.red);
        else {
            if (this.red < 100)
                redToolTip.setText(" " + this.red);
            else
                redToolTip.setText("" + this.red);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            thumbBounds = greenSeekBar.getThumb().getBounds();
        }
        greenToolTip.setX(thumbPaddingLeft + thumbBounds.left);
        if (this.green < 10)
            greenToolTip.setText("  " + this.green);
        else {
            if (this.green < 100)
                greenToolTip.setText(" " + this.green);
            else
                greenToolTip.setText("" + this.green);
        }


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            thumbBounds = blueSeekBar.getThumb().getBounds();
        }
        blueToolTip.setX(thumbPaddingLeft + thumbBounds.left);
        if (this.blue < 10)
            blueToolTip.setText("  " + this.blue);
        else {
            if (this.blue < 100)
                blueToolTip.setText(" " + this.blue);
            else
                blueToolTip.setText("" + this.blue);
        }

    }


    @SuppressLint("NewApi")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // One listener serves all three bars, so the bar's view id decides which channel and
        // tooltip to update.
        if (seekBar.getId() == R.id.redSeekBar) {
            this.red = progress;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                thumbBounds = seekBar.getThumb().getBounds();
            }

            redToolTip.setX(thumbPaddingLeft + thumbBounds.left);
            if (progress < 10)
                redToolTip.setText("  " + this.red);
            else {
                if (progress < 100)
                    redToolTip.setText(" " + this.red);
                else
                    redToolTip.setText("" + this.red);
            }
        } else if (seekBar.getId() == R.id.greenSeekBar) {
            this.green = progress;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                thumbBounds = seekBar.getThumb().getBounds();
            }
            greenToolTip.setX(seekBar.getPaddingLeft() + thumbBounds.left);
            if (progress < 10)
                greenToolTip.setText("  " + this.green);
            else {
                if (progress < 100)
                    greenToolTip.setText(" " + this.green);
                else
                    greenToolTip.setText("" + this.green);
            }
        } else if (seekBar.getId() == R.id.blueSeekBar) {
            this.blue = progress;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                thumbBounds = seekBar.getThumb().getBounds();
            }
            blueToolTip.setX(thumbPaddingLeft + thumbBounds.left);
            if (progress < 10)
                blueToolTip.setText("  " + this.blue);
            else {
                if (progress < 100)
                    blueToolTip.setText(" " + this.blue);
                else
                    blueToolTip.setText("" + this.blue);
            }
        }
        // Runs after whichever branch was taken, so the swatch and hex text always reflect all
        // three current channels.
        colorView.setBackgroundColor(Color.rgb(this.red, this.green, this.blue));
        hexEdit.setText(String.format("#%02x%02x%02x", this.red, this.green, this.blue));
    }

    /**
     * The two tracking callbacks are required by OnSeekBarChangeListener and do nothing here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Returns an opaque ARGB int whose alpha is always 0xFF. For example, red 255, green 0, blue 0
     * gives 0xFFFF0000.
     */
    public int getColor() {
        return Color.rgb(red, green, blue);
    }

}
