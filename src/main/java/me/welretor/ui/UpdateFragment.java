/*
 * Builds the screen for composing a post: free text, an optional photo, an optional tagged item,
 * and toggles for sharing to Facebook, Twitter and LinkedIn, then sends it through
 * ServerApi.checkin. onCreate loads the event configuration, the tinted drawables and the
 * animations. onCreateView wires the views and reads the launching intent, which may hold a
 * serialized item, an item id loaded by GetItemTask, or shared text or a shared stream; it also
 * builds one picker button per configured update object. Picker buttons, OAuth screens and the
 * photo picker all return through onActivityResult, which updates the shared fields mTagItem,
 * mPhotoUri and the action states that checkin later reads. The back key and the home button both
 * go through onBackButtonPressed, which closes the picker first and asks before discarding entered
 * content.
 */
package me.welretor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.action.ApiCaller;
import me.welretor.analytics.DDTracker;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.Response;
import me.welretor.api.model.Admin;
import me.welretor.api.model.UpdateObjects;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.services.ImageUploadService;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.image.Utils;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity;
import me.welretor.ui.showcaseview.ShotStateStore;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.LogUtils;
import me.welretor.util.PhotoPicker;
import me.welretor.views.SocialAutoCompleteTextView;

/**
 * Holds the compose state in fields shared by the view callbacks, the dialogs and the background
 * checkin caller, so each reads the current values at the moment it runs.
 */
public class UpdateFragment extends BaseFragment {

    private static final String TAG = LogUtils.getTag(UpdateFragment.class);
    /**
     * Extra key under which launchActivity passes the topic or subject id to the list screen.
     */
    public static final String INTENT_ARGS = "ARGS";
    /**
     * Extra key for a serialized Item, read both from the launching intent and from the result
     * intent of the item pickers.
     */
    public static final String ITEM_KEY = "item";
    public static final String INTENT_ARG_SUBJECT_ID = "SUBJECT_ID";
    /**
     * Extra key for an item id; when it is present without ITEM_KEY, the item is loaded from the
     * local database by GetItemTask.
     */
    public static final String ITEM_ID_KEY = "itemid";
    public static final String TOPIC_ARGS = "TOPIC_ARGS";
    /**
     * Extra set to true on every intent that launchActivity starts.
     */
    private static final String IS_INTENT_UPDATE = "isUpdate";
    /**
     * Request codes for the three OAuth screens; they must not collide with PhotoPicker.CAMERA,
     * GALLERY or CROP or with SELECT_PLACE and SELECT_ITEM, since onActivityResult checks the
     * photo codes first and the item codes last.
     */
    private static final int FACEBOOK_AUTHORIZATION = 200;
    private static final int TWITTER_AUTHORIZATION = 201;
    private static final int LINKEDIN_AUTHORIZATION = 202;

    /**
     * Request codes for the item pickers; either one, together with RESULT_OK, makes
     * onActivityResult read an Item from the result.
     */
    public static final int SELECT_PLACE = 0;
    public static final int SELECT_ITEM = 1;

    /**
     * Two sibling containers, the compose content and the update object picker, which
     * showUpdateObjectView and the hide methods swap.
     */
    private ViewGroup mContentContainer;
    private ViewGroup mUpdateObjectsContainer;
    /**
     * Update objects from the event configuration, loaded only for a bundled app;
     * mUpdateObjectsCount stays 0 otherwise, which disables the tag button.
     */
    private List<UpdateObjects> mUpdateObjects;
    private int mUpdateObjectsCount;
    private boolean isBundledApp = false;
    /**
     * True while the picker container covers the content; while it is set, the back key closes the
     * picker instead of the screen.
     */
    private boolean isUpdateObjectPickerShowing = false;
    private EditText mUpdateTextView;
    private ImageView mPictureView;
    private View mPictureContainer;
    /**
     * Cropped photo chosen for the post; when non-null, checkin asks for one image and uploads it
     * after the post succeeds.
     */
    private Uri mPhotoUri;
    private PhotoPicker mPhotoPicker;
    /**
     * Item the post is tagged with, or null; it is sent as the post target, and its name replaces
     * the tag button text.
     */
    private Item mTagItem = null;
    private SocialAutoCompleteTextView mMultiAutoCompleteTextView;
    /**
     * Set when the screen was opened for a specific item; the tag button then only shows a toast
     * instead of opening the picker or removing the tag.
     */
    private boolean mCameFromItem;

    private Admin eventConfig;

    private AbstractAction mAddPhoto;
    private AbstractAction mFacebook;
    private AbstractAction mTwitter;
    private AbstractAction mLinkedin;
    private User mUser;

    private Drawable mActivePhoto;
    private Drawable mActiveFacebook;
    private Drawable mActiveTwitter;
    private Drawable mActiveTag;
    private Drawable mActiveLinkedin;

