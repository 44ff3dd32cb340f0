package com.alvetix.rbwdjdo;

import static android.Manifest.permission.*;
import static android.provider.MediaStore.*;
import static com.alvetix.rbwdjdo.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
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
import com.alvetix.rbwdjdo.module.dynamic.upload.UploadManager;
import com.alvetix.rbwdjdo.module.user.activity.BindInvitationCodeActivity;
import com.alvetix.rbwdjdo.utils.*;
import backend.BackendServer;
import frame.storage.Prefs;
import org.junit.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.util.*;

public class PostTest extends AppTest {
  static final String[] TOPIC = {"", "周末去哪儿", "旅行日记", "美食分享", "晒晒宠物"}, AV = {CAMERA, RECORD_AUDIO};
  static final int ADD = dynamic_publish_add_rl, TEXT = dynamic_publish_content_et, SEND = dynamic_publish_publish_btn,
      TITLE = yh_home_dynamics_item_theme_tx;
  static final Map<Uri, Cursor> MEDIA = new HashMap<>();
  static PhoneInfo ph;

  @Before
  public void reset() {
    UploadManager.stateList.clear();
    ShadowContentResolver.registerProviderInternal("media", new FileProvider() {
      public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return MEDIA.get(u); }
    });
  }

  static void media(Uri uri, int n, Object... cells) {
    MatrixCursor c = new MatrixCursor(new String[n]);
    for (int i = 0; i < cells.length; i += n) c.addRow(Arrays.copyOfRange(cells, i, i + n));
    MEDIA.put(uri, c);
  }

  static String png(int w, int h) throws IOException {
    File f = File.createTempFile("pic", ".png");
    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
    return f.getPath();
  }

  static PublishDynamicActivity publish(Object... extras) {
    if (MyApplication.user == null) signIn();
    ph = MyApplication.phoneInfo;
    return open(PublishDynamicActivity.class, ActivityJumper.intent(MyApplication.instance, PublishDynamicActivity.class, extras));
  }

  static void eq(Object e, Object a) {
    assertEquals(e, a);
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
    return ((AdapterView<?>) list).getAdapter().getView(i, null, (ViewGroup) list);
  }

  static void press(View view) {
    SystemClock.sleep(1000);
    view.performClick();
    settle();
  }

  static View dialog(int id) {
    View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    press(root.findViewById(id));
    return root;
  }

  static void asked(Activity a, int code) {
    assertArrayEquals(AV, shadowOf(a).getLastRequestedPermission().requestedPermissions);
    nextStarted(a);
    shadowOf(a.getApplication()).grantPermissions(AV);
    a.onRequestPermissionsResult(code, AV, new int[2]);
  }

  static com.alvetix.rbwdjdo.module.dynamic.bean.PublishStateBean post(Activity a, String text) {
    ((EditText) v(a, TEXT)).setText(text);
    SystemClock.sleep(1000);
    v(a, SEND).performClick();
    assertTrue(a.isFinishing());
    return UploadManager.stateList.get(UploadManager.stateList.size() - 1);
  }

  static View album(Activity a, String... paths) {
    press(v(a, ADD));
    View dialog = dialog(media_album_tx);
    shadowOf(a).receiveResult(nextStarted(a), -1, new Intent().putExtra("pathList", new ArrayList<>(Arrays.asList(paths))));
    return dialog;
  }

  static ListView topic(int id) {
    waitFor(() -> UploadManager.stateList.isEmpty());
    Prefs.save("newhome_topicsId", (long) id);
    Prefs.save("newhome_topic_content", TOPIC[id]);
    ListView list = open(DynamicTopicActivity.class, new Intent()).findViewById(dynamic_topic_lv);
    waitFor(() -> list.getCount() > 0);
    return list;
  }

  @Test
  public void inviteGate() {
    signIn();
    MyApplication.user.setInviteStatus(0);
    MyApplication.user.setInvitationCode(null);
    var a = publish();
    eq(BindInvitationCodeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    assertTrue(a.isFinishing());
  }

  @Test
  public void textPost() {
    var a = publish();
    ((EditText) v(a, TEXT)).setText(" \n\n\n \n");
    press(v(a, SEND));
    eq("请随便说点什么", lastToast());
    eq("[#周末去哪儿#, #hike#]", post(a, " #周末去哪儿# go\n\n\n#hike#\n").getTopics().toString());
    eq("#周末去哪儿# go\n\n#hike#", t(row(topic(1), 0), TITLE));
  }

  @Test
  public void photos() throws Exception {
    media(Images.Media.EXTERNAL_CONTENT_URI, 1, png(40, 30), png(30, 60));
    var p = publish();
    press(v(p, ADD));
    assertTrue(vis(dialog(media_photograph_tx), media_video_tx));
    asked(p, 3);
    Intent camera = nextStarted(p);
    new File(png(50, 10)).renameTo(new File(((Uri) camera.getParcelableExtra(EXTRA_OUTPUT)).getPath()));
    shadowOf(p).receiveResult(camera, -1, null);
    press(v(p, ADD));
    assertFalse(vis(dialog(media_album_tx), media_video_tx));
    Intent album = nextStarted(p);
    var s = open(PhotoSelectorActivity.class, album);
    press(row(v(s, media_gv), 1));
    press(v(s, title_right_tx));
    shadowOf(p).receiveResult(album, -1, shadowOf(s).getResultIntent());
    String sizes = "";
    for (var f : post(p, "").getImageFiles()) sizes += f.getWidth() + "x" + f.getHeight() + " ";
    eq("50x10 30x60 ", sizes);
  }

  @Test
  public void video() {
    media(Video.Media.EXTERNAL_CONTENT_URI, 3, 1, "/1", 3600000, 2, "/2", 3599999, 3, "/3", 21000, 4, "/4", 20999);
    var p = publish();
    press(v(p, ADD));
    dialog(media_video_tx);
    asked(p, 2);
    Intent record = nextStarted(p);
    var recorder = open(RecordVideoActivity.class, record);
    press(v(recorder, record_video_choice_btn));
    Intent choose = nextStarted(recorder);
    var chooser = open(ChoiceVideoActivity.class, choose);
    String shown = "";
    for (int i = 0; i < 4; i++) {
      View cell = row(v(chooser, media_gv), i);
      shown += t(cell, video_duration) + " ";
      press(cell);
      eq(i == 3, chooser.isFinishing());
    }
    eq("01:00:00 59:59 00:21 00:20 ", shown);
    eq("视频时长不能超过20秒", lastToast());
    shadowOf(recorder).receiveResult(choose, -1, shadowOf(chooser).getResultIntent());
    shadowOf(p).receiveResult(record, -1, shadowOf(recorder).getResultIntent());
    assertTrue(vis(p, dynamic_publish_play_img));
    post(p, "#旅行日记# go");
    assertTrue(vis(row(topic(2), 0), yh_home_dynamics_item_video_img));
  }

  @Test
  public void modes() throws Exception {
    var p = publish("PublishDynamic", "VideoAndPhoto", "videoPicType", 1);
    assertFalse(vis(p, dynamic_publish_sync_rl));
    eq("上传上传", t(p, yh_prompt_top_tx) + t(p, SEND));
    press(v(p, SEND));
    eq("请选择图片", lastToast());
    assertFalse(vis(album(p, "/a"), media_video_tx));
    eq(1, (int) post(p, "").getSyncFlag());

    var topic = (Activity) topic(3).getContext();
    press(v(topic, title_right_tx));
    p = open(PublishDynamicActivity.class, nextStarted(topic));
    post(p, t(p, TEXT) + " tart");
    eq("#美食分享# tart", t(row(topic(3), 0), TITLE));

    int port = server.getPort();
    server.stop();
    post(publish(), "#晒晒宠物# text");
    p = publish();
    album(p, "/a");
    press(v(p, dynamic_publish_sync_tbtn));
    var queued = post(p, "#晒晒宠物# cat");
    queued.getImageFiles().get(0).setUrl("https://img.example/7.jpg");
    server = BackendServer.start(port);
    p = publish("PublishDynamic", "DynamicUploadState", "mposition", 1);
    eq("有 2 条动态待发布", lastToast());
    eq("#晒晒宠物# cat是1", t(p, TEXT) + t(p, dynamic_publish_sync_tx)
        + ((GridView) v(p, dynamic_publish_pic_gv)).getCount());
    album(p, "/a", "/b");
    press(v(p, dynamic_publish_sync_tbtn));
    var edited = post(p, "#晒晒宠物# cats");
    eq(0, (int) edited.getSyncFlag());
    assertSame(queued.getImageFiles().get(0), edited.getImageFiles().get(0));
    p = publish("PublishDynamic", "DynamicUploadState", "mposition", 0);
    album(p, "/a"); // the queued text post gets a picture
    post(p, "#晒晒宠物# text");
    eq("https://img.example/7.jpg", ((Dynamic) topic(4).getItemAtPosition(1)).getBigImageUrl());
  }

  @Test
  public void topics() {
    signIn();
    var topics = open(TopicsActivity.class, new Intent());
    ListView list = topics.findViewById(topics_lv);
    waitFor(() -> list.getCount() == 4);
    eq("[#周末去哪儿#, 3 条动态]", texts(row(list, 0)).toString());
    press(row(list, 0));
    eq("1周末去哪儿", Prefs.getLong("newhome_topicsId", 0) + Prefs.getString("newhome_topic_content"));
    var posts = open(DynamicTopicActivity.class, nextStarted(topics));
    ListView rows = posts.findViewById(dynamic_topic_lv);
    waitFor(() -> rows.getCount() == 3);
    View topic = row(rows, 2); // the topic's own post, by a VIP
    assertTrue(vis(topic, yh_home_dynamics_item_theme_img) && vis(topic, yh_home_dynamics_item_vipLevel_img));
    eq("       #周末去哪儿# 这个周末你打算去哪儿？", t(topic, TITLE));
    press(topic);
    eq(DynamicDetailActivity.class.getName(), nextStarted(posts).getComponent().getClassName());
    press(v(topic, yh_home_dynamics_item_sayhello_btn));
    eq("已打招呼", t(row(rows, 2), yh_home_dynamics_item_sayhello_tv));
  }

  @Test
  public void textRules() {
    String[] cases = {"a\n\nb\n\n\n\nc ", "a\n\nb\n\nc[]", "#x##y# z #w", "#x##y# z #w[#x#, #y#]",
        "## #x#", "## #x#[]", "#x# #x#", "#x# #x#[#x#]"};
    for (int i = 0; i < cases.length; i += 2) {
      var sent = post(publish(), cases[i]);
      eq(cases[i + 1], sent.getContent() + sent.getTopics());
    }
  }

  @Test
  public void fourPictureLimitAndGridRows() {
    var p = publish();
    View grid = v(p, dynamic_publish_pic_gv);
    int tile = (ph.screenWidth - ph.dip2px(78)) / 4;
    album(p, "/1");
    eq(tile, grid.getLayoutParams().height);
    album(p, "/0", "/1", "/2", "/3", "/4", "/5", "/6", "/7", "/8", "/9", "/10");
    eq(9, ((GridView) grid).getCount());
    eq(3 * tile + ph.dip2px(24), grid.getLayoutParams().height);
    press(v(p, ADD));
    eq("您最多只能添加 4 张照片", lastToast());
    for (int i = 0; i < 3; i++) {
      press(row(grid, 0));
      dialog(pic_options_delete_btn);
    }
    eq(2 * tile + ph.dip2px(12), grid.getLayoutParams().height);
  }

  @Test
  public void imageHeightRuleAndNearby() throws Exception {
    var p = publish();
    Prefs.put("jm_province", "附近");
    Prefs.put("jm_city", "附近");
    ApiClient.getInstance().request(p, 666); // reported to the stand-in
    settle();
    Prefs.put("jm_province", "浙江");
    Prefs.put("jm_city", "杭州市");
    album(p, png(10, 100));
    post(p, "#旅行日记# tall");
    View list = topic(2);
    int w = (ph.screenWidth - ph.dip2px(24)) / 2, max = ph.screenHeight - ph.dip2px(104);
    eq(max, v(row(list, 0), yh_home_dynamics_item_img).getLayoutParams().height); // mine, 10x100
    eq(w * 1280 / 720, v(row(list, 3), yh_home_dynamics_item_img).getLayoutParams().height); // thumb 720x1280
    eq("浙江·杭州市", t(row(list, 0), yh_home_dynamics_item_city_tx));
  }
}
