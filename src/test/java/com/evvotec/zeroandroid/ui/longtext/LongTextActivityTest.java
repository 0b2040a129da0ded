/*
 * Tests LongTextActivity, the rich long-text editor, with the shared local server started once for
 * the class and storage and camera permissions granted before each test. Most tests reach the
 * editor through openFromMain. It keeps the activity's controller in a field so later steps can
 * deliver new intents or recreate the activity. write puts in two paragraphs and two pictures, and
 * images counts the ImageSpans in the text. The camera, gallery, pickers, picture editor and text
 * corpus are played by feeding results or new intents back. Waits combine main-looper idling with
 * real sleeps, because server replies arrive on other threads.
 */
package com.evvotec.zeroandroid.ui.longtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.DbManager;
import com.evvotec.zeroandroid.datas.model.DDraft;
import com.evvotec.zeroandroid.datas.model.DPanelBgInfo;
import com.evvotec.zeroandroid.datas.model.DViewItem;
import com.evvotec.zeroandroid.ui.draft.DraftBoxActivity;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectImageActivity;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectPictureActivity;
import com.evvotec.zeroandroid.ui.main.MainActivity;
import com.evvotec.zeroandroid.ui.share.ShareGoActivity;
import com.evvotec.zeroandroid.ui.text.TextCategoryActivity;
import com.evvotec.zeroandroid.ui.update.EditPicActivity;
import com.evvotec.zeroandroid.utils.FileUtil;
import com.evvotec.zeroandroid.utils.Remember;
import com.evvotec.zeroandroid.views.LongEditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import localserver.LocalServer;

/** The long-text card, opened from the main screen's third page, one test per job. */
@RunWith(RobolectricTestRunner.class)
public class LongTextActivityTest {

    /**
     * Starts the shared server before any test in the class; a failure here fails the whole class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.startShared();
    }

    /**
     * Set by open on each call. The tests use it to send onNewIntent deliveries and to recreate
     * the activity.
     */
    private ActivityController<LongTextActivity> controller;

