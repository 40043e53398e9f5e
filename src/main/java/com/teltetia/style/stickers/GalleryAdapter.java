/*
 * Shows a list of TextHolder image records as a grid of tiles and opens a full-screen viewer when
 * one is tapped. Binding takes the tile's name from the fourth text and the file path from the
 * third, loads the image through Glide and plays a grow-in animation. A tap looks up the record at
 * the holder's current adapter position and asks the hosting myGallery activity to show an
 * ImageViewFragment for it, so the context given to the adapter must be a myGallery.
 */
package com.teltetia.style.stickers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the caller's own list, not a copy: myGallery removes entries from this same list and
     * then notifies the adapter.
     */
    private List<TextHolder> items;
    String title;
    Context context;
    /**
     * One Bundle that is handed to every view holder on bind.
     */
    Bundle extras=new Bundle();




    /**
     * Only the list and the context are kept; the context is later cast to myGallery when a tile
     * is tapped.
     */
    public GalleryAdapter(List<TextHolder> items, Context context,
                                  boolean includeRandomFolder, boolean hideCameraAndScreenShotsFolder) {
        this.items = items;
        this.context = context;
    }

    /**
     * Declared as an inner, non-static class so that it can call the adapter's getItem.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView nameView, detailsView;
        protected Bundle extras;
        protected int position;
        protected Context context;
        protected String imagePath;


        public AlbumViewHolder(View view) {
            super(view);
            nameView=(TextView)view.findViewById(R.id.media_name);
            imageView=(ImageView)view.findViewById(R.id.media_img_bck);
            detailsView=(TextView)view.findViewById(R.id.media_details);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time rather than bind time, so it reflects the
                    // list as it is now.
                    openImage(getAdapterPosition());
                }
            });
        }
        /**
         * The keys image_path and image_position are read back in ImageViewFragment.onCreateView,
         * and the position later goes to myGallery.removeItem after a delete.
         */
        public void openImage(int position) {
            String imagePath = getItem(position).getThirdText();

            Fragment fm=new ImageViewFragment ();

            Bundle bundle = new Bundle();

            bundle.putString("image_path",imagePath);
            bundle.putInt("image_position",position);

            fm.setArguments(bundle);
            ((myGallery)context).showFragment(fm);
        }

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.album_items, viewGroup, false);
        RecyclerView.ViewHolder vh = new AlbumViewHolder(v);

        v.setTag(vh);

        return vh;}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextHolder item = getItem(position);

        title=item.getFourthText();
        // Names longer than 25 characters are cut to their first 25 plus "..", so a 30-character
        // name shows as 27 characters.
        if(title.length()>25) {
            ((AlbumViewHolder) viewHolder).nameView.setText(title.substring(0,25)+"..");
        }else {
            ((AlbumViewHolder) viewHolder).nameView.setText(title);
        }
        AlbumViewHolder albViewHolder = (AlbumViewHolder) viewHolder;
        // Reset the recycled view to grey first, so that a previous tile's image does not show
        // while Glide loads the new one.
        albViewHolder.imageView.setImageResource(R.color.grey);
        albViewHolder.imagePath=item.getThirdText();
        albViewHolder.context=context;
        albViewHolder.extras=extras;
        albViewHolder.position=position;
        // Loads straight from the file path, centre-cropped to fill the tile, with a grey
        // placeholder and a cross-fade when the image arrives.
        Glide.with(context).load(item.getThirdText()).centerCrop().placeholder(R.color.grey).crossFade().into(albViewHolder.imageView);
        playScaleAnimation(albViewHolder.imageView);

    }


    private void playScaleAnimation(View view) {
        // Scales from 0 to full size on both axes around the view's own centre (pivot 0.5, 0.5)
        // over one second, and runs on every bind, including rebinds while scrolling.
        Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(1000);
        view.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    protected TextHolder getItem(int position) {
        return items.get(position);
    }




}