    private Animation slideUpAnim;
    private Animation slideDownAnim;
    private Animation fadeOutAnim;
    private Animation fadeInAnim;
    private MenuItem mPostButton;
    /**
     * Makes the text-entry analytics event fire only on the first change.
     */
    private boolean isPostTextViewEnterTextTracked = false;
    private Button mTagButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mUser = StateManager.getUser(getActivity());

        // The handler receives the cropped result both from onActivityResult and from a shared
        // stream in onCreateView; a null uri only shows an error toast and leaves any earlier
        // photo in place.
        mPhotoPicker = new PhotoPicker(this, new PhotoPicker.CroppedPhotoHandler() {
            @Override
            public void handleCroppedPhoto(Uri cameraImageUri) {
                if(cameraImageUri != null){
                    mPhotoUri = cameraImageUri;
                    updatePhoto(cameraImageUri.getPath());
                }
                else{
                    Toast.makeText(getActivity(),R.string.error_loading_image, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only a bundled app gets update objects; when this branch is skipped, the picker is never
        // built and the tag button stays disabled unless an item was given.
        if(StateManager.isBundledApp(getActivity())) {
            eventConfig = CloudConfigFileManager.getEventConfig(getActivity());
            mUpdateObjects = eventConfig.getConfiguration().getUpdateObjects();
            mUpdateObjectsCount = mUpdateObjects.size();
            isBundledApp = true;
        }

        // Selected-state icons for the photo and share buttons, tinted with the primary color and
        // later handed to each action as its active drawable.
        int primaryColor = UIUtils.getPrimaryColor(getActivity());
        mActivePhoto = UIUtils.colorImageDrawablesAndMutate(R.drawable.add_photo_selected, getActivity(), primaryColor);
        mActiveFacebook = UIUtils.colorImageDrawablesAndMutate(R.drawable.facebook_selected, getActivity(), primaryColor);
        mActiveTwitter = UIUtils.colorImageDrawablesAndMutate(R.drawable.twitter_selected, getActivity(), primaryColor);
        mActiveLinkedin = UIUtils.colorImageDrawablesAndMutate(R.drawable.linkedin_selected, getActivity(),primaryColor);

        // The animations are loaded once here and reused each time the picker opens and closes.
        slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        slideDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        DDTracker.getInstance().trackCheckpoint("poststart", null);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is paired with deactivateLocator in onStop, so a location may be available by the
        // time checkin runs, also after a return from the item picker, OAuth or photo screens.
        WelreTorApplication.getInstance().activateLocator(getActivity(), null);
    }

    @Override
    public void onStop() {
        super.onStop();
        WelreTorApplication.getInstance().deactivateLocator();
    }

    /**
     * Hides the action bar title for this screen; onDestroy turns it back on.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getFlockActionBar().setDisplayShowTitleEnabled(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Posting needs a visible photo or non-whitespace text; a tagged item alone counts as
        // nothing to post.
        if(item.getItemId() == R.id.menu_update_post){
            if(!isDataEntered()){
                Toast.makeText(getActivity(), R.string.nothing_to_post,
                        Toast.LENGTH_SHORT).show();
                DDTracker.getInstance().trackCheckpoint("postnothing", null);
            }else{
                UIUtils.hideKeyboard(getActivity());
                checkin();
            }

        }else if(item.getItemId() == android.R.id.home){

            // Home is handled like the back key, so the same picker-close and discard-confirm
            // rules apply.
            onBackButtonPressed(0);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.update_menu, menu);
        // Kept so the picker can hide the post item while it is shown; it is null until the menu
        // is created, hence the null checks where it is used.
        mPostButton = menu.findItem(R.id.menu_update_post);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.update, container, false);
        Resources res = getActivity().getResources();

        mContentContainer = (ViewGroup) root.findViewById(R.id.update_content_container);
        mUpdateObjectsContainer = (ViewGroup) root.findViewById(R.id.update_objects_container);

        //setup action buttons
        mAddPhoto = new AddPhotoAction((ImageButton) root.findViewById(R.id.update_add_photo),res.getDrawable(R.drawable.add_photo_selector),mActivePhoto);
        mTagButton = (Button) root.findViewById(R.id.update_locate);
        // Each share action starts visible and inactive; initiliazeSocialConnections below hides
        // the ones not configured and restores the saved share choices.
        mFacebook = new FacebookAction((ImageButton) root.findViewById(R.id.update_facebook),res.getDrawable(R.drawable.facebook_selector),mActiveFacebook);
        mTwitter = new TwitterAction((ImageButton) root.findViewById(R.id.update_twitter),res.getDrawable(R.drawable.twitter_selector),mActiveTwitter);
        mLinkedin = new LinkedinAction((ImageButton) root.findViewById(R.id.update_linkedin),res.getDrawable(R.drawable.linkedin_selector),mActiveLinkedin);

        // The tag button has three behaviors: a fixed item shows its name, no tag opens the
        // picker, and an existing tag asks to remove it.
        mTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCameFromItem){
                    showTaggedItemToast();
                }
                else if(mTagItem == null){
                    DDTracker.getInstance().trackActionWithMetadata("additembutton", null, makeActionMetadataMap());
                    showUpdateObjectView();
                }
                else{
                    removeItem();
                }

            }
        });

        mPictureContainer = root.findViewById(R.id.update_picture_container);
        mPictureView = (ImageView) root.findViewById(R.id.update_picture);

        mUpdateTextView = (EditText) root.findViewById(R.id.update_text);
        mUpdateTextView.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s,int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){
                if(!isPostTextViewEnterTextTracked){
                    DDTracker.getInstance().trackActionWithMetadata("enterposttextfield", null, makeActionMetadataMap());
                    isPostTextViewEnterTextTracked = true;
                }
            }
        });

        root.findViewById(R.id.update_picture_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePhoto();
            }
        });

        // A serialized item is used directly. An item id alone marks the screen as opened for an
        // item at once and loads the item in the background, so the tag button is not disabled
        // below while the load is pending.
        if(getActivity().getIntent().hasExtra(ITEM_KEY)){
            Item item = (Item) getActivity().getIntent().getSerializableExtra(ITEM_KEY);
            setInitialItem(item);
        }
        else if(getActivity().getIntent().hasExtra(ITEM_ID_KEY)){
            mCameFromItem = true;
            new GetItemTask().execute(getActivity().getIntent().getStringExtra(ITEM_ID_KEY));
        }
        // Must run after the share actions are built, since it sets their enabled and active
        // states.
        initiliazeSocialConnections();

        // With no update objects the tag button is disabled, unless an item was given, in which
        // case it still shows the tagged item toast.
        if(mUpdateObjectsCount > 0){
            initializeUpdateObjects();
        }else{
            if(!mCameFromItem){
                mTagButton.setEnabled(false);
            }
        }

        // Content shared from another app: text takes precedence over a stream, and a stream is
        // handed to the photo picker as a successful SHARED pick. Any exception is reported rather
        // than thrown, so a malformed share still opens the screen.
        try{
            if(getActivity().getIntent().getAction() != null && getActivity().getIntent().getAction().equals(Intent.ACTION_SEND)){

                Bundle b = getActivity().getIntent().getExtras();

                if(b != null && b.get(Intent.EXTRA_TEXT) != null){
                    String text = getActivity().getIntent().getExtras().get(Intent.EXTRA_TEXT).toString();
                    // Shared text is parsed as HTML before it is shown.
                    mUpdateTextView.setText(Html.fromHtml(text));
                }else if(b != null && b.get(Intent.EXTRA_STREAM) != null){
                    mPhotoPicker.handleOnActivityResult(PhotoPicker.SHARED, Activity.RESULT_OK, getActivity().getIntent());
                }
            }

        }catch(Exception e){
            CrashReportUtils.reportException(e);
        }

        // The same view as mUpdateTextView, kept under its subclass type so checkin can read its
        // metadata tags.
        mMultiAutoCompleteTextView = (SocialAutoCompleteTextView) root.findViewById(R.id.update_text);

        return root;
    }

    /**
     * Fades the compose content out and slides the picker in, hiding the keyboard and the post
     * item so nothing can be posted while picking; hideUpdateObjectView reverses each step.
     */
    private void showUpdateObjectView() {
        isUpdateObjectPickerShowing = true;
        mContentContainer.setAnimation(fadeOutAnim);
        fadeOutAnim.start();

        mUpdateObjectsContainer.setVisibility(View.VISIBLE);
        mUpdateObjectsContainer.setAnimation(slideUpAnim);
        slideUpAnim.start();

        UIUtils.hideKeyboard(getActivity());
        mContentContainer.setVisibility(View.INVISIBLE);

        if(mPostButton != null)
            mPostButton.setVisible(false);

        DDTracker.getInstance().trackViewWithValue("checkintolist");
    }

    /**
     * Does nothing when the fragment is detached; otherwise a non-null item is tagged and fixed,
     * and null leaves the tag free to be picked through the tag button.
     */
    private void setInitialItem(Item item){
        if(isAdded()){
            if(item != null){
                mCameFromItem = true;
                addItem(item);
            }
            else{
                mCameFromItem = false;
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        DDTracker.getInstance().trackViewWithValue("newpost");
    }


    /**
     * Used by the back key; the content is made visible before its fade-in, so the animation plays
     * on a shown view.
     */
    public void hideUpdateObjectView(){
        isUpdateObjectPickerShowing = false;
        mContentContainer.setVisibility(View.VISIBLE);
        mContentContainer.setAnimation(fadeInAnim);
        fadeInAnim.start();
        mUpdateObjectsContainer.setAnimation(slideDownAnim);
        slideDownAnim.start();
        mUpdateObjectsContainer.setVisibility(View.INVISIBLE);
        if(mPostButton != null)
            mPostButton.setVisible(true);
    }

    /**
     * Used when returning from another screen, where the content should be visible at once.
     */
    public void hideUpdateObjectViewNoAnimation(){
        isUpdateObjectPickerShowing = false;
        mContentContainer.setVisibility(View.VISIBLE);
        mUpdateObjectsContainer.setVisibility(View.INVISIBLE);
        if(mPostButton != null)
            mPostButton.setVisible(true);
    }

    /**
     * Asks before removing. On yes, the picture is hidden, the photo action deactivated and
     * mPhotoUri cleared, so isDataEntered and checkin no longer see a photo. Also reached through
     * AddPhotoAction.toggleActive.
     */
    private void removePhoto(){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setTitle(R.string.remove_picture);
        alertbox.setMessage(R.string.remove_picture_message);
        alertbox.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                mPictureContainer.setVisibility(View.GONE);
                mAddPhoto.setActive(false);
                mPhotoUri = null;
                // Reverses the WRAP_CONTENT height that updatePhoto sets, so the text field fills
                // the space again.
                mUpdateTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        alertbox.setNeutralButton(R.string.no,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) { }
        });
        alertbox.show();

    }

    /**
     * Reached only from the tag button's third branch, where mTagItem is non-null; the item id is
     * captured into the metadata before the dialog, so both answers report it.
     */
    private void removeItem(){
        final HashMap<String,String> metadatMap = makeActionMetadataMap();
        metadatMap.put("itemid", mTagItem.getId());
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setTitle(R.string.remove_tag);
        alertbox.setMessage(getResources().getString(R.string.remove_tag_message) + "\n" +mTagItem.getName());
        alertbox.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                DDTracker.getInstance().trackActionWithMetadata("confirmremoveitem", null, metadatMap);
                // Clearing mTagItem and restoring the default label returns the tag button to
                // opening the picker on its next click.
                mTagButton.setText(R.string.im_at);
                mTagItem = null;
            }
        });
        alertbox.setNeutralButton(R.string.no,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                DDTracker.getInstance().trackActionWithMetadata("cancelremoveitem", null, metadatMap);
            }
        });
        alertbox.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, cancelled ones included, first closes the picker without animation, since
        // the picker screens are launched from it.
        hideUpdateObjectViewNoAnimation();

