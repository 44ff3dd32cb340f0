/*
 * Lets a user write a post of text, a few photos or one recorded video, then queues it in
 * UploadManager's state list and closes. onCreate sends users with no bound invitation code
 * elsewhere. Otherwise bindViews wires the views and initData sets up the screen from the
 * "PublishDynamic" extra: a plain post, a post prefilled with a topic, upload-only mode, or
 * editing a queued state picked by index. Camera, album and video results arrive in
 * onActivityResult, which fills pathList or the video fields and sets postType. The publish click
 * reads postType to build a PublishStateBean. Camera and video actions first pass a permission
 * check, and its request code (3 or 2) lets onRequestPermissionsResult resume the same action.
 */
package com.alvetix.rbwdjdo.module.dynamic.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.module.base.activity.RecordVideoActivity;
import com.alvetix.rbwdjdo.module.base.photoselector.ui.PhotoSelectorActivity;
import com.alvetix.rbwdjdo.module.dynamic.adapter.PicGridAdapter;
import com.alvetix.rbwdjdo.module.dynamic.bean.MultiPictureBean;
import com.alvetix.rbwdjdo.module.dynamic.bean.PublishImgFileBean;
import com.alvetix.rbwdjdo.module.dynamic.bean.PublishStateBean;
import com.alvetix.rbwdjdo.module.dynamic.upload.UploadManager;
import com.alvetix.rbwdjdo.module.dynamic.view.PicOptionsDialog;
import com.alvetix.rbwdjdo.module.user.activity.BindInvitationCodeActivity;
import com.alvetix.rbwdjdo.module.user.view.MediaChooserDialog;
import com.alvetix.rbwdjdo.utils.MyApplication;
import com.alvetix.rbwdjdo.utils.LogUtils;
import frame.image.ImageLoader;

import frame.image.ImageUtils;
import frame.listener.DebouncedClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 发布动态
 */
public class PublishDynamicActivity extends DynamicShowStateActivity {
    //用户自定义话题
    private List<String> topics = new ArrayList<String>();
    //选择的图片的路径
    private LinkedList<String> pathList = new LinkedList<String>();
    //准备上传的图片bean
    private List<PublishImgFileBean> imageBeans = new ArrayList<PublishImgFileBean>();
    /*动态类型: "VideoAndPhoto"->发布视频或图片；“DynamicTopic” ->根据话题发动态；“DynamicUploadState” ->编辑动态*/
    private String publishType;
    //上传图片的最大数量
    private int maxPicCount = 4;

    private LinearLayout backLayout;
    private TextView topPromptText;

    private RelativeLayout addLayout;
    private ImageView addImage;
    private ImageView videoImage;
    private ImageView playImage;
    private EditText contentEditText;

    private RelativeLayout picLayout;
    private GridView picGridView;

    private RelativeLayout syncLayout;
    private TextView syncText;
    private ToggleButton syncToggle;
    private Button publishButton;

    /**
     * Created on the first refresh that has pictures; after that it is only notified when
     * pathList, which it was built with, changes.
     */
    private PicGridAdapter picAdapter;

    //默认上传内容是否同步到积极分 默认否
    private Integer syncFlag = 0;
    //上传类型
    private Integer postType = -1;
    /**
     * Text from the "topic_content" extra, used to prefill the editor in DynamicTopic mode.
     */
    private String topicContent;
    //上传新的动态
    private PublishStateBean publishState = new PublishStateBean();
    //修改动态时使用
    private PublishStateBean editingState;
    //是否是编辑动态
    private boolean isEditing = false;
    //是否是仅需上传照片或视频小视频分享时使用
    private boolean isVideoPost = false;

    /**
     * Preview dialog opened by message 114; it is built with picHandler.
     */
    private PicOptionsDialog picOptionsDialog;

