package com.selmevex.ui.activities;

import static com.selmevex.Launcher.shows;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selmevex.Launcher;
import com.selmevex.R;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.ImageModel;
import com.selmevex.ui.activities.settings.SettingsActivity;
import com.selmevex.ui.fragments.UploadPhotoFragment;
import com.selmevex.ui.gallery.GalleryFragment;
import com.selmevex.ui.gallery.GalleryPhotosFragment;
import com.selmevex.utils.BitmapUtils;
import com.selmevex.utils.Utils;
import com.selmevex.utils.crop.CropImageFragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import selmevex.servers.ApiServer;

import static com.selmevex.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edit my profile and my photos, from Settings' edit row, against the stand-in API server: a text
 * and a list field, delete, an upload from the gallery with the crop, the main photo, deleting a
 * photo, the private photo price; then deactivation, the social link and gender, full slots,
 * several private photos at once and my photos over the chat.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMyProfileActivityTest {

    /**
     * Croutons and ButterKnife's click debouncing live in statics that outlast a test, while the
     * looper messages that would move them on do not.
     */
    @After public void settle() {
        ShadowLooper.idleMainLooper();
        Crouton.cancelAllCroutons();
    }

    /** Signs up, opens Settings as the drawer does and the editor through its row. */
    static EditMyProfileActivity openEditor() throws Exception {
        Activity main = Launcher.launchSignedUp();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(main, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.tj_sett_edit).performClick();
        return Launcher.next(EditMyProfileActivity.class);
    }

    /**
     * The device's media store as Gallery reads it: image rows (_id, _data) for real files, newest
     * first.
     */
    public static class MediaStoreProvider extends ContentProvider {
        final List<String> files = new ArrayList<>();

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = files.size(); id > 0; id--) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = MediaStore.Images.Media._ID.equals(projection[i]) ? id : files.get(id - 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            files.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(files.get((int) ContentUris.parseId(uri) - 1)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo the camera took into the album folder, listed in the media store. */
    static void takePhoto(String album, String name, int color) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getExternalFilesDir(null), album + "/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Opens my photos from the editor's photo and waits until they and the slots are loaded. */
    static UploadPhotoFragment openPhotos(EditMyProfileActivity edit) throws Exception {
        edit.ivProfilePhoto.performClick();
        waitFor(() -> top(edit) instanceof UploadPhotoFragment
                && top(edit).getView().findViewById(R.id.progress_view).getVisibility() == View.GONE);
        return (UploadPhotoFragment) top(edit);
    }

    /** The fragment the user sees over the activity. */
    static Fragment top(FragmentActivity activity) {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                shown.add(f);
            }
        }
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Taps a cell of the grid that the fragment on top shows, once it is there. */
    static void tapCell(FragmentActivity activity, Class<? extends Fragment> screen, int index) throws Exception {
        waitFor(() -> screen.isInstance(top(activity))
                && ((RecyclerView) top(activity).getView().findViewById(R.id.images)).getChildCount() > index);
        ((RecyclerView) top(activity).getView().findViewById(R.id.images)).getChildAt(index)
                .findViewById(R.id.container).performClick();
    }

    /** Cuts the middle square in the cropper that is on top. */
    static void crop(EditMyProfileActivity edit) throws Exception {
        waitFor(() -> top(edit) instanceof CropImageFragment && ((ViewGroup) top(edit).getView()).getChildAt(0).getWidth() > 0);
        ((ViewGroup) ((ViewGroup) top(edit).getView()).getChildAt(1)).getChildAt(1).performClick();
    }

    /** A JPEG of one colour, as a camera would save it. */
    static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Sends one request through the app and waits for its successful reply. */
    static JSONObject reply(Consumer<ResponseHandlerInterface<String>> request) throws Exception {
        String[] data = new String[1];
        request.accept((ok, text) -> data[0] = ok ? text : "{}");
        waitFor(() -> data[0] != null);
        return new JSONObject(data[0]);
    }

    /** The grid's cell for the adapter position, once the grid shows that many cells. */
    static View cell(GridView grid, int count, int position) throws Exception {
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count && grid.getChildCount() > position);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static void tapItem(ListView list, int position) throws Exception {
        waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test public void editTextAndListFieldAreSentAndShown() throws Exception {
        EditMyProfileActivity edit = openEditor();
        assertEquals("Alex", edit.tvUserNickname.getText().toString());
        Launcher.screenshot(edit, "edit_profile");
        edit.tvUserNickname.performClick();
        ((EditText) dialog().getCustomView().findViewById(R.id.text_edit)).setText("Bella");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Bella".equals(edit.tvUserNickname.getText().toString()));
        edit.mSettingsRelationship.performClick();
        tapItem(dialog().getListView(), 2);
        waitFor(() -> "Married".equals(edit.mSettingsRelationship.getText()));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JSONObject me = reply(ServiceManager.get()::appLoadWithSuccess).getJSONObject("user_info");
        assertEquals("Bella", me.getString("nickname"));
        assertEquals("Married", me.getString("relationship"));
    }

    @Test public void deleteWithAReasonStartsANewProfile() throws Exception {
        EditMyProfileActivity edit = openEditor();
        String before = ProfileManager.get().getUserId();
        edit.tvDeleteProfile.performClick();
        tapItem(dialog().getCustomView().findViewById(R.id.listView_reasons), 0);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.next(SplashActivity.class);
        assertTrue(edit.isFinishing());
        assertEquals("This profile is deactivated", reply(ServiceManager.get()::appLoadWithSuccess).getString("msg"));
        // The launcher's own start signs this device in as a new member, which the server now
        // gives this device.
        waitFor(() -> ProfileManager.get().getUserId() != null && !before.equals(ProfileManager.get().getUserId()));
        JSONObject start = reply(h -> ServiceManager.get().appStartWithSuccess(edit, h));
        assertEquals(ProfileManager.get().getUserId(), start.getString("userid"));
        assertNotEquals(before, start.getString("userid"));
    }

    @Test public void uploadFromTheGalleryWithCrop() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        takePhoto("Camera", "beach.jpg", 0xFF3366CC);
        EditMyProfileActivity edit = openEditor();
        UploadPhotoFragment photos = openPhotos(edit);
        GridView publicGrid = photos.getView().findViewById(R.id.public_thumbs_grid);
        publicGrid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_dialog).performClick();
        tapCell(edit, GalleryFragment.class, 0);
        tapCell(edit, GalleryPhotosFragment.class, 0);
        crop(edit);
        // Back on my photos, with the cut as the main photo.
        waitFor(() -> top(edit) == photos && photos.getView() != null
                && ((GridView) photos.getView().findViewById(R.id.public_thumbs_grid)).getCount() == 2);
        Launcher.screenshot(edit, "my_photos");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        edit.onBackPressed();
        waitFor(() -> edit.ivProfilePhotoAdd.getVisibility() == View.GONE);
        Bitmap main = BitmapFactory.decodeStream(new URL(ProfileManager.get().getProfile().getPic()).openStream());
        assertEquals(1024, main.getWidth());
        assertEquals(1024, main.getHeight());
    }

    @Test public void photoFromTheMediaStoreIsEncoded() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        takePhoto("Camera", "beach.jpg", 0xFF3366CC);
        Uri photo = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        byte[] encoded = Base64.decode(BitmapUtils.getBase64String(RuntimeEnvironment.getApplication(), photo), Base64.DEFAULT);
        assertEquals(600, BitmapFactory.decodeByteArray(encoded, 0, encoded.length).getWidth());
    }

    @Test public void setMain() throws Exception {
        EditMyProfileActivity edit = openEditor();
        String me = ProfileManager.get().getUserId();
        ApiServer.addPhoto(me, jpeg(0xFF3366CC), true);
        String second = ApiServer.addPhoto(me, jpeg(0xFFCC6633), true);
        UploadPhotoFragment photos = openPhotos(edit);
        GridView grid = photos.getView().findViewById(R.id.public_thumbs_grid);
        grid.performItemClick(cell(grid, 3, 1), 1, 1);
        ((SwitchCompat) photos.getView().findViewById(R.id.switchProfile)).setChecked(true);
        waitFor(() -> ProfileManager.get().getProfile().getPic().endsWith(second + ".jpg"));
        waitFor(() -> ((ImageModel) grid.getAdapter().getItem(1)).isMain());
    }

    @Test public void deleteThePhotoLeavesNone() throws Exception {
        EditMyProfileActivity edit = openEditor();
        ApiServer.addPhoto(ProfileManager.get().getUserId(), jpeg(0xFF3366CC), true);
        openPhotos(edit);
        edit.onBackPressed();
        waitFor(() -> edit.ivProfilePhotoAdd.getVisibility() == View.GONE);
        UploadPhotoFragment photos = openPhotos(edit);
        GridView grid = photos.getView().findViewById(R.id.public_thumbs_grid);
        cell(grid, 2, 0).findViewById(R.id.delete_img).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(View.VISIBLE, edit.ivProfilePhotoAdd.getVisibility());
        assertFalse(Utils.isValidPhoto(ProfileManager.get().getProfile()));
    }

    @Test public void privatePhotoPrice() throws Exception {
        EditMyProfileActivity edit = openEditor();
        UploadPhotoFragment photos = openPhotos(edit);
        TextView price = photos.getView().findViewById(R.id.unlock_price);
        waitFor(() -> price.getText().toString().contains("50"));
        photos.getView().findViewById(R.id.change_price).performClick();
        tapItem(dialog().getListView(), 5);
        waitFor(() -> price.getText().toString().contains("100"));
        assertEquals("You earn 30 tokens", ((TextView) photos.getView().findViewById(R.id.unlock_price_you_get)).getText().toString());
        assertEquals(100, reply(h -> ServiceManager.get().getPrivatePhotoPrice(ProfileManager.get().getUserId(), h)).getInt("price"));
    }

    @Test public void deactivateNeedsAReasonOrCommentAndKeepsTheProfile() throws Exception {
        EditMyProfileActivity edit = openEditor();
        String me = ProfileManager.get().getUserId();
        edit.tvDeactivateProfile.performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> shows(edit.getWindow().getDecorView(), edit.getString(R.string.chose_res_or_com)));
        edit.tvDeactivateProfile.performClick();
        MaterialDialog reasons = dialog();
        tapItem(reasons.getCustomView().findViewById(R.id.listView_reasons), 4);
        EditText comment = reasons.getCustomView().findViewById(R.id.other_reason);
        assertEquals(View.VISIBLE, comment.getVisibility());
        reasons.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(reply(ServiceManager.get()::appLoadWithSuccess).getBoolean("res"));
        edit.tvDeactivateProfile.performClick();
        reasons = dialog();
        tapItem(reasons.getCustomView().findViewById(R.id.listView_reasons), 4);
        ((EditText) reasons.getCustomView().findViewById(R.id.other_reason)).setText("Moving away");
        reasons.getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.next(SplashActivity.class);
        // Deactivated, not deleted: this phone is offered its profile back.
        assertEquals(me, reply(h -> ServiceManager.get().appStartWithSuccess(edit, h)).getString("delid"));
    }

    @Test public void socialLinkAndGenderHaveTheirOwnDialogs() throws Exception {
        EditMyProfileActivity edit = openEditor();
        edit.mSettingsSocial.performClick();
        tapItem(dialog().getListView(), 1);
        android.app.AlertDialog link = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText address = link.findViewById(R.id.text_edit);
        assertEquals("www.facebook.com/", address.getText().toString());
        address.append("anna.b");
        link.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "https://www.facebook.com/anna.b".equals(edit.mSettingsSocial.getText()));
        edit.mSettingsSocial.performClick();
        tapItem(dialog().getListView(), 0);
        waitFor(() -> edit.mSettingsSocial.getText().isEmpty());
        assertEquals("(null)||https://www.",
                reply(ServiceManager.get()::appLoadWithSuccess).getJSONObject("user_info").getString("soc"));

        edit.mSettingsGender.performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent mail = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("tj" + ProfileManager.get().getUserId(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Female", edit.mSettingsGender.getText());
    }

    @Test public void noFreeSlotNoUpload() throws Exception {
        EditMyProfileActivity edit = openEditor();
        for (int i = 0; i < 6; i++) {
            ApiServer.addPhoto(ProfileManager.get().getUserId(), jpeg(0xFF3366CC + i), true);
        }
        UploadPhotoFragment photos = openPhotos(edit);
        GridView grid = photos.getView().findViewById(R.id.public_thumbs_grid);
        assertEquals("Public photos: 6 of 6", ((TextView) photos.getView().findViewById(R.id.public_lots_photos)).getText().toString());
        assertEquals("Private photos: 0 of 6", ((TextView) photos.getView().findViewById(R.id.private_lots_photos)).getText().toString());
        grid.performItemClick(cell(grid, 7, 6), 6, 6);
        assertEquals(edit.getString(R.string.have_reached_limit), dialog().getContentView().getText().toString());
    }

    @Test public void severalPrivatePhotosFromOneAlbum() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        takePhoto("Camera", "a.jpg", 0xFF3366CC);
        takePhoto("Camera", "b.jpg", 0xFFCC6633);
        EditMyProfileActivity edit = openEditor();
        UploadPhotoFragment photos = openPhotos(edit);
        ((GridView) photos.getView().findViewById(R.id.private_thumbs_grid)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_dialog).performClick();
        tapCell(edit, GalleryFragment.class, 0);
        tapCell(edit, GalleryPhotosFragment.class, 0);
        crop(edit);
        tapCell(edit, GalleryPhotosFragment.class, 1);
        crop(edit);
        waitFor(() -> top(edit) instanceof GalleryPhotosFragment);
        Launcher.screenshot(edit, "gallery_two_chosen");
        top(edit).getView().findViewById(R.id.send).performClick();
        waitFor(() -> top(edit) == photos && photos.getView() != null
                && ((GridView) photos.getView().findViewById(R.id.private_thumbs_grid)).getCount() == 3);
        assertEquals(1, ((GridView) photos.getView().findViewById(R.id.public_thumbs_grid)).getCount());
        assertFalse(Utils.isValidPhoto(ProfileManager.get().getProfile()));
    }

    @Test public void leavingMyPhotosFromChatWithoutOneClosesTheChat() throws Exception {
        Activity main = Launcher.launchSignedUp();
        Map<String, String> bob = new HashMap<>();
        bob.put("nickname", "Bob");
        bob.put("gender", "1");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(main, ChatActivity.class)
                .putExtra(ServiceManager.KEY_USER_ID, ApiServer.createUser(bob))).setup().get();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The sign-up's list dialogs were shown too: they have no content text.
            if (shown instanceof MaterialDialog && ((MaterialDialog) shown).getContentView() != null
                    && chat.getString(R.string.need_upload_photo)
                    .equals(((MaterialDialog) shown).getContentView().getText().toString())) {
                ((MaterialDialog) shown).getActionButton(DialogAction.POSITIVE).performClick();
            }
        }
        waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag(UploadPhotoFragment.TAG) != null);
        // Back takes the photos away (not the chat); with no photo then, the chat goes too.
        assertEquals(1, chat.getSupportFragmentManager().getBackStackEntryCount());
        chat.onBackPressed();
        waitFor(chat::isFinishing);
    }
    /**
     * The drawer's "my profile": my own page shows all my photos (the private one too) and offers
     * the edit button, and an edit shows there on return.
     */
    @Test public void myOwnProfileLeadsToTheEditor() throws Exception {
        MainActivity main = (MainActivity) Launcher.launchSignedUp();
        ApiServer.addPhoto(Utils.getUserId(), jpeg(0xFF3366CC), true);
        ApiServer.addPhoto(Utils.getUserId(), jpeg(0xFFCC6633), false);
        main.navigationView.findViewById(R.id.my_profile).performClick();
        UsersProfileActivity mine = Launcher.next(UsersProfileActivity.class);
        TextView nickname = mine.findViewById(R.id.tj_user_nickname);
        waitFor(() -> "Alex".equals(nickname.getText().toString()));
        RecyclerView strip = mine.findViewById(R.id.thumbs_grid);
        waitFor(() -> strip.isShown() && strip.getAdapter().getItemCount() == 2);
        assertTrue(mine.findViewById(R.id.edit_profile).isShown());
        assertFalse(mine.findViewById(R.id.action_panel).isShown());
        mine.findViewById(R.id.edit_profile).performClick();
        EditMyProfileActivity edit = Launcher.next(EditMyProfileActivity.class);
        edit.tvUserNickname.performClick();
        ((EditText) dialog().getCustomView().findViewById(R.id.text_edit)).setText("Bella");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Bella".equals(edit.tvUserNickname.getText().toString()));
        edit.onBackPressed();
        Launcher.returnResult(edit, mine);
        waitFor(() -> "Bella".equals(nickname.getText().toString()));
    }

    /** My photos' "take a photo": the camera writes where it is told, the shot is cropped and uploaded. */
    @Test public void uploadFromTheCameraWithCrop() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        EditMyProfileActivity edit = openEditor();
        UploadPhotoFragment photos = openPhotos(edit);
        ((GridView) photos.getView().findViewById(R.id.public_thumbs_grid)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_dialog).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(edit).getNextStartedActivityForResult();
        try (FileOutputStream out = new FileOutputStream(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(jpeg(0xFF33AA66));
        }
        shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, null);
        crop(edit);
        waitFor(() -> top(edit) == photos && photos.getView() != null
                && ((GridView) photos.getView().findViewById(R.id.public_thumbs_grid)).getCount() == 2);
        Bitmap main = BitmapFactory.decodeStream(new URL(ProfileManager.get().getProfile().getPic()).openStream());
        assertEquals(1024, main.getWidth());
        int shown = main.getPixel(512, 512);
        assertTrue(Math.abs(Color.red(shown) - 0x33) + Math.abs(Color.green(shown) - 0xAA) + Math.abs(Color.blue(shown) - 0x66) < 12);
    }
}