        boolean showKeyboard = true;
        // request codes of the photo picker
        if(requestCode == PhotoPicker.CAMERA || requestCode == PhotoPicker.GALLERY || requestCode == PhotoPicker.CROP){
            // Photo results go to the picker, which calls the cropped-photo handler; the keyboard
            // is not shown for these results.
            mPhotoPicker.handleOnActivityResult(requestCode, resultCode, data);
            showKeyboard = false;
        }else if(requestCode == FACEBOOK_AUTHORIZATION){

            // A failed or cancelled authorization turns the share off; success turns it on, so
            // connecting a network also selects it for this post.
            if(resultCode != Activity.RESULT_OK){
                mFacebook.setActive(false);
                Log.w(TAG,"facebook not ok");
            }
            else{
                mFacebook.setActive(true);
            }

        }
        else if(requestCode == TWITTER_AUTHORIZATION){

            if(resultCode != Activity.RESULT_OK){
                mTwitter.setActive(false);
                Log.w(TAG,"Twitter not ok");
            }
            else{
                mTwitter.setActive(true);
            }

        }
        else if(requestCode == LINKEDIN_AUTHORIZATION){
            if(resultCode != Activity.RESULT_OK){
                mLinkedin.setActive(false);
                Log.w(TAG,"LinkedIn not ok");
            }
            else{
                mLinkedin.setActive(true);
            }
        }else if(resultCode == Activity.RESULT_OK && (requestCode == SELECT_PLACE|| requestCode == SELECT_ITEM)){
            Item item = (Item) data.getSerializableExtra(ITEM_KEY);
            addItem(item);
        }

