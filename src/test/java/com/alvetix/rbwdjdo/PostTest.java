package com.alvetix.rbwdjdo;

import static android.Manifest.permission.*;
import static android.provider.MediaStore.*;
import static com.alvetix.rbwdjdo.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;
import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.bean.*;
import com.alvetix.rbwdjdo.module.base.activity.*;
import com.alvetix.rbwdjdo.module.base.photoselector.ui.PhotoSelectorActivity;
import com.alvetix.rbwdjdo.module.dynamic.activity.*;
import com.alvetix.rbwdjdo.module.dynamic.bean.*;
import com.alvetix.rbwdjdo.module.dynamic.upload.UploadManager;
import com.alvetix.rbwdjdo.module.user.activity.BindInvitationCodeActivity;
import com.alvetix.rbwdjdo.utils.*;
import backend.BackendServer;
import frame.storage.Prefs;
import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import java.io.*;
import java.util.*;

/** Posts and topics (issue 4), from the screens that start them, with the stand-in. */
public class PostTest extends AppTest {
  static final String[] TOPIC = {"", "周末去哪儿", "旅行日记", "美食分享", "晒晒宠物"};
  static final String[] AV = {CAMERA, RECORD_AUDIO};
  static final Map<Uri, Cursor> MEDIA = new HashMap<>();
  static PhoneInfo ph;

