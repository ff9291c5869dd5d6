/*
 * Full-screen image viewer that pages through the image paths passed in the "images" extra and
 * opens on the "position" extra. One zoomable PhotoView is built per path before the adapter is
 * set. The anonymous PagerAdapter only attaches and detaches those prebuilt views and never
 * creates new ones. Tapping on or outside a photo closes the screen.
 */
package com.calvotec.xinego.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.util.Util;
import com.calvotec.xinego.view.PhotoViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageShowActivity extends BaseActivity {
    PhotoViewPager imageshow_viewpager;
    /**
     * Built once in onCreate, one per image; the pager adapter reads from it by index.
     */
    ArrayList<PhotoView> photoViews = new ArrayList<PhotoView>();
    ArrayList<String> images;
    private int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageshow);
        imageshow_viewpager = (PhotoViewPager) findViewById(R.id.imageshow_viewpager);
        images = getIntent().getStringArrayListExtra("images");
        position = getIntent().getIntExtra("position", 0);
        // With no images extra the list stays empty, the adapter reports zero pages and the pager
        // shows nothing.
        if (images != null) {
            for (String image : images) {
                PhotoView photoView = new PhotoView(this);
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        // 图片被单击
                        finish();//关闭当前界面
                    }

                    public void onOutsidePhotoTap() {
                        // 照片以外的区域被单击
                        finish();//关闭当前界面
                    }

                });
                // Each path is turned into a full URL by Util.getImageUrl and loaded
                // asynchronously into its PhotoView.
                ImageLoader.getInstance().displayImage(Util.getImageUrl(image), photoView);
                photoViews.add(photoView);
            }
        }
        imageshow_viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photoViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(photoViews.get(position));
                return photoViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(photoViews.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }


        });
        // Called after setAdapter so the pager has pages to move to; the start index defaults to
        // 0.
        imageshow_viewpager.setCurrentItem(position);
    }
}
