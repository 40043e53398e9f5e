/*
 * Lets the user type text that TextStickerView draws live over the picture, and recolour it
 * through ColorPickerDialog. onShow makes the overlay visible and ties apply to page 5. applyText
 * runs DrawTextTask, which draws the overlay's text onto a copy of mainBitmap off the main thread,
 * using BaseSaveTask's inverted view matrix. It then clears the input and makes the copy the
 * picture. Back hides the overlay and returns to the main menu without drawing.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.dialog.ColorPickerDialog;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.drawing.BaseSaveTask;
import com.xinlan.imageeditlibrary.editimage.view.TextStickerView;

/**
 * Text panel: the typed text shows over the picture in the colour picked in ColorPickerDialog;
 * apply draws it into the picture.
 */
public class TextFragment extends BaseEditFragment {
    private View rootView;
    private EditText textInput;
    private TextStickerView textStickerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_image_text, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The overlay belongs to the activity and is fetched once here, so onShow and the text
        // watcher depend on this having run first.
        textStickerView = activity.textStickerView;
        textInput = (EditText) rootView.findViewById(R.id.text_input);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors every edit into the overlay, including the clearing after apply, so
                // emptying the input also empties the drawn text.
                textStickerView.setText(s.toString());
            }
        });
        rootView.findViewById(R.id.text_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickColor();
            }
        });
        rootView.findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textStickerView.setVisibility(View.GONE);
                backToMain();
            }
        });
    }

    @Override
    public void onShow() {
        showTool(5);
        textStickerView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the colour picker at the text's colour; the text takes the picked colour when it closes.
     */
    private void pickColor() {
        int color = textStickerView.getTextColor();
        final ColorPickerDialog dialog = new ColorPickerDialog(activity,
                Color.red(color), Color.green(color), Color.blue(color));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Runs on any dismissal, so closing the picker without choosing still applies
                // whatever colour it holds.
                textStickerView.setTextColor(dialog.getColor());
            }
        });
        dialog.show();
    }


    /**
     * Draws the text into the picture; an empty text draws nothing.
     */
    public void applyText() {
        // Checks the input rather than the overlay; the two match because the watcher copies each
        // change.
        if (TextUtils.isEmpty(textInput.getText())) {
            return;
        }
        new DrawTextTask(activity).execute(EditImageActivity.mainBitmap);
    }

    private final class DrawTextTask extends BaseSaveTask {

        DrawTextTask(EditImageActivity activity) {
            super(activity);
        }

        @Override
        public void drawStickers(Canvas canvas, Matrix viewToImage) {
            // Maps view coordinates to picture pixels: with the picture shown at half scale and no
            // offset, text drawn at view point (100, 50) lands at (200, 100) in the bitmap.
            canvas.concat(viewToImage);
            textStickerView.drawText(canvas);
        }

        @Override
        public void onMergeResult(Bitmap result) {
            // The text is in the picture now, so the view no longer shows it.
            textInput.setText("");
            activity.replaceBitmap(result);
        }
    }
}
