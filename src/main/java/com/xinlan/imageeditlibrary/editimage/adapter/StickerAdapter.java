package com.xinlan.imageeditlibrary.editimage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.StickerFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Caches decoded thumbnails in memory and shows a placeholder drawable while each one loads.
     */
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.yd_image_tx)
            .build();

    private StickerFragment callback;
    /**
     * One listener instance serves every row, and each row's path comes from the view tag, not
     * from the listener.
     */
    private StickerClickListener clickListener = new StickerClickListener();
    private List<String> paths =new ArrayList<>();

    public StickerAdapter(StickerFragment callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from( parent.getContext() )
                .inflate(R.layout.view_sticker_item, parent, false);
        return new StickerHolder( v );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerHolder st = (StickerHolder) holder;
        String path = paths.get(position);
        System.out.println("Makeup" + path);
        ImageLoader.getInstance().displayImage("assets://" + path, st.image,
                displayOptions);
        st.image.setTag(path);
        st.image.setOnClickListener( clickListener );
    }

    public void loadStickers(String path){
        this.paths.clear();

        // On an IOException the list stays empty, because it was cleared first, and the adapter is
        // still refreshed. For example, the path "stickers/hats" with an entry "a.png" yields
        // "stickers/hats/a.png".
        try {
            String[] content = callback.getActivity().getAssets().list(path);
            for(String s : content){
                this.paths.add(path+ File.separator +  s);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class StickerHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public StickerHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
        }
    }


    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    private final class StickerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String path = (String)view.getTag();
            callback.showStickerMenu(path, view);
        }
    }
}