    /**
     * Camera output file, set in takePhoto before the camera starts and read back when request 1
     * returns, so it must not be replaced in between.
     */
    private File tempImageFile;
    private MediaChooserDialog mediaChooserDialog;
    //拍摄视频或选择图片是标识
    private int videoPicType;
    /**
     * Video path from RecordVideoActivity or from the edited state; together with rotate and
     * cutPosition it is copied into the state when postType is 2.
     */
    private String mediaPath;
    /**
     * Null when the recorder returned no rotation value.
     */
    private Double rotate;
    private String cutPosition;

    /**
     * Side in pixels of one grid cell, four cells across the screen width less 78 dp; for example,
     * a 1080 px screen where dip2px(78) is 234 gives (1080 - 234) / 4 = 211.
     */
    private int picSize;
    /**
     * Scratch list reused by ensurePermissions and cleared on each call.
     */
    private List<String> deniedPermissions = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("PublishDynamicActivity", "PublishDynamicActivity");

        // Users whose invite status is 0 and who have no invitation code are sent to bind one, and
        // this screen closes before any layout is set.
        if (MyApplication.user.getInviteStatus() ==0 && TextUtils.isEmpty(MyApplication.user.getInvitationCode())){
            //跳转绑定积极邀请码
            openActivity(BindInvitationCodeActivity.class);
            finish();
            return;
        }

