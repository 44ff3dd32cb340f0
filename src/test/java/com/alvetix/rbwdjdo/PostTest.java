/*
 * Tests the whole posting flow: the publish screen, the media choosers, the upload queue in
 * UploadManager.stateList, and the topic feeds that read posts back from the test server. A
 * "media" content provider registered before each test answers MediaStore queries from the MEDIA
 * map, so tests seed cursors with media() before opening a chooser. post() publishes and returns
 * the newly queued state, and topic() waits for the queue to empty before opening a topic feed, so
 * feed checks run only after every upload has finished. publish() signs in first when no user is
 * set.
 */
package com.alvetix.rbwdjdo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.bean.Dynamic;
import com.alvetix.rbwdjdo.bean.PhoneInfo;
import com.alvetix.rbwdjdo.bean.User;
import com.alvetix.rbwdjdo.module.base.activity.ChoiceVideoActivity;
import com.alvetix.rbwdjdo.module.base.activity.RecordVideoActivity;
import com.alvetix.rbwdjdo.module.base.adapter.DynamicAdapter;
import com.alvetix.rbwdjdo.module.base.photoselector.ui.PhotoSelectorActivity;
import com.alvetix.rbwdjdo.module.dynamic.activity.DynamicDetailActivity;
import com.alvetix.rbwdjdo.module.dynamic.activity.DynamicTopicActivity;
import com.alvetix.rbwdjdo.module.dynamic.activity.PublishDynamicActivity;
import com.alvetix.rbwdjdo.module.dynamic.activity.TopicsActivity;
import com.alvetix.rbwdjdo.module.dynamic.bean.PublishImgFileBean;
import com.alvetix.rbwdjdo.module.dynamic.bean.PublishStateBean;
import com.alvetix.rbwdjdo.module.dynamic.upload.UploadManager;
import com.alvetix.rbwdjdo.module.user.activity.BindInvitationCodeActivity;
import com.alvetix.rbwdjdo.utils.ActivityJumper;
import com.alvetix.rbwdjdo.utils.MyApplication;

import backend.BackendServer;

