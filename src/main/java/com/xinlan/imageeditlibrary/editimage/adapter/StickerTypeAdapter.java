/*
 * Shows a fixed row of sticker categories and, on a tap, passes the chosen category's assets
 * folder to StickerFragment.addSticker. The three static arrays are read at the same position, so
 * each index pairs an icon, an assets folder and a label. The folder travels as the label's tag to
 * the shared click listener.
 */
package com.xinlan.imageeditlibrary.editimage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.StickerFragment;

public class StickerTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * All three arrays must keep the same length and order. getItemCount uses typeNames.length, so
     * a shorter icon or tag array would throw ArrayIndexOutOfBoundsException in onBindViewHolder.
     */
    public static final int[] typeIcons = new int[]{ R.drawable.eyes, R.drawable.nose, R.drawable.lips, R.drawable.facepaint, R.drawable.lens, R.drawable.horn, R.drawable.facemask};
    public static final String[] typeTags = new String[]{ "stickers/hairstyles", "stickers/hats", "stickers/eyeglasses", "stickers/chains", "stickers/trap", "stickers/goldteeth", "stickers/thuglife"};
    public static final String[] typeNames = new String[]{ "Hairstyles", "Hats", "Eyeglasses", "Chains", "Trap", "Gold Teeth", "Thug Life"};

    private StickerFragment callback;
    private TypeClickListener clickListener = new TypeClickListener();

    public StickerTypeAdapter(StickerFragment callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from( parent.getContext() )
                .inflate(R.layout.view_sticker_type_item, parent, false);
        return new TypeHolder( v );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TypeHolder ty = (TypeHolder) holder;
        ty.icon.setImageResource(typeIcons[position]);
        String name = typeNames[position];
        ty.label.setText(name);
        // The tag and the listener are attached to the label view only. For example, position 1
        // shows "Hats", uses the nose icon and tags "stickers/hats".
        ty.label.setTag(typeTags[position]);
        ty.label.setOnClickListener( clickListener );
    }


    @Override
    public int getItemCount() {
        return typeNames.length;
    }

    public class TypeHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView label;

        public TypeHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            label = (TextView) itemView.findViewById(R.id.text);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    private final class TypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Reads back the folder set by onBindViewHolder, so the listener keeps no state of its
            // own.
            String path = (String)view.getTag();
            System.out.println("Makeup " + path);
            callback.addSticker(path);
        }
    }
}