        if(showKeyboard){
            UIUtils.showKeyboard(getActivity(), mUpdateTextView);
        }
    }

    /**
     * Shared by the intent path and the picker result; the tag button shows the item name until
     * removeItem resets it.
     */
    private void addItem(Item item){
        DDTracker.getInstance().trackCheckpoint("selectitem", null);
        mTagItem = item;
        mTagButton.setText(item.getName());
        showTaggedItemToast();
    }

    /**
     * Skips the toast when there is no tag or the tag has no name.
     */
    private void showTaggedItemToast(){
        if(mTagItem != null && mTagItem.getName() != null){
            Toast.makeText(getActivity(), getResources().getString(R.string.you_tagged, mTagItem.getName()), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * A null path only shows the error toast. Otherwise the text field shrinks to its content, the
     * preview is shown and the photo action is set active before loading; if loading throws, the
     * error toast is shown and the action is set inactive.
     */
    private void updatePhoto(String selectedImageFilePath) {
        if(selectedImageFilePath != null){
            mUpdateTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mPictureContainer.setVisibility(View.VISIBLE);
            mAddPhoto.setActive(true);

            try{
                // Picasso loads the file asynchronously, and fit() scales it to the size of the
                // view.
                Picasso.with(WelreTorApplication.getInstance()).load(new File(selectedImageFilePath))
                        .fit().into(mPictureView);
            }catch(Exception e){
                Log.e(TAG,e.getLocalizedMessage(),e);
                displayErrorToast();
                mAddPhoto.setActive(false);
            }


        }
        else {
            displayErrorToast();
        }
    }

    private void displayErrorToast(){
        Toast.makeText(getActivity(), R.string.could_not_retrieve_photo_, Toast.LENGTH_SHORT).show();
    }

    /**
     * parseSocialConfig must come first: only networks it leaves enabled get their saved share
     * choice restored, while the others stay inactive and hidden.
     */
    private void initiliazeSocialConnections() {
        parseSocialConfig();

        if(mFacebook.isEnabled()){
            mFacebook.setActive(WelreTorApplication.getInstance().isToPushToFacebook());
        }

        if(mTwitter.isEnabled()){
            mTwitter.setActive(WelreTorApplication.getInstance().isToPushToTwitter());
        }

        if(mLinkedin.isEnabled()){
            mLinkedin.setActive(WelreTorApplication.getInstance().isPushToLinkedIn());
        }
    }

    /**
     * The networks setting is one string checked by substring, so each plugin name found anywhere
     * in it enables that network, and a missing name hides its button.
     */
    private void parseSocialConfig() {
        String enabledSocialNetworks = CloudConfigFileManager.getSetting(getActivity(), CloudConfigSetting.SOCIAL_NETWORKS);

        mFacebook.setEnabled(enabledSocialNetworks.contains("FacebookPlugin"));
        mTwitter.setEnabled(enabledSocialNetworks.contains("TwitterPlugin"));
        mLinkedin.setEnabled(enabledSocialNetworks.contains("LinkedInPlugin"));
    }

    /**
     * When Facebook is not yet connected, this opens the OAuth screen with mode 2, and the result
     * sets the share state; when it is already connected, the share state just flips.
     */
    protected void launchOAuthFacebook(){
        if(!mUser.isOAuthConnectedToFacebook()){

            Intent intent = new Intent(getActivity(),WebOAuthActivity.class);
            intent.putExtra("MODE", 2);
            startActivityForResult(intent,FACEBOOK_AUTHORIZATION);

        }
        else{

            mFacebook.toggleActive();
        }
    }

    /**
     * Same pattern as launchOAuthFacebook, with mode 1 and TWITTER_AUTHORIZATION.
     */
    protected void launchOAuthTwitter(){
        if(!mUser.isOAuthConnectedToTwitter()){
            Intent intent = new Intent(getActivity(),WebOAuthActivity.class);
            intent.putExtra("MODE", 1);
            startActivityForResult(intent,TWITTER_AUTHORIZATION);
        }
        else{
            mTwitter.toggleActive();
        }
    }

    /**
     * Same pattern as launchOAuthFacebook, with mode 3 and LINKEDIN_AUTHORIZATION.
     */
    protected void launchOAuthLinkedIn(){
        if(!mUser.isOAuthConnectedToLinkedIn()){
            Intent intent = new Intent(getActivity(),WebOAuthActivity.class);
            intent.putExtra("MODE", 3);
            startActivityForResult(intent,LINKEDIN_AUTHORIZATION);
        }
        else{
            mLinkedin.toggleActive();
        }
    }

    /**
     * Adds one button to the picker container per configured update object, in configuration
     * order.
     */
    private void initializeUpdateObjects() {

        for(int i = 0; i < mUpdateObjectsCount; i++) {
            createUpdateObjectButton(mUpdateObjects.get(i),i);
        }

    }

    /**
     * Inflating with attachToRoot true returns the container rather than the new view, so the
     * button is then looked up by id inside it.
     */
    protected Button createUpdateObjectButton(final UpdateObjects updateObject, int position) {
        Button b = (Button)getActivity().getLayoutInflater().inflate(R.layout.update_button, mUpdateObjectsContainer, true)
                .findViewById(R.id.update_button);

        if(isBundledApp) {
            // The description is localized without its question marks, then a single one is
            // appended; "Which session?" is passed as "Which session" and shown as the localized
            // text plus "?".
            String desc = updateObject.getDescription().replace("?", "");
            desc = Utils.getLocalizeString(getActivity(), desc);
            desc = desc + "?";
            b.setText(desc);

            String[] descSplit = desc.split(" ");
            String s1 = null;
            if(descSplit.length > 1) {
                s1 = descSplit[1];
            }

            String label = s1 == null ? desc : s1;
            label = label.replace("?", "");

            if(isBundledApp) {
                // Buttons get ids of position + 2, so the first is 2, the second 3, and so on.
                b.setId(position + 2);
            }
        }

        // Every button starts its list screen with SELECT_ITEM, so the result comes back through
        // the item branch of onActivityResult.
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchActivity(updateObject, SELECT_ITEM);
            }
        });

        return b;
    }

    /**
     * For a bundled app, the controller name picks the list screen: one containing "Topics" opens
     * the items-with-timings list, one containing "Subjects" opens the subject list, and the topic
     * id is sent in both cases.
     */
    private void launchActivity(UpdateObjects updateObject, int requestCode) {

        String activityName = null;
        String textTitle = null;
        String id = null;
        int iconId = 0;
        if(isBundledApp) {
            HashMap<String,String> metadataMap = makeActionMetadataMap();

            id = updateObject.getTopicId();
            textTitle = updateObject.getDescription();
            if(updateObject.getController().contains("Topics")) {
                metadataMap.put("listid", id);
                activityName = "me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity";

            } else if(updateObject.getController().contains("Subjects")) {
                metadataMap.put("subjectid", id);
                activityName = "me.welretor.ui.phone.SubjectListFragmentActivity";
            }

            DDTracker.getInstance().trackActionWithMetadata("selectlistbutton", null, metadataMap);
            iconId = R.drawable.icon;
        }

        Intent intent = null;
        try {
            // The screen is resolved by class name at runtime; if that throws, the error is
            // reported and the items-with-timings list is opened instead.
            Class activityClass = Class.forName(activityName);
            intent = new Intent(getActivity(), activityClass);
        }
        catch (Exception e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
            intent = new Intent(getActivity(), HyveItemsWithTimingsFragmentActivity.class);
        }

        // The list screen gets the id, two icon extras and, when present, the title.
        intent.putExtra(INTENT_ARGS, id);
        intent.putExtra("ICON", iconId);
        intent.putExtra("icon", updateObject.getIcon());
        if(textTitle != null)
            intent.putExtra("TITLE", textTitle);

        intent.putExtra(IS_INTENT_UPDATE, true);
        startActivityForResult(intent,requestCode);
        // Applies the slide transition to this launch, so it must follow startActivityForResult.
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Always returns true. An open picker is closed first; otherwise entered content asks for
     * confirmation before finishing, and an empty screen finishes at once.
     */
    @Override
    public boolean onBackButtonPressed(int keyCode) {
        if(isUpdateObjectPickerShowing){
            hideUpdateObjectView();
        }else if(hasUserTakenAction()){
            AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
            alertbox.setTitle(R.string.update);
            alertbox.setMessage(R.string.discard_update_confirmation);
            alertbox.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    DDTracker.getInstance().trackActionWithMetadata("cancelpostbutton", null, makeActionMetadataMap());
                    DDTracker.getInstance().trackCheckpoint("postcancel", null);
                    getActivity().finish();
                }
            });
            alertbox.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) { }
            });
            alertbox.show();
        }
        else{
            getActivity().finish();
        }

        return true;
    }

    /**
     * Broader than isDataEntered: whitespace-only text or a tag alone counts as something to lose,
     * so a tagged item with no text still prompts before discarding.
     */
    private boolean hasUserTakenAction(){
        return (getCheckinNotes().length() > 0 || mPictureContainer.isShown() || mTagItem != null);
    }

    /**
     * A post needs a shown photo or text with at least one non-space character; text of only two
     * spaces is rejected.
     */
    private boolean isDataEntered(){
        return (mPictureContainer.isShown() || getCheckinNotes().trim().length() > 0);
    }

    /**
     * The request is built inside callApi, so it reads the text, tag, share states, photo and
     * location at call time. The photo is not sent with the post; it is announced by an expected
     * image count and uploaded after success under the new item's id.
     */
    private void checkin(){
        ApiCaller<Response<ActivityFeedItem>> caller = new ApiCaller<Response<ActivityFeedItem>>(getActivity(), getString(R.string.check_in), getString(R.string.posting_checkin_), null) {

            @Override
            protected Response<ActivityFeedItem> callApi(Object... args) throws ResponseException {

                CheckinPost post = new CheckinPost();
                post.setNotes(getCheckinNotes());
                post.setTarget(mTagItem);
                post.setPostToFacebook(mFacebook.isActive());
                post.setPostToTwitter(mTwitter.isActive());
                post.setPostToLinkedIn(mLinkedin.isActive());
                post.setNotify(StateManager.getUserSettings(getActivity()).isSendToFollowers());
                post.setMetadataTags(mMultiAutoCompleteTextView.getMetadataTags());

                if(mPhotoUri != null){
                    post.setExpectedImageCount(1);
                }

                // Coordinates are added only when the locator activated in onStart has a last
                // known location.
                Location location = WelreTorApplication.getInstance().getLastKnownLocation();
                if(location != null){
                    post.setLatitude(location.getLatitude());
                    post.setLongitude(location.getLongitude());
                }

                return ServerApi.checkin(post);

            }

            @Override
            protected void onCallback(Response<ActivityFeedItem> result, Object... args) {
                // On success, the photo upload, the confirmation cards and finishing the activity
                // with shouldRefresh follow in that order; the upload needs the id from the
                // response.
                super.onCallback(result, args);

                DDTracker.getInstance().trackCheckpoint("postsuccess", null);

                if(mPhotoUri != null){
                    ImageUploadService.uploadCheckinPhoto(getActivity(), result.getValue().getId(), mPhotoUri);
                }

                // The activity is fetched once, so the same instance is used for the cards and for
                // finish; finish is skipped when the fragment is no longer attached.
                Activity activity = getActivity();
                ConfirmationCardFragmentActivity.showConfirmationCards(result.getConfirmation(), activity);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("shouldRefresh", true);

                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                }
            }

            @Override
            protected void onError(ResponseException exception) {

                // On error the screen stays open with all input kept, so the user can post again.
                Toast.makeText(getActivity(), R.string.couldnt_post_update_please_try_again, Toast.LENGTH_SHORT).show();
            }
        };

        caller.doCall();

    }

    /**
     * Returns the raw, untrimmed text; callers trim it where they need to.
     */
    private String getCheckinNotes() {
        return mUpdateTextView.getText().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the title hidden in onViewCreated.
        this.getFlockActionBar().setDisplayShowTitleEnabled(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

            // The same shot id is used here and in createAddPhotoShowcase, so once the tour has
            // been shown, the keyboard opens directly instead.
            ShotStateStore shotStateStore = new ShotStateStore(getActivity());
            shotStateStore.setSingleShot(2131296344L);
            boolean hashShotShown = shotStateStore.hasShot();

            if (hashShotShown) {
                UIUtils.showKeyboard(getActivity(), mUpdateTextView);
            } else {
                UIUtils.hideKeyboard(getActivity());
                createAddPhotoShowcase();
            }
    }

    /**
     * Runs from onActivityCreated, after onCreateView has set mTagButton. When the tag button is
     * enabled, hiding this tour leads to the tag tour and its button reads next; otherwise hiding
     * it opens the keyboard.
     */
    private void createAddPhotoShowcase() {
        ShowcaseView.Builder showcaseViewBuilder = new ShowcaseView.Builder(getActivity())
                .setTarget(new ViewTarget(R.id.update_add_photo, getActivity()))
                .setContentTitle(R.string.showcase_update_add_photo_title)
                .setContentText(R.string.showcase_update_add_photo_description)
                .hideOnTouchOutside()
                .singleShot(2131296344L)
                .setStyle(R.style.CustomShowcaseTheme)
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        UIUtils.showKeyboard(getActivity(), mUpdateTextView);
                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {
                    }
                });


        if (mTagButton.isEnabled()) {
            showcaseViewBuilder
                    .setShowcaseEventListener(new OnShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewHide(ShowcaseView showcaseView) {
                            createTagShowcase();
                        }

                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        }

                        @Override
                        public void onShowcaseViewShow(ShowcaseView showcaseView) {
                        }
                    });

            ShowcaseView showcaseView = showcaseViewBuilder.build();
            showcaseView.setButtonText(getString(R.string.next));
        } else {
            showcaseViewBuilder.build();
        }
    }

    /**
     * Second step of the tour, with its own shot id; hiding it opens the keyboard.
     */
    private void createTagShowcase() {
        new ShowcaseView.Builder(getActivity())
                .setTarget(new ViewTarget(R.id.update_locate, getActivity()))
                .setContentTitle(R.string.showcase_update_tag_title)
                .setContentText(R.string.showcase_update_tag_description)
                .singleShot(2131296352L)
                .setStyle(R.style.CustomShowcaseTheme)
                .hideOnTouchOutside()
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {
                        UIUtils.showKeyboard(getActivity(), mUpdateTextView);
                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {
                    }
                })
                .build();
    }

    /**
     * Returns a fresh map on each call, so callers may add keys such as itemid without affecting
     * other events.
     */
    private HashMap<String,String> makeActionMetadataMap (){
        HashMap<String,String> metadaMap = new HashMap<>();
        metadaMap.put("view","newpost");
        return metadaMap;
    }

    /**
     * Couples an image button to an on/off share or photo state: a click on an active button calls
     * toggleActive, and a click on an inactive one calls doAction, which may activate it later,
     * for example after OAuth.
     */
    private abstract class AbstractAction{
        private ImageButton actionButton;
        private boolean active;
        private boolean enabled;
        private Drawable normalDrawable;
        private Drawable activeDrawable;

        public AbstractAction(ImageButton button,Drawable normalDrawable,Drawable activeDrawable){
            // Starts inactive and enabled; the fragment sets the real values after construction.
            this.active = false;
            this.enabled = true;
            this.actionButton = button;
            this.normalDrawable = normalDrawable;
            this.activeDrawable = activeDrawable;


            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(isActive()){
                        toggleActive();
                        return;
                    }else{
                        doAction();
                    }
                }
            });
        }

        public boolean isActive() {
            return this.active;
        }

        /**
         * Swaps between the two drawables passed in, so the button image follows the state.
         */
        public void setActive(boolean active) {
            this.active = active;

            if(actionButton != null){
                if(active){
                    actionButton.setImageDrawable(activeDrawable);
                }
                else{

                    actionButton.setImageDrawable(normalDrawable);
                }


            }
        }

        public void toggleActive(){
            setActive(!isActive());
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Disabled actions are removed from layout with GONE, not just hidden.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if(enabled) {
                actionButton.setVisibility(View.VISIBLE);
            }
            else{
                actionButton.setVisibility(View.GONE);
            }
        }

        public abstract void doAction();
    }

    /**
     * Turning the photo action off goes through removePhoto's confirmation instead of flipping the
     * state, and activation happens only when a photo arrives in updatePhoto.
     */
    private class AddPhotoAction extends AbstractAction{

        public AddPhotoAction(ImageButton button,Drawable normalDrawable,Drawable activeDrawable) {
            super(button,normalDrawable,activeDrawable);
        }

        public void toggleActive(){
            removePhoto();
        }


        @Override
        public void doAction() {
            DDTracker.getInstance().trackCheckpoint("uploadphoto", makeActionMetadataMap());
            DDTracker.getInstance().trackActionWithMetadata("uploadphotobutton", null, makeActionMetadataMap());
            // The picker dialog gets a cancel event name and the metadata to report with it.
            mPhotoPicker.showSelectPhotoDialog("canceluploadphotoaction", makeActionMetadataMap());
        }

    }

    /**
     * Each share action checks guest mode first; only a non-guest user with the network enabled
     * starts OAuth or toggles the share.
     */
    private class FacebookAction extends AbstractAction{

        public FacebookAction(ImageButton button,Drawable normalDrawable,Drawable activeDrawable) {
            super(button,normalDrawable,activeDrawable);
        }

        @Override
        public void doAction() {
            if((!Utils.checkAndHandleGuestMode(getActivity())) && isEnabled()){
                launchOAuthFacebook();
            }
        }

    }

    private class TwitterAction extends AbstractAction{

        public TwitterAction(ImageButton button,Drawable normalDrawable,Drawable activeDrawable) {
            super(button,normalDrawable,activeDrawable);
        }

        @Override
        public void doAction() {
            if((!Utils.checkAndHandleGuestMode(getActivity())) && isEnabled()){
                launchOAuthTwitter();
            }
        }

    }

    private class LinkedinAction extends AbstractAction{

        public LinkedinAction(ImageButton button,Drawable normalDrawable,Drawable activeDrawable) {
            super(button,normalDrawable,activeDrawable);
        }

        @Override
        public void doAction() {
            if((!Utils.checkAndHandleGuestMode(getActivity())) && isEnabled()){
                launchOAuthLinkedIn();
            }
        }

    }

    /**
     * Loads one item by id from the local content provider off the main thread and hands it to
     * setInitialItem; an empty cursor yields null.
     */
    private class GetItemTask extends AsyncTask<String,Void,Item> {

        private String itemId;

        @Override
        protected Item doInBackground(String... strings) {
            itemId = strings[0];
            Cursor cursor = getActivity().getContentResolver().query(ItemTable.buildItemUri(itemId),
                    UtilCursor.IItemsQuery.PROJECTION,
                    null,
                    null,
                    null);

            Item item = null;

            // Only the first row is read, and the cursor is closed before returning whether or not
            // a row was found.
            if(cursor.moveToFirst()){
                item = new Item(cursor, false);
            }
            cursor.close();

            return item;
        }

        @Override
        protected void onPostExecute(Item item) {
            super.onPostExecute(item);

            // setInitialItem also checks isAdded, since the fragment may be detached by the time
            // the load finishes. A missing row clears the came-from-item state there.
            setInitialItem(item);
        }
    }


}