    /** The user has let the app use the storage and the camera. */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    /**
     * Builds and runs the activity through create, start and resume with the given intent. It then
     * runs 500 ms of main-looper time so posted startup work has run.
     */
    private LongTextActivity open(Intent intent) {
        controller = Robolectric.buildActivity(LongTextActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** The main screen's third page opens the long text, as the user does. */
    private LongTextActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Page 2 is the third page. Its cards are searched for the one titled s_long, and that
        // card's card_view is clicked.
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.pager_panel);
        pager.setCurrentItem(2);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (main.getString(R.string.s_long).contentEquals(((android.widget.TextView) page.findViewById(R.id.textview)).getText())) {
                page.findViewById(R.id.card_view).performClick();
            }
        }
        idle();
        // The main screen may have started other activities. Intents are skipped until one names
        // LongTextActivity, and that intent opens the editor so it gets the same extras.
        Intent started;
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!LongTextActivity.class.getName().equals(started.getComponent().getClassName()));
        return open(started);
    }

    /**
     * Advances the main looper's clock by 500 ms and runs every task due by then, including
     * delayed ones.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits (bounded) for the server's replies to reach the main thread. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Makes up to 100 passes, each with 50 ms of real sleep plus 500 ms of looper time. The
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes a 40 by 30 RGB PNG into the cache dir with ImageIO and returns the file.
     */
    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Counts ImageSpans over the whole text, one per inserted picture.
     */
    private static int images(LongEditText edit) {
        return edit.getText().getSpans(0, edit.length(), ImageSpan.class).length;
    }

    /** Two paragraphs and two pictures, as the editor's insert calls leave them. */
    private LongEditText write(LongTextActivity activity) throws Exception {
        LongEditText edit = activity.findViewById(R.id.edit);
        edit.append("第一段");
        // setRestoreFilePath is called the way the editor's insert calls use it, placing the
        // picture after the text appended so far.
        edit.setRestoreFilePath(picture("one.png").getAbsolutePath());
        edit.append("第二段");
        edit.setRestoreFilePath(picture("two.png").getAbsolutePath());
        return edit;
    }

    @Test
    public void richTextKeepsParagraphsAndImagesInOrder() throws Exception {
        LongTextActivity activity = openFromMain();
        LongEditText edit = write(activity);

        // The editor's items are expected as text, picture, text, picture, text. Items 0 and 1
        // below are the first paragraph and one.png, so E marks text and M marks a picture.
        assertEquals(2, images(edit));
        List<DViewItem> items = edit.getType();
        StringBuilder types = new StringBuilder();
        for (DViewItem item : items) {
            types.append(item.getType());
        }
        assertEquals("EMEME", types.toString());
        assertTrue(items.get(1).getStr().endsWith("one.png"));
        assertTrue(items.get(0).getStr().contains("第一段"));

        // The keyboard opening shrinks the editor: the tool bar replaces the finish bar; closing it
        // brings up the tools panel in the keyboard's place.
        View content = activity.findViewById(R.id.editor_base_content);
        // Taking 600 pixels off the content's height is how the test makes the editor see the
        // keyboard as open.
        int w = content.getWidth(), h = content.getHeight();
        content.layout(0, 0, w, h - 600);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.finish_bar).getVisibility());
        showTools(activity);
    }

    /** The keyboard goes down: the tools panel takes its place. */
    private static void showTools(LongTextActivity activity) {
        // Shrinks and then restores the content's height, so the editor sees the keyboard open and
        // then close.
        View content = activity.findViewById(R.id.editor_base_content);
        int w = content.getWidth(), h = content.getHeight();
        content.layout(0, 0, w, h - 600);
        idle();
        content.layout(0, 0, w, h);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_ctrl_panel).getVisibility());
    }

    @Test
    public void toolsSetSizeAlignmentFontAndBackground() throws Exception {
        // The background URL points at the local server, whose address comes from the app.server
        // system property. Saving the DPanelBgInfo row makes it one of the backgrounds the tools
        // list.
        String sky = System.getProperty("app.server") + "/images.example/bg/sky.png";
        DPanelBgInfo bg = new DPanelBgInfo();
        bg.setZero_panel_bg_preview(sky);
        bg.setBg_image_for_ios(sky);
        bg.save();
        LongTextActivity activity = openFromMain();
        LongEditText edit = activity.findViewById(R.id.edit);
        showTools(activity);

        activity.findViewById(R.id.rl_text_size).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_text_size).getVisibility());
        ((SeekBar) activity.findViewById(R.id.sb_textsize)).setProgress(15);
        idle();
        float density = activity.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(25 * density, edit.getTextSize(), 0.01);

        activity.findViewById(R.id.iv_selector_gravity).performClick();
        // Only the horizontal gravity bits are compared, so any vertical gravity the editor keeps
        // does not matter.
        assertEquals(Gravity.CENTER_HORIZONTAL, edit.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // Fonts come from the server; the second one is downloaded, unzipped and applied.
        activity.findViewById(R.id.rl_text_font).performClick();
        android.support.v7.widget.RecyclerView fonts = activity.findViewById(R.id.recyclerView);
        waitFor(() -> fonts.getAdapter() != null && fonts.getAdapter().getItemCount() > 1);
        // The first tap on the second font starts its download. The wait below holds until some
        // saved font's local file exists.
        tap(fonts, 1, R.id.iv_change_typeface);
        waitFor(() -> DbManager.getInstance().findAllDFontInfo().stream().anyMatch(f -> FileUtil.isFileExist(f.getFontLocalPath())));
        android.graphics.Typeface before = edit.getTypeface();
        // A second tap applies the downloaded font. The wait compares Typeface references, so it
        // ends once the editor holds a different object.
        tap(fonts, 1, R.id.iv_change_typeface);
        waitFor(() -> edit.getTypeface() != before);

        // The backgrounds kept from the card editor; a tap sets one behind the text.
        activity.findViewById(R.id.rl_text_bg).performClick();
        View page = activity.findViewById(R.id.ll_text_big_bg);
        android.graphics.drawable.Drawable plain = page.getBackground();
        // Taps the first background in recyclerView2 and waits for the page's background drawable
        // object to change.
        tap(activity.findViewById(R.id.recyclerView2), 0, R.id.iv_bg);
        waitFor(() -> page.getBackground() != plain);
        // The server's 120-pixel picture, not the fallback background.
        assertEquals(120, ((android.graphics.drawable.BitmapDrawable) page.getBackground()).getBitmap().getWidth());
    }

    /**
     * Gives other threads 600 ms of real time, then forces a 1000 by 1000 layout so the layout
     * manager creates rows. findViewByPosition returns null for a row that is not laid out.
     */
    private static void tap(android.support.v7.widget.RecyclerView list, int position, int id) throws InterruptedException {
        Thread.sleep(600);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getLayoutManager().findViewByPosition(position).findViewById(id).performClick();
    }

    @Test
    public void imagesComeFromCameraGalleryAndWeb() throws Exception {
        LongTextActivity activity = openFromMain();
        LongEditText edit = activity.findViewById(R.id.edit);

        activity.findViewById(R.id.iv_selector_pic).performClick();
        idle();
        clickInDialog(activity, R.id.tv_action_photo);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written to the file the camera intent named in EXTRA_OUTPUT before the
        // success result is fed back, as a camera app would.
        File shot = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(1, images(edit));

        activity.findViewById(R.id.iv_selector_pic).performClick();
        idle();
        clickInDialog(activity, R.id.tv_action_gallery);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture("gallery.png").getAbsolutePath());
        // The picker's result is a string list of chosen paths under intent_selected_picture.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("intent_selected_picture", picked));
        idle();
        assertEquals(2, images(edit));

        activity.findViewById(R.id.iv_selector_pic).performClick();
        idle();
        clickInDialog(activity, R.id.tv_action_jinxuan);
        assertEquals(SelectImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Starting the web picker must leave selcetImage stored as Rich in Remember.
        assertEquals("Rich", Remember.getString("selcetImage", ""));
        String url = System.getProperty("app.server") + "/images.example/longtext/1";
        // The picked web picture comes back as a new intent to the running activity, with its url
        // and quality 2. It is fetched from the local server, hence the wait for a third
        // ImageSpan.
        controller.newIntent(new Intent().putExtra("url", url).putExtra("quality", 2));
        waitFor(() -> images(edit) == 3);
    }

    /** Each camera photo keeps a file of its own: a second photo leaves the first one's picture as it was. */
    @Test
    public void aSecondCameraPhotoLeavesTheFirstPicture() throws Exception {
        LongTextActivity activity = openFromMain();
        LongEditText edit = activity.findViewById(R.id.edit);
        // Two photos, 50 and 70 pixels wide, go through the same camera flow; their widths tell
        // the files apart.
        for (int width : new int[]{50, 70}) {
            activity.findViewById(R.id.iv_selector_pic).performClick();
            idle();
            clickInDialog(activity, R.id.tv_action_photo);
            Intent camera = shadowOf(activity).getNextStartedActivity();
            File shot = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            ImageIO.write(new BufferedImage(width, 40, BufferedImage.TYPE_INT_RGB), "jpg", shot);
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
            idle();
        }
        java.util.regex.Matcher first = java.util.regex.Pattern.compile("zeronotefile://(.*?)zeronote").matcher(edit.getText());
        assertTrue(first.find());
        assertEquals(50, ImageIO.read(new File(first.group(1))).getWidth());
    }

    /**
     * The image source dialog is found by its image_sample fragment tag, and the clicked option's
     * work runs during the idle.
     */
    private static void clickInDialog(Activity activity, int id) {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("image_sample");
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void insertedImageIsEditedOrDeleted() throws Exception {
        LongTextActivity activity = openFromMain();
        LongEditText edit = write(activity);
        Spanned text = edit.getText();
        // Two clickable spans are expected, one per inserted picture.
        ClickableSpan[] taps = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, taps.length);

        taps[0].onClick(edit);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_crop).performClick();
        Intent edit1 = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPicActivity.class.getName(), edit1.getComponent().getClassName());
        String path = edit1.getStringExtra("image");
        // The picture editor must get a path to an existing file.
        assertTrue(new File(path).isFile());

        // The editor crops the picture and hands it back in place of the old one.
        EditPicActivity editor = Robolectric.buildActivity(EditPicActivity.class, edit1).setup().get();
        // Opens the crop tool. The finish button is then pressed twice before the editor is
        // expected to finish with its result.
        editor.findViewById(R.id.rl_pic_crop).performClick();
        idle();
        editor.findViewById(R.id.iv_finish).performClick();
        editor.findViewById(R.id.iv_finish).performClick();
        waitFor(() -> editor.isFinishing());
        Intent result = shadowOf(editor).getResultIntent();
        assertTrue(result.getBooleanExtra("PICISCHANGE", false));
        // The editor's result, with PICISCHANGE true, goes back to the long-text screen. The
        // picture is replaced in place, so the count stays at 2.
        shadowOf(activity).receiveResult(edit1, Activity.RESULT_OK, result);
        idle();
        assertEquals(2, images(edit));

        Spanned now = edit.getText();
        // The second clickable span's dialog is used to delete its picture.
        now.getSpans(0, now.length(), ClickableSpan.class)[1].onClick(edit);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        idle();
        assertEquals(1, images(edit));
    }

    @Test
    public void corpusTextIsAppended() {
        LongTextActivity activity = openFromMain();
        activity.findViewById(R.id.rl_action_text).performClick();
        assertEquals(TextCategoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Rich", Remember.getString("selcetText", ""));

        // The corpus pick returns as a new intent. Its text and textName are expected joined, with
        // no separator, at the end of the text.
        controller.newIntent(new Intent().putExtra("text", "山有木兮").putExtra("textName", "越人歌"));
        idle();
        assertTrue(((LongEditText) activity.findViewById(R.id.edit)).getText().toString().endsWith("山有木兮越人歌"));
    }

    /**
     * Presses finish, then clicks the given choice in the SaveSelectorFragment dialog. It idles
     * after each step so the dialog appears and the choice's work runs.
     */
    private static void finishWith(LongTextActivity activity, int choice) {
        activity.findViewById(R.id.tv_finish).performClick();
        idle();
        android.support.v4.app.DialogFragment save = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("SaveSelectorFragment");
        save.getDialog().findViewById(choice).performClick();
        idle();
    }

    @Test
    public void draftIsSavedAndReopened() throws Exception {
        LongTextActivity activity = openFromMain();
        LongEditText edit = write(activity);
        String saved = edit.getText().toString();
        finishWith(activity, R.id.save_to_draft);

        assertEquals(DraftBoxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // LitePal's findAll reads every DDraft row, and exactly one must exist.
        List<DDraft> drafts = DataSupport.findAll(DDraft.class);
        assertEquals(1, drafts.size());
        DDraft draft = drafts.get(0);
        assertEquals(saved, draft.getLongTextString());
        // The template text is the saved text with each zeronote…zeronote picture marker removed.
        // The regex is non-greedy, so text between two markers is kept.
        assertEquals(saved.replaceAll("zeronote.*?zeronote", ""), draft.getTemplateText0());

        // Reopened from the draft box, the text and both pictures come back; saving again updates
        // the same draft.
        LongTextActivity again = open(new Intent().putExtra("DDraft", draft));
        LongEditText edit2 = again.findViewById(R.id.edit);
        assertEquals(2, images(edit2));
        assertEquals(saved, edit2.getText().toString());
        edit2.append("第三段");
        finishWith(again, R.id.save_to_draft);
        drafts = DataSupport.findAll(DDraft.class);
        assertEquals(1, drafts.size());
        assertTrue(drafts.get(0).getLongTextString().endsWith("第三段"));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // occurrences. "第一段X" gives two pieces and one occurrence, while a doubled first paragraph
        // would give 2.
        assertEquals(1, drafts.get(0).getTemplateText0().split("第一段", -1).length - 1);
    }

    /** A draft whose picture has been deleted since opens with its text. */
    @Test
    public void draftWithADeletedPictureOpens() {
        // With invalid image data refused, Robolectric makes no bitmap for unreadable data, so
        // decoding the missing file fails.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        DDraft draft = new DDraft();
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        // The draft text holds one paragraph and a picture marker whose file was never created.
        draft.setLongTextString("第一段zeronotefile://" + gone.getAbsolutePath() + "zeronote");
        LongTextActivity activity = open(new Intent().putExtra("DDraft", draft));
        assertTrue(((LongEditText) activity.findViewById(R.id.edit)).getText().toString().startsWith("第一段"));
    }

    @Test
    public void previewRendersAndShares() throws Exception {
        LongTextActivity activity = openFromMain();
        write(activity);
        finishWith(activity, R.id.save_to_share);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(LongTextPreviewActivity.class.getName(), preview.getComponent().getClassName());

        LongTextPreviewActivity shown = Robolectric.buildActivity(LongTextPreviewActivity.class, preview).setup().get();
        idle();
        assertEquals(2, images(shown.findViewById(R.id.edit)));
        shown.findViewById(R.id.iv_selector_ok).performClick();
        idle();
        // The share intent may come later. This waits with peek, which leaves the intent in place
        // for the next line to take.
        waitFor(() -> shadowOf(shown).peekNextStartedActivity() != null);
        Intent share = shadowOf(shown).getNextStartedActivity();
        assertEquals(ShareGoActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.hasExtra("shareLongText"));
        // The rendered file must exist with content; length() is 0 for a missing file.
        assertTrue(new File(share.getStringExtra("saveOrShareFilePath")).length() > 0);
    }

    /** The save dialog comes back after a rotation; cancelling it then only closes it. */
    @Test
    public void saveDialogIsCancelledAfterARotation() {
        openFromMain().findViewById(R.id.tv_finish).performClick();
        idle();
        // Recreation destroys the activity and builds a new one the way a rotation does. The save
        // dialog's fragment is then looked up by tag in the new activity.
        controller.recreate();
        android.support.v4.app.FragmentManager fragments = controller.get().getSupportFragmentManager();
        ((android.support.v4.app.DialogFragment) fragments.findFragmentByTag("SaveSelectorFragment")).getDialog().cancel();
        idle();
        // findFragmentByTag returns null once the cancelled dialog's fragment has been removed.
        assertNull(fragments.findFragmentByTag("SaveSelectorFragment"));
    }

    @Test
    public void leavingAsksFirst() {
        LongTextActivity activity = openFromMain();
        activity.findViewById(R.id.tv_cancel).performClick();
        // Cancel shows an alert first. Its btn_cancel keeps the editor open, and on the second
        // round btn_back closes it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
