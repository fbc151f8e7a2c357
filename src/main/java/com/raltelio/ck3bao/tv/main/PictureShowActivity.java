/*
 * Shows the images that FileOperate lists from UtilConstants.SAVE_FILE_DIRECTORY as a full-screen
 * slide show, and keeps the screen on while it runs.
 */
package com.raltelio.ck3bao.tv.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.raltelio.ck3bao.tv.R;
import com.raltelio.ck3bao.tv.util.FileOperate;
import com.raltelio.ck3bao.tv.util.SlideShowView;
import com.raltelio.ck3bao.tv.util.UtilConstants;

import java.util.List;

public class PictureShowActivity extends Activity{

    
    private SlideShowView mSlideShowView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//应用运行时，保持屏幕高亮，不锁屏  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_show_picture);
        mSlideShowView = (SlideShowView)findViewById(R.id.slideshowView);
        List<String> filePaths = FileOperate.getImageFileList(UtilConstants.SAVE_FILE_DIRECTORY);
        // A null list leaves the slide show view without any images.
        if(filePaths != null){
            mSlideShowView.setImageUris(filePaths);
        }
    }
    
}