  @Before
  public void reset() {
    UploadManager.stateList.clear();
    ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
      public boolean onCreate() { return true; }
      public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return MEDIA.get(u); }
      public String getType(Uri u) { return null; }
      public Uri insert(Uri u, ContentValues v) { return null; }
      public int delete(Uri u, String s, String[] a) { return 0; }
      public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    });
  }

  static void media(Uri uri, String columns, Object... cells) {
    String[] c = columns.split(",");
    MatrixCursor cursor = new MatrixCursor(c);
    for (int i = 0; i < cells.length; i += c.length) cursor.addRow(Arrays.copyOfRange(cells, i, i + c.length));
    MEDIA.put(uri, cursor);
  }

  static String png(int w, int h) throws IOException {
    File f = File.createTempFile("pic", ".png");
    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
    return f.getPath();
  }

  static PublishDynamicActivity publish(Object... extras) {
    if (MyApplication.user == null) signIn();
    ph = MyApplication.phoneInfo;
    return open(PublishDynamicActivity.class, ActivityJumper.intent(RuntimeEnvironment.getApplication(), PublishDynamicActivity.class, extras));
  }

  static void eq(Object expected, Object actual) {
    assertEquals(expected, actual);
  }

  static View v(Object root, int id) {
    return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
  }

  static String t(Object root, int id) {
    return ((TextView) v(root, id)).getText().toString();
  }

  static boolean vis(Object root, int id) {
    return v(root, id).getVisibility() == View.VISIBLE;
  }

  static View row(View list, int i) {
    i += list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
    return ((AdapterView<?>) list).getAdapter().getView(i, null, (ViewGroup) list);
  }

  static void tap(Activity a, int id) {
    SystemClock.sleep(1000); // the buttons ignore quick repeats
    a.findViewById(id).performClick();
  }

  static void press(View view) {
    view.performClick();
    settle();
  }

  /** Taps an item of the latest dialog; gives the dialog's views. */
  static View dialog(int id) {
    View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    press(root.findViewById(id));
    return root;
  }

  static void asked(Activity a, int code) {
    assertArrayEquals(AV, shadowOf(a).getLastRequestedPermission().requestedPermissions);
    nextStarted(a);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AV);
    a.onRequestPermissionsResult(code, AV, new int[2]);
  }

  /** Types the text and publishes; gives what was queued in UploadManager. */
  static PublishStateBean post(PublishDynamicActivity a, String text) {
    ((EditText) v(a, dynamic_publish_content_et)).setText(text);
    tap(a, dynamic_publish_publish_btn);
    assertTrue(a.isFinishing());
    return UploadManager.stateList.get(UploadManager.stateList.size() - 1);
  }

  /** Opens the album by the media dialog, which it gives; the album returns the paths. */
  static View album(PublishDynamicActivity a, String... paths) {
    tap(a, dynamic_publish_add_rl);
    View dialog = dialog(media_album_tx);
    shadowOf(a).receiveResult(nextStarted(a), -1, new Intent().putExtra("pathList", new ArrayList<>(Arrays.asList(paths))));
    return dialog;
  }

  /** The posts of a topic in DynamicTopicActivity, once the queue is sent. */
  static ListView topic(int id) {
    waitFor(() -> UploadManager.stateList.isEmpty());
    Prefs.save("newhome_topicsId", id);
    Prefs.save("newhome_topic_content", TOPIC[id]);
    ListView list = open(DynamicTopicActivity.class, new Intent()).findViewById(dynamic_topic_lv);
    waitFor(() -> list.getCount() > list.getHeaderViewsCount());
    return list;
  }

  static String title(ListView list, int i) {
    return t(row(list, i), yh_home_dynamics_item_theme_tx);
  }

  @Test
  public void withoutAnInviteOneBindsACodeFirst() {
    signIn();
    MyApplication.user.setInviteStatus(0);
    MyApplication.user.setInvitationCode(null);
    PublishDynamicActivity a = publish();
    eq(BindInvitationCodeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    assertTrue(a.isFinishing());
  }

  @Test
  public void textPostIsQueuedSentAndStored() {
    PublishDynamicActivity a = publish();
    tap(a, dynamic_publish_publish_btn);
    eq("请随便说点什么", lastToast());
    eq("[#周末去哪儿#, #hike#]", post(a, " #周末去哪儿# go\n\n\n#hike#\n").getTopics().toString());
    eq("#周末去哪儿# go\n\n#hike#", title(topic(1), 0));
  }

  @Test
  public void photosComeFromCameraAndAlbumAndCanBeDeleted() throws Exception {
    String a = png(40, 30), b = png(30, 60);
    media(Images.Media.EXTERNAL_CONTENT_URI, "_data", a, b);
    PublishDynamicActivity p = publish();
    tap(p, dynamic_publish_add_rl);
    assertTrue(vis(dialog(media_photograph_tx), media_video_tx));
    asked(p, 3);
    Intent camera = nextStarted(p);
    eq(ACTION_IMAGE_CAPTURE, camera.getAction());
    new File(png(50, 10)).renameTo(new File(((Uri) camera.getParcelableExtra(EXTRA_OUTPUT)).getPath()));
    shadowOf(p).receiveResult(camera, -1, null);

    tap(p, dynamic_publish_add_rl);
    assertFalse(vis(dialog(media_album_tx), media_video_tx));
    Intent album = nextStarted(p);
    Activity s = open(PhotoSelectorActivity.class, album);
    press(row(v(s, media_gv), 1));
    press(row(v(s, media_gv), 0));
    press(v(s, title_right_tx));
    shadowOf(p).receiveResult(album, -1, shadowOf(s).getResultIntent());
    GridView grid = p.findViewById(dynamic_publish_pic_gv);
    eq(3, grid.getCount());
    press(row(grid, 0));
    dialog(pic_options_delete_btn);
    eq(2, grid.getCount());
    List<PublishImgFileBean> files = post(p, "").getImageFiles();
    eq(60, files.get(0).getHeight()); // b, then a
    eq(40, files.get(1).getWidth());
  }

  @Test
  public void videoChosenThroughTheRecorderMakesAVideoPost() {
    String video = "/sdcard/erhai.mp4";
    for (int key : new int[]{9, 18, 19}) ShadowMediaMetadataRetriever.addMetadata(video, key, "12000");
    ShadowMediaMetadataRetriever.addFrame(video, 6000000, Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888));
    media(Video.Media.EXTERNAL_CONTENT_URI, "_id,_data,duration", 1, video, 12000);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AV);
    PublishDynamicActivity p = publish();
    tap(p, dynamic_publish_add_rl);
    dialog(media_video_tx);
    Intent record = nextStarted(p);
    Activity recorder = open(RecordVideoActivity.class, record);
    press(v(recorder, record_video_choice_btn));
    Intent choose = nextStarted(recorder);
    Activity chooser = open(ChoiceVideoActivity.class, choose);
    press(row(v(chooser, media_gv), 0));
    shadowOf(recorder).receiveResult(choose, -1, shadowOf(chooser).getResultIntent());
    assertTrue(recorder.isFinishing());
    shadowOf(p).receiveResult(record, -1, shadowOf(recorder).getResultIntent());
    assertTrue(vis(p, dynamic_publish_play_img));
    assertNotNull(((ImageView) v(p, dynamic_publish_video_img)).getDrawable());
    eq(video, post(p, "#旅行日记# go").getVideoPath());
    assertTrue(vis(row(topic(2), 0), yh_home_dynamics_item_video_img));
  }

  @Test
  public void uploadModeNeedsItsMediaAndSyncs() throws Exception {
    PublishDynamicActivity p = publish("PublishDynamic", "VideoAndPhoto", "videoPicType", 1);
    assertFalse(vis(p, dynamic_publish_sync_rl));
    eq("上传上传", t(p, yh_prompt_top_tx) + t(p, dynamic_publish_publish_btn));
    tap(p, dynamic_publish_publish_btn);
    eq("请选择图片", lastToast());
    assertFalse(vis(album(p, png(9, 9)), media_video_tx));
    eq(1, (int) post(p, "").getSyncFlag());

    p = publish("PublishDynamic", "VideoAndPhoto", "videoPicType", 2);
    tap(p, dynamic_publish_publish_btn);
    eq("请选择视频", lastToast());
    tap(p, dynamic_publish_add_rl);
    asked(p, 2);
    eq(RecordVideoActivity.class.getName(), nextStarted(p).getComponent().getClassName());
  }

  @Test
  public void joiningATopicStartsTheTextWithIt() {
    signIn();
    Activity topic = (Activity) topic(3).getContext();
    press(v(topic, title_right_tx));
    PublishDynamicActivity p = open(PublishDynamicActivity.class, nextStarted(topic));
    EditText text = p.findViewById(dynamic_publish_content_et);
    eq("#美食分享#", text.getText().toString());
    eq(6, text.getSelectionStart());
    post(p, text.getText() + " tart");
    eq("#美食分享# tart", title(topic(3), 0));
  }

  @Test
  public void queuedPostsAreEditedAndReplaced() throws Exception {
    signIn();
    int port = server.getPort();
    server.stop();
    String a = png(30, 20), b = png(20, 30);
    post(publish(), "#晒晒宠物# text");
    PublishDynamicActivity p = publish();
    album(p, a);
    eq("否", t(p, dynamic_publish_sync_tx));
    press(v(p, dynamic_publish_sync_tbtn));
    PublishStateBean queued = post(p, "#晒晒宠物# cat");
    eq(1, (int) queued.getSyncFlag());
    queued.getImageFiles().get(0).setUrl("https://img.example/up/7.jpg");

    server = BackendServer.start(port);
    p = publish("PublishDynamic", "DynamicUploadState", "mposition", 1);
    eq("有 2 条动态待发布", lastToast());
    eq("#晒晒宠物# cat是1", t(p, dynamic_publish_content_et) + t(p, dynamic_publish_sync_tx)
        + ((GridView) v(p, dynamic_publish_pic_gv)).getCount());
    album(p, a, b);
    press(v(p, dynamic_publish_sync_tbtn));
    PublishStateBean edited = post(p, "#晒晒宠物# cats");
    assertFalse(UploadManager.stateList.contains(queued));
    eq(0, (int) edited.getSyncFlag());
    assertSame(queued.getImageFiles().get(0), edited.getImageFiles().get(0));
    p = publish("PublishDynamic", "DynamicUploadState", "mposition", 0);
    album(p, b); // the queued text post gets a picture
    post(p, "#晒晒宠物# text");
    ListView list = topic(4);
    assertTrue(vis(row(list, 0), yh_home_dynamics_item_img_rl));
    eq("https://img.example/up/7.jpg", ((Dynamic) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).getBigImageUrl());
  }

  @Test
  public void topicsOpenTheirPostsWhichCanBeGreeted() {
    signIn();
    Activity topics = open(TopicsActivity.class, new Intent());
    ListView list = topics.findViewById(topics_lv);
    waitFor(() -> list.getCount() == 4 + list.getHeaderViewsCount());
    eq("[#周末去哪儿#, 3 条动态]", texts(row(list, 0)).toString());
    press(row(list, 0));
    eq("1周末去哪儿", Prefs.getLong("newhome_topicsId", 0) + Prefs.getString("newhome_topic_content"));
    Activity posts = open(DynamicTopicActivity.class, nextStarted(topics));
    ListView rows = posts.findViewById(dynamic_topic_lv);
    waitFor(() -> rows.getCount() == 3 + rows.getHeaderViewsCount());
    // newest first: text, picture (one of three), topic by a VIP
    assertFalse(vis(row(rows, 0), yh_home_dynamics_item_img_rl));
    eq("3", t(row(rows, 1), yh_home_dynamics_item_multi_img_tx));
    assertFalse(vis(row(rows, 1), yh_home_dynamics_item_vipLevel_img));
    View topic = row(rows, 2);
    assertTrue(vis(topic, yh_home_dynamics_item_theme_img) && vis(topic, yh_home_dynamics_item_vipLevel_img));
    eq("       #周末去哪儿# 这个周末你打算去哪儿？", title(rows, 2));
    press(topic);
    Intent detail = nextStarted(posts);
    eq(DynamicDetailActivity.class.getName() + 2, detail.getComponent().getClassName() + detail.getIntExtra("p", 0));
    press(v(topic, yh_home_dynamics_item_sayhello_btn));
    waitFor(() -> texts(row(rows, 2)).contains("已打招呼"));
  }

  @Test
  public void textIsTrimmedAndTopicsAreTheClosedMarkers() {
    PublishDynamicActivity blank = publish();
    ((EditText) v(blank, dynamic_publish_content_et)).setText(" \n\n\n \n");
    tap(blank, dynamic_publish_publish_btn);
    eq("请随便说点什么", lastToast());
    String[] cases = {"a\n\nb\n\n\n\nc ", "a\n\nb\n\nc", "[]", "#x##y# z #w", "#x##y# z #w", "[#x#, #y#]",
        "## #x#", "## #x#", "[]", "#x# #x#", "#x# #x#", "[#x#]"};
    for (int i = 0; i < cases.length; i += 3) {
      PublishStateBean sent = post(publish(), cases[i]);
      eq(cases[i + 1] + cases[i + 2], sent.getContent() + sent.getTopics());
    }
  }

  @Test
  public void atMostFourPicturesAndTheGridGrowsByRows() {
    PublishDynamicActivity p = publish();
    GridView grid = p.findViewById(dynamic_publish_pic_gv);
    int tile = (ph.screenWidth - ph.dip2px(78)) / 4;
    album(p, "/1");
    eq(tile, grid.getLayoutParams().height);
    album(p, "/0", "/1", "/2", "/3", "/4", "/5", "/6", "/7", "/8", "/9", "/10");
    eq(9, grid.getCount());
    eq(3 * tile + ph.dip2px(24), grid.getLayoutParams().height);
    tap(p, dynamic_publish_add_rl);
    eq("您最多只能添加 4 张照片", lastToast());
    for (int i = 0; i < 3; i++) {
      press(row(grid, 0));
      dialog(pic_options_delete_btn);
    }
    eq(2 * tile + ph.dip2px(12), grid.getLayoutParams().height);
  }

  @Test
  public void durationsShowAsClockTimeAndFromTwentyOneSecondsAreRefused() {
    signIn();
    media(Video.Media.EXTERNAL_CONTENT_URI, "_id,_data,duration", 1, "/1", 3600000, 2, "/2", 3599999, 3, "/3", 21000, 4, "/4", 20999);
    Activity chooser = open(ChoiceVideoActivity.class, new Intent());
    String[] shown = {"01:00:00", "59:59", "00:21", "00:20"};
    for (int i = 0; i < 4; i++) {
      View cell = row(v(chooser, media_gv), i);
      eq(shown[i], t(cell, video_duration));
      press(cell);
      eq(i == 3, chooser.isFinishing());
    }
    eq("视频时长不能超过20秒", lastToast());
    eq("/4", shadowOf(chooser).getResultIntent().getStringExtra("path"));
  }

  @Test
  public void rowImagesKeepTheirAspectUpToTheScreenAndNearbyIsOnesOwnPlace() throws Exception {
    PublishDynamicActivity p = publish();
    Prefs.put("jm_province", "附近");
    Prefs.put("jm_city", "附近");
    ApiClient.getInstance().request(p, 666); // the stand-in now places me "nearby"
    settle();
    Prefs.put("jm_province", "浙江");
    Prefs.put("jm_city", "杭州市");
    album(p, png(10, 100));
    post(p, "#旅行日记# tall");
    ListView list = topic(2);
    int w = (ph.screenWidth - ph.dip2px(24)) / 2, max = ph.screenHeight - ph.dip2px(104);
    assertTrue(w * 10 > max);
    // mine (10x100), topic thumb 640x640, picture 1080x720, video thumb 720x1280
    int[] heights = {max, w, w * 720 / 1080, Math.min(max, w * 1280 / 720)};
    for (int i = 0; i < 4; i++) {
      ViewGroup.LayoutParams size = v(row(list, i), yh_home_dynamics_item_img).getLayoutParams();
      eq(w + "x" + heights[i], size.width + "x" + size.height);
    }
    eq("浙江·杭州市", t(row(list, 0), yh_home_dynamics_item_city_tx));
    eq("广东·广州市", t(row(list, 1), yh_home_dynamics_item_city_tx));
  }
}