import frame.storage.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostTest extends AppTest {
    /**
     * Topic texts indexed by topic id; ids 1 to 4 are used, and the text is stored next to the id
     * when a topic feed is opened.
     */
    private static final String[] TOPICS = {"", "周末去哪儿", "旅行日记", "美食分享", "晒晒宠物"};
    private static final String[] CAMERA_AND_AUDIO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Each media URI maps to the cursor the provider returns for it; a URI with no entry gets
     * null.
     */
    private static final Map<Uri, Cursor> MEDIA = new HashMap<>();

    @Before
    public void reset() {
        // Emptying the queue makes size checks and last-element reads see only this test's posts.
        UploadManager.stateList.clear();
        ShadowContentResolver.registerProviderInternal("media", new FileProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return MEDIA.get(uri);
            }
        });
    }

    /** What the media store answers for the uri: rows of the given number of columns. */
    private static void media(Uri uri, int columns, Object... cells) {
        // Cells are given row by row: with 3 columns, 12 cells make 4 rows. The column names are
        // left null.
        MatrixCursor cursor = new MatrixCursor(new String[columns]);
        for (int i = 0; i < cells.length; i += columns) {
            cursor.addRow(Arrays.copyOfRange(cells, i, i + columns));
        }
        MEDIA.put(uri, cursor);
    }

    /**
     * Writes a blank PNG of the given size to a temp file; the sizes come back as the width and
     * height recorded for upload.
     */
    private static String picture(int width, int height) throws IOException {
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Reads what the server returns for the URL, so it can be compared byte for byte with the
     * local file.
     */
    private static byte[] served(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] bytesOf(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    private static PhoneInfo phone() {
        return MyApplication.phoneInfo;
    }

    private static PublishDynamicActivity publish(Object... extras) {
        if (MyApplication.user == null) {
            signIn();
        }
        // Extras are key/value pairs for ActivityJumper.intent, e.g. "videoPicType", 1.
        return open(PublishDynamicActivity.class,
                ActivityJumper.intent(MyApplication.instance, PublishDynamicActivity.class, extras));
    }

    private static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static View row(View list, int position) {
        // Builds a fresh row view from the adapter, not the child already shown in the list.
        return ((AdapterView<?>) list).getAdapter().getView(position, null, (ViewGroup) list);
    }

    /** Taps the view after the debounce time of the screen's listeners. */
    private static void press(View view) {
        // Sleeping advances Robolectric's clock by a second, so the click is not swallowed by the
        // debounce.
        SystemClock.sleep(1000);
        view.performClick();
        settle();
    }

    /** Taps the view of the dialog on top and gives back the dialog's root. */
    private static View pressInDialog(int id) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        press(root.findViewById(id));
        return root;
    }

    /** Checks that camera and audio were asked for, then grants them. */
    private static void grantCameraAndAudio(Activity activity, int requestCode) {
        assertArrayEquals(CAMERA_AND_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        nextStarted(activity);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA_AND_AUDIO);
        // A new int[2] is all zeros, which is PERMISSION_GRANTED for both permissions.
        activity.onRequestPermissionsResult(requestCode, CAMERA_AND_AUDIO, new int[2]);
    }

    /** Publishes the text and gives back the queued post. */
    private static PublishStateBean post(Activity activity, String text) {
        ((EditText) view(activity, R.id.dynamic_publish_content_et)).setText(text);
        // Sleeps instead of using press so settle is not run; the state is read right after the
        // click, before its uploads finish.
        SystemClock.sleep(1000);
        view(activity, R.id.dynamic_publish_publish_btn).performClick();
        assertTrue(activity.isFinishing());
        // The post just published is the last entry in the queue.
        return UploadManager.stateList.get(UploadManager.stateList.size() - 1);
    }

    /** Chooses the pictures in the album and gives back the media chooser dialog. */
    private static View album(Activity activity, String... paths) {
        press(view(activity, R.id.dynamic_publish_add_rl));
        View dialog = pressInDialog(R.id.media_album_tx);
        // Result code -1 is RESULT_OK, and the paths come back under "pathList" as the album's
        // choice.
        shadowOf(activity).receiveResult(nextStarted(activity), -1,
                new Intent().putExtra("pathList", new ArrayList<>(Arrays.asList(paths))));
        return dialog;
    }

    /** Waits until every post is published, then opens the topic's posts. */
    private static ListView topic(int id) {
        waitFor(() -> UploadManager.stateList.isEmpty());
        Prefs.save("newhome_topicsId", (long) id);
        Prefs.save("newhome_topic_content", TOPICS[id]);
        ListView list = open(DynamicTopicActivity.class, new Intent()).findViewById(R.id.dynamic_topic_lv);
        waitFor(() -> list.getCount() > 0);
        return list;
    }

    private static String imageOfPost(ListView list, int position) {
        return ((Dynamic) list.getItemAtPosition(position)).getBigImageUrl();
    }

    @Test
    public void inviteGate() {
        signIn();
        MyApplication.user.setInviteStatus(0);
        MyApplication.user.setInvitationCode(null);
        PublishDynamicActivity publish = publish();
        assertEquals(BindInvitationCodeActivity.class.getName(), nextStarted(publish).getComponent().getClassName());
        assertTrue(publish.isFinishing());
    }

    @Test
    public void textPost() {
        PublishDynamicActivity publish = publish();
        ((EditText) view(publish, R.id.dynamic_publish_content_et)).setText(" \n\n\n \n");
        press(view(publish, R.id.dynamic_publish_publish_btn));
        assertEquals("请随便说点什么", lastToast());
        // Outer whitespace is trimmed, and three newlines in a row become two: " #周末去哪儿#
        // go\n\n\n#hike#\n" is stored as "#周末去哪儿# go\n\n#hike#", with both topics taken in order.
        PublishStateBean sent = post(publish, " #周末去哪儿# go\n\n\n#hike#\n");
        assertEquals(Arrays.asList("#周末去哪儿#", "#hike#"), sent.getTopics());
        assertEquals("#周末去哪儿# go\n\n#hike#", text(row(topic(1), 0), R.id.yh_home_dynamics_item_theme_tx));
    }

    @Test
    public void photos() throws Exception {
        // The album cursor has one column holding two paths, of a 40x30 and a 30x60 picture; the
        // test later picks the second.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, picture(40, 30), picture(30, 60));
        PublishDynamicActivity publish = publish();
        press(view(publish, R.id.dynamic_publish_add_rl));
        // The camera dialog offers video, while the album dialog at the next step does not.
        assertTrue(visible(pressInDialog(R.id.media_photograph_tx), R.id.media_video_tx));
        grantCameraAndAudio(publish, 3);
        Intent camera = nextStarted(publish);
        String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The camera writes nothing, so a 50x10 picture is put at the EXTRA_OUTPUT path before the
        // result comes back.
        new File(picture(50, 10)).renameTo(new File(photo));
        shadowOf(publish).receiveResult(camera, -1, null);
        press(view(publish, R.id.dynamic_publish_add_rl));
        assertFalse(visible(pressInDialog(R.id.media_album_tx), R.id.media_video_tx));
        Intent album = nextStarted(publish);
        PhotoSelectorActivity selector = open(PhotoSelectorActivity.class, album);
        press(row(view(selector, R.id.media_gv), 1));
        press(view(selector, R.id.title_right_tx));
        shadowOf(publish).receiveResult(album, -1, shadowOf(selector).getResultIntent());
        // The camera photo comes first in the list, followed by the album choice, with their sizes
        // as recorded.
        List<PublishImgFileBean> images = post(publish, "#美食分享# two").getImageFiles();
        assertEquals(50, images.get(0).getWidth());
        assertEquals(10, images.get(0).getHeight());
        assertEquals(30, images.get(1).getWidth());
        assertEquals(60, images.get(1).getHeight());

        // both pictures are uploaded; the post shows the first, served by the server
        ListView posts = topic(3);
        assertNotNull(images.get(1).getUrl());
        assertEquals(images.get(0).getUrl(), imageOfPost(posts, 0));
        // The server returns exactly the camera file's bytes for the post's image.
        assertArrayEquals(bytesOf(photo), served(imageOfPost(posts, 0)));
    }

    @Test
    public void video() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        String video = clip.getPath();
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The retriever is given a 64x48 size, a 20000 ms duration and a frame, so the uploaded
        // thumbnail can later be checked for width 64.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        ShadowMediaMetadataRetriever.addFrame(video, 10000000, frame);
        // Rows are id, path and duration in ms: 3600000 shows "01:00:00", 3599999 "59:59", 21000
        // "00:21" and 20999 "00:20", so seconds are cut down rather than rounded, and only the
        // last stays within 20 seconds.
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 3, 1, "/1", 3600000, 2, "/2", 3599999,
                3, "/3", 21000, 4, video, 20999);
        PublishDynamicActivity publish = publish();
        press(view(publish, R.id.dynamic_publish_add_rl));
        pressInDialog(R.id.media_video_tx);
        grantCameraAndAudio(publish, 2);
        Intent record = nextStarted(publish);
        RecordVideoActivity recorder = open(RecordVideoActivity.class, record);
        press(view(recorder, R.id.record_video_choice_btn));
        Intent choose = nextStarted(recorder);
        ChoiceVideoActivity chooser = open(ChoiceVideoActivity.class, choose);
        String[] durations = {"01:00:00", "59:59", "00:21", "00:20"};
        for (int i = 0; i < 4; i++) {
            View cell = row(view(chooser, R.id.media_gv), i);
            assertEquals(durations[i], text(cell, R.id.video_duration));
            press(cell);
            // Only the fourth video finishes the chooser; each earlier choice shows the time-limit
            // toast.
            assertEquals("only the video under 20 seconds is taken", i == 3, chooser.isFinishing());
        }
        assertEquals("视频时长不能超过20秒", lastToast());
        // Results are passed up in order: from the chooser to the recorder, then from the recorder
        // to the publish screen.
        shadowOf(recorder).receiveResult(choose, -1, shadowOf(chooser).getResultIntent());
        shadowOf(publish).receiveResult(record, -1, shadowOf(recorder).getResultIntent());
        assertTrue(visible(publish.getWindow().getDecorView(), R.id.dynamic_publish_play_img));
        PublishStateBean sent = post(publish, "#旅行日记# go");

        // the video and a frame of it are uploaded; the post shows the frame
        ListView posts = topic(2);
        assertTrue(visible(row(posts, 0), R.id.yh_home_dynamics_item_video_img));
        assertArrayEquals(bytesOf(video), served(sent.getVideoUrl()));
        assertEquals(sent.getThumbUrl(), imageOfPost(posts, 0));
        byte[] thumb = served(sent.getThumbUrl());
        assertEquals(64, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
    }

    @Test
    public void modes() throws Exception {
        // In this upload mode the sync row is hidden, both title and button say "上传", a post with
        // no picture is refused, the album dialog offers no video, and the post carries syncFlag
        // 1.
        PublishDynamicActivity publish = publish("PublishDynamic", "VideoAndPhoto", "videoPicType", 1);
        assertFalse(visible(publish.getWindow().getDecorView(), R.id.dynamic_publish_sync_rl));
        assertEquals("上传", text(publish.getWindow().getDecorView(), R.id.yh_prompt_top_tx));
        assertEquals("上传", text(publish.getWindow().getDecorView(), R.id.dynamic_publish_publish_btn));
        press(view(publish, R.id.dynamic_publish_publish_btn));
        assertEquals("请选择图片", lastToast());
        assertFalse(visible(album(publish, picture(4, 4)), R.id.media_video_tx));
        assertEquals(1, (int) post(publish, "").getSyncFlag());

        // The feed's context is its topic screen, whose title button starts a publish screen with
        // the topic text filled in, so appending " tart" gives "#美食分享# tart".
        Activity topic = (Activity) topic(3).getContext();
        press(view(topic, R.id.title_right_tx));
        publish = open(PublishDynamicActivity.class, nextStarted(topic));
        post(publish, text(publish.getWindow().getDecorView(), R.id.dynamic_publish_content_et) + " tart");
        assertEquals("#美食分享# tart", text(row(topic(3), 0), R.id.yh_home_dynamics_item_theme_tx));

        // with the server away the text post stays queued
        int port = server.getPort();
        // The port is kept so the server can come back at the same address; the text post
        // published meanwhile stays in the queue.
        server.stop();
        post(publish(), "#晒晒宠物# text");
        settle(); // the refused request ends before the server is back
        server = BackendServer.start(port);

        // the second picture can't be read: the first stays uploaded, the post queued
        String cat = picture(6, 6);
        publish = publish();
        // The second path is a directory, which can't be read as a picture.
        album(publish, cat, Files.createTempDirectory("album").toString());
        press(view(publish, R.id.dynamic_publish_sync_tbtn));
        PublishStateBean queued = post(publish, "#晒晒宠物# cat");
        PublishImgFileBean uploaded = queued.getImageFiles().get(0);
        waitFor(() -> uploaded.getUrl() != null);
        settle();
        assertNull(queued.getImageFiles().get(1).getUrl());
        // Both the text post and the cat post remain queued.
        assertEquals(2, UploadManager.stateList.size());

        // mposition 1 reopens the second queued post for editing, bringing back its text, sync
        // state and pictures.
        publish = publish("PublishDynamic", "DynamicUploadState", "mposition", 1);
        assertEquals("有 2 条动态待发布", lastToast());
        assertEquals("#晒晒宠物# cat", text(publish.getWindow().getDecorView(), R.id.dynamic_publish_content_et));
        assertEquals("是", text(publish.getWindow().getDecorView(), R.id.dynamic_publish_sync_tx));
        assertEquals(2, ((GridView) view(publish, R.id.dynamic_publish_pic_gv)).getCount());
        String uploadedUrl = uploaded.getUrl();
        album(publish, cat, picture(8, 8));
        press(view(publish, R.id.dynamic_publish_sync_tbtn));
        // Choosing the same cat path keeps the same uploaded image object, and toggling sync again
        // gives syncFlag 0.
        PublishStateBean edited = post(publish, "#晒晒宠物# cats");
        assertEquals(0, (int) edited.getSyncFlag());
        assertSame(uploaded, edited.getImageFiles().get(0));

        // mposition 0 is the text post queued while the server was away.
        publish = publish("PublishDynamic", "DynamicUploadState", "mposition", 0);
        album(publish, picture(2, 2)); // the queued text post gets a picture
        post(publish, "#晒晒宠物# text");
        ListView posts = topic(4);
        // only the missing picture was sent again
        assertEquals(uploadedUrl, uploaded.getUrl());
        assertEquals(uploadedUrl, imageOfPost(posts, 1));
        assertArrayEquals(bytesOf(cat), served(uploadedUrl));
    }

    @Test
    public void topics() {
        signIn();
        TopicsActivity topics = open(TopicsActivity.class, new Intent());
        ListView list = topics.findViewById(R.id.topics_lv);
        // The first topic row shows the topic and its post count; pressing it stores the id and
        // text in Prefs before its feed starts.
        waitFor(() -> list.getCount() == 4);
        assertEquals(Arrays.asList("#周末去哪儿#", "3 条动态"), texts(row(list, 0)));
        press(row(list, 0));
        assertEquals(1, Prefs.getLong("newhome_topicsId", 0));
        assertEquals("周末去哪儿", Prefs.getString("newhome_topic_content"));
        DynamicTopicActivity posts = open(DynamicTopicActivity.class, nextStarted(topics));
        ListView rows = posts.findViewById(R.id.dynamic_topic_lv);
        waitFor(() -> rows.getCount() == 3);
        View topic = row(rows, 2); // the topic's own post, by a VIP
        assertTrue(visible(topic, R.id.yh_home_dynamics_item_theme_img));
        assertTrue(visible(topic, R.id.yh_home_dynamics_item_vipLevel_img));
        // The topic's own post starts with seven spaces and shows both the topic image and the VIP
        // badge.
        assertEquals("       #周末去哪儿# 这个周末你打算去哪儿？", text(topic, R.id.yh_home_dynamics_item_theme_tx));
        press(topic);
        assertEquals(DynamicDetailActivity.class.getName(), nextStarted(posts).getComponent().getClassName());
        press(topic.findViewById(R.id.yh_home_dynamics_item_sayhello_btn));
        // A row built after the press shows the say-hello label as done.
        assertEquals("已打招呼", text(row(rows, 2), R.id.yh_home_dynamics_item_sayhello_tv));
    }

    @Test
    public void textRules() {
        // Each case gives the input, the stored content and the topics. "#x##y#" yields two
        // topics, an unclosed "#w" yields none, an empty "##" is not a topic, and a repeated topic
        // is kept once.
        String[][] cases = {
                {"a\n\nb\n\n\n\nc ", "a\n\nb\n\nc", "[]"},
                {"#x##y# z #w", "#x##y# z #w", "[#x#, #y#]"},
                {"## #x#", "## #x#", "[]"},
                {"#x# #x#", "#x# #x#", "[#x#]"}};
        for (String[] rule : cases) {
            PublishStateBean sent = post(publish(), rule[0]);
            assertEquals(rule[1], sent.getContent());
            assertEquals(rule[2], sent.getTopics().toString());
        }
    }

    @Test
    public void fourPictureLimitAndGridRows() {
        PublishDynamicActivity publish = publish();
        View grid = view(publish, R.id.dynamic_publish_pic_gv);
        // One row of the grid is one tile high; three rows measure 3 tiles plus 24 dp, and two
        // rows 2 tiles plus 12 dp.
        int tile = (phone().screenWidth - phone().dip2px(78)) / 4;
        album(publish, "/1");
        assertEquals(tile, grid.getLayoutParams().height);
        album(publish, "/0", "/1", "/2", "/3", "/4", "/5", "/6", "/7", "/8", "/9", "/10");
        // Eleven more paths still leave 9 cells in the grid, and another add is refused with a
        // toast.
        assertEquals(9, ((GridView) grid).getCount());
        assertEquals(3 * tile + phone().dip2px(24), grid.getLayoutParams().height);
        press(view(publish, R.id.dynamic_publish_add_rl));
        assertEquals("您最多只能添加 4 张照片", lastToast());
        for (int i = 0; i < 3; i++) {
            press(row(grid, 0));
            pressInDialog(R.id.pic_options_delete_btn);
        }
        assertEquals(2 * tile + phone().dip2px(12), grid.getLayoutParams().height);
    }

    @Test
    public void imageHeightRuleAndNearby() throws Exception {
        PublishDynamicActivity publish = publish();
        // The location is "附近" only while that request runs; the real province and city are set
        // before posting, giving "浙江·杭州市" on the row.
        Prefs.put("jm_province", "附近");
        Prefs.put("jm_city", "附近");
        ApiClient.getInstance().request(publish, 666); // reported to the stand-in
        settle();
        Prefs.put("jm_province", "浙江");
        Prefs.put("jm_city", "杭州市");
        album(publish, picture(10, 100));
        post(publish, "#旅行日记# tall");
        View list = topic(2);
        // A feed image is one column wide, with height width*h/w capped at the screen height less
        // 104 dp: the 10x100 picture would be ten widths tall, so it is capped, while the 720x1280
        // thumbnail gets width*1280/720.
        int width = (phone().screenWidth - phone().dip2px(24)) / 2;
        int maxHeight = phone().screenHeight - phone().dip2px(104);
        // mine, 10x100, is capped
        assertEquals(maxHeight, row(list, 0).findViewById(R.id.yh_home_dynamics_item_img).getLayoutParams().height);
        // a video's thumbnail, 720x1280
        assertEquals(width * 1280 / 720, row(list, 3).findViewById(R.id.yh_home_dynamics_item_img).getLayoutParams().height);
        assertEquals("浙江·杭州市", text(row(list, 0), R.id.yh_home_dynamics_item_city_tx));
        // a topic, video or picture post without an image size shows a square
        for (int type : new int[]{-2, 0, 1}) {
            Dynamic bare = new Dynamic();
            bare.setType(type);
            bare.setUser(new User());
            View row = new DynamicAdapter(publish, null, Arrays.asList(bare)).getView(0, null, (ViewGroup) list);
            assertEquals(width, row.findViewById(R.id.yh_home_dynamics_item_img).getLayoutParams().height);
        }
    }
}
