/*
 * Lets the user page through a set of picked images, choose between sending originals or
 * compressed copies, and confirm. init reads the Thumb list from the "arrayClick" extra and loads
 * a bitmap per entry, compressing large files into the cache directory through zoom and recording
 * the file to send in cachePath. Each bitmap is wrapped in a PhotoView page for the ViewPager. The
 * send button returns the same list and the isThumb flag with RESULT_OK, while back just finishes.
 * init measures the screen before any zoom call, because zoom uses that size as the maximum output
 * size.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.bean.Thumb;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.util.BitmapUtils;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.ImageCompress;
import com.king.photo.zoom.PhotoView;
import com.king.photo.zoom.ViewPagerFixed;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 预览图片的Activity
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_back;
    private TextView tv_send;
    private CheckBox cb_isthumb;
    private Intent intent;

    private Point screenSize;
    /**
     * Screen width and height, filled only on API levels below 15; newer levels use screenSize
     * instead.
     */
    private int x, y;

    private ViewPagerFixed pager;
    // 当前预览的图片下标
    private int location = 0;
    // 预览图片列表
    private ArrayList<View> listViews = null;

    /**
     * Images passed in by the caller. init fills each entry's cachePath, and the same list is sent
     * back on confirm.
     */
    private ArrayList<Thumb> arrayClick;

    // 是否以缩略图发送（未勾选原图）
    private boolean isThumb = true;

    RelativeLayout photo_relativeLayout;
    private MyPageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, which is why the title is
        // hidden on the line above.
        setContentView(R.layout.plugin_camera_gallery);
        // 初始化控件
        initView();
        init();
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        pager = (ViewPagerFixed) findViewById(R.id.gallery01);
        tv_send = (TextView) findViewById(R.id.tv_send);
        cb_isthumb = (CheckBox) findViewById(R.id.cb_isthumb);

        pager.setOnPageChangeListener(pageChangeListener);

        btn_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);

        cb_isthumb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Checking the box means sending originals, so isThumb is its inverse.
                if (isChecked) {
                    isThumb = false;
                } else {
                    isThumb = true;
                }
            }
        });
    }

    private void init() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Display display = getWindowManager().getDefaultDisplay();
        // Below API 15 the size goes into x and y through getWidth and getHeight; otherwise it
        // goes into screenSize through getSize. zoom repeats the same check, so it reads whichever
        // fields were set here.
        if (currentapiVersion < 15) {
            x = display.getWidth();
            y = display.getHeight();
        } else {
            screenSize = new Point();
            display.getSize(screenSize);
        }

        intent = getIntent();
        // 获取图片列表
        arrayClick = (ArrayList<Thumb>) intent
                .getSerializableExtra("arrayClick");
        // One page is added per entry even when the file is missing (bitmap null), so page i
        // always matches arrayClick entry i.
        if (arrayClick != null) {
            for (int i = 0; i < arrayClick.size(); i++) {
                try {
                    Bitmap bit = null;
                    String path = arrayClick.get(i).path;
                    File file = new File(path);
                    if (file.exists()) {
                        // 大于500K的压缩后写入缓存
                        if (file.length() / 1024 > 500) {
                            StringBuilder builder = new StringBuilder(
                                    GlobalVar.LTOOLS_CACHE_DIR);
                            // A fresh GUID name per image keeps each compressed copy in its own
                            // cache file.
                            builder.append(GUIDCreator.generate()).append(".jpg");
                            String strPath = builder.toString();
                            arrayClick.get(i).cachePath = strPath;
                            // zoom writes the compressed image to strPath and returns the
                            // cacheManager key of the compressed bitmap, which is looked up here
                            // for display.
                            bit = GlobalVar.cacheManager.getBitmap(zoom(path,
                                    strPath));
                        } else if (file.length() / 1024 > 100) {// 图片大于100K，源文件
                            // Mid-sized files are sent as they are, so cachePath is the original
                            // path.
                            arrayClick.get(i).cachePath = path;

                            bit = BitmapUtils.decodeFile(file.getPath(), null);
                        } else {// 图片小于100K，从cacheManager获取
                            // Small images first try the bitmap cached under the Thumb's key and
                            // decode the file only if none is found. cachePath is left unchanged
                            // here.
                            bit = GlobalVar.cacheManager
                                    .getBitmap(arrayClick.get(i).key);
                            if (bit == null) {
                                bit = BitmapUtils.decodeFile(file.getPath(), null);
                            }
                        }

                    }

                    initListViews(bit);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // An unreadable image still gets a blank page, which keeps page indexes
                    // aligned with the list.
                    initListViews(null);
                }
            }
        }
        // The label shows how many images will be sent, e.g. 发送(3) for three entries, or 0 when
        // there is no list.
        tv_send.setText("发送" + "(" + (arrayClick == null ? 0 : arrayClick.size()) + ")");

        adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);
        pager.setPageMargin(getResources().getDimensionPixelOffset(
                R.dimen.ui_10_dip));
        // Opens on the page given by the ID extra, defaulting to the first.
        pager.setCurrentItem(intent.getIntExtra("ID", 0));
    }

    /**
     * Compresses the image at path to fit the screen, saves it to cachePath through
     * ChatActivity.saveBitmap, and returns the cacheManager key of the compressed bitmap. init
     * calls it only for files over 500 KB.
     */
    private String zoom(String path, String cachePath) {

        File file = new File(path);

        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
        options.path = path;
        // 按文件大小设置压缩质量
        if (file.length() / 1024 / 1024 > 2) {
            options.quality = 5;
        } else if (file.length() / 1024 / 1024 > 1) {
            options.quality = 10;
        } else if (file.length() / 1024 > 500) {
            options.quality = 20;
        }

        if (Build.VERSION.SDK_INT < 15) {
            options.maxHeight = y;
            options.maxWidth = x;
        } else {
            options.maxHeight = screenSize.y;
            options.maxWidth = screenSize.x;
        }
        File fileCache = new File(cachePath);
        // Creates the cache directory if needed and deletes any existing file at the target path
        // before writing.
        fileCache.getParentFile().mkdirs();
        if (fileCache.exists()) {
            fileCache.delete();
        }
        ImageCompress bitmapUtil = new ImageCompress();
        Bitmap bit = bitmapUtil.compressFromUri(this, options);
        if (bit == null) {
            toastMsg("图片格式异常");
            finish();
            overridePendingTransition(R.anim.back_left_in,
                    R.anim.back_right_out);
        }
        // The compressed bitmap is stored in cacheManager and read back by key to write the cache
        // file.
        String key = GlobalVar.cacheManager.addLocalBitmap(bit);
        ChatActivity.saveBitmap(GlobalVar.cacheManager.getBitmap(key), null, 100,
                cachePath);

        return key;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
        case R.id.btn_back:
            finish();
            overridePendingTransition(R.anim.back_left_in,
                    R.anim.back_right_out);
            break;
        // 确认发送
        case R.id.tv_send:
            // Returns the list, whose cachePath values now name the files to send, together with
            // isThumb.
            Intent intent = new Intent();
            intent.putExtra("isThumb", isThumb);
            intent.putExtra("arrayClick", arrayClick);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.back_left_in,
                    R.anim.back_right_out);
            break;
        default:
            break;
        }
    }

    /**
     * Appends one full-screen, black-background, zoomable page; a null bitmap gives an empty page.
     * The list is created on first use, so it stays null when there are no images.
     */
    private void initListViews(Bitmap bm) {
        if (listViews == null)
            listViews = new ArrayList<View>();
        PhotoView img = new PhotoView(this);// 构造PhotoView对象
        img.setBackgroundColor(0xff000000);
        img.setImageBitmap(bm);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        listViews.add(img);// 添加view
    }

    // 页面改变的监听器
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // 当滑动状态改变时调用
        @Override
        public void onPageScrollStateChanged(int arg0) {}

        // 当前页面被滑动时调用
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        // 当页面发生改变时调用
        @Override
        public void onPageSelected(int arg0) {
            // 保存当前页面
            location = arg0;
        }
    };

    // 自定义适配器
    class MyPageAdapter extends PagerAdapter {
        private ArrayList<View> listViews;// content
        private int size;// page 大小

        public MyPageAdapter(ArrayList<View> listViews) {// 构造函数
            // 初始化viewpager的时候给的一个页面
            this.listViews = listViews;
            // size is fixed when the list is set, so after the list changes setListViews must be
            // called again for getCount to match it.
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {// 自己写的一个方法用来添加数据
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        @Override
        public int getCount() {// 返回数量
            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged
            // instead of keeping existing ones.
            return POSITION_NONE; // 实现viewpager中数据重新加载。
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {// 销毁view对象
            ((ViewPagerFixed) arg0).removeView(listViews.get(arg1 % size));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {// 返回view对象
            // Adds the page view at index 0 of the pager. An exception from addView is ignored,
            // and the view is still returned as the page key. Because getCount equals size,
            // position modulo size is the position itself.
            try {
                ((ViewPagerFixed) arg0).addView(listViews.get(arg1 % size), 0);
            } catch (Exception ex) {
            }
            return listViews.get(arg1 % size);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page key is the view itself, so a view belongs to a page only when they are the
            // same object.
            return arg0 == arg1;
        }
    }
}