        MyApplication.dynamic = null;
        setContentView(R.layout.yh_dynamic_publish);
        publishType = getIntent().getStringExtra("PublishDynamic");
        // -1 when absent; 1 limits the chooser to photos, and 2 makes the add area record video
        // directly.
        videoPicType = getIntent().getIntExtra("videoPicType", -1);
        picSize = (MyApplication.phoneInfo.screenWidth - MyApplication.phoneInfo.dip2px(78)) / 4;
        // bindViews must run before initData, which reads and changes the views it looks up.
        bindViews();
        initData();
        initPage();
    }

    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.dynamic_publish_back_ly);
        topPromptText = (TextView) findViewById(R.id.yh_prompt_top_tx);

        addLayout = (RelativeLayout) findViewById(R.id.dynamic_publish_add_rl);
        addImage = (ImageView) findViewById(R.id.dynamic_publish_add_img);
        videoImage = (ImageView) findViewById(R.id.dynamic_publish_video_img);
        playImage = (ImageView) findViewById(R.id.dynamic_publish_play_img);
        contentEditText = (EditText) findViewById(R.id.dynamic_publish_content_et);

        picLayout = (RelativeLayout) findViewById(R.id.dynamic_publish_pic_rl);
        picGridView = (GridView) findViewById(R.id.dynamic_publish_pic_gv);

        syncLayout = (RelativeLayout) findViewById(R.id.dynamic_publish_sync_rl);
        syncText = (TextView) findViewById(R.id.dynamic_publish_sync_tx);
        syncToggle = (ToggleButton) findViewById(R.id.dynamic_publish_sync_tbtn);
        publishButton = (Button) findViewById(R.id.dynamic_publish_publish_btn);

        backLayout.setOnClickListener(clickListener);
        // Add and publish clicks are debounced (300 and 500 ms), so a quick double tap is not
        // handled twice.
        addLayout.setOnClickListener(new DebouncedClickListener(clickListener, 300));
        publishButton.setOnClickListener(new DebouncedClickListener(clickListener, 500));
        syncToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked toggle means no sync, with flag 0 and label 否; unchecked means flag 1
                // and 是. The flag is copied to the state unless the post has no media.
                if (isChecked) {
                    syncFlag = 0;
                    syncText.setText("否");
                } else {
                    syncFlag = 1;
                    syncText.setText("是");
                }
            }
        });
    }

    private void initData() {
        playImage.setVisibility(View.GONE);
        picOptionsDialog = new PicOptionsDialog(this, picHandler, true);
        mediaChooserDialog = new MediaChooserDialog(this, R.style.Dialog);
        mediaChooserDialog.setOnChooseListener(new MediaChooserDialog.MediaChooserListener() {
            @Override
            public void onChoose(String chooser) {
                // Camera and video go through checkPermissions first; when it returns false, the
                // action is started later from onRequestPermissionsResult with the same code.
                if (TextUtils.equals(chooser, "photograph")) {
                    //拍照
                    if (checkPermissions(3)) {
                        takePhoto();
                    }
                } else if (TextUtils.equals(chooser, "album")) {
                    //相册选取
                    chooseAlbum();
                } else if (TextUtils.equals(chooser, "video")) {
                    //拍视频
                    if (checkPermissions(2)) {
                        recordVideo();
                    }
                }
            }
        });
        // Upload-only mode hides the sync row and forces sync on; with videoPicType 2 the add area
        // skips the chooser and opens the recorder straight away.
        if (publishType != null && publishType.equals("VideoAndPhoto")) {
            syncLayout.setVisibility(View.GONE);
            topPromptText.setText("上传");
            publishButton.setText("上传");
            syncText.setText("是");
            syncFlag = 1;
            syncToggle.setChecked(false);
            if (videoPicType == 2) {
                addLayout.setOnClickListener(new DebouncedClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkPermissions(2)) {
                            recordVideo();
                        }
                    }
                }, 300));

            }
        } else if (publishType != null && publishType.equals("DynamicTopic")) {
            topicContent = getIntent().getStringExtra("topic_content");
            contentEditText.setText(topicContent);
            // Puts the cursor after the prefilled topic, so typing continues after it.
            contentEditText.setSelection(topicContent.length());
        } else if (publishType != null && publishType.equals("DynamicUploadState")) {
            int statePosition = getIntent().getIntExtra("mposition", 0);
            // An out-of-range index leaves isEditing false, so the screen behaves as a new post.
            if (UploadManager.stateList == null || UploadManager.stateList.size() <= statePosition) {
                return;
            }
            isEditing = true;
            editingState = UploadManager.stateList.get(statePosition);


            if (!TextUtils.isEmpty(editingState.getContent())) {
                contentEditText.setText(editingState.getContent());
                contentEditText.setSelection(editingState.getContent().length());
            }
            // Checked, meaning no sync, unless the stored flag is exactly 1.
            syncToggle.setChecked(editingState.getSyncFlag() == null || editingState.getSyncFlag() != 1);
            // Type 1 restores the image paths and sets postType, so publish rebuilds the image
            // list; type 2 restores the video fields and shows the thumbnail.
            if (editingState.getType() == 1) {
                if (editingState.getImageFiles() != null && !editingState.getImageFiles().isEmpty()) {
                    postType = 1;
                    for (int k = 0; k < editingState.getImageFiles().size(); k++) {
                        pathList.add(editingState.getImageFiles().get(k).getPath());
                    }
                    refreshPicList();
                }
            } else if (editingState.getType() == 2) {
                postType = 2;
                addImage.setVisibility(View.GONE);
                playImage.setVisibility(View.VISIBLE);
                mediaPath = editingState.getVideoPath();
                rotate = editingState.getRotate();
                cutPosition = editingState.getCutPosition();
                new ImageLoader(mediaPath, mediaPath).load(videoImage, -1);
            }

            // A positive videoPicType marks an edited upload-only post and repeats the upload-mode
            // setup, including the direct-record add handler for video.
            if (editingState.getVideoPicType() > 0) {
                isVideoPost = true;
                videoPicType = editingState.getVideoPicType();
                syncLayout.setVisibility(View.GONE);
                topPromptText.setText("上传");
                publishButton.setText("上传");
                syncText.setText("是");
                syncFlag = 1;
                syncToggle.setChecked(false);
                if (videoPicType == 2) {
                    addLayout.setOnClickListener(new DebouncedClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkPermissions(2)) {
                                recordVideo();
                            }
                        }
                    }, 300));
                }
            }
        }
    }

    private void recordVideo() {
        // Below API 14 recording is not offered; otherwise RecordVideoActivity returns its result
        // under request code 111.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            showUnsupportedTip();
        } else {
            Intent intent = new Intent(PublishDynamicActivity.this, RecordVideoActivity.class);
            startActivityForResult(intent, 111);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only edits refresh the upload state display, and they do so on each resume.
        if (isEditing) {
            showUploadState();
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //"android.media.action.IMAGE_CAPTURE"
        // A timestamped name in the image cache; any existing file with that name is replaced by
        // an empty one.
        tempImageFile = new File(MyApplication.IMAGE_CACHE, "tmp_avatar_" + System.currentTimeMillis() + ".jpg");
        tempImageFile.getParentFile().mkdirs();
        if (tempImageFile.exists()) {
            tempImageFile.delete();
            try {
                tempImageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The camera writes the full image to this file URI; the result handler reads
        // tempImageFile, not the returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile));
        // With no camera app, ActivityNotFoundException is logged and the screen stays as it was.
        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void chooseAlbum() {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        intent.putExtra("multiselect", true);
        // The current pathList is sent along; the result for request 3 replaces pathList with the
        // returned list rather than adding to it.
        intent.putExtra("pathList", pathList);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing, including an abandoned camera shot.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Video result: switches to postType 2 and shows the thumbnail in place of the add
            // icon.
            case 111:
                postType = 2;
                addImage.setVisibility(View.GONE);
                playImage.setVisibility(View.VISIBLE);
                mediaPath = data.getExtras().getString("path");
                // -1000 is the default used when the recorder sends no rotate value; it is turned
                // into null below.
                rotate = data.getExtras().getDouble("rotate", -1000);
                cutPosition = data.getExtras().getString("cutposition");
                if (rotate == -1000) {
                    rotate = null;
                }
                new ImageLoader(mediaPath, mediaPath).load(videoImage, -1);
                break;
            // Camera result appends one photo to whatever pathList already holds.
            case 1:
                if (tempImageFile != null) {
                    postType = 1;
                    pathList.add(tempImageFile.getPath());
                    refreshPicList();
                }
                break;
            // Album result replaces pathList; an empty or missing list keeps the current pictures.
            case 3:
                List<String> list = data.getStringArrayListExtra("pathList");
                if (list != null && !list.isEmpty()) {
                    postType = 1;
                    pathList.clear();
                    pathList.addAll(list);
                    refreshPicList();
                }
                break;
        }
    }

    /**
     * Drops entries from the end one at a time until at most nine remain; it is only called when
     * the size is above nine.
     */
    private void trimPathList() {
        pathList.removeLast();
        if (pathList.size() > 9) {
            trimPathList();
        }
    }

    /**
     * Shows pathList in the grid and sizes the grid by row count; an empty list hides the grid and
     * sets postType to 0.
     */
    private void refreshPicList() {
        if (pathList.size() > 0) {
            // If the video play icon is showing, adding pictures switches the area back to the add
            // icon and clears the video thumbnail.
            if (addImage.isShown() && !playImage.isShown()) {

            } else {
                addImage.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.GONE);
                videoImage.setImageBitmap(null);
            }
            picLayout.setVisibility(View.VISIBLE);
            // Four cells per row: up to 4 paths take one row, 5 to 8 take two rows plus a 12 dp
            // gap, and 9 or more take three rows plus 24 dp, with anything past 9 cut back to 9.
            // For example, 6 paths with picSize 211 give 422 plus dip2px(12).
            if (pathList.size() <= 4) {
                picGridView.getLayoutParams().height = picSize;
            } else if (pathList.size() > 4 && pathList.size() <= 8) {
                picGridView.getLayoutParams().height = MyApplication.phoneInfo.dip2px(12) + picSize * 2;
            } else if (pathList.size() > 8) {
                picGridView.getLayoutParams().height
                        = MyApplication.phoneInfo.dip2px(24) + picSize * 3;
                if (pathList.size() > 9) {
                    trimPathList();
                }

            }
            if (picAdapter == null) {
                picAdapter = new PicGridAdapter(this, picHandler, pathList);
                picGridView.setAdapter(picAdapter);
            } else {
                picAdapter.notifyDataSetChanged();
            }

        } else {
            // 0 marks a post without pictures, so the chooser offers video again unless
            // videoPicType is 1.
            postType = 0;
            picLayout.setVisibility(View.GONE);
        }

    }

    //去掉首尾空白，并将连续三个或以上换行合并为两个
    protected String trimContent(String content) {
        // For example, two leading spaces, "hi", four newlines, "yo" and a trailing space become
        // "hi", two newlines, "yo".
        return content.trim().replaceAll("\n{3,}", "\n\n");
    }

    /**
     * 提取出文本中被marker包围的内容
     *
     * @param text   原始文本
     * @param marker 标记内容marker
     */
    private String extractTopics(String text, String marker) {
        // Each pass takes the text between the first two markers, adds it with its markers to the
        // topics field, removes every copy and repeats while a marker remains. It stops at an
        // empty match such as "##" or an unclosed marker. For example, "#a# hi #b#" adds "#a#" and
        // "#b#" and leaves " hi ". The topics field is not cleared here.
        String tokens = substringBetween(text, marker, marker);
        if (tokens != null && !tokens.equals("")) {
            topics.add(marker + tokens + marker);
            text = text.replace(marker + tokens + marker, "");
            if (text.contains(marker)) {
                text = extractTopics(text, marker);
            }
        }
        return text;
    }

    private String substringBetween(String text, String open, String close) {
        // Returns the text after the first open and before the next close; a null or empty close
        // returns the rest after open, and a missing or empty open returns "".
        int strlen = open.length();
        int start = text.indexOf(open);
        int end = 0;
        // When close is present but not found after start, end stays -1 and the whole condition
        // fails, so an unclosed marker returns "" instead of the tail.
        if (strlen >= 0 && start >= 0 && (close == null || close.length() == 0 || (end = text.indexOf(close, start + strlen)) >= 0)) {
            if (strlen > 0) {
                if (end > 0) {
                    return text.substring(start + strlen, end);
                } else {
                    return text.substring(start + strlen);
                }
            }
            return "";
        }
        return "";

    }

    /**
     * Handed to PicGridAdapter and PicOptionsDialog; the messages it handles carry a picture index
     * in arg1.
     */
    private Handler picHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //删除选定的图片
                case 115:
                    // arg1 is an int, so remove(int) deletes by index; refreshPicList then resizes
                    // or hides the grid.
                    pathList.remove(msg.arg1);
                    refreshPicList();
                    break;
                //显示浏览上传照片对话框
                case 114:
                    // The dialog gets a fresh bean list built from pathList in the same order, so
                    // arg1 indexes into it.
                    List<MultiPictureBean> pictures = new ArrayList<MultiPictureBean>();
                    for (int i = 0; i < pathList.size(); i++) {
                        MultiPictureBean bean = new MultiPictureBean();
                        bean.setPath(pathList.get(i));
                        pictures.add(bean);
                    }
                    picOptionsDialog.setPictures(msg.arg1, pictures);
                    picOptionsDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dynamic_publish_back_ly:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
                    finish();
                    break;
                case R.id.dynamic_publish_add_rl:
                    // The picture count is checked against maxPicCount before the chooser opens.
                    if (pathList.size() >= maxPicCount) {
                        showToast("您最多只能添加 "+maxPicCount+" 张照片");
                    } else {
                        if (mediaChooserDialog != null && !mediaChooserDialog.isShowing()) {

                            // Once photos are present, or in photo-only upload mode, the chooser
                            // hides the video option, so video cannot be added next to photos.
                            if (postType == 1 || videoPicType == 1) {
                                mediaChooserDialog.showPhotoOnly();
                            } else {
                                mediaChooserDialog.showAllOptions();
                            }
                            mediaChooserDialog.show();
                        }
                    }
                    break;
                case R.id.dynamic_publish_publish_btn:
                    // Content is trimmed first; postType then decides which media fields are
                    // copied into publishState.
                    String commentStr = trimContent(contentEditText.getText().toString());
                    if (postType == 2) {
                        publishState.setVideoPath(mediaPath);
                        publishState.setRotate(rotate);
                        publishState.setCutPosition(cutPosition);
                        // When editing with the video unchanged, the earlier video and thumb URLs
                        // and IDs are carried over to the new state.
                        if (isEditing && mediaPath.equals(editingState.getVideoPath())) {
                            publishState.setVideoUrl(editingState.getVideoUrl());
                            publishState.setThumbUrl(editingState.getThumbUrl());
                            publishState.setVideoId(editingState.getVideoId());
                            publishState.setThumbId(editingState.getThumbId());
                        }
                    } else if (postType == 1) {
                        imageBeans.clear();
                        // In an edit, a path that matches a stored bean reuses that bean and jumps
                        // to the next path through the labelled continue. Other paths get a new
                        // bean, with width and height read from the file when ImageUtils returns
                        // options.
                        outer:
                        for (int i = 0; i < pathList.size(); i++) {
                            if (isEditing) {
                                for (PublishImgFileBean fileBean : editingState.getImageFiles()) {
                                    if (pathList.get(i).equals(fileBean.getPath())) {
                                        imageBeans.add(fileBean);
                                        continue outer;
                                    }
                                }
                            }
                            PublishImgFileBean imageBean = new PublishImgFileBean();
                            imageBean.setPath(pathList.get(i));
                            BitmapFactory.Options options = ImageUtils.getImageOptions(pathList.get(i));
                            if (options != null) {
                                imageBean.setWidth(options.outWidth);
                                imageBean.setHeight(options.outHeight);
                            }
                            imageBeans.add(imageBean);
                        }
                        publishState.setImageFiles(imageBeans);
                    } else {
                        // With no media, upload mode with videoPicType 1 or 2 demands that kind of
                        // media, and a normal post demands non-empty text; a text post is stored
                        // as type 0 with a null sync flag.
                        if ((publishType != null && publishType.equals("VideoAndPhoto")) || isVideoPost) {
                            if (videoPicType == 1) {
                                showToast("请选择图片");
                                return;
                            } else if (videoPicType == 2) {
                                showToast("请选择视频");
                                return;
                            }
                        } else if (commentStr.equals("")) {
                            showToast("请随便说点什么");
                            return;
                        }

                        postType = 0;
                        syncFlag = null;
                    }
                    // Fills topics from the #-wrapped words; the content saved below is commentStr
                    // as entered, hashtags included.
                    extractTopics(commentStr, "#");
                    publishState.setTopics(topics);
                    publishState.setType(postType);
                    publishState.setContent(commentStr);
                    publishState.setSyncFlag(syncFlag);
                    publishState.setVideoPicType(videoPicType);
                    // An edit replaces the queued state: the old entry is removed before the new
                    // one is added.
                    if (isEditing) {
                        UploadManager.stateList.remove(editingState);
                    }
                    UploadManager.addState(publishState);
                    InputMethodManager inputMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMM.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
                    finish();
                    break;
            }
        }
    };

    /**
     * CAMERA and RECORD_AUDIO are checked for photos and videos alike; requestCode 3 later resumes
     * takePhoto and 2 resumes recordVideo.
     */
    protected boolean checkPermissions(int requestCode) {
        return ensurePermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
        }, requestCode);
    }

    /**
     * Returns true only when every permission is already granted; otherwise it asks for the whole
     * array, not just the denied ones, and returns false so the caller waits for
     * onRequestPermissionsResult.
     */
    public boolean ensurePermissions(String[] permissions, int requestCode) {
        deniedPermissions.clear();
        for (String p : permissions) {
            int permission = ContextCompat.checkSelfPermission(this, p);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(p);
            }
        }

        if (deniedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isPermissionGranted = grantResults.length > 0;
        // Any single denial cancels the action, and so does an empty result array, as when the
        // request is interrupted.
        for (int grantResult : grantResults) {
            isPermissionGranted = grantResult == PackageManager.PERMISSION_GRANTED;
            if (!isPermissionGranted) {
                break;
            }
        }
        // Request codes other than 2 and 3 are ignored.
        if (isPermissionGranted) {
            if (requestCode == 3) {
                takePhoto();
            } else if (requestCode == 2) {
                recordVideo();
            }
        }
    }
}
