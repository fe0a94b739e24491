/*
 * Assembles one provider's services. The constructor fills the injected fields from the
 * application object graph, asks the subclass to create the rest, and hands every service the same
 * RequestExecutor and ServiceInfo. Because the ServiceInfo is shared, the credential setters here
 * change how every service signs its next request. The getters return instances built once at
 * construction, and signWithOauth and createJavaScriptSDKUrl produce signed urls without sending
 * anything.
 */
package me.welretor.api.impl;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.api.RequestExecutor;
import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.AdminBaseService;
import me.welretor.api.impl.base.IBaseService;
import me.welretor.api.impl.base.LeadBaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.model.v2.services.AdminV2Service;
import me.welretor.api.model.v2.services.BoothV2Service;
import me.welretor.api.model.v2.services.ItemsV2Service;
import me.welretor.api.model.v2.services.ListV2Service;
import me.welretor.api.model.v2.services.MetadataTagsV2Service;
import me.welretor.api.model.v2.services.NotificationService;
import me.welretor.api.model.v2.services.PollService;
import me.welretor.api.model.v2.services.SurveysV2Service;
import me.welretor.api.model.v2.services.UserV2Service;
import me.welretor.api.model.v2.services.UtilitiesService;
import me.welretor.api.services.StickerService;

/**
 * Holds one set of services, all sending through the same executor to the server and with the
 * credentials of the same ServiceInfo. PollService and ActivityFeedV2Service come from ApiModule.
 */
public abstract class ServiceProvider {

	/**
	 * Shared by every service of this provider; its only state is the nonce source.
	 */
	private final RequestExecutor mRequestExecutor;
	private final ServiceInfo mServiceInfo;

	/**
	 * Filled by the object graph in the constructor, not by a create method; they stay null until
	 * that inject call.
	 */
	@Inject PollService mPollService;
	@Inject ActivityFeedV2Service mActivityFeedV2Service;

	private final SurveysV2Service mSurveyService;
	private final LeadBaseService mLeadBaseService;
	private final AdminV2Service mAdminV2Service;
	private final MetadataTagsV2Service mMetadataTagsV2Service;
	private final UserV2Service mUserV2Service;
	private final ItemsV2Service mItemsV2Service;
	private final ListV2Service mListV2Service;
	private final UtilitiesService mUtilitiesService;
	private final StickerService mStickerService;
	private final NotificationService mNotificationService;
	private final BoothV2Service mBoothV2Service;

	public ServiceProvider(RequestExecutor requestExecutor, ServiceInfo serviceInfo) {
		mRequestExecutor = requestExecutor;
		mServiceInfo = serviceInfo;
		// Must come before the init calls below, which call init on the injected services and
		// would fail on null fields.
		WelreTorApplication.getInstance().getObjectGraph().inject(this);
		init(mPollService);
		init(mActivityFeedV2Service);
		// The create methods run from this base constructor, before any subclass field
		// initializers, so their implementations must not rely on subclass instance fields.
		mSurveyService = init(createSurveyService());
		mLeadBaseService = init(createLeadBaseService());
		mAdminV2Service = init(createAdminV2Service());
		mMetadataTagsV2Service = init(createSocialV2Service());
		mUserV2Service = init(createUserV2Service());
		mItemsV2Service = init(createItemsV2Service());
		mListV2Service = init(createListV2Service());
		mUtilitiesService = init(createUtilitiesService());
		mStickerService = init(createStickerService());
		mNotificationService = init(createNotificationService());
		mBoothV2Service = init(createBoothV2Service());
	}

	/**
	 * Binds a service to this provider's executor and info and returns it, so construction can
	 * assign in one step; every service must implement IBaseService.
	 */
	private <S extends IBaseService> S init(S service) {
		service.init(mRequestExecutor, mServiceInfo);
		return service;
	}

	protected abstract AdminBaseService createAdminService();

	protected abstract SurveysV2Service createSurveyService();

	protected abstract LeadBaseService createLeadBaseService();

	protected abstract AdminV2Service createAdminV2Service();

	protected abstract MetadataTagsV2Service createSocialV2Service();

	protected abstract UserV2Service createUserV2Service();

	protected abstract ItemsV2Service createItemsV2Service();

	protected abstract ListV2Service createListV2Service();

	protected abstract UtilitiesService createUtilitiesService();

	protected abstract StickerService createStickerService();

	protected abstract NotificationService createNotificationService();

	protected abstract BoothV2Service createBoothV2Service();

	public ServiceInfo getServiceInfo() {
		return mServiceInfo;
	}

	public PollService getPollService() {
		return mPollService;
	}

	public ActivityFeedV2Service getActivityFeedV2Service() {
		return mActivityFeedV2Service;
	}

	public SurveysV2Service getSurveyService() {
		return mSurveyService;
	}

	public LeadBaseService getLeadBaseService() {
		return mLeadBaseService;
	}

	public AdminV2Service getAdminV2Service() {
		return mAdminV2Service;
	}

	public MetadataTagsV2Service getMetadataTagsV2Service() {
		return mMetadataTagsV2Service;
	}

	public UserV2Service getUserV2Service() {
		return mUserV2Service;
	}

	public ItemsV2Service getItemsV2Service() {
		return mItemsV2Service;
	}

	public ListV2Service getListV2Service() {
		return mListV2Service;
	}

	public UtilitiesService getUtilitiesService() {
		return mUtilitiesService;
	}

	public StickerService getStickerService() {
		return mStickerService;
	}

	public NotificationService getNotificationService() {
		return mNotificationService;
	}

	public BoothV2Service getBoothV2Service() {
		return mBoothV2Service;
	}

	/**
	 * Changes the shared ServiceInfo, so every service signs later requests as this user;
	 * RequestExecutor sends the user id only when both values are non-null.
	 */
	public void setCredentials(String userId, String passwordToken) {
		mServiceInfo.setCredentials(userId, passwordToken);
	}

	/**
	 * Bundle credentials sign when no complete user pair is available, or always once signing with
	 * the bundle is on.
	 */
	public void setBundleCredentials(String bundleId, String bundleKey) {
		mServiceInfo.setBundleCredentials(bundleId, bundleKey);
	}

	public void setSignWithBundle(boolean signWithBundle) {
		mServiceInfo.setSignWithBundle(signWithBundle);
	}

	/**
	 * Clearing the user pair makes signing fall back to the bundle key or consumer key.
	 */
	public void clearCredentials() {
		mServiceInfo.setCredentials(null, null);
	}

	/**
	 * Signs as GET with DEFAULT credentials; the signature covers the url as given, with the oauth
	 * parameters appended after it.
	 */
	public String signWithOauth(String url) {
		return mRequestExecutor.sign("GET", url, mServiceInfo, SigningMethod.DEFAULT);
	}

	/**
	 * A signed v2 url of the given api fragment, for pages that call the api themselves.
	 */
	public String createJavaScriptSDKUrl(String apiFragment) {
		return signWithOauth(mServiceInfo.createV2Url(apiFragment));
	}
}
