/*
 * Activity that lists images found by ImageRepository in a two-column grid and hosts the
 * single-image viewer. onCreate loads the list once, hands that same list to GalleryAdapter, and
 * shows an empty-folder message instead of the grid when nothing is found. Tiles call showFragment
 * to put an ImageViewFragment into the frame container on the back stack; after deleting a file,
 * the viewer calls removeItem and then onBackPressed to return. An interstitial ad is created and
 * starts loading at startup.
 */
package com.teltetia.style.stickers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class myGallery extends AppCompatActivity {

    private ImageRepository mediaFinder;
    /**
     * This is the same list instance the adapter displays, and removeItem edits it in place.
     */
    private List<TextHolder> mediaItems;
    RecyclerView albumList;
    public InterstitialAd interstitialAd;
    int columnCount = 2;
    private GalleryAdapter adapter;
    private ImageView backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galleryclass);
        initAds();
        albumList = (RecyclerView) findViewById(R.id.album_list);

        backButton = (ImageView) findViewById(R.id.back);
        mediaItems = new ArrayList<TextHolder>();
        mediaFinder = new ImageRepository(this);
        mediaItems = mediaFinder.loadImages();


        Log.d("VideoList", "Count:" + mediaItems.size());

        // Fixed size tells the RecyclerView that changes to its items do not change its own size.
        albumList.setHasFixedSize(true);
        albumList.setLayoutManager(new GridLayoutManager(albumList.getContext()
                , columnCount, GridLayoutManager.VERTICAL
                , false));
        adapter = new GalleryAdapter(mediaItems,this,true,false);
        albumList.setAdapter(adapter);
        TextView emptyDir = (TextView) findViewById(R.id.directory_empty);

        // The empty check is made only here, at creation.
        if (mediaItems.size() == 0) {
            emptyDir.setVisibility(View.VISIBLE);
            albumList.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With an empty back stack the activity handles back in the usual way; otherwise the
        // viewer fragment is popped instead.
        if (fm.getBackStackEntryCount() > 0) {
            if (popFragmentBackStack(fm))
               return;
        } else
            super.onBackPressed();
    }

    // Pops this manager's back stack, or else tries the child managers of its visible fragments.
    private boolean popFragmentBackStack(FragmentManager fm) {
        if (fm != null) {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                Fragment f = fm.getFragments().get(
                        this.getSupportFragmentManager().getBackStackEntryCount() - 1);
                f.onResume();
                return true;
            } else {
                List<Fragment> fs = fm.getFragments();
                if (fs != null && fs.size() > 0) {
                    for (Fragment f : fs) {
                        // Recurses into the child managers of visible fragments, and the first one
                        // that pops ends the search.
                        if ((f != null) && (f.isVisible()) && (popFragmentBackStack(f.getChildFragmentManager()))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void showFragment(Fragment f) {
        Log.i("Fragment", "fragments");
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever is in the frame, and addToBackStack(null) lets the back key
        // undo it.
        mFragmentTransaction.replace(R.id.frame, f, "fragment_screen");
        mFragmentTransaction.addToBackStack(null);
        // After the state is saved, commit() would throw, so the transaction allows state loss.
        if (!getSupportFragmentManager().isStateSaved()) {
            mFragmentTransaction.commit();
        } else {
            mFragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void removeItem(int position){
        // position must be a valid index into mediaItems, or remove throws
        // IndexOutOfBoundsException; notifyDataSetChanged then rebinds the visible tiles with
        // their new positions.
        mediaItems.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the interstitial with the ad unit from AppConstants and starts loading it right
     * away; onAdLoaded only calls super.
     */
    public void initAds(){
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConstants.adUnitId);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        loadAdRequest();
    }

    public void loadAdRequest(){
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load the ad

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Takes a View so that a layout can name it as an onClick handler; it does the same as the
     * back key.
     */
    public void backPress(View v){
        onBackPressed();
    }
}
